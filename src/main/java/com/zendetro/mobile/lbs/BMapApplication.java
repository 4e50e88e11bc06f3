/*
 * Creates and starts the process-wide map manager when the application is created, and destroys it
 * when the application terminates. Before init it replaces the default key with the "baiduApiKey"
 * property from a "local" raw properties resource, if that resource and property exist. The static
 * mApp lets the nested listener reach the application context and clear m_bKeyRight when the key
 * is rejected.
 */
package com.zendetro.mobile.lbs;

import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.zendetro.jszx.GlobalApplication;

import java.io.InputStream;
import java.util.Properties;

public class BMapApplication extends GlobalApplication {
	protected static final String LOGTAG = BMapApplication.class
			.getCanonicalName();
 
	/**
	 * baidu location
	 */
	static BMapApplication mApp;
	/**
	 * Also used by the location plugin, which builds a new manager with the same key and listener
	 * when this field is null.
	 */
	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Only the permission callback writes this, setting it false on error 300; nothing here sets
	 * it back to true.
	 */
	boolean m_bKeyRight = true;

	@Override
	public void onCreate() {
		mApp = this;
		mBMapMan = new BMapManager(this);
		Properties props = new Properties();
		try {
			// getIdentifier returns 0 when there is no "local" raw resource, so openRawResource
			// throws, the catch logs it, and the default key stays.
			int myResource = getResources().getIdentifier("local", "raw",
					this.getPackageName());
			try (InputStream in = getResources().openRawResource(myResource)) {
				props.load(in);
			}
			String baiduApiKey = props.getProperty("baiduApiKey");
			if (baiduApiKey != null){
				mStrKey = baiduApiKey;
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "Could not find the properties file.", e);
		}
		// init runs after the lookup, so a key found in the properties is the one passed.
		mBMapMan.init(mStrKey, new MyGeneralListener());
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// The null check turns a second terminate into a no-op.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
			// Reads mApp, which is set in onCreate, so these callbacks depend on onCreate having
			// run first.
			Toast.makeText(
					BMapApplication.mApp.getApplicationContext(),
					"\u60a8\u7684\u7f51\u7edc\u51fa\u9519\u5566\uff01",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "
					+ iError);
			// 300: the map key was rejected
			if (iError == 300) {
				Toast.makeText(BMapApplication.mApp.getApplicationContext(),
						"\u6388\u6743Key\u9519\u8bef\uff01", Toast.LENGTH_LONG)
						.show();
				BMapApplication.mApp.m_bKeyRight = false;
			}
		}
	}
}
