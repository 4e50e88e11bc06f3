/*
 * Starts a system share chooser from JavaScript and later reports which app received the share.
 * "sharing" builds an ACTION_SEND intent, first copying a bundled asset image to external storage
 * so other apps can read it. The chooser is started for a result, and onActivityResult records the
 * target package in a static field that "getSharingType" returns.
 */
package com.zendetro.mobile.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

public class SharingPlugin extends Plugin {
	
	/**
	 * Static, so the recorded package outlives plugin instances; it is null until a share has
	 * returned.
	 */
	private static String sharingType = null;
	
	@Override
	public PluginResult execute(String action, JSONArray json, String callbackId) {
		PluginResult result = null;
		if (action.equals("sharing")){
			try {
				// Arguments are title, text and MIME type, then an optional image path at index 3.
				String type = json.getString(2);
				String content = json.getString(1);
				String title = json.getString(0);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType(type);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				if (json.length() > 3) {
					String imagePath = json.getString(3);
					if (imagePath.startsWith("file:///android_asset/")){
						String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
						String filePath = imagePath.substring("file:///android_asset/".length());
						File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp");
						if(!folder.exists()){
							folder.mkdir();
						}
						// An existing file with the same name under temp is overwritten.
						File dst = new File(folder.getAbsolutePath() + "/" + fileName);
						//获取asset中的文件输入流，将输入流转换为文件并进行保存
						try (InputStream in = ctx.getAssets().open(filePath);
								FileOutputStream fosto = new FileOutputStream(dst)) {
							byte bt[] = new byte[1024];
							int c ;
							while((c=in.read(bt))>0){
								fosto.write(bt,0,c);
							}
						}catch(Exception ex){
							Log.e("readfile", String.valueOf(ex.getMessage()));
							// Rethrown so the outer handler returns an ERROR result instead of
							// starting the share.
							throw ex;
						}
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dst));
					}else{
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
					}
				}
				Intent chooser = Intent.createChooser(intent, title);
				// Request code 1 sends the result to onActivityResult below, which keeps the target app.
				ctx.startActivityForResult(this, chooser, 1);
				// OK only means the chooser was launched; the chosen app is known only after
				// onActivityResult runs.
				result = new PluginResult(Status.OK);
			} catch (Exception e) {
				Log.d(SharingPlugin.class.getSimpleName(), String.valueOf(e.getLocalizedMessage()));
				result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
			}
		}else if (action.equals("getSharingType")){
			result = new PluginResult(Status.OK, sharingType);
		}
		return result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Logs the package names of up to 10 recent tasks and keeps the most recent one that is
        // not this app's: the app the share went to.
        List<RecentTaskInfo> list = am.getRecentTasks(10, 0);
		// Cleared first, so a scan that finds no other package leaves null.
		sharingType = null;
		for (RecentTaskInfo ri : list) {
			if(ri.baseIntent != null){
				String pkg = ri.baseIntent.getComponent().getPackageName();
				Log.d(SharingPlugin.class.getSimpleName(), "1212    " + pkg);
				if (sharingType == null && !pkg.equals(ctx.getPackageName())) {
					sharingType = pkg;
				}
			}
		}
	}

}
