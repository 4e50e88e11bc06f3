/*
 * Runs PluginMgr and DownloadPlugin actions against an HttpServer on a loopback port. Its handler,
 * serve, shapes each response by path: missing gives 404, empty and tiny shorten the body, .zip
 * wraps DATA in an archive, chunked drops the length, slow delays every kilobyte, and gate and
 * wait pause the transfer. Downloads run on other threads, so the tests poll. await waits for a
 * script fragment and clears what was recorded, reached tells the test the server has paused, and
 * releasing gate lets the transfer go on. Range headers are kept to check resumption, and Dao is
 * read for the progress saved per URL.
 */
package com.ralviria.zhjs;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendetro.mobile.download.Dao;
import com.zendetro.mobile.download.DownloadActivity;
import com.zendetro.mobile.download.DownloadPlugin;
import com.zendetro.mobile.download.DownloadThread;
import com.zendetro.zhjs.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** PluginMgr and DownloadPlugin through the bridge, against an HTTP server on this machine. */
public class DownloadsTest extends AppTest {
	/**
	 * 16384 bytes refilled in setUp from Random(7), so every test serves the same content and can
	 * compare files with DATA directly.
	 */
	private static final byte[] DATA = new byte[16384];
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base, dir;
	// "/gate" downloads pause half way until released.
	private final Semaphore gate = new Semaphore(0), reached = new Semaphore(0);
	/**
	 * Range headers in arrival order. The list is copy-on-write because server threads add to it
	 * while the test reads it.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	/**
	 * Callback name maps: the page is expected to receive calls such as b(...), d(...) and f(...)
	 * named by these values.
	 */
	private JSONObject pluginCb, downloadCb;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(DATA);
		// Port 0 lets the system choose a free port. The cached pool lets a request paused on gate
		// leave other requests running.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		dir = tmp.getRoot().getPath();
		pluginCb = new JSONObject("{beginDownload:'b',downloading:'d',finishDownload:'f',success:'s',error:'e'}");
		downloadCb = new JSONObject("{startFunc:'s',downloadingFunc:'d',finishFunc:'f',errorFunc:'e',stopFunc:'p',cancelFunc:'x'}");
		start();
		// Gives the StatFs shadow block counts for external storage, so queries of its space get
		// numbers.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@After
	public void tearDown() {
		// Releases any paused server threads before stopping. Nine permits cover more pauses than
		// any test leaves open.
		gate.release(9);
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
		if (path.startsWith("/missing")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = path.startsWith("/empty") ? new byte[0] : path.startsWith("/tiny") ? Arrays.copyOf(DATA, 100)
				: path.endsWith(".zip") ? zip(path.startsWith("/evil") ? "../evil.txt" : "p/a.bin") : DATA;
		// Only the start of the range is used: bytes=8192-16384 gives from 8192, status 206 and
		// 8192 bytes. For sendResponseHeaders, -1 means no body and 0 means chunked.
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (range != null) {
			ranges.add(range);
		}
		// "/chunked" gives no length.
		ex.sendResponseHeaders(range == null ? 200 : 206,
				body.length == 0 ? -1 : path.startsWith("/chunked") ? 0 : body.length - from);
		OutputStream os = ex.getResponseBody();
		try {
			// Writes in 1 KB steps, 16 for DATA. Resumed requests sleep 300 ms per step and slow
			// ones 80 ms, so progress can be seen. A gate request with a Range starting at 0
			// signals reached at 8192, half of DATA, then waits for a gate permit.
			for (int i = from; i < body.length; i += 1024) {
				if (path.startsWith("/slow") || from > 0) {
					Thread.sleep(from > 0 ? 300 : 80);
				} else if (i == 8192 && from == 0 && range != null && path.startsWith("/gate")) {
					reached.release();
					// The timeout lets the handler finish even when a test never releases gate.
					gate.tryAcquire(10, SECONDS);
				} else if (range != null && path.startsWith("/wait") && i == 1024) {
					// "/wait" sends a second 1 KB after ten seconds, then pauses until released.
					Thread.sleep(10200);
				} else if (range != null && path.startsWith("/wait") && i == 2048) {
					reached.release();
					gate.tryAcquire(20, SECONDS);
				}
				os.write(body, i, Math.min(1024, body.length - i));
				os.flush();
			}
		} catch (InterruptedException e) {
		}
		ex.close();
	}

	/**
	 * One entry holding DATA. For evil.zip the entry is named ../evil.txt, which points above the
	 * extraction folder.
	 */
	private static byte[] zip(String name) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry(name));
		z.write(DATA);
		z.close();
		return b.toByteArray();
	}

	/** Waits (bounded) for a script holding part; returns all scripts and forgets them. */
	private String await(String part) throws InterruptedException {
		// Polls for at most 200 rounds of 50 ms, about ten seconds. Scripts are cleared before the
		// assertion, so even a failed wait leaves the next await only newer scripts.
		for (int i = 0; i < 200 && !String.join("\n", scripts()).contains(part); i++) {
			Thread.sleep(50);
		}
		String all = String.join("\n", scripts());
		((RecordingWebView) Shadow.extract(activity.appView)).urls.clear();
		assertTrue(all, all.contains(part));
		return all;
	}

	private DownloadThread download(String code, String name) {
		// Always uses the same title, the folder with a trailing slash, "c", true, a limit of 20
		// and downloadCb. The test passing false is commented as having no notification. The
		// running thread is then looked up by code in the static threadMap.
		exec("DownloadPlugin", "download", "App", dir + "/", base + name, code, "c", true, code + ".apk", 20, downloadCb);
		return DownloadPlugin.threadMap.get(code);
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	@Test
	public void pluginDownloadShowsProgressAndUnzips() throws Exception {
		exec("PluginMgr", "download", base + "slow.zip", dir, "p1", pluginCb);
		// The success call gives the folder with a slash added plus the zip path, while begin and
		// finish give the folder as passed and the file name.
		String s = await("s('p1','" + dir + "/','" + dir + "/slow.zip');");
		assertTrue(s, s.startsWith("b('p1','" + dir + "','slow.zip');\nd('p1','"));
		assertTrue(s, s.contains("f('p1','" + dir + "','slow.zip');"));
		assertArrayEquals(DATA, read("p/a.bin"));
		assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast());
		// After the first download, 500 ms on the main looper must leave the dialog hidden. After
		// a second download it is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		exec("PluginMgr", "download", base + "p2.zip", dir, "p2", pluginCb);
		await("s('p2','");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void pluginDownloadErrors() throws Exception {
		exec("PluginMgr", "download", base + "missing.zip", dir, "p", pluginCb);
		await("e('p','" + dir + "/missing.zip','");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.zip"));
		exec("PluginMgr", "download", base + "empty.zip", dir, "p", pluginCb);
		// An empty body has no length, so the plugin cannot size the file and reports an error.
		await("e('p','" + dir + "/empty.zip','无法获知文件大小 ');");
		exec("PluginMgr", "download", base + "evil.zip", dir, "p", pluginCb);
		await("e('p','" + dir + "/evil.zip','压缩包条目超出解压目录: ../evil.txt');");
		// The ../evil.txt entry must be refused, and nothing may appear in the temporary folder's
		// parent.
		assertFalse(new File(tmp.getRoot().getParentFile(), "evil.txt").exists());
		// A limit of 0 rounds without progress fails once the download takes a second.
		exec("PluginMgr", "download", base + "slow.zip", dir, "p", pluginCb, 0);
		await("e('p','" + dir + "/slow.zip','插件下载失败，请稍后再试！');");
	}

	@Test
	public void copiesFoldersAndAssetsInAThread() throws Exception {
		// src is tmp/src/sub, so copying src.getParent() into out must recreate out/src/sub,
		// keeping the copied folder's own name.
		File src = tmp.newFolder("src", "sub");
		Files.write(new File(src, "y.txt").toPath(), DATA);
		// a folder with a dot and a file without one
		Files.write(new File(tmp.newFolder("src", "v1.2"), "z").toPath(), DATA);
		exec("PluginMgr", "copyFolderFiles", src.getParent(), dir + "/out");
		await("device.copySuccess()");
		assertArrayEquals(DATA, read("out/src/sub/y.txt"));
		assertArrayEquals(DATA, read("out/src/v1.2/z"));
		// The asset folder www/resources/images lands as out/images, named by its last segment.
		exec("PluginMgr", "copyAssetsFiles", "www/resources/images", dir + "/out");
		await("device.copySuccess()");
		assertTrue(new File(dir, "out/images/loadScore.jpg").length() > 0);
		// An I/O error: the target is a file.
		String file = tmp.newFile("file").getPath();
		exec("PluginMgr", "copyFolderFiles", src.getPath(), file);
		assertFalse(await("device.copy").contains("Success"));
		// in a subfolder
		new File(dir, "out2/src").mkdirs();
		new File(dir, "out2/src/sub").createNewFile();
		exec("PluginMgr", "copyFolderFiles", src.getParent(), dir + "/out2");
		assertFalse(await("device.copy").contains("Success"));
		// A missing source folder must fail as well.
		exec("PluginMgr", "copyFolderFiles", dir + "/none", dir + "/out3");
		assertFalse(await("device.copy").contains("Success"));
		exec("PluginMgr", "copyAssetsFiles", "www/resources/images", file);
		assertFalse(await("device.copy").contains("Success"));
	}

	@Test
	public void mkdirThenExists() throws Exception {
		String path = dir + "/a/b";
		// mkdir must create the missing parent a along with b.
		exec("PluginMgr", "mkdir", path);
		assertTrue(new File(path).isDirectory());
		exec("PluginMgr", "exists", path);
		// The regex lifts the JSON object between message: and ,keepCallback out of the script.
		JSONObject r = new JSONObject(lastScript().replaceAll(".*message:(\\{.*\\}),keepCallback.*", "$1"));
		assertTrue(r.getBoolean("result"));
		assertEquals(path, r.getString("filePath"));
	}

	@Test
	public void downloadNotifiesAndInstallsAnApk() throws Exception {
		download("a", "app.apk");
		String s = await("f('a','a.apk');");
		// Start reports the code and "c", and progress ends at 100 percent.
		assertTrue(s, s.contains("s('a','c');") && s.contains("d('a',100);"));
		assertArrayEquals(DATA, read("a.apk"));
		Intent install = null;
		// The install intent is started from the download thread, so the test polls up to five
		// seconds.
		for (int i = 0; i < 100 && (install = shadowOf(activity).getNextStartedActivity()) == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(dir, "a.apk").getPath(), install.getData().getPath());
	}

	@Test
	public void downloadErrorsReachThePage() throws Exception {
		exec("DownloadPlugin", "download", "App", dir + "/none/", base + "app", "n", "c", true, "n.apk", 20, downloadCb);
		// A target folder that does not exist fails at once with its path in the message.
		await("e('n','指定的存储空间(" + dir + "/none/)不可用');");
		// Nothing is expected to listen on port 1, so the transfer fails and its thread must leave
		// threadMap soon after.
		exec("DownloadPlugin", "download", "App", dir + "/", "http://127.0.0.1:1/x", "m", "c", true, "m.apk", 20, downloadCb);
		await("e('m','文件m.apk下载失败，请稍后再试！');");
		for (int i = 0; i < 100 && DownloadPlugin.threadMap.containsKey("m"); i++) {
			Thread.sleep(20);
		}
		assertFalse(DownloadPlugin.threadMap.containsKey("m"));
		// No length and no notification: the page is told, and the download goes on.
		exec("DownloadPlugin", "download", "App", dir + "/", base + "chunked", "k", "c", false, "k.apk", 20, downloadCb);
		assertTrue(await("f('k','k.apk');").contains("e('k','无法获知文件大小');"));
		assertArrayEquals(DATA, read("k.apk"));
	}

	@Test
	public void aSmallDownloadFinishesOnce() throws Exception {
		// tiny is 100 bytes, less than one step. Joining the thread first lets the check see every
		// script it sent, which must hold no error.
		download("t", "tiny").join(10000);
		String s = await("f('t','t.apk');");
		assertFalse(s, s.contains("e('t'"));
		assertArrayEquals(Arrays.copyOf(DATA, 100), read("t.apk"));
	}

	@Test
	public void progressIsSavedEveryTenSeconds() throws Exception {
		// wait/w sleeps 10.2 s after the first kilobyte so a timed save of progress can happen,
		// then pauses at 2048 until released. The saved size is polled from Dao by URL.
		download("w", "wait/w");
		assertTrue(reached.tryAcquire(20, SECONDS));
		long saved = 0;
		for (int i = 0; i < 100 && (saved = new Dao(activity).getInfos(base + "wait/w").get(0).getCompeleteSize()) == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue("" + saved, saved > 0);
		gate.release();
		await("f('w','w.apk');");
	}

	@Test
	public void downloadWithTheOptionalArgumentsLeftOut() throws Exception {
		exec("DownloadPlugin", "download", "App", dir + "/", base + "app", "o");
		await("finishDownload('o','o.apk');");
		assertArrayEquals(DATA, read("o.apk"));
		// Each download opens its own Dao: a second first open must not fail.
		Dao dao = new Dao(activity);
		dao.onCreate(dao.getWritableDatabase());
	}

	@Test
	public void stopSavesTheProgressAndDownloadResumesFromIt() throws Exception {
		// gate/r pauses at 8192. The loop waits until bytes 8176 to 8191 are on disk, so the stop
		// comes after the thread wrote everything before the pause.
		DownloadThread t = download("r", "gate/r");
		assertTrue(reached.tryAcquire(10, SECONDS));
		// once the thread wrote the bytes before the gate
		for (int i = 0; i < 200 && !Arrays.equals(Arrays.copyOfRange(read("r.apk"), 8176, 8192),
				Arrays.copyOfRange(DATA, 8176, 8192)); i++) {
			Thread.sleep(50);
		}
		exec("DownloadPlugin", "stop", "r");
		gate.release();
		await("p('r');");
		t.join(10000);
		long saved = new Dao(activity).getInfos(base + "gate/r").get(0).getCompeleteSize();
		// Saved progress must be strictly between 0 and the full 16384 bytes.
		assertTrue("" + saved, saved > 0 && saved < DATA.length);
		download("r", "gate/r");
		// The percentages count against the whole file.
		Matcher first = Pattern.compile("d\\('r',(\\d+)\\);").matcher(await("f('r','r.apk');"));
		assertTrue(first.find());
		int percent = Integer.parseInt(first.group(1));
		// For example, saved 8192 means the first resumed report is at least 50 and under 100. The
		// last Range asked for must be bytes=8192-16384.
		assertTrue(saved + " " + percent, percent >= saved * 100 / DATA.length && percent < 100);
		assertEquals("bytes=" + saved + "-" + DATA.length, ranges.get(ranges.size() - 1));
		assertArrayEquals(DATA, read("r.apk"));
	}

	@Test
	public void cancelFromThePageTheNotificationOrTheActivityEnd() throws Exception {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three ways to cancel a download paused at the gate: exec cancel, the notification's
		// delete intent opening DownloadActivity, and destroying the activity. Each must send x,
		// drop the Dao record and remove the notification.
		for (String code : new String[] { "x1", "x2", "x3" }) {
			DownloadThread t = download(code, "gate/" + code);
			assertTrue(reached.tryAcquire(10, SECONDS));
			if (code.equals("x1")) {
				exec("DownloadPlugin", "cancel", code);
			} else if (code.equals("x2")) {
				Notification n = shadowOf(nm).getAllNotifications().get(0);
				assertEquals(R.layout.pb, n.contentView.getLayoutId());
				// Only the delete intent is expected to carry delete=true. The content intent must
				// not.
				assertFalse(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("delete", false));
				Robolectric.buildActivity(DownloadActivity.class, shadowOf(n.deleteIntent).getSavedIntent()).setup();
			} else {
				controller.destroy();
			}
			gate.release();
			await("x('" + code + "');");
			t.join(10000);
			assertTrue(new Dao(activity).hasNoInfos(base + "gate/" + code));
			assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		}
		// After all three cancels the shared static threadMap must be empty, or later tests would
		// see stale threads.
		assertTrue(DownloadPlugin.threadMap.isEmpty());
	}
}
