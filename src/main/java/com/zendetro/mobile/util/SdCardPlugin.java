/*
 * Reports the external storage root path to JavaScript for the "getPath" action, returning it as
 * an OK result and turning any thrown exception into an ERROR result with its message.
 */
package com.zendetro.mobile.util;

import android.os.Environment;

import java.io.File;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

public class SdCardPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callback) {
		PluginResult result = null;
		try {
			// Any other action leaves result null.
			if ("getPath".equals(action)) {
				File sdDir = null;
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (sdCardExist) {
					sdDir = Environment.getExternalStorageDirectory();
				}
				result = new PluginResult(Status.OK, sdDir.toString());
			}
		} catch (Exception e) {
			result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}

}
