/*
 * Base for activities that own their WebView. sendJavascript runs each statement as a javascript:
 * URL in appView.
 */
package com.zendetro.mobile.util;

import android.app.Activity;
import android.webkit.WebView;

/**
 * An activity that hosts the page in a layout of its own; its subclass sets appView.
 */
public class CustomizedLayoutActivity extends Activity {
	protected WebView appView;

	/** Runs the statement in the page; callable from any thread. */
	public void sendJavascript(final String statement) {
		runOnUiThread(new Runnable() {
			public void run() {
				// appView is read when the runnable runs, not when it is posted, so it only has to
				// be set by that time.
				appView.loadUrl("javascript:" + statement);
			}
		});
	}
}
