/*
 * Forwards JavaScript Weibo calls to the activity's SinaWeiboAuthHandler as messages 0 to 3 for
 * auth, sso, clear and share, so the work runs on the handler's thread and this method returns at
 * once. Outcomes arrive later as JavaScript calls sent through this plugin.
 */
package com.zendetro.mobile.weibo;

import android.os.Message;

import com.phonegap.api.Plugin;

import org.apache.cordova.api.LOG;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Weibo
 *
 */
public class SinaWeiboPlugin extends Plugin {
	
	private SinaWeiActivity activity;
	private static final String TAG = SinaWeiboPlugin.class.getCanonicalName();
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		// The activity must implement SinaWeiActivity, or the cast throws and the result is ERROR.
		activity = (SinaWeiActivity)ctx.getActivity();
		try {
			Message msg = new Message();
			SinaWeiboAuthHandler sinaWeiboAuthHandler = activity.getSinaWeiboHandler();
			// Set on every call, so callbacks go through the plugin that ran last.
			sinaWeiboAuthHandler.setPlugin(this);
			if ("auth".equals(action)) {
				String CONSUMER_KEY = data.getString(0);
				msg.what = 0;
				msg.obj = CONSUMER_KEY;
				sinaWeiboAuthHandler.sendMessage(msg);
			}else if ("sso".equals(action)) {
				msg.what = 1;
				sinaWeiboAuthHandler.sendMessage(msg);
			}else if ("clear".equals(action)) {
				msg.what = 2;
				sinaWeiboAuthHandler.sendMessage(msg);
			}else if ("share".equals(action)) {
				msg.what = 3;
				msg.obj = data;
				sinaWeiboAuthHandler.sendMessage(msg);
			}
			// NO_RESULT for every action, unknown ones included, since results come back through
			// sendJavascript.
			result = new PluginResult(Status.NO_RESULT);
		} catch (JSONException e) {
			 result = new PluginResult(Status.JSON_EXCEPTION, e.getLocalizedMessage());
			 LOG.e(TAG, e.getLocalizedMessage(), e);
		}catch (Exception e) {
			 result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
			 LOG.e(TAG, e.getLocalizedMessage(), e);
		} 
		return result;
	}

}
