// Stand-in for the Baidu map SDK (not served): the map manager. No server can confirm a map key here,
// so init always answers the key check as refused (300).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public static final int PERMISSION_REFUSED = 300;
	private final Context context;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_REFUSED);
		}
		return true;
	}

	public void destroy() {
	}
}
