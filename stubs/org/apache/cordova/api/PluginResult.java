// Stand-in for the Cordova 2 (PhoneGap) API, which no registry serves: a plugin's answer to the page.
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
	public enum Status {
		NO_RESULT, OK, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	// The message as JSON text, ready to be put into a script.
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, int i) {
		this.status = status;
		this.message = String.valueOf(i);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.message = message.toString();
	}

	public void setKeepCallback(boolean b) {
		this.keepCallback = b;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String toCallbackString(String callbackId) {
		// In this stub NO_RESULT goes to callbackError and always yields a script, unlike Cordova,
		// which treats NO_RESULT as success and returns null when the callback is kept.
		String fn = status == Status.OK ? "cordova.callbackSuccess" : "cordova.callbackError";
		return fn + "('" + callbackId + "',{status:" + status.ordinal() + ",message:" + message
				+ ",keepCallback:" + keepCallback + "});";
	}
}
