// Stand-in for the JPush Android SDK (not served): reads a value the SDK keeps in the app's preferences.
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.util.SharedPrefs;

public class ServiceHelper {
	public static String getValue(Context context, String key, String defaultValue) {
		return SharedPrefs.getString(context, key, defaultValue);
	}
}
