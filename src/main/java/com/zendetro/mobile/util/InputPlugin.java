/*
 * Shows or hides the soft keyboard for the web view. close hides it from the web view's window,
 * open forces it to toggle, and any other action does nothing yet still returns OK.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class InputPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		try{
			if("close".equals(action)){
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}else if("open".equals(action)){
				// The keyboard type is read but every type opens the same keyboard
				String type = data.getString(0);
				// Because the type is read first, open without an argument fails there and returns
				// ERROR.
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);  
				// toggleSoftInput flips the current state, so open while the keyboard is already
				// shown can hide it.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			result = new PluginResult(PluginResult.Status.OK);
		}catch(Exception e){
			Log.d("InputPlugin", e.getLocalizedMessage(), e);
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}
}
