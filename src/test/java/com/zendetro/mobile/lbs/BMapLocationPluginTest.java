/*
 * Tests the location plugin's getLocation against a simulated GPS provider: one location answers
 * the page once with device.success, geocoding adds an escaped address line, no location within
 * LocationTimeoutThread.TIMEOUT answers device.fail, and a non-boolean argument fails through
 * navigator._geo. The boolean argument turns geocoding on. Timeout threads left by earlier tests
 * are interrupted before each test so they cannot write into this test's page.
 */
package com.zendetro.mobile.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ralviria.zhjs.AppTest;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.util.ReflectionHelpers;

public class BMapLocationPluginTest extends AppTest {
	/**
	 * The values fix() sets, in the order the success script lists them: latitude, longitude,
	 * altitude, accuracy, bearing, speed and time in milliseconds; the space after the second
	 * comma is part of the expected text.
	 */
	private static final String FIX = "32.05,118.78, 12.0,30.0,90.0,1.5,1700000000000";
	/**
	 * The apostrophe in the message arrives escaped with a backslash.
	 */
	private static final String FAIL = "device.fail('2','cann\\'t get your position!');";

	@Before
	public void stopEarlierTimeouts() {
		// getAllStackTraces lists every live thread, so timeout threads still waiting from earlier
		// tests are found and interrupted.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof LocationTimeoutThread) {
				t.interrupt();
			}
		}
		start();
	}

	private void fix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(32.05);
		l.setLongitude(118.78);
		l.setAltitude(12);
		l.setAccuracy(30);
		l.setBearing(90);
		l.setSpeed(1.5f);
		l.setTime(1700000000000L);
		// simulateLocation delivers the location through the shadow LocationManager, and idle()
		// follows before any script is read.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	private String await(String prefix) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds, because the answer may come from a
		// thread other than the test's; String.valueOf turns a null last script into "null" so
		// startsWith does not throw.
		for (int i = 0; i < 250 && !String.valueOf(lastScript()).startsWith(prefix); i++) {
			Thread.sleep(20);
		}
		return lastScript();
	}

	@Test
	public void oneFixAnswersGlobalAndRemovesTheListener() {
		exec("BMapLocationPlugin", "getLocation", false);
		fix();
		assertEquals("device.success('global'," + FIX + ");", lastScript());
		// A second location after the answer adds no script, which shows the listener was removed.
		int sent = scripts().size();
		fix();
		assertEquals(sent, scripts().size());
	}

	@Test
	public void fixWithGeocodingAnswersTheEscapedAddress() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "1 O'Hare Rd");
		BMapApplication app = (BMapApplication) activity.getApplication();
		((ShadowGeocoder) Shadow.extract(ReflectionHelpers.getField(app.mBMapMan, "geocoder")))
				.setFromLocation(Arrays.asList(address));
		exec("BMapLocationPlugin", "getLocation", true);
		fix();
		assertEquals("device.success('global'," + FIX + ",'1 O\\'Hare Rd');", await("device.success("));
	}

	@Test
	public void noFixInTimeAfterAnEarlierFixFailsAndClearsTheListener() throws Exception {
		exec("BMapLocationPlugin", "getLocation", false);
		fix();
		exec("BMapLocationPlugin", "getLocation", false);
		// The second request gets no location; the main looper is advanced by TIMEOUT and await
		// waits for the failure script.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationTimeoutThread.TIMEOUT));
		assertEquals(FAIL, await("device.fail"));
		// A late location after the failure leaves the failure as the last script, so the listener
		// was cleared.
		fix();
		assertEquals(FAIL, lastScript());
	}

	@Test
	public void nonBooleanArgumentFailsThroughGeo() {
		exec("BMapLocationPlugin", "getLocation", "soon");
		// A string instead of a boolean ends in navigator._geo.fail with code 2 and a message that
		// starts with the JSON error's text about the value.
		assertTrue(lastScript(), lastScript().startsWith("navigator._geo.fail('global','2',\"Value soon"));
	}

	@Test
	public void managerIsRebuiltAfterTerminate() {
		BMapApplication app = (BMapApplication) activity.getApplication();
		// onTerminate clears mBMapMan; the next getLocation creates it again and still answers
		// with the location.
		app.onTerminate();
		assertNull(app.mBMapMan);
		exec("BMapLocationPlugin", "getLocation", false);
		assertNotNull(app.mBMapMan);
		fix();
		assertEquals("device.success('global'," + FIX + ");", lastScript());
	}
}
