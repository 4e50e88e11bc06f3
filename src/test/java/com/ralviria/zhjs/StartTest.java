/*
 * Checks what starting the main activity does: the first page loaded, the splash dialog and its
 * image, the resource map the application fills, two images written to external storage, and
 * notification extras copied from the launch intent into two preference files. The second test
 * sends a page exec to a plugin and compares the whole callback script.
 */
package com.ralviria.zhjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zendetro.jszx.GlobalApplication;
import com.zendetro.zhjs.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void startLoadsThePageWithSplashResourcesImagesAndNotification() {
		// The NOTIFICATION_ extras are stored in main_preferences as redirectPage, sender and cnt;
		// notificationId and notificationContent go to notification_preferences under their own
		// names.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("NOTIFICATION_URI", "pages/msg.html")
				.putExtra("NOTIFICATION_SENDER", "bob").putExtra("NOTIFICATION_CNT", 3)
				.putExtra("notificationId", 7).putExtra("notificationContent", "hi");
		start(intent);

		assertEquals("file:///android_asset/www/pages/main/load.html",
				((RecordingWebView) Shadow.extract(activity.appView)).urls.get(0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		android.view.ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		android.widget.ImageView splash = (android.widget.ImageView) content.getChildAt(0);
		assertEquals(R.drawable.welcome, shadowOf(splash.getDrawable()).getCreatedFromResId());

		GlobalApplication app = (GlobalApplication) activity.getApplication();
		// resourceMap maps resource names to the generated ids in R.
		assertEquals(Integer.valueOf(R.layout.webpage), app.resourceMap.get("webpage"));
		assertEquals(Integer.valueOf(R.id.preview_view), app.resourceMap.get("preview_view"));

		File dir = new File(Environment.getExternalStorageDirectory(), "zhjs");
		// length() is 0 for a missing file, so each check proves the file exists and is not empty.
		assertTrue(new File(dir, "loadScore.jpg").length() > 0);
		assertTrue(new File(dir, "loadSmartJS.jpg").length() > 0);

		SharedPreferences main = activity.getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
		assertEquals("pages/msg.html", main.getString("redirectPage", null));
		assertEquals("bob", main.getString("sender", null));
		assertEquals(3, main.getInt("cnt", 0));
		SharedPreferences n = activity.getSharedPreferences("notification_preferences", Context.MODE_PRIVATE);
		assertEquals(7, n.getInt("notificationId", 0));
		assertEquals("hi", n.getString("notificationContent", null));
	}

	@Test
	public void pageExecReachesARegisteredPluginAndGetsItsResult() {
		start();
		exec("SdCardPlugin", "getPath");
		String js = lastScript();
		// The whole script must match: status 1, the storage path quoted as a JSON string and
		// keepCallback false.
		assertEquals("cordova.callbackSuccess('cb',{status:1,message:"
				+ JSONObject.quote(Environment.getExternalStorageDirectory().getPath()) + ",keepCallback:false});", js);
	}
}
