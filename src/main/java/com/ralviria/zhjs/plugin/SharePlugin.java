/*
 * Starts an Android ACTION_SEND share of either text or an image, and can aim it at one app. The
 * arguments are the package, subject, title and content. For shareText, index 4 is the target
 * activity class. For shareImage, index 4 is the image reference and index 5 is the activity. With
 * both a package and an activity, the intent goes straight to that component. With only a package,
 * a chooser limited to that package is shown. With no package, nothing is launched. Any recognised
 * action returns OK without checking whether a share screen opened.
 */
package com.ralviria.zhjs.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.phonegap.api.Plugin;

import java.io.File;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

public class SharePlugin extends Plugin {
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		String activityUri = "";
		String packageName = "";
		String subject = "";
		String title = "";
		String content = "";
		String srcImag = null;
		// The reads stop at the first missing index, and later fields keep their defaults. For
		// shareText, srcImag also picks up index 4, which is the activity name there, but it is
		// not used.
		try {
			packageName = data.getString(0);
			subject = data.getString(1);
			title = data.getString(2);
			content = data.getString(3);
			srcImag = data.getString(4);
			// Action names are matched without regard to case, here and in the dispatch below.
			if ("shareText".equalsIgnoreCase(action)) {
				activityUri = data.getString(4);
			} else if ("shareImage".equalsIgnoreCase(action)) {
				activityUri = data.getString(5);
			}
			Log.d("------------- SharePlugin plugin -------------", String.format("%1$s, %2$s, %3$s, %4$s, %5$s, %6$s",
							packageName, subject, title, content, srcImag,
							activityUri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		PluginResult result = null;
		if ("shareText".equalsIgnoreCase(action)
				|| "shareImage".equalsIgnoreCase(action)) {
			if ("shareText".equalsIgnoreCase(action)) {
				shareText(packageName, activityUri, subject, title, content);
			} else if ("shareImage".equalsIgnoreCase(action)) {
				shareImage(packageName, activityUri, subject, title, content, srcImag);
			}
			// OK is returned even when shareText or shareImage launched nothing because no package
			// was given.
			result = new PluginResult(Status.OK);
		} else {
			result = new PluginResult(Status.ERROR);
		}
		return result;
	}

	private void shareText(String packageName, String activityUri,
			String subject, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain"); // 分享发送的数据类型   
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 分享的主题   
	    intent.putExtra(Intent.EXTRA_TEXT, content); // 分享的内容   
	    intent.putExtra(Intent.EXTRA_TITLE, title); // 分享的标题
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The literal text "null" is treated as absent, because a script null can arrive through
		// getString as the string "null".
		if (packageName != null && !"".equals(packageName)
				&& !"null".equals(packageName)
				&& activityUri != null && !"".equals(activityUri)
				&& !"null".equals(activityUri)) {
			Log.d("------------- SharePlugin plugin -------------",
					"packageName=" + packageName + ", " + " targetAction="
							+ activityUri);
			// activityUri is used as the class name inside the package, so it must be a fully
			// qualified activity class.
			ComponentName cn = new ComponentName(packageName, activityUri);
			intent.setComponent(cn);
			ctx.startActivity(intent);
		} else if (packageName != null && !"".equals(packageName)
				&& !"null".equals(packageName)) {
			Log.d("------------- SharePlugin plugin -------------",
					"packageName=" + packageName);
			intent.setPackage(packageName);
			// setPackage limits the chooser's candidates to that one package; the chooser title is
			// the text passed here.
			ctx.startActivity(Intent.createChooser(intent, "请选择"));
		}
	}

	private void shareImage(String packageName, String activityUri, String subject, String title, String content, String srcImage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String fileURI = srcImage;
		if (fileURI.startsWith("file://")) {
			fileURI = fileURI.substring(7);
		} else if (fileURI.startsWith("content://")) {
			fileURI = getImagePathFromContent(fileURI);
		} // else do nothing...
		Log.d("------------- SharePlugin plugin -------------", "content url=" + fileURI);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileURI))); 
	    intent.setType("image/*"); // 分享发送的数据类型   
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 分享的主题   
	    intent.putExtra(Intent.EXTRA_TEXT, content); // 分享的内容   
	    intent.putExtra(Intent.EXTRA_TITLE, title); // 分享的标题
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (packageName != null && !"".equals(packageName) && !"null".equals(packageName)
				&& activityUri != null && !"".equals(activityUri) && !"null".equals(activityUri)) {
			Log.d("------------- SharePlugin plugin -------------", "packageName=" + packageName + ", " + " targetAction="
							+ activityUri);
			ComponentName cn = new ComponentName(packageName, activityUri);
			intent.setComponent(cn);
			ctx.startActivity(intent);
		} else if (packageName != null && !"".equals(packageName) && !"null".equals(packageName)) {
			Log.d("------------- SharePlugin plugin -------------", "packageName=" + packageName);
			intent.setPackage(packageName);
			ctx.startActivity(Intent.createChooser(intent, "请选择"));
		}
	}

	/**
	 * Same lookup as in HttpPutPlugin: the DATA column of the first cursor row, with the cursor
	 * managed by the activity.
	 */
	private String getImagePathFromContent(String contentURI) {
		Uri uri = Uri.parse(contentURI);
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = ctx.getActivity().managedQuery(uri, proj,
				null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		return img_path;
	}

}
