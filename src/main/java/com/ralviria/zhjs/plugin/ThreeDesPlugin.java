/*
 * Encrypts or decrypts a string with ThreeDes, using the password given as the first argument. A
 * missing argument, or one that reads "null", gives ERROR.
 */
package com.ralviria.zhjs.plugin;

import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class ThreeDesPlugin extends Plugin {
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		String	password = null;
		String	srcStr = null;
		try {
			password = data.getString(0);
			srcStr = data.getString(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginResult result = null;
		if (null == password || "null".equals(password) || null == srcStr || "null".equals(srcStr)) {
			result = new PluginResult(Status.ERROR);
		} else {
			String	strResult = null;
			// An unrecognised action leaves strResult null and still returns OK.
			if ("desEncode".equalsIgnoreCase(action)) {
				strResult = ThreeDes.encrypt(password, srcStr);
			} else if ("desDecode".equalsIgnoreCase(action)) {
				strResult = ThreeDes.decrypt(password, srcStr);
			}
			result = new PluginResult(Status.OK, strResult);
		}
		return result;
	}
}
