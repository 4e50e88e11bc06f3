/*
 * Lists audio or video files known to the external media store and returns them as JSON. Audio
 * rows are grouped by the folder part of each path, giving a list of folder paths plus a map from
 * each folder to its files; video rows come back as one flat array. Each file appears as its path
 * and title, and an unknown action returns null.
 */
package com.zendetro.mobile.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		if ("getAllAudioFiles".equals(action)) {
			ContentResolver contentResolver = this.ctx.getContext()
					.getContentResolver();
			Uri audio_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] cols = new String[] { MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATA };
			// With no selection or sort order, every row comes back in the provider's default
			// order.
			Cursor cursor = contentResolver.query(audio_uri, cols, null, null,
					null);
			JSONObject baseObject = new JSONObject();
			JSONArray farr = new JSONArray();
			JSONObject root = new JSONObject();
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(1);
				// The folder is everything before the last slash: /sdcard/Music/a.mp3 gives
				// /sdcard/Music.
				String folderPath = filePath.substring(0,
						filePath.lastIndexOf("/"));
				String filename = cursor.getString(0);
				JSONArray arr = null;
				try {
					// getJSONArray throws when the folder key is absent, which is how a new folder
					// is found: a fresh array goes into root and the folder is added to farr once,
					// so farr has no duplicates and keeps first-seen order.
					arr = root.getJSONArray(folderPath);
				} catch (Exception e) {
					arr = new JSONArray();
					try {
						root.put(folderPath, arr);
						farr.put(folderPath);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				try {
					JSONObject obj = new JSONObject();
					obj.put("filepath", filePath);
					obj.put("filename", filename);
					// arr is the same object held in root, so appending here updates the map.
					arr.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				// Result shape: {"folderpath": [folders], "filesbyfolder": {folder: [{filepath,
				// filename}, ...]}}.
				baseObject.put("folderpath", farr);
				baseObject.put("filesbyfolder", root);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cursor.close();
			result = new PluginResult(PluginResult.Status.OK, baseObject);
		} else if ("getAllVideoFiles".equals(action)) {
			ContentResolver contentResolver = this.ctx.getContext()
					.getContentResolver();
			Uri video_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] cols = new String[] { MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DATA };
			Cursor cursor = contentResolver.query(video_uri, cols, null, null,
					null);
			JSONArray array = new JSONArray();
			// Any exception ends the loop early, and the rows gathered so far are still returned.
			try {
				while (cursor.moveToNext()) {
					JSONObject obj = new JSONObject();
					String filePath = cursor.getString(1);
					obj.put("filepath", filePath);
					String filename = cursor.getString(0);
					obj.put("filename", filename);
					array.put(obj);
				}
			} catch (Exception e) {
			}
			cursor.close();
			result = new PluginResult(PluginResult.Status.OK, array);
		}
		return result;
	}
}
