/*
 * Opens pages through openBrowser and checks the WebPageActivity it starts. open runs the action,
 * asserts success and builds that activity from the intent Robolectric recorded. The shadow
 * WebView loads nothing, so the navigation test builds the history by hand and reads the current
 * URL after each tool-bar click.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralviria.zhjs.AppTest;
import com.zendetro.zhjs.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** BrowserManager.openBrowser through the bridge, and the WebPageActivity it opens. */
public class BrowserTest extends AppTest {

	private WebPageActivity open(Object... args) {
		start();
		exec("BrowserManager", "openBrowser", args);
		assertTrue(lastScript().startsWith("cordova.callbackSuccess('cb'"));
		// The plugin only asks for the activity, so it is built and set up here from the recorded
		// intent, extras included.
		return Robolectric.buildActivity(WebPageActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void openBrowserShowsTheUrlWithTitleAndBackgrounds() {
		// With these arguments the tool bar is hidden, and the two drawable names become the
		// header and tool bar backgrounds, in that order.
		WebPageActivity page = open("http://news.test/a", "News", false, 150,
				new JSONArray().put("header_green").put("header_yellow"), true);
		assertEquals("News", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals("http://news.test/a", ((WebView) page.findViewById(R.id.appView)).getUrl());
		assertEquals(View.GONE, page.findViewById(R.id.toollayout).getVisibility());
		assertEquals(R.drawable.header_green,
				shadowOf(page.findViewById(R.id.headerlayout).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.header_yellow,
				shadowOf(page.findViewById(R.id.toollayout).getBackground()).getCreatedFromResId());

		// openBrowser with no arguments answers with an error.
		exec("BrowserManager", "openBrowser");
		assertTrue(lastScript().startsWith("cordova.callbackError('cb'"));
	}

	@Test
	public void toolBarNavigatesAndBackGoesBackThenCloses() {
		WebPageActivity page = open("http://news.test/a", "News", true, true);
		WebView web = (WebView) page.findViewById(R.id.appView);
		ShadowWebView shadow = shadowOf(web);
		// Entries are pushed by hand because the shadow WebView loads nothing, so back and forward
		// have somewhere to go.
		shadow.pushEntryToHistory("http://news.test/a");
		// An http link stays in the page, so the client returns true for it.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://news.test/b"));
		shadow.pushEntryToHistory("http://news.test/b");
		// A tel link is handed to an ACTION_VIEW activity, and the call must return within a
		// second.
		long t = System.currentTimeMillis();
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:123");
		assertTrue("the screen waits", System.currentTimeMillis() - t < 1000);
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

		page.findViewById(R.id.pre_btn).performClick();
		assertEquals("http://news.test/a", web.getUrl());
		page.findViewById(R.id.next_btn).performClick();
		assertEquals("http://news.test/b", web.getUrl());
		page.findViewById(R.id.refresh_btn).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		page.findViewById(R.id.zoom_btn).performClick();
		page.findViewById(R.id.narrow_btn).performClick();

		// btn goes back from b to a; the page is then at its first entry, so the back key finishes
		// it instead.
		page.findViewById(R.id.btn).performClick();
		assertEquals("http://news.test/a", web.getUrl());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
