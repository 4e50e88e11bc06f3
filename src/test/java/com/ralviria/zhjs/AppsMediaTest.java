/*
 * Drives the application, audio, media, video and share plugins through exec, and checks each
 * result either in the callback script the page last got or in the intent the activity started.
 * Robolectric shadows supply the installed packages, the media player and a media provider with
 * fixed rows. Icons and APKs live under BASE, and icon threads write PNG files there in the
 * background. For that reason the tests and clean join those threads before reading or deleting
 * files.
 */
package com.ralviria.zhjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zendetro.mobile.media.AudioPlayer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class AppsMediaTest extends AppTest {
	/**
	 * Every path is built by appending to this root, so the trailing slash is required: BASE +
	 * "apk" gives /sdcard/zhjs/apk.
	 */
	static final String BASE = "/sdcard/zhjs/";

	/** Stands for the device's media store: title and _data rows by media type. */
	public static class Media extends ContentProvider {
		static final String[][] ROWS = { { "audio", "A", "/M/a" }, { "audio", "B", "/R/b" }, { "audio", "C", "/M/c" },
				{ "video", "V", "/v.mp4" }, { "images", "P", "/p.jpg" } };

		/**
		 * Projection, selection and order are ignored. Matching rows come back in ROWS order with
		 * only title and _data.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "title", "_data" });
			for (String[] r : ROWS) {
				if (r[0].equals(uri.getPathSegments().get(1))) {
					c.addRow(new Object[] { r[1], r[2] });
				}
			}
			return c;
		}

		/**
		 * Only query is used by these tests. The other provider methods return null or 0.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Threads are found through the set of all live threads and matched by class name suffix. join
	 * waits until each has finished writing its PNG.
	 */
	static void joinIconThreads() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("IconThread")) {
				t.join();
			}
		}
	}

	/**
	 * Icon threads are joined first so no icon is still being written while the folders are
	 * removed. File.delete fails on a non-empty directory, so files go first, then apk and temp,
	 * then BASE. listFiles returns null for a missing folder, which the loop condition allows.
	 */
	@After
	public void clean() throws Exception {
		joinIconThreads();
		for (String d : new String[] { "apk", "temp" }) {
			File[] files = new File(BASE + d).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			new File(BASE + d).delete();
		}
		new File(BASE).delete();
	}

	/** The message of the page's last callback, which must be a success, its slashes unescaped. */
	private String ok() {
		String js = lastScript();
		assertTrue(js, js.startsWith("cordova.callbackSuccess('cb',{status:1,"));
		// The message starts 8 characters after "message:" and ends before the last
		// ",keepCallback". JSON escapes "/" as "\/", so it is turned back to let expected paths
		// compare literally.
		return js.substring(js.indexOf("message:") + 8, js.lastIndexOf(",keepCallback")).replace("\\/", "/");
	}

	private void error(String status) {
		assertTrue(lastScript(), lastScript().startsWith("cordova.callbackError('cb',{status:" + status));
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void install(String pkg, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = "1.0";
		p.versionCode = 3;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.flags = flags;
		p.applicationInfo.nonLocalizedLabel = pkg + "!";
		shadowOf(activity.getPackageManager()).installPackage(p);
	}

	@Test
	public void installedAppsAndTheirIcons() throws Exception {
		start();
		install("com.foo", 0);
		// A package flagged FLAG_SYSTEM must be left out of the list and must get no icon file.
		install("com.sys", ApplicationInfo.FLAG_SYSTEM);
		exec("ApplicationPlugin", "findInstalledApps");
		String foo = "{\"packageName\":\"com.foo\",\"versionName\":\"1.0\",\"versionCode\":3,\"appName\":\"com.foo!\"}";
		String all = ok();
		assertTrue(all, all.contains(foo) && !all.contains("com.sys"));
		// Icons are written by other threads, so the file checks are only valid after this join.
		joinIconThreads();
		assertTrue(new File(BASE + "temp/com.foo.png").length() > 0);
		assertFalse(new File(BASE + "temp/com.sys.png").exists());

		// The package names are comma-separated. com.sys and the empty entry after the trailing
		// comma are expected to add nothing, leaving only com.foo.
		exec("ApplicationPlugin", "getApplicationInfo", "com.foo,com.sys,");
		assertEquals("[" + foo + "]", ok());
	}

	@Test
	public void downloadedApksWithLabelAndIcon() throws Exception {
		new File(BASE + "apk").mkdirs();
		// demo.apk: aapt's package of com.example.demo 2.1 (21), label "Demo", a 4x4 PNG icon.
		Files.copy(getClass().getResourceAsStream("/demo.apk"), new File(BASE + "apk/demo.apk").toPath());
		start();
		exec("ApplicationPlugin", "downloadApps");
		// The entry is read from the APK file itself. isInstalled is expected false since
		// com.example.demo was never installed in the shadow package manager, and apkUrl is the
		// name relative to the apk folder.
		assertEquals("[{\"packageName\":\"com.example.demo\",\"versionName\":\"2.1\",\"versionCode\":21,"
				+ "\"isInstalled\":false,\"apkUrl\":\"demo.apk\",\"appName\":\"Demo\"}]", ok());
		joinIconThreads();
		assertTrue(new File(BASE + "temp/com.example.demo.png").length() > 0);
	}

	@Test
	public void installUninstallAndOpen() throws Exception {
		new File(BASE + "apk").mkdirs();
		// An empty file is enough, because install is only expected to start a VIEW intent with
		// the package-archive MIME type and a file URI.
		new File(BASE + "apk/x.apk").createNewFile();
		start();
		exec("ApplicationPlugin", "install", "x.apk");
		assertTrue(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + BASE + "apk/x.apk"),
				"application/vnd.android.package-archive").filterEquals(started()));
		// A blank name and a path that does not exist both fail with status 4, each with its own
		// message.
		exec("ApplicationPlugin", "install", " ");
		error("4,message:\"文件名为空\"");
		exec("ApplicationPlugin", "install", "/nowhere/y.apk");
		error("4,message:\"文件不存在\"");

		exec("ApplicationPlugin", "uninstall", "com.foo");
		assertTrue(new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.foo")).filterEquals(started()));

		// With a class name the intent targets that component directly, and each key of the JSON
		// object becomes a string extra.
		exec("ApplicationPlugin", "open", "com.foo", "com.foo.Main", new JSONObject().put("k", "v"));
		Intent i = started();
		assertEquals(new ComponentName("com.foo", "com.foo.Main"), i.getComponent());
		assertEquals("v", i.getStringExtra("k"));
		ComponentName main = new ComponentName("com.foo", "com.foo.Start");
		// Without a class name the target must be resolved from the package's MAIN/LAUNCHER
		// activity, so one is registered first.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, f);
		exec("ApplicationPlugin", "open", "com.foo");
		assertEquals(main, started().getComponent());
	}

	@Test
	public void audioPlayer() throws Exception {
		// The shadow player knows only registered sources. /a.mp3 gets a 5000 ms duration, while
		// /bad.mp3 is never registered, so playing it fails with status 4.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		start();
		exec("AudioPlayer", "play", "/a.mp3");
		AudioPlayer p = (AudioPlayer) activity.getPlugin("AudioPlayer");
		ShadowMediaPlayer mp = shadowOf(p.mMediaPlayer);
		assertEquals(State.STARTED, mp.getState());
		exec("AudioPlayer", "getCurrentPosition");
		assertEquals("0", ok());
		exec("AudioPlayer", "pause");
		assertEquals(State.PAUSED, mp.getState());
		exec("AudioPlayer", "resume");
		assertEquals(State.STARTED, mp.getState());
		exec("AudioPlayer", "stop");
		assertEquals(State.IDLE, mp.getState());
		// release must clear the plugin's mMediaPlayer reference rather than just stop it.
		exec("AudioPlayer", "release");
		assertEquals(null, p.mMediaPlayer);
		exec("AudioPlayer", "getDuration", "/a.mp3");
		// getDuration answers through AudioPlayer.win with the path and the duration instead of a
		// cordova callback.
		assertEquals("AudioPlayer.win(\"\\/a.mp3\",5000);", lastScript());
		exec("AudioPlayer", "play", "/bad.mp3");
		error("4");
	}

	@Test
	public void mediaFilesFromTheMediaStore() {
		// Registers Media under the media authority so the plugin's media store queries reach its
		// rows.
		Robolectric.setupContentProvider(Media.class, "media");
		start();
		exec("MediaPlugin", "getAllAudioFiles");
		// Audio is grouped by parent folder: A and C share /M, and B is alone in /R. Video comes
		// back as a flat list.
		assertEquals("{\"folderpath\":[\"/M\",\"/R\"],\"filesbyfolder\":{\"/M\":[{\"filepath\":\"/M/a\",\"filename\":\"A\"},"
				+ "{\"filepath\":\"/M/c\",\"filename\":\"C\"}],\"/R\":[{\"filepath\":\"/R/b\",\"filename\":\"B\"}]}}", ok());
		exec("MediaPlugin", "getAllVideoFiles");
		assertEquals("[{\"filepath\":\"/v.mp4\",\"filename\":\"V\"}]", ok());
	}

	@Test
	public void videoPlayer() {
		start();
		exec("VideoPlayer", "playVideo", "file:///v.mp4");
		assertTrue(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///v.mp4"), "video/*")
				.filterEquals(started()));
		exec("VideoPlayer", "rewind");
		// rewind is expected to fail with status 2.
		error("2");
	}

	@Test
	public void shareTextAndImage() {
		Robolectric.setupContentProvider(Media.class, "media");
		start();
		exec("SharePlugin", "shareText", "com.app", "s", "t", "hello", "com.app.Send");
		Intent i = started();
		assertEquals(new ComponentName("com.app", "com.app.Send"), i.getComponent());
		assertEquals("hello", i.getStringExtra(Intent.EXTRA_TEXT));
		// The content URI resolves through Media to the _data path /p.jpg. That path is shared as
		// a file URI inside the chooser's EXTRA_INTENT, addressed to com.app.
		exec("SharePlugin", "shareImage", "com.app", "s", "t", "c", "content://media/external/images/media/1", "");
		i = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.app", i.getPackage());
		assertEquals(Uri.parse("file:///p.jpg"), i.getParcelableExtra(Intent.EXTRA_STREAM));
		exec("SharePlugin", "shareLink", "com.app", "s", "t", "c", "x");
		// shareLink is expected to fail with status 4.
		error("4");
	}
}
