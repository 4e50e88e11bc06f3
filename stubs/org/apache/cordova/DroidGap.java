// Stand-in for Cordova 2's (PhoneGap's) main activity, which no registry serves: a WebView page with
// a splash, the plugins of res/xml/config.xml, and the exec bridge the page calls them through.
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class DroidGap extends Activity implements CordovaInterface {
	public WebView appView;
	protected Dialog splashDialog;
	private int splashscreen = 0;
	private final Handler handler = new Handler();
	// Plugin class names by service name, as config.xml registers them; instances made on first use.
	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final SparseArray<Plugin> activityResultPlugins = new SparseArray<Plugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		// The page's Web SQL lives in app_database, where zhjsActivity reads the welcome image.
		appView.getSettings().setDatabaseEnabled(true);
		appView.getSettings().setDatabasePath(getDir("database", MODE_PRIVATE).getPath());
		appView.setWebViewClient(new WebViewClient());
		final Console console = new Console();
		appView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage m) {
				if (m.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
					console.error(m.message());
				} else if (m.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
					console.debug(m.message());
				} else {
					console.log(m.message());
				}
				return true;
			}
		});
		appView.addJavascriptInterface(new Bridge(), "_cordovaNative");
		setContentView(appView);
		readPluginConfig();
	}

	private void readPluginConfig() {
		int id = getResources().getIdentifier("config", "xml", getPackageName());
		try {
			XmlResourceParser xml = getResources().getXml(id);
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
			xml.close();
		} catch (Exception ex) {
			throw new IllegalStateException("res/xml/config.xml cannot be read", ex);
		}
	}

	/**
	 * This stub keeps only the splashscreen property and drops every other name, whereas Cordova
	 * 2's DroidGap stores any integer property it is given as an extra of the activity's intent.
	 */
	public void setIntegerProperty(String name, int value) {
		if ("splashscreen".equals(name)) {
			splashscreen = value;
		}
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	public void loadUrl(String url, int time) {
		showSplashScreen(splashscreen == 0 ? null : getResources().getDrawable(splashscreen), time);
		loadUrl(url);
	}

	public void loadUrl(String url, int time, String splashImagePath) {
		showSplashScreen(Drawable.createFromPath(splashImagePath), time);
		loadUrl(url);
	}

	protected void showSplashScreen(Drawable image, int time) {
		if (image == null) {
			return;
		}
		ImageView view = new ImageView(this);
		view.setImageDrawable(image);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		splashDialog.setContentView(view);
		splashDialog.setCancelable(false);
		splashDialog.show();
		handler.postDelayed(new Runnable() {
			public void run() {
				removeSplashScreen();
			}
		}, time);
	}

	public void removeSplashScreen() {
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		splashDialog = null;
	}

	/** Runs the statement in the page; callable from any thread. */
	public void sendJavascript(final String statement) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (appView != null) {
					appView.loadUrl("javascript:" + statement);
				}
			}
		});
	}

	/** The plugin registered under the service name, created and joined to this page on first use. */
	public Plugin getPlugin(String service) throws Exception {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			String className = pluginClasses.get(service);
			if (className == null) {
				return null;
			}
			plugin = (Plugin) Class.forName(className).newInstance();
			plugin.ctx = this;
			plugin.cordova = this;
			plugin.webView = appView;
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** What the page's cordova.exec reaches: runs the action and answers the page's callback. */
	public class Bridge {
		/**
		 * This stub never consults isSynch: every action runs on the background thread WebView
		 * uses for JavaScript interface calls, and its result goes back through sendJavascript,
		 * while Cordova 2 runs the action of a plugin that is not synchronous on a thread of its
		 * own.
		 */
		@JavascriptInterface
		public void exec(String service, String action, String callbackId, String argsJson) {
			PluginResult result;
			try {
				Plugin plugin = getPlugin(service);
				result = plugin == null ? new PluginResult(PluginResult.Status.INVALID_ACTION,
						"No plugin " + service) : plugin.execute(action, new JSONArray(argsJson), callbackId);
			} catch (Exception e) {
				result = new PluginResult(PluginResult.Status.ERROR, String.valueOf(e));
			}
			if (result != null && result.getStatus() != PluginResult.Status.NO_RESULT) {
				sendJavascript(result.toCallbackString(callbackId));
			}
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
		activityResultPlugins.put(requestCode, command);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Plugin plugin = activityResultPlugins.get(requestCode);
		if (plugin != null) {
			activityResultPlugins.remove(requestCode);
			plugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		removeSplashScreen();
		for (Plugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
		super.onDestroy();
	}
}
