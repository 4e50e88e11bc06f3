/*
 * Launches the app through AppTest and prints the URL the page view loaded last and the resource
 * name of the splash image, taken from the first child of the latest dialog's content view; it
 * asserts nothing and fails only if something it reads is missing.
 */
package com.ralviria.zhjs;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app under Robolectric and prints what it shows: the page's URL and the splash. */
public class StartApp extends AppTest {
	@Test
	public void run() {
		start();
		System.out.println("Page: " + shadowOf(activity.appView).getLastLoadedUrl());
		ViewGroup splash = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ImageView image = (ImageView) splash.getChildAt(0);
		System.out.println("Splash: " + activity.getResources().getResourceName(
				shadowOf(image.getDrawable()).getCreatedFromResId()));
	}
}
