// Stand-in for the JPush Android SDK (not served): the SDK's values in the app's preferences.
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static short readShort(Context context) {
		return (short) prefs(context).getInt("short", 0);
	}
}
