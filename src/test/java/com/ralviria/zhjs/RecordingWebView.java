/*
 * Robolectric shadow for WebView that keeps each URL passed to loadUrl, in call order, after the
 * default shadow has handled it.
 */
package com.ralviria.zhjs;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every URL a WebView loads, so a test reads all the script the page was sent, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	/**
	 * Holds every load since the view was created; nothing here clears it.
	 */
	public final List<String> urls = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		urls.add(url);
	}
}
