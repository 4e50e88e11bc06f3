/*
 * Exercises the JPush bridge plugin: init registers the receiver, the settings actions answer the
 * page with text, pushes broadcast to the receiver reach the page as jpushReceiverCallback
 * scripts, and a polling HTTP helper is checked against a bare socket server. Tests call start
 * first and then init, passing the package twice and the activity class to open. callbacks counts
 * the page scripts that carry a given text, and kept reads private static fields of JPushInterface
 * by reflection to see what a setting stored.
 */
package com.ralviria.zhjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.util.HttpUtils;
import cn.jpush.android.util.PushLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class JpushTest extends AppTest {
	/**
	 * Used for both package arguments of init and added as the category of every simulated push
	 * broadcast.
	 */
	static final String PKG = "com.zendetro.zhjs";

	private void init() {
		exec("JpushPlugin", "init", PKG, PKG, "com.ralviria.zhjs.zhjsActivity");
	}

	/**
	 * Counts over every script the page received, not just the last, so repeated callbacks from
	 * several inits can be told apart.
	 */
	private int callbacks(String text) {
		int n = 0;
		for (String s : scripts()) {
			if (s.startsWith("jpushReceiverCallback(") && s.contains(text)) {
				n++;
			}
		}
		return n;
	}

	private void push(String action, Intent extras) {
		// setAction and addCategory change and return the same Intent; idle() follows each
		// broadcast before any script is read.
		activity.sendBroadcast(extras.setAction(action).addCategory(PKG));
		idle();
	}

	private static Object kept(String name) throws Exception {
		// getDeclaredField finds only fields declared on JPushInterface itself, and get(null)
		// works because the field is static.
		java.lang.reflect.Field f = JPushInterface.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void initRegistersTheReceiverOnceAndSendsTheRegistrationId() {
		start();
		init();
		// The completion text must be in the second-to-last script, with one more script after it.
		assertTrue(lastScript(), scripts().get(scripts().size() - 2).contains("Jpush 初始化完成"));
		init();
		// Two inits give exactly two registration id callbacks, one per init, each ending with the
		// id stored in the jpush preferences followed by a quote.
		assertEquals(2, callbacks("接收Registration Id : " + activity.getSharedPreferences("jpush", 0).getString("registrationId", "?") + "'"));
	}

	@Test
	public void settingsAnswerTheirTextOrError() throws Exception {
		start();
		exec("JpushPlugin", "setDebugMode", "debug");
		assertTrue(lastScript().contains("Jpush 打开日志"));
		// The log check below depends on ShadowLog messages showing tag and text joined, so tag jp
		// with text on is found as jpon, and the text logged after release must be absent.
		PushLog.logDebug("jp", "on");
		exec("JpushPlugin", "setDebugMode", "release");
		assertTrue(lastScript().contains("Jpush 关闭日志"));
		PushLog.logDebug("jp", "off");
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			logs.add(item.msg);
		}
		assertTrue(logs.contains("jpon") && !logs.contains("jpoff"));

		exec("JpushPlugin", "startStat");
		assertTrue(lastScript().contains("Jpush 统计——应用已经被打开"));
		exec("JpushPlugin", "stopStat");
		assertTrue(lastScript().contains("Jpush 统计——应用已经被关闭"));
		// The 150 names are t0 to t119 followed by t0 to t29 again, 120 distinct; only the first
		// 100 distinct are kept, in order, so entry 99 is t99.
		JSONArray tags = new JSONArray();
		for (int i = 0; i < 150; i++) {
			tags.put("t" + i % 120);
		}
		// The string "null" as alias leaves the stored alias null.
		exec("JpushPlugin", "setAliasAndTags", "null", tags);
		assertTrue(lastScript().contains("Jpush 別名与标签已设置"));
		assertNull(kept("alias"));
		Set<?> kept = (Set<?>) kept("tags");
		assertEquals(100, kept.size());
		assertEquals("t99", new ArrayList<Object>(kept).get(99));
		exec("JpushPlugin", "setNotificationLayOut", "default");
		assertTrue(lastScript().contains("Jpush 通知栏样式设置为默认"));
		exec("JpushPlugin", "setNotificationLayOut", "customize");
		assertTrue(lastScript().contains("Jpush 通知栏样式设置为自定义"));
		// Both styles get the shipped icon; the custom one a layout with its icon, title and text.
		Object custom = ((java.util.Map) kept("builders")).get(2);
		// Each resource id is read by field name from the builder and resolved against the app's
		// resources, so an id that does not exist makes getDrawable or inflate fail.
		assertNotNull(activity.getDrawable(ReflectionHelpers.<Integer>getField(custom, "statusBarDrawable")));
		View layout = LayoutInflater.from(activity).inflate(ReflectionHelpers.<Integer>getField(custom, "layout"), null);
		assertTrue(layout.findViewById(ReflectionHelpers.<Integer>getField(custom, "iconId")) instanceof ImageView);
		assertTrue(layout.findViewById(ReflectionHelpers.<Integer>getField(custom, "titleId")) instanceof TextView);
		assertTrue(layout.findViewById(ReflectionHelpers.<Integer>getField(custom, "textId")) instanceof TextView);
		// The count is passed as a number; the string x passed later must end in callbackError
		// with the exception text.
		exec("JpushPlugin", "setLatestNotificationNumber", 3);
		assertTrue(lastScript().contains("Jpush 通知条数已经设置为3"));
		// setPushTime takes the days as an array and then the start and end hours; called with no
		// arguments it answers with the exception text.
		exec("JpushPlugin", "setPushTime", new JSONArray("[1,2]"), 8, 20);
		assertTrue(lastScript().contains("Jpush 推送时间已经设置"));
		exec("JpushPlugin", "setLatestNotificationNumber", "x");
		assertTrue(lastScript().startsWith("cordova.callbackError") && lastScript().contains("Jpush 出现异常"));
		exec("JpushPlugin", "setPushTime");
		assertTrue(lastScript().contains("Jpush 出现异常"));
	}

	@Test
	public void stopPushStopsDeliveryUntilResumePush() {
		start();
		// While stopped, init sends no registration id; after resumePush the next init sends
		// exactly one.
		exec("JpushPlugin", "stopPush");
		assertTrue(lastScript().contains("Jpush 已停止"));
		init();
		assertEquals(0, callbacks("Registration Id"));
		exec("JpushPlugin", "resumePush");
		assertTrue(lastScript().contains("Jpush 已恢复"));
		init();
		assertEquals(1, callbacks("Registration Id"));
	}

	@Test
	public void messageAndNotificationReachThePageEscaped() {
		start();
		init();
		// The text is escaped for a single-quoted JavaScript string: the apostrophe gets a
		// backslash and the newline becomes backslash-n, after the notification id.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "it's\nnew"));
		assertEquals("jpushReceiverCallback('9','it\\'s\\nnew');", lastScript());
		// An alert holding one backslash reaches the page with it doubled, and in this case a
		// third argument 'null'.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 4)
				.putExtra(JPushInterface.EXTRA_ALERT, "a\\b"));
		assertEquals("jpushReceiverCallback('4','a\\\\b','null');", lastScript());
	}

	@Test
	public void notificationOpenedAfterThePageIsGoneStartsTheAppOnce() {
		start();
		init();
		// The activity is destroyed first, so opening the notification cannot reach the page and
		// must start the activity class named in init.
		controller.pause().stop().destroy();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5)
				.putExtra(JPushInterface.EXTRA_ALERT, "hello").putExtra(JPushInterface.EXTRA_EXTRA, "{\"k\":1}"));
		// The intent the app started is checked for its class and then launched as a new activity.
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.ralviria.zhjs.zhjsActivity", started.getComponent().getClassName());
		start(started);
		// getNotification returns the stored notification with the extra as a quoted string; the
		// second call gets only id 0, so a notification is handed out once.
		exec("JpushPlugin", "getNotification");
		assertTrue(lastScript(), lastScript().contains("{\"id\":5,\"content\":\"hello\",\"extra\":\"{\\\"k\\\":1}\"}"));
		exec("JpushPlugin", "getNotification");
		assertTrue(lastScript(), lastScript().contains("message:{\"id\":0}"));
	}

	@Test
	public void pollingRequestReachesTheServerAndReadsItsAnswer() throws Exception {
		// A bare server: the request carries the hidden (empty) header name, which stricter servers refuse.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final List<String> requests = new ArrayList<String>();
		Thread thread = new Thread() {
			public void run() {
				try {
					// Answers two connections in turn, 200 and then 403, recording each request
					// line and reading the headers up to the blank line before replying.
					for (int status : new int[] {200, 403}) {
						Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						requests.add(in.readLine());
						while (in.readLine().length() > 0) {
						}
						// Connection: close with a two-byte body lets the client stop reading
						// after ok.
						socket.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok").getBytes());
						socket.close();
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
		String base = "http://127.0.0.1:" + server.getLocalPort();
		// 200: the body is read with the hidden charset name, which fails into the hidden failure text.
		assertEquals("", HttpUtils.requestHttpClientWithPolling(base + "/ok", 1, 200));
		// A 4xx status that the code does not name gives null.
		assertNull(HttpUtils.requestHttpClientWithPolling(base + "/no", 1, 200));
		// join waits up to five seconds for both connections, and also makes the thread's
		// additions to requests visible to this thread.
		thread.join(5000);
		server.close();
		assertEquals("[GET /ok HTTP/1.1, GET /no HTTP/1.1]", requests.toString());
	}
}
