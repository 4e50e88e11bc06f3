/*
 * Cordova plugin whose scanZebra action opens ZebraCaptureActivity and later reports the scanned
 * text to JavaScript. execute stores the callback id and returns NO_RESULT with the callback kept,
 * so the answer arrives through onActivityResult, which sends success or error against that stored
 * id. Because callbackId is a single field, a second call made before the first finishes replaces
 * it.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class ZebraScaner extends Plugin {
	public String callbackId;
	public static final int OK = 0;
	public static final int CANCELED = 1;

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		
		// Any action other than scanZebra gets an immediate OK carrying an empty string.
		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";
		PluginResult r;
		this.callbackId = callbackId;

		try {
			if (action.equals("scanZebra")) {
				scanZebra();
				// Keep the callback, call it later
				r = new PluginResult(PluginResult.Status.NO_RESULT);
				r.setKeepCallback(true);
				return r;
			}else{
				r = new PluginResult(status, result);
			}

			return r;
		} catch (Exception e) {
			Log.d("...ex", e.getMessage());
			return new PluginResult(PluginResult.Status.ERROR);
		}
	}

	/**
	 * Identifies if action to be executed returns a value and should be run synchronously.
	 * 
	 * @param action The action to execute
	 * @return T=returns value
	 */
	public boolean isSynch(String action) {
		return action.equals("scanZebra");
	}

	/**
	 * @param requestCode 返回标志码
	 * @param resultCode 0表示 失败，-1表示成功
	 * @param intent 返回的Intent
	 */
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The scan was started with request code OK, which is 0, so only that request is handled;
		// a success passes on the SCAN_RESULT extra, and a cancel sends an error carrying 1, the
		// CANCELED code.
		if (requestCode==OK) {
			if (resultCode == Activity.RESULT_OK) {
				String result = intent.getStringExtra("SCAN_RESULT");
				this.success(new PluginResult(PluginResult.Status.OK, result), this.callbackId);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				this.failPicture(String.valueOf(CANCELED));
			}
		}
	}
	
	
	public void scanZebra(){
		Intent intent = new Intent();
		intent.setClass(ctx.getContext(), ZebraCaptureActivity.class);
		// The cordova interface starts the activity and routes its result back to this plugin's
		// onActivityResult.
		cordova.startActivityForResult(this, intent, OK);
	}
	
	public void failPicture(String err) {
	    this.error(new PluginResult(PluginResult.Status.ERROR, err), this.callbackId);
	  }
}
