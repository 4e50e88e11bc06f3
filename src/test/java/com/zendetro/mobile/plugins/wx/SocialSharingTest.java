/*
 * Checks the WeChat, Weibo and Yixin sharing plugins through the bridge. Each WeChat send is
 * caught as the activity Robolectric recorded for WeChat's package, and its extras are read back.
 * WeChat's answers are fed to WXEntryActivity as errCode extras. Weibo auth and share outcomes are
 * read from the scripts sent to the page, while the kept token is changed through
 * AccessTokenKeeper. A local TLS server from TlsServer serves a PNG so the https thumbnail path
 * runs too.
 */
package com.zendetro.mobile.plugins.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralviria.zhjs.AppTest;
import com.ralviria.zhjs.TlsServer;
import com.sun.net.httpserver.HttpsServer;
import com.zendetro.mobile.plugins.wx.wxapi.WXEntryActivity;
import com.zendetro.mobile.weibo.AccessTokenKeeper;
import com.zendetro.zhjs.yxapi.YXEntryActivity;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SocialSharingTest extends AppTest {

	/**
	 * Pops the next activity the page started and asserts it went to WeChat's package, so each
	 * send must be checked by exactly one call, in order.
	 */
	private Intent sentToWeChat() {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", i.getPackage());
		return i;
	}

	@Test
	public void weChatRequestsAreBuiltAndHandedToWeChat() throws Exception {
		start();
		exec("WXSharingPlugin", "register");
		assertTrue(lastScript(), lastScript().startsWith("cordova.callbackSuccess('cb',{status:1"));
		// sendTxt without its text fails with status 4 rather than reaching WeChat.
		exec("WXSharingPlugin", "sendTxt");
		assertTrue(lastScript(), lastScript().startsWith("cordova.callbackError('cb',{status:4"));

		exec("WXSharingPlugin", "sendTxt", "hello", true);
		Intent txt = sentToWeChat();
		assertEquals("1", txt.getStringExtra("appId"));
		assertEquals("hello", txt.getStringExtra("message.mediaObject.text"));
		// Passing true as the second argument gives scene "1".
		assertEquals("1", txt.getStringExtra("scene"));

		File pic = new File(activity.getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		exec("WXSharingPlugin", "sendPic", 1, "file://" + pic.getPath(), false);
		Intent img = sentToWeChat();
		assertEquals(pic.getPath(), img.getStringExtra("message.mediaObject.imagePath"));
		byte[] thumb = img.getByteArrayExtra("message.thumbData");
		// The 400 by 300 picture is passed by path, and its thumbnail comes back 200 pixels wide.
		assertEquals(200, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());

		// sendMusic takes its fields as one JSON object, unlike the other sends, which take
		// separate arguments.
		exec("WXSharingPlugin", "sendMusic", new JSONObject().put("dataUrl", "http://m/d.mp3").put("title", "t"));
		assertEquals("http://m/d.mp3", sentToWeChat().getStringExtra("message.mediaObject.musicDataUrl"));
		exec("WXSharingPlugin", "sendVideo", "http://v", "t", "d", true);
		assertEquals("http://v", sentToWeChat().getStringExtra("message.mediaObject.videoLowBandUrl"));
		exec("WXSharingPlugin", "sendWebPage", "http://w", "t", "d");
		Intent web = sentToWeChat();
		assertEquals("http://w", web.getStringExtra("message.mediaObject.webpageUrl"));
		assertEquals("d", web.getStringExtra("message.description"));

		// A thumbnail from an https address.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL.
		HttpsServer tls = TlsServer.create(0);
		tls.createContext("/", x -> {
			// The length goes in the headers before the body, so the whole PNG is written as one
			// response.
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		tls.start();
		try {
			exec("WXSharingPlugin", "sendWebPage", "http://w", "t", "d", false,
					"https://127.0.0.1:" + tls.getAddress().getPort() + "/t.png");
			thumb = sentToWeChat().getByteArrayExtra("message.thumbData");
			// The 300 by 300 picture fetched over https also becomes a thumbnail 200 wide, as the
			// local file did.
			assertEquals(200, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		} finally {
			// Stopped in finally with no delay, so a failed assertion does not leave the port
			// open.
			tls.stop(0);
		}
	}

	@Test
	public void weChatAnswersReachThePageAndTheEntryCloses() {
		start();
		exec("WXSharingPlugin", "register", "app");
		// Each WeChat result code pairs with the text the page should get; 5 has none and must
		// send no script at all, which is checked by counting scripts before and after.
		int[] codes = { 0, -2, -4, -1, -3, 5 };
		String[] words = { "分享成功", "用户取消", "授权失败", "分享失败", "发送失败", null };
		for (int i = 0; i < codes.length; i++) {
			int before = scripts().size();
			ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
					new Intent().putExtra("errCode", codes[i])).setup();
			// The entry activity finishes itself during setup, whatever the code.
			assertTrue(entry.get().isFinishing());
			if (words[i] == null) {
				assertEquals(before, scripts().size());
			} else {
				assertEquals("WXSharing.callback.win(" + codes[i] + ",'" + words[i] + "');", lastScript());
			}
		}
	}

	@Test
	public void weiboAuthKeepsTheTokenAndShareReportsEachOutcome() throws Exception {
		start();
		exec("SinaWeiboPlugin", "auth", "key");
		// A first auth answers code 0 and keeps a valid token; a second auth with that token kept
		// answers code 1.
		assertTrue(lastScript(), lastScript().startsWith("Weibo.sina.success('auth',\"{\\\"code\\\":0"));
		assertTrue(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
		exec("SinaWeiboPlugin", "auth", "key");
		assertTrue(lastScript(), lastScript().startsWith("Weibo.sina.success('auth',\"{\\\"code\\\":1"));
		exec("SinaWeiboPlugin", "sso");
		assertTrue(lastScript(), lastScript().startsWith("Weibo.sina.success('sso',\"{\\\"code\\\":0"));

		exec("SinaWeiboPlugin", "share", "hi", "31.2", "121.5");
		// A share with text and coordinates answers code 2; naming a picture file that does not
		// exist fails with 5.
		assertTrue(lastScript(), lastScript().startsWith("Weibo.sina.success('share', \"{\\\"code\\\":2"));
		exec("SinaWeiboPlugin", "share", "hi", "31.2", "121.5", "file:///no/such.png");
		assertTrue(lastScript(), lastScript().startsWith("Weibo.sina.fail('share', 5, "));

		// The kept token is made to expire a second ago and stored back, so the next share fails
		// with 7.
		Oauth2AccessToken expired = AccessTokenKeeper.readAccessToken(activity);
		expired.setExpiresTime(System.currentTimeMillis() - 1000);
		AccessTokenKeeper.keepAccessToken(activity, expired);
		exec("SinaWeiboPlugin", "share", "hi", "31.2", "121.5");
		assertEquals("Weibo.sina.fail('share', 7, '用户授权已失效');", lastScript());

		// After clear, the token reads as the empty string, and share then fails with 3.
		exec("SinaWeiboPlugin", "clear");
		assertEquals("", AccessTokenKeeper.readAccessToken(activity).getToken());
		exec("SinaWeiboPlugin", "share", "hi", "31.2", "121.5");
		assertEquals("Weibo.sina.fail('share', 3, '用户未授权');", lastScript());
	}

	@Test
	public void yixinEntryOpensAndCloses() {
		// The Yixin entry activity finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(YXEntryActivity.class).setup().get().isFinishing());
	}
}
