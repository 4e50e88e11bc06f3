/*
 * Shows a message by posting the first argument to the current activity's toast handler; that
 * activity must be a ToastActivity.
 */
package com.zendetro.mobile.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ToastPlugin extends Plugin {
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbakId) {
		PluginResult result = null;
		try {
			String message = data.getString(0);
			ToastActivity activity = (ToastActivity) ctx.getActivity();
			Handler handler = activity.getToastHandler();
			
			Message msg = new Message();
			// Message code 112 carries the text as obj; the handler processes it on its looper's
			// thread.
			msg.what = 112;
			msg.obj = message;
			handler.sendMessage(msg);
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, "输入参数错误");
        } catch (Exception e) {
        	e.printStackTrace();
            Log.e("ToastPlugin", e.getLocalizedMessage(), e.fillInStackTrace());
        }
		// Stays null on success and on non-JSON failures, which are only logged; only bad
		// arguments produce a result.
		return result;
	}

}
