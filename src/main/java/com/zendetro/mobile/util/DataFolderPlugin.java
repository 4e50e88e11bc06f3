/*
 * Makes sure the data folder named by the baseDir property in the raw resource local exists,
 * whatever the action. It reports OK when the folder already exists or was just created, and
 * otherwise returns an error.
 */
package com.zendetro.mobile.util;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class DataFolderPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// 加载配置文件
		Properties props = new Properties();
		try {
			int id = ctx.getResources().getIdentifier("local", "raw",
					ctx.getActivity().getPackageName());
			try (InputStream in = ctx.getResources().openRawResource(id)) {
				props.load(in);
			}
		} catch (Exception e) {
			Log.e("DataFolderPlugin", "Could not find the properties file.", e);
		}
		// If the properties failed to load, baseDir is null and new File(null) throws, which the
		// empty catch turns into the error result.
		String baseDir = props.getProperty("baseDir");
		boolean flag = false;
		try {
			File file = new File(baseDir);
			if (!file.exists()) {
				// mkdir creates only the last path segment, so a missing parent folder also yields
				// the error.
				flag = file.mkdir();
			}else{
				flag = true;
			}
		} catch (Exception e) {
		}
		PluginResult result;
		if (flag) {
			result = new PluginResult(PluginResult.Status.OK);
		} else {
			result = new PluginResult(PluginResult.Status.ERROR, "创建数据文件夹失败，不能保存数据");
		}
		return result;
	}
}
