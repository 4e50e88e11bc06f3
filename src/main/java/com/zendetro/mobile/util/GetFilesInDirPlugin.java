/*
 * Answers the byDate action by listing the regular files directly inside the folder given as the
 * first argument and grouping them by last-modified day. The result is a JSON object keyed by
 * yyyy-MM-dd, and each value is an array of objects with filePath and fileName; subfolders are
 * skipped, not searched. A missing argument gives JSON_EXCEPTION and any other action gives
 * INVALID_ACTION. A missing or non-folder path gives an ERROR carrying the thrown message.
 */
package com.zendetro.mobile.util;

import com.phonegap.api.Plugin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFilesInDirPlugin extends Plugin {
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		try {
			String dirPath = data.getString(0);
			if ("byDate".equals(action)) {
				JSONObject results = new JSONObject();
				File dir = new File(dirPath);
				if (!dir.exists())
					throw new Exception("文件夹" + dirPath + "不存在");
				if (!dir.isDirectory())
					throw new Exception("路径" + dirPath + "不是文件夹");
				File[] list = dir.listFiles();
				for (File file : list) {
					if (file.isFile()) {
						JSONObject fileInfo = new JSONObject();
						Date date = new Date(file.lastModified());
						String createdDate;
						// The formatter is one static instance shared by all calls, and
						// SimpleDateFormat keeps mutable state, so formatting is serialized.
						synchronized (sdf) {
							createdDate = sdf.format(date);
						}
						fileInfo.put("filePath", file.getAbsolutePath());
						fileInfo.put("fileName", file.getName());
						JSONArray array = null;
						// getJSONArray throws for a key not yet present, so the first file of a
						// day starts a new array; for example, two files from one day end up under
						// one key.
						try{
							array =  results.getJSONArray(createdDate);
						}catch(Exception e){}
						if (array == null)
							array = new JSONArray();
						array.put(fileInfo);
						results.put(createdDate, array);
					}
				}
				result = new PluginResult(PluginResult.Status.OK, results);
			} else {
				result = new PluginResult(PluginResult.Status.INVALID_ACTION);
			}
		} catch (JSONException e) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, "输入参数错误");
		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
		}
		return result;
	}

	class FileInfo {
		String fileName;
		String filePath;
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
	}
}
