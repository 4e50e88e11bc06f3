/*
 * Passes the call to the ContactHandler of the hosting ContactActivity and returns NO_RESULT, so
 * nothing goes back to JavaScript at this point. If the activity is not a ContactActivity, the
 * cast fails and the result is ERROR.
 */
package com.zendetro.mobile.util;

import android.util.Log;

import java.util.Date;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class ContactDialogPlugin extends Plugin{

	private static final String LOGTAG = ContactDialogPlugin.class.getCanonicalName();
	
	@Override
	public PluginResult execute(String action, JSONArray data,
			String callbackId) {
		PluginResult result = null;
		try {
			Log.d(LOGTAG, String.valueOf(new Date().getTime()));
			ContactActivity activity=(ContactActivity)ctx.getActivity();
			ContactHandler handler=activity.getContactHandler();
			// The plugin is registered before the message is sent, so the handler already holds it
			// when it processes message 0.
			handler.setPlugin(this);
			handler.sendEmptyMessage(0);
			result=new PluginResult(PluginResult.Status.NO_RESULT);
		} catch (Exception e) {
            Log.d(LOGTAG, e.getLocalizedMessage(), e);
            result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}

}
