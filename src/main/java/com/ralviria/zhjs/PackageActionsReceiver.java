/*
 * Receives package install and uninstall broadcasts and passes each package name to the page in
 * the running main activity by calling a JavaScript handler.
 */
package com.ralviria.zhjs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.cordova.DroidGap;

/**
 * 接受Package变更Action的action
 * 
 */
public class PackageActionsReceiver extends BroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Null when zhjsActivity has not been created or has been destroyed; in that case the
		// event is dropped.
		DroidGap ctx = zhjsActivity.getMainActivity();
		String action = intent.getAction();
		// 安装应用
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString();
			// The data string has the form "package:com.example.app", so keeping only what follows
			// the first colon gives "com.example.app"; with no colon, indexOf returns -1 and the
			// whole string is kept.
			int index = packageName.indexOf(":");
			packageName = packageName.substring(index + 1, packageName.length());
			if (ctx != null) {
				// The package name is placed inside single quotes as the argument of a JavaScript
				// call that runs in the page.
				ctx.sendJavascript("handleInstallApp('" + packageName + "')");
			}
		}
		// 卸载应用
		else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
			int index = packageName.indexOf(":");
			packageName = packageName.substring(index + 1, packageName.length());
			if (ctx != null) {
				ctx.sendJavascript("handleUnInstallApp('" + packageName + "')");
			}
		}
	}
}
