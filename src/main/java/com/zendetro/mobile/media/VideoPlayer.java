package com.zendetro.mobile.media;

import android.content.Intent;
import android.net.Uri;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class VideoPlayer extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		Status status = Status.OK;
		PluginResult result;
		try {
			// The same empty message is sent with both the OK and the INVALID_ACTION result.
			String message = "";
			if (action.equals("playVideo")) {
				playVideo(args.getString(0));
			}else{
				status = Status.INVALID_ACTION;
			}
			result = new PluginResult(status, message);
		} catch (JSONException e) {
			result = new PluginResult(Status.JSON_EXCEPTION);
		}
		return result;
	}

	private void playVideo(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Data and type are set in one call because setting either one alone clears the other.
		intent.setDataAndType(uri, "video/*");
		this.ctx.startActivity(intent);
	}

}
