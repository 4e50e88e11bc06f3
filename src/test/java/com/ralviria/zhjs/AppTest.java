/*
 * Base for app tests under Robolectric. start runs zhjsActivity through the full setup lifecycle,
 * exec calls the same Cordova bridge the page uses, and scripts reads back what the app sent
 * through the RecordingWebView shadow. The helpers drain the main looper, so posted work such as
 * sendJavascript's runnables has run before assertions look at the results.
 */
package com.ralviria.zhjs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as Android would and talks to it as its page does, through the exec bridge. */
@RunWith(AppTest.Runner.class)
@Config(shadows = RecordingWebView.class)
// The JDK's TLS, which trusts the tests' own certificate (TlsServer).
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
	/**
	 * Leaves org.apache.http to HttpClient: android-all's few old classes of it (SSLSocketFactory
	 * among them) don't fit HttpClient 4.5 and break its HTTPS.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Copies the default configuration and adds the exclusion, so org.apache.http classes
			// load from the test classpath and not from Robolectric's instrumented android jar.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected ActivityController<zhjsActivity> controller;
	protected zhjsActivity activity;

	protected zhjsActivity start(Intent intent) {
		// A device with its SD card mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup drives create, start, postCreate, resume and visible in turn.
		controller = Robolectric.buildActivity(zhjsActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	protected zhjsActivity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** The page's cordova.exec(service, action, args), answered under the callback id "cb". */
	protected void exec(String service, String action, Object... args) {
		DroidGap.Bridge bridge = (DroidGap.Bridge) shadowOf(activity.appView)
				.getJavascriptInterface("_cordovaNative");
		// Arguments go as a JSON array string, the form cordova.exec sends. Replies refer to the
		// fixed callback id cb.
		bridge.exec(service, action, "cb", new JSONArray(java.util.Arrays.asList(args)).toString());
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every script the page has been sent so far. */
	protected List<String> scripts() {
		idle();
		List<String> scripts = new ArrayList<String>();
		// Only javascript: loads count, and the prefix is stripped so tests compare statements as
		// the app wrote them.
		for (String url : ((RecordingWebView) Shadow.extract(activity.appView)).urls) {
			if (url.startsWith("javascript:")) {
				scripts.add(url.substring("javascript:".length()));
			}
		}
		return scripts;
	}

	protected String lastScript() {
		List<String> scripts = scripts();
		return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
	}
}
