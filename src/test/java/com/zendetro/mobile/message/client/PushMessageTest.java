/*
 * Drives the push-message plugin end to end over XMPP. login has the page start the service, feeds
 * the recorded start intent into a real service controller, and polls until a connection exists.
 * The tests then send text, a recording and a picture to a second account logged in directly with
 * Smack. They also check the received-message notification and its tap, the rejection of bad
 * arguments and paths, and the boot receiver's choice, which it reads from a SQLite settings
 * table. The fields service and other are shared: tearDown destroys and disconnects them after
 * every test, so a test that ends either itself must set it to null.
 */
package com.zendetro.mobile.message.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralviria.zhjs.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.Base64;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Push messages through the bridge, against prosody on 127.0.0.1:5222 (.ci/prosody.cfg.lua). */
public class PushMessageTest extends AppTest {
	private ServiceController<?> service;
	private XMPPConnection other;

	/**
	 * Robolectric's shadow of the application, whose queues of started and stopped service intents
	 * the tests read and pop.
	 */
	private ShadowApplication app() {
		return shadowOf((Application) RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls the condition every 100 ms for at most 100 rounds, about ten seconds, then asserts it
	 * once more, so a condition never met fails the test instead of hanging it.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The page starts the service as user; Android then runs the service it asked for. */
	private void login(String user) throws Exception {
		start();
		exec("PushMessagePlugin", "start", user, 5000);
		// Takes one entry off the stopped-service queue, so the check after stop in
		// startLogsInAndStopDisconnects reads the stop that stop itself caused.
		app().getNextStoppedService();
		// Robolectric only records the start request, so the recorded intent, extras included, is
		// fed to a real service controller, and onStartCommand runs with flags 0 and start id 1.
		service = Robolectric.buildService(com.ralviria.zhjs.NotificationService.class, app().getNextStartedService())
				.create().startCommand(0, 1);
		// The connection is a static of this package's NotificationService; login returns only
		// once it is set.
		await(() -> NotificationService.connection != null);
	}

	/**
	 * Runs after every test, even a failed one; a test that already destroyed the service sets the
	 * field to null so it is not destroyed twice.
	 */
	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (other != null) {
			other.disconnect();
		}
	}

	@Test
	public void startLogsInAndStopDisconnects() throws Exception {
		login("alice");
		XMPPConnection c = NotificationService.connection;
		assertEquals("alice@127.0.0.1/zhjs", c.getUser());
		exec("PushMessagePlugin", "stop");
		assertEquals("cordova.callbackSuccess('cb',{status:1,message:\"OK\",keepCallback:false});", lastScript());
		// Stopping through the plugin only asks Android to stop the service, and Robolectric
		// records that request as the next stopped service.
		assertEquals(com.ralviria.zhjs.NotificationService.class.getName(),
				app().getNextStoppedService().getComponent().getClassName());
		// Robolectric does not destroy the service on a stop request, so onDestroy is run here and
		// the field is cleared; only then is the connection expected to be closed.
		service.destroy();
		service = null;
		assertFalse(c.isConnected());
	}

	@Test
	public void sendsTextRecordingAndPictureToAnotherUser() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		other = new XMPPConnection(config);
		other.connect();
		// Creating bob throws XMPPException when the account already exists, and that is ignored;
		// the login below then needs only the password to match.
		try {
			new AccountManager(other).createAccount("bob", "bob");
		} catch (XMPPException e) {
		}
		other.login("bob", "bob");
		// The collector is made before alice logs in and sends, so no message reaches bob unseen;
		// nextResult waits up to 5000 ms and gives null on timeout.
		PacketCollector in = other.createPacketCollector(new PacketTypeFilter(Message.class));
		login("alice");

		exec("PushMessagePlugin", "send", "s1", "bob", "hello", "page.html", 2, "alice");
		Message m = (Message) in.nextResult(5000);
		assertEquals("hello", m.getBody());
		assertEquals("s1", m.getProperty("sender"));
		assertEquals("page.html", m.getProperty("redirectPage"));

		// The plugin takes file paths relative to /sdcard, so the recording passed as zhjs/t.amr
		// is written here.
		File dir = new File("/sdcard/zhjs");
		dir.mkdirs();
		// thumb is where sendPic, given the name d/p.jpg, leaves its thumbnail under snd in the
		// same folder; it is listed only so finally can remove it and its folders.
		File rec = new File(dir, "t.amr"), pic = new File(dir, "src.jpg"), thumb = new File(dir, "snd/d/p.jpg");
		try {
			FileOutputStream out = new FileOutputStream(rec);
			out.write("voice".getBytes());
			out.close();
			exec("PushMessagePlugin", "sendRecord", "s1", "bob", "page.html", "zhjs/t.amr", 2, "alice");
			m = (Message) in.nextResult(5000);
			assertEquals("voice", new String(Base64.decode(m.getBody())));
			// A recording arrives as Base64 of the file's bytes, with type 1 and named by the last
			// part of its path.
			assertEquals(1, m.getProperty("type"));
			assertEquals("t.amr", m.getProperty("fileName"));

			out = new FileOutputStream(pic);
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// A 400 by 200 picture sent with the 100 here comes back 100 by 50: both sides are
			// scaled by a quarter and the 2:1 shape is kept.
			exec("PushMessagePlugin", "sendPic", "s1", "bob", "page.html", "d/p.jpg", pic.getPath(), 2, 100, 200, 80, "alice");
			m = (Message) in.nextResult(5000);
			byte[] jpg = Base64.decode(m.getBody());
			Bitmap b = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
			assertEquals(100, b.getWidth());
			assertEquals(50, b.getHeight());
			assertEquals("p.jpg", m.getProperty("fileName"));
		} finally {
			// File.delete removes a folder only when it is empty, so the thumbnail goes first,
			// then d, then snd.
			rec.delete();
			pic.delete();
			thumb.delete();
			thumb.getParentFile().delete();
			thumb.getParentFile().getParentFile().delete();
		}
	}

