// Stand-in for the PhoneGap API, which no registry serves: the old name of Cordova 2's PluginResult.
package com.phonegap.api;

public class PluginResult extends org.apache.cordova.api.PluginResult {
	public PluginResult(Status status) {
		super(status);
	}

	public PluginResult(Status status, String message) {
		super(status, message);
	}
}
