/*
 * Cordova plugin that starts download threads and flags them to stop or cancel. download builds a
 * DownloadThread from positional arguments, registers it in the static threadMap under its code
 * and starts it. stop and cancel look the code up and only set the thread's flag, leaving the
 * thread to act on it. Entries leave the map through removeThread or DownloadActivity.
 */
package com.zendetro.mobile.download;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads with a notification. Actions: download (appName, savedFilePath, fileUrl, downloadCode,
 * content, isShow, fileName, totalCnt, jsCallback), stop (downloadCode), cancel (downloadCode).
 */
public class DownloadPlugin extends Plugin {
	private static final String LOGTAG = DownloadPlugin.class.getCanonicalName();
	// Running downloads by code. Worker threads remove themselves while the activity may iterate it.
	public static Map<String, DownloadThread> threadMap = new ConcurrentHashMap<String, DownloadThread>();

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			if ("download".equals(action)) {
				// Arguments 0 to 3 are required; a missing one throws JSONException, which the
				// catch below turns into an ERROR result. Arguments 4 to 8 fall back to no
				// content, shown, no file name, no count and an empty callback object.
				String downloadCode = args.getString(3);
				DownloadThread t = new DownloadThread(ctx.getActivity(), args.getString(0), this,
						args.getString(1), args.getString(2), downloadCode, args.optString(4, null),
						args.optBoolean(5, true), args.optString(6, null),
						args.isNull(7) ? null : args.getInt(7),
						args.isNull(8) ? new JSONObject() : args.optJSONObject(8));
				// Starting a second download under the same code replaces the map entry. The older
				// thread keeps running but can no longer be reached through stop or cancel.
				threadMap.put(downloadCode, t);
				t.start();
				return new PluginResult(Status.OK);
			}
			if ("stop".equals(action) || "cancel".equals(action)) {
				DownloadThread t = threadMap.get(args.getString(0));
				if (t == null) {
					return new PluginResult(Status.ERROR, "没有该下载");
				}
				if ("stop".equals(action)) {
					t.setIsStoped(true);
				} else {
					t.setIsCanceled(true);
				}
				return new PluginResult(Status.OK);
			}
			return new PluginResult(Status.INVALID_ACTION);
		} catch (Exception e) {
			Log.e(LOGTAG, e.getMessage(), e);
			return new PluginResult(Status.ERROR, e.getLocalizedMessage());
		}
	}

	public void removeThread(String downloadCode) {
		threadMap.remove(downloadCode);
	}
}
