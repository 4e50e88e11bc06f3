/*
 * Cordova plugin that exposes HttpUtil.postRequest to JavaScript as the post action. Every call
 * first loads the raw resource local as a Properties file. When its DES_KEY is non-blank, it
 * stores that key in the static SimpleDes.strDefaultKey before the request runs.
 */
package com.zendetro.mobile.post;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class HttpUtilPlugin extends Plugin {

	private static final String LOGTAG = HttpUtilPlugin.class.getCanonicalName();
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		
		Properties pro = new Properties();
		try {
        	// A missing resource gives id 0, and openRawResource then throws, which becomes an
        	// ERROR result.
        	int id = ctx.getResources().getIdentifier("local", "raw", ctx.getActivity().getPackageName());
        	try (InputStream in = ctx.getResources().openRawResource(id)) {
        		pro.load(in);
        	}
            String desKey = pro.getProperty("DES_KEY");
            // A blank or absent key keeps whatever key was set before.
            if (desKey != null && !desKey.trim().equals("")) {
            	SimpleDes.strDefaultKey = desKey;
            }
            

		// Arguments are positional: url, params, timeout, outEnc, inEnc. Any other action returns
		// a null result.
		if ("post".equals(action)) {
			String url = data.getString(0);
			String para = data.getString(1);
			String timeout = data.getString(2);
			Boolean outEnc = data.getBoolean(3);
			Boolean inEnc = data.getBoolean(4);
			String responseString = HttpUtil.postRequest(url, timeout, para, outEnc, inEnc);
			result = new PluginResult(PluginResult.Status.OK, responseString);
		}
		} catch (JSONException e) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, "输入参数错误");
		} catch (Exception e) {
			Log.e(LOGTAG, e.getLocalizedMessage(), e);
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		
		return result;
	}

}
