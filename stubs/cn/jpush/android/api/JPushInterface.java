// Stand-in for the JPush Android SDK (a push service, not served; no push server here): its entry point.
// init gives the app a registration id of this stand-in's own making and broadcasts it as the SDK would;
// the settings calls keep what they are given; stopPush/resumePush stop and resume that delivery.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.service.PushService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTER";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	static String alias;
	static Set<String> tags;
	static Set<Integer> pushDays;
	static int pushStartHour, pushEndHour, latestNotificationNumber;
	static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	static boolean stopped;

	/**
	 * init returns early once stopPush has been called; otherwise it reuses or creates a random
	 * 32-hex-digit id kept in the "jpush" preferences, unlike the SDK, which gets the id from its
	 * push server.
	 */
	public static void init(Context context) {
		if (stopped) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = prefs.getString("registrationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("registrationId", id).commit();
		}
		context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).addCategory(context.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, id));
	}

	public static void setDebugMode(boolean debug) {
		PushService.debugEnabled = debug;
	}

	// Usage statistics go to the push server, which is not here.
	public static void activityStarted(Activity activity) {
	}

	public static void activityStopped(Activity activity) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void setLatestNotifactionNumber(Context context, int number) {
		latestNotificationNumber = number;
	}

	public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
		pushDays = days;
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}
}
