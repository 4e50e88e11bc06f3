// Stand-in for the Cordova 2 (PhoneGap) API, which no registry serves: its log helper.
package org.apache.cordova.api;

import android.util.Log;

public class LOG {
	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
