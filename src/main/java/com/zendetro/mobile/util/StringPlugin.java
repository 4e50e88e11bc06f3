/*
 * Looks up a string resource by the name given in the first argument and returns its text; a
 * missing argument gives JSON_EXCEPTION.
 */
package com.zendetro.mobile.util;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class StringPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		try {
			String key = data.getString(0);			
			// getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
			// ends in an ERROR result.
			int id = ctx.getResources().getIdentifier(key, "string", ctx.getActivity().getPackageName());   
			String value=ctx.getResources().getString(id); 
			result = new PluginResult(Status.OK, value);
		} catch (JSONException e) {
			 result = new PluginResult(Status.JSON_EXCEPTION);
		}catch (Exception e) {
			result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
		} 
		return result;
	}

}
