/*
 * Hands the page the redirect data that was left in the "main_preferences" shared preferences:
 * redirectPage, sender and cnt. It then clears those keys and returns OK with the three values as
 * JSON when redirectPage was set, or ERROR otherwise. Because of the clearing, a second call
 * returns ERROR until the values are written again.
 */
package com.zendetro.mobile.message.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class RedirectPagePlugin extends Plugin
{
	public PluginResult execute(String action, JSONArray data, String callbackId)
	{
		PluginResult r = null;
		String redirectPage = null;
		JSONObject msgJson = new JSONObject();

		SharedPreferences mainPrefs = ctx.getSharedPreferences("main_preferences", Context.MODE_PRIVATE);

		try
		{
			redirectPage = mainPrefs.getString("redirectPage", null);
			String sender = mainPrefs.getString("sender", null);
			// cnt defaults to 1 when no count was stored.
			Integer cnt = mainPrefs.getInt("cnt", 1);

			msgJson.put("redirectPage", redirectPage);
			msgJson.put("sender", sender);
			msgJson.put("cnt", cnt);
		}
		catch (Exception e)
		{
		}

		// The keys are cleared even when reading them failed, so each stored redirect is handed
		// out at most once.
		Editor mainEditor = mainPrefs.edit();
		mainEditor.putString("redirectPage", null);
		mainEditor.putString("sender", null);
		mainEditor.putString("cnt", null);
		mainEditor.commit();

		Log.d("redirectPage", redirectPage + "");

		if (redirectPage != null)
		{
			r = new PluginResult(Status.OK, msgJson);
		}
		else
		{
			r = new PluginResult(Status.ERROR);
		}

		return r;
	}

}
