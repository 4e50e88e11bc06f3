/*
 * Exercises the device and UI plugins by calling exec and checking the recorded script, the
 * shadows of system services, or the dialogs and intents that result. Contacts is a content
 * provider on an in-memory SQLite database. It must be registered and filled before start so the
 * contact dialog reads its rows. rowsShown forces a layout so that the number of visible list rows
 * can be compared with the adapter's size. broadcast hands package intents directly to the
 * declared receivers, and console output is read back from ShadowLog under the Web Console tag.
 */
package com.ralviria.zhjs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.widget.*;

import com.zendetro.zhjs.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The device and UI plugins, the back key, the package receiver and the console, from the page. */
public class DeviceTest extends AppTest {
	/**
	 * Prefixes of a success callback and of a status-4 error, used with startsWith since the rest
	 * varies.
	 */
	static final String OK = "cordova.callbackSuccess('cb',{status:1,message:";
	static final String ERROR = "cordova.callbackError('cb',{status:4,";

	/** The phone's contacts, as the device's provider gives them. */
	public static class Contacts extends ContentProvider {
		/**
		 * create(null) gives an in-memory database, so each provider instance starts with no rows.
		 */
		SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// Only _id is typed. add always writes 1 into has_phone_number, so every contact
			// counts as having a number.
			db.execSQL("create table contacts(_id integer primary key, display_name, has_phone_number)");
			db.execSQL("create table phones(contact_id, data1)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
			// The last path segment names the table, so a URI ending in contacts or phones queries
			// that table. Projection, selection, arguments and order go straight to SQLite, with
			// no grouping.
			return db.query(uri.getLastPathSegment(), p, where, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues v) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

		/**
		 * Writes one contacts row and one phones row per number, each phones row tied to the
		 * contact by contact_id; "李四" with "1" and "2" gets two phones rows.
		 */
		void add(int id, String name, String... numbers) {
			db.execSQL("insert into contacts values(?,?,1)", new Object[] { id, name });
			for (String n : numbers) {
				db.execSQL("insert into phones values(?,?)", new Object[] { id, n });
			}
		}
	}

	/** Lays the dialog out on a 480x800 screen and counts the rows its list shows. */
	int rowsShown(Dialog d) {
		// ListView creates child views only during layout, so measure and layout on a 480x800
		// screen are needed. getChildCount then counts rows actually placed, which can be fewer
		// than the adapter holds.
		View decor = d.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		return ((ListView) d.findViewById(R.id.MyListView)).getChildCount();
	}

	/**
	 * exec runs the action, and lastScript returns the page script it produced.
	 */
	String result(String service, String action, Object... args) {
		exec(service, action, args);
		return lastScript();
	}

	@Test
	public void vibrate() {
		start();
		ShadowVibrator v = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(result("VibratePlugin", "vibrate", 300).startsWith(OK));
		// The shadow vibrator must record the 300 ms passed in.
		assertEquals(300, v.getMilliseconds());
		// The pattern string is expected to be split on commas into longs 0, 200, 100, 400, and
		// the true flag is expected to give repeat index 1.
		exec("VibratePlugin", "loopedVibrate", "0, 200, 100, 400", true);
		assertArrayEquals(new long[] { 0, 200, 100, 400 }, v.getPattern());
		assertEquals(1, v.getRepeat());
		exec("VibratePlugin", "stop");
		assertFalse(v.isVibrating());
		// A non-numeric pattern element fails with status 4, while an empty duration fails with
		// status 3.
		assertTrue(result("VibratePlugin", "loopedVibrate", "0, x", false).startsWith(ERROR));
		assertTrue(result("VibratePlugin", "vibrate", "").startsWith("cordova.callbackError('cb',{status:3,"));
	}

