// Stand-in for the Cordova 2 (PhoneGap) API, which no registry serves: the base of every plugin.
package org.apache.cordova.api;

import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;

/**
 * Base for plugins: subclasses implement execute, while success and error both send the result's
 * callback string as JavaScript.
 */
public abstract class Plugin {
	public CordovaInterface ctx;
	public CordovaInterface cordova;
	public WebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public boolean isSynch(String action) {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onDestroy() {
	}

	public void sendJavascript(String statement) {
		((DroidGap) cordova).sendJavascript(statement);
	}

	public void success(PluginResult pluginResult, String callbackId) {
		sendJavascript(pluginResult.toCallbackString(callbackId));
	}

	public void error(PluginResult pluginResult, String callbackId) {
		sendJavascript(pluginResult.toCallbackString(callbackId));
	}
}
