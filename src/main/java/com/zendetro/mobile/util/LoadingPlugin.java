/*
 * Forwards show and hide to the activity's LoadingHandler as messages 100 and 200, so the dialog
 * work runs on the handler's thread; the optional first argument becomes the text.
 */
package com.zendetro.mobile.util;

import android.os.Message;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class LoadingPlugin extends Plugin {
	@Override
	public PluginResult execute(String action, JSONArray data, String callback) {
		// The activity must implement LoadingActivity, or this cast throws.
		LoadingActivity loadingActivity = (LoadingActivity) this.ctx
				.getActivity();
		LoadingHandler handler = loadingActivity.getLoadingHandler();
		if ("show".equals(action)) {
			try {
				Message msg = new Message();
				if (data.length() > 0) {
					msg.obj = data.getString(0);
				}
				msg.what = 100;
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		} else if ("hide".equals(action)) {
			handler.sendEmptyMessage(200);
		}
		// OK is returned for every action, even unknown ones.
		PluginResult result = new PluginResult(PluginResult.Status.OK);
		return result;
	}
}