	@Test
	public void toastShowsTheText() {
		start();
		exec("ToastPlugin", "show", "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inputOpensAndClosesTheKeyboard() {
		start();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		exec("InputPlugin", "open", "text");
		assertTrue(shadowOf(imm).isSoftInputVisible());
		exec("InputPlugin", "close");
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void sdCardPathFailsWhenUnmounted() {
		start();
		// With storage removed, getPath must answer with an error instead of a path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(result("SdCardPlugin", "getPath").startsWith(ERROR));
	}

	@Test
	public void stringByName() {
		start();
		// app_name is looked up as a string resource by name. An unknown name gives a status 4
		// error.
		assertEquals(OK + "\"zhjs\",keepCallback:false});", result("StringPlugin", "get", "app_name"));
		assertTrue(result("StringPlugin", "get", "nope").startsWith(ERROR));
	}

	@Test
	public void webBrowseViewsTheUrl() {
		start();
		exec("WebBrowsePlugin", "open", "http://example.com/a");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://example.com/a", i.getDataString());
	}

	@Test
	public void dataFolderIsCreated() {
		File dir = new File("/sdcard/zhjs");
		// The folder may already exist, so it is removed afterwards only if this test created it.
		// /sdcard is made first as its parent.
		boolean had = dir.exists();
		new File("/sdcard").mkdirs();
		start();
		try {
			assertTrue(result("DataFolderPlugin", "create").startsWith(OK));
			assertTrue(dir.isDirectory());
		} finally {
			if (!had) {
				dir.delete();
			}
		}
	}

	@Test
	public void filesByDate() throws Exception {
		start();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "byDate");
		dir.mkdirs();
		File a = new File(dir, "a.txt"), b = new File(dir, "b.txt");
		new FileWriter(a).close();
		new FileWriter(b).close();
		// valueOf gives local midnight, so adding one hour keeps the timestamp inside that
		// calendar day when it is grouped by date.
		a.setLastModified(java.sql.Date.valueOf("2020-01-02").getTime() + 3600000);
		b.setLastModified(java.sql.Date.valueOf("2021-03-04").getTime() + 3600000);
		String js = result("GetFilesInDirPlugin", "byDate", dir.getPath());
		// The message is a JSON object keyed by date, each key holding an array of objects with
		// filePath and fileName. The two files on different days therefore give two keys.
		JSONObject r = new JSONObject(js.substring(OK.length(), js.lastIndexOf(",keepCallback")));
		assertEquals(2, r.length());
		assertEquals(a.getPath(), r.getJSONArray("2020-01-02").getJSONObject(0).getString("filePath"));
		assertEquals("b.txt", r.getJSONArray("2021-03-04").getJSONObject(0).getString("fileName"));
		// A missing path and a path to a plain file each fail with their own message.
		assertTrue(result("GetFilesInDirPlugin", "byDate", dir + "/none").contains("不存在"));
		assertTrue(result("GetFilesInDirPlugin", "byDate", a.getPath()).contains("不是文件夹"));
	}

	@Test
	public void sharingWithAnAssetAttachment() {
		start();
		exec("SharingPlugin", "sharing", "Share", "look", "image/jpeg",
				"file:///android_asset/www/resources/images/loadScore.jpg");
		// The asset is expected to be copied to temp/loadScore.jpg under external storage. The
		// chooser, started for a result, carries a SEND intent whose EXTRA_STREAM is that copy's
		// file URI.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
		File copy = new File(Environment.getExternalStorageDirectory(), "temp/loadScore.jpg");
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(copy.length() > 0);
		// Recent tasks list this app's activity first and the mail app second. After the chooser
		// returns RESULT_OK, getSharingType must name com.example.mail and skip the task that
		// belongs to this app.
		ActivityManager.RecentTaskInfo mail = new ActivityManager.RecentTaskInfo();
		mail.baseIntent = new Intent().setClassName("com.example.mail", "com.example.mail.Send");
		ActivityManager.RecentTaskInfo self = new ActivityManager.RecentTaskInfo();
		self.baseIntent = new Intent(activity, zhjsActivity.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setRecentTasks(java.util.Arrays.asList(self, mail));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(result("SharingPlugin", "getSharingType").startsWith(OK + "\"com.example.mail\""));
	}

	@Test
	public void loadingShowsAndHides() {
		start();
		exec("LoadingPlugin", "show", "wait");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The gif view must be laid out 48 px wide once the dialog shows.
		assertEquals(48, d.findViewById(R.id.gif).getWidth());
		TextView msg = d.findViewById(R.id.loadingMsg);
		assertEquals("wait", msg.getText().toString());
		assertEquals(View.VISIBLE, msg.getVisibility());
		exec("LoadingPlugin", "hide");
		assertFalse(d.isShowing());
	}

	@Test
	public void contactsPickSearchAndSideBar() {
		// Registered before start so the dialog's query finds the rows. The numbers contain spaces
		// and dashes, and picks must return digits only.
		Contacts c = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		c.add(1, "Zhang", "139 0000-0001");
		c.add(2, "Alice", "138-0000-0002");
		c.add(3, "李四", "1", "2");
		start();
		exec("ContactDialogPlugin", "show");
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.MyListView);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(3, rowsShown(d));
		// The expected order is Alice, 李四, Zhang.
		assertEquals("李四", ((Map) list.getAdapter().getItem(1)).get("name"));
		ListView side = d.findViewById(R.id.sideBar);
		// Clicking side bar position 12 is expected to move the list's selection to row 2, Zhang.
		side.performItemClick(null, 12, 12);
		assertEquals(2, list.getSelectedItemPosition());
		list.performItemClick(null, 0, 0);
		assertEquals("device.getContactsSuccess(\"Alice\",\"13800000002\")", lastScript());
		exec("ContactDialogPlugin", "show");
		d = ShadowDialog.getLatestDialog();
		list = d.findViewById(R.id.MyListView);
		((EditText) d.findViewById(R.id.displayName)).setText("an");
		d.findViewById(R.id.searchBtn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("device.getContactsSuccess(\"Zhang\",\"13900000001\")", lastScript());
		exec("ContactDialogPlugin", "show");
		list = ShadowDialog.getLatestDialog().findViewById(R.id.MyListView);
		// Clicking 李四, who has two numbers, opens a new dialog listing both numbers, with the side
		// bar hidden and only two rows laid out.
		list.performItemClick(null, 1, 1);
		list = ShadowDialog.getLatestDialog().findViewById(R.id.MyListView);
		assertEquals(2, list.getAdapter().getCount());
		d = ShadowDialog.getLatestDialog();
		assertEquals(2, rowsShown(d));
		assertEquals(View.GONE, d.findViewById(R.id.sideBar).getVisibility());
		// Closing hides the number dialog, yet a click on its list still picks row 1, the number
		// "2".
		d.findViewById(R.id.closeBtn).performClick();
		assertFalse(d.isShowing());
		list.performItemClick(null, 1, 1);
		assertEquals("device.getContactsSuccess(\"李四\",\"2\")", lastScript());
		exec("ContactDialogPlugin", "show");
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.closeBtn).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void contactsKeepTheirOwnNumbersAndAccentedNames() {
		Contacts c = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		c.add(1, "Alice", "1");
		c.add(2, "Ice", "2");
		c.add(3, "Émile", "3");
		start();
		exec("ContactDialogPlugin", "show");
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.MyListView);
		assertEquals(3, list.getAdapter().getCount());
		// With Alice containing "ice", Ice must still sit at index 1 and return its own number 2.
		assertEquals("Ice", ((Map) list.getAdapter().getItem(1)).get("name"));
		list.performItemClick(null, 1, 1);
		assertEquals("device.getContactsSuccess(\"Ice\",\"2\")", lastScript());
	}

	@Test
	public void backKeyFiresBackbutton() {
		start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key is passed to the page as a backbutton document event instead of closing the
		// activity.
		assertEquals("cordova.fireDocumentEvent('backbutton');", lastScript());
	}

	/** Robolectric registers manifest receivers without their data scheme: resolve as Android does. */
	void broadcast(String action, String pkg) throws Exception {
		// Each receiver class is instantiated by reflection and called directly with a package:
		// URI intent. Only receivers that resolve for this action are called.
		Context app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(action, Uri.parse("package:" + pkg));
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, i);
		}
	}

