/*
 * Handles a download notification's intent and never shows a screen. With the delete extra set, it
 * takes the download named by downloadCode out of DownloadPlugin.threadMap and flags that thread
 * as cancelled. Otherwise it starts the app's launch activity, reordered to the front if it
 * already exists.
 */
package com.zendetro.mobile.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a download's notification. Clearing the notification (extra delete) cancels that
 * download; a tap brings the app forward. Either way it closes at once.
 */
public class DownloadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("delete", false)) {
			String downloadCode = intent.getStringExtra("downloadCode");
			// Removing the entry, not just flagging the thread, means a later stop or cancel from
			// the page reports that there is no such download.
			DownloadThread t = downloadCode == null ? null : DownloadPlugin.threadMap.remove(downloadCode);
			if (t != null) {
				t.setIsCanceled(true);
			}
		} else {
			Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (main != null) {
				main.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(main);
			}
		}
		finish();
	}
}
