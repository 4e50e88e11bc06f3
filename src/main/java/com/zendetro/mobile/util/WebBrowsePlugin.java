/*
 * Opens the URL in the first argument with an ACTION_VIEW intent, so the system chooses the app
 * that handles it.
 */
package com.zendetro.mobile.util;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 浏览网页
 *
 */
public class WebBrowsePlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		try {
			String url = data.getString(0);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			// If no activity handles the URL, startActivity throws and the result is ERROR with
			// the exception message.
			ctx.startActivity(viewIntent);
			
			result = new PluginResult(Status.OK);
		} catch (JSONException e) {
			result = new PluginResult(Status.JSON_EXCEPTION, "输入参数错误");
		} catch (Exception e) {
			result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}

}