	@Test
	public void packageChangesReachThePageWhileItLives() throws Exception {
		start();
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app");
		assertEquals("handleInstallApp('com.example.app')", lastScript());
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.app");
		assertEquals("handleUnInstallApp('com.example.app')", lastScript());
		// After controller.destroy the receivers must no longer reach the page, so the script
		// count stays at n.
		int n = scripts().size();
		controller.destroy();
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.other");
		assertEquals(n, scripts().size());
	}

	@Test
	public void consoleLogsEachLevel() {
		start();
		android.webkit.WebChromeClient chrome = shadowOf(activity.appView).getWebChromeClient();
		// Expected mapping under tag Web Console: ERROR to Log.ERROR, DEBUG to Log.DEBUG and LOG
		// to Log.INFO, in call order.
		chrome.onConsoleMessage(new ConsoleMessage("e", "", 1, ConsoleMessage.MessageLevel.ERROR));
		chrome.onConsoleMessage(new ConsoleMessage("d", "", 1, ConsoleMessage.MessageLevel.DEBUG));
		chrome.onConsoleMessage(new ConsoleMessage("i", "", 1, ConsoleMessage.MessageLevel.LOG));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Web Console");
		assertEquals(Log.ERROR, logs.get(0).type);
		assertEquals(Log.DEBUG, logs.get(1).type);
		assertEquals(Log.INFO, logs.get(2).type);
		assertEquals("i", logs.get(2).msg);
	}
}
