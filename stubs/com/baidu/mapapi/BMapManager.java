// Stand-in for the Baidu map SDK (not served): the map manager. No server can confirm a map key here,
// so init always answers the key check as refused (300). Locations and addresses come from Android's
// LocationManager and Geocoder.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class BMapManager {
	public static final int PERMISSION_REFUSED = 300;
	private final Context context;
	// Fixes reach listeners only while the manager is started.
	boolean started;
	final Geocoder geocoder;
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		geocoder = new Geocoder(this.context);
		locationManager = new MKLocationManager(this, this.context);
	}

	/**
	 * strKey is ignored and init always returns true, even though the listener has just been told
	 * the key was refused.
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_REFUSED);
		}
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public void destroy() {
		stop();
	}
}