	@Test
	public void badArgumentsAndPathsOutsideTheFoldersAreJsonExceptions() throws Exception {
		start();
		// start without a user is rejected with status 3, before login has started the service.
		exec("PushMessagePlugin", "start");
		assertTrue(lastScript().startsWith("cordova.callbackError('cb',{status:3"));
		login("alice");
		// A path that climbs out of the zhjs folder with .. is rejected with the same status, as
		// is a picture whose name and source both lie outside it.
		exec("PushMessagePlugin", "sendRecord", "s1", "bob", "page.html", "../etc/passwd", 2, "alice");
		assertTrue(lastScript().startsWith("cordova.callbackError('cb',{status:3"));
		exec("PushMessagePlugin", "sendPic", "s1", "bob", "page.html", "../../x.jpg", "/etc/x.jpg", 2, 100, 200, 80, "alice");
		assertTrue(lastScript().startsWith("cordova.callbackError('cb',{status:3"));
	}

	@Test
	public void receivedMessageNotifiesAndItsTapRedirectsThePageOnce() throws Exception {
		// carol sends to herself, so the service logged in as carol receives the message and posts
		// one notification.
		login("carol");
		exec("PushMessagePlugin", "send", "s2", "carol", "hi", "msg.html", 2, "carol");
		final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).size() == 1);
		// The tap is replayed by taking the intent saved in the notification's content
		// PendingIntent and starting the page with it.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		start(tap);
		exec("RedirectPagePlugin", "get");
		assertEquals("cordova.callbackSuccess('cb',{status:1,message:{\"redirectPage\":\"msg.html\",\"sender\":\"s2\",\"cnt\":1},keepCallback:false});",
				lastScript());
		// The redirect is handed out only once, so the second get errors.
		exec("RedirectPagePlugin", "get");
		assertTrue(lastScript().startsWith("cordova.callbackError"));
	}

	@Test
	public void bootRestartsTheServiceUnlessThePageTurnedItOff() throws Exception {
		start();
		exec("PushMessagePlugin", "start", "dave", 5000);
		// Clears the start that start dave caused, so the next started service can only come from
		// the boot broadcast.
		app().clearStartedServices();
		// The boot receiver reads the page's setting from table appset in this database: row
		// pushmsg with setflag 0 lets boot start the service for the last user, and 1 keeps it
		// off.
		File db = new File("/data/data/com.zendetro.zhjs/app_database/file__0/0000000000000001.db");
		db.getParentFile().mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			d.execSQL("create table appset(setkey text, setflag integer)");
			d.execSQL("insert into appset values('pushmsg', 0)");
			activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			idle();
			Intent started = app().getNextStartedService();
			assertEquals(com.ralviria.zhjs.NotificationService.class.getName(), started.getComponent().getClassName());
			// The restarted service carries the user last given to start, dave.
			assertEquals("dave", started.getStringExtra("userId"));

			d.execSQL("update appset set setflag = 1");
			activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			idle();
			assertNull(app().getNextStartedService());
		} finally {
			d.close();
			db.delete();
			// Removes the database's folders upward while each is empty, stopping at the first one
			// that cannot be deleted.
			for (File f = db.getParentFile(); f != null && f.delete(); f = f.getParentFile()) {
			}
		}
	}
}
