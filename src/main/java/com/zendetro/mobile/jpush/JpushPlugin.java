/*
 * Bridges JavaScript calls from a Cordova web app to the JPush Android SDK. execute matches an
 * action string and reads its arguments from the JSON array, then calls the SDK and answers with a
 * PluginResult. The "init" action creates one JpushReceiver, registers it for JPush broadcasts and
 * initializes the SDK, so it must run before any broadcasts can reach JavaScript.
 * "getNotification" reads a pending notification from the "notification_preferences" store and
 * then clears it. onDestroy detaches the receiver from the activity.
 */
package com.zendetro.mobile.jpush;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class JpushPlugin extends Plugin {
	private static final String LOGTAG = JpushPlugin.class.getCanonicalName();
	/**
	 * Created only by the first "init" call; while non-null, later "init" calls do not register a
	 * second receiver.
	 */
	private JpushReceiver receiver = null; // 接收推送消息的广播接收者
	/**
	 * Activity captured at "init" time and handed to the receiver, which sends its JavaScript
	 * calls through it.
	 */
	Activity gap  = null;
	/**
	 * call方法的参数说明：（1）动作关键字action （2）参数jsonArry （3）回调地址callbackId
	 */

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// Unknown actions and argument values answer INVALID_ACTION.
		PluginResult result = new PluginResult(Status.INVALID_ACTION);
		
		// Resource ids are looked up by name in the host app's package on every call.
		int notificationIconId = ctx.getActivity().getResources().getIdentifier("jpush_notification_icon", "drawable", ctx.getActivity().getPackageName());
		// getIdentifier returns 0 when a name is missing from the app package, and that 0 is
		// passed unchanged to the notification builders below.
		int customizerNotificationLayoutId = ctx.getActivity().getResources().getIdentifier("customer_notitfication_layout", "layout", ctx.getActivity().getPackageName());
		int iconResourceId = ctx.getActivity().getResources().getIdentifier("icon", "id", ctx.getActivity().getPackageName());
		int messageResourceId = ctx.getActivity().getResources().getIdentifier("text", "id", ctx.getActivity().getPackageName());
		int titleResourceId = ctx.getActivity().getResources().getIdentifier("title", "id", ctx.getActivity().getPackageName());
		
		// A missing or mistyped argument makes the JSONArray getters throw, which lands in the
		// catch and yields an ERROR result instead of INVALID_ACTION.
		try {
			if ("init".equals(action)) {
				// The "init" arguments are, in order, the broadcast category, the app package name
				// and the main activity class name that the receiver uses to launch the app.
				String receiveCategroy = data.getString(0);
				String activityPackageName = data.getString(1);
				String activityMainActivity = data.getString(2);
				
				if (receiver == null) { // 创建Receiver
					Log.d(LOGTAG, "createReceiver");
					gap = ctx.getActivity();
					receiver = new JpushReceiver(this, gap, activityPackageName, activityMainActivity);
					Log.d(LOGTAG, "createReceiver finish");
					IntentFilter filter = new IntentFilter();
					Log.d(LOGTAG, "create filter");
					// An intent matches a filter only if each of its categories is in the filter,
					// so broadcasts tagged with this category need it listed here.
					filter.addCategory(receiveCategroy); // 设置接收类别
					filter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED_PROXY"); // 接收推送消息
					filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED); // 接收自定义消息
					filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED); // 接收通知
					filter.addAction(JPushInterface.ACTION_REGISTRATION_ID); // 接收RegistrationId
					filter.addAction(JPushInterface.ACTION_UNREGISTER); // 接收UnRegistrationId
					filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED); // 打开通知
					Log.d(LOGTAG, "create filter finish");
					// Registered on the application context, not the activity; onDestroy only
					// clears the receiver's references and does not unregister it.
					gap.getApplicationContext().registerReceiver(receiver, filter);

					Log.d(LOGTAG, "registerReceiver");
				}

				// The SDK init runs on every "init" call, even when the receiver already exists.
				JPushInterface.init(ctx.getActivity().getApplicationContext());
				result = new PluginResult(Status.OK, "Jpush 初始化完成");
			} else if ("setDebugMode".equals(action)) {
				String debugMode = data.getString(0);
				// A mode other than "debug" or "release" leaves the result as INVALID_ACTION.
				if("debug".equals(debugMode)){
					JPushInterface.setDebugMode(true);
					result = new PluginResult(Status.OK, "Jpush 打开日志");
				} else if("release".equals(debugMode)){
					JPushInterface.setDebugMode(false);
					result = new PluginResult(Status.OK, "Jpush 关闭日志");
				}
			} else if ("startStat".equals(action)) {
				JPushInterface.activityStarted(ctx.getActivity());
				result = new PluginResult(Status.OK, "Jpush 统计——应用已经被打开");
			} else if ("stopStat".equals(action)) {
				JPushInterface.activityStopped(ctx.getActivity());
				result = new PluginResult(Status.OK, "Jpush 统计——应用已经被关闭");
			} else if ("setAliasAndTags".equals(action)) {
				String alias = data.getString(0);
				// JavaScript may send the literal text "null" to mean no alias; it becomes a Java
				// null.
				if("null".equals(alias)){
					alias = null;
				}
				
				LinkedHashSet<String> tagSet = null;
				// Tags are optional: with only an alias argument, tagSet stays null.
				if(data.length() > 1){
					JSONArray tagsJSONArray = data.getJSONArray(1);
					tagSet  = new LinkedHashSet<String>(tagsJSONArray.length());
					// At most the first 100 tags are kept; for example, 150 entries give 100. The
					// LinkedHashSet merges duplicates and keeps their order.
					for(int i = 0; i < (tagsJSONArray.length() > 100 ? 100 : tagsJSONArray.length());i++ ){
						String jsonObjectTag  = tagsJSONArray.getString(i);
						tagSet.add(jsonObjectTag);
					}
				}
				
				
				JPushInterface.setAliasAndTags(ctx.getActivity().getApplicationContext(), alias, tagSet);
				result = new PluginResult(Status.OK, "Jpush 別名与标签已设置");
			} else if ("setNotificationLayOut".equals(action)) {
				String layOutName = data.getString(0);
				// "default" installs builder id 1 and "customize" installs id 2. Any other name
				// leaves INVALID_ACTION.
				if("default".equals(layOutName)){
					BasicPushNotificationBuilder basicBuilder  = new BasicPushNotificationBuilder(ctx.getActivity().getApplicationContext());
					basicBuilder.statusBarDrawable = notificationIconId;
					// The notification disappears when tapped, and it uses the device's default
					// sound and vibration.
					basicBuilder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
					basicBuilder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
					JPushInterface.setPushNotificationBuilder(1,basicBuilder);
					result = new PluginResult(Status.OK, "Jpush 通知栏样式设置为默认");
				} else if("customize".equals(layOutName)){
					// The layout and view ids come from the name lookups at the top of execute.
					CustomPushNotificationBuilder customPushNotificationBuilder  = new CustomPushNotificationBuilder(ctx.getActivity().getApplicationContext(), customizerNotificationLayoutId, iconResourceId, titleResourceId, messageResourceId);
					customPushNotificationBuilder.statusBarDrawable = notificationIconId;
					customPushNotificationBuilder.layoutIconDrawable = notificationIconId;
					JPushInterface.setPushNotificationBuilder(2,customPushNotificationBuilder);
					result = new PluginResult(Status.OK, "Jpush 通知栏样式设置为自定义");
				}
			} else if ("setLatestNotificationNumber".equals(action)) {
				int numberInt = data.getInt(0);
				JPushInterface.setLatestNotifactionNumber(ctx.getActivity().getApplicationContext(), numberInt);
				result = new PluginResult(Status.OK, "Jpush 通知条数已经设置为" + numberInt);
			} else if ("setPushTime".equals(action)) {
				// Expected data is [daysArray, startHour, endHour]. For example, [[1,2,3], 9, 21]
				// gives days {1,2,3}, startHour 9 and endHour 21, and an empty days array gives an
				// empty set.
				LinkedHashSet<Integer> days = new LinkedHashSet<Integer>();
				JSONArray dataJSONArry = data.getJSONArray(0); 
				if(dataJSONArry.length() != 0){
					for(int i = 0; i < dataJSONArry.length(); i++ ){
						days.add(dataJSONArry.getInt(i));
					}
				}
				int startHour = data.getInt(1);
				int endHour = data.getInt(2);
				
				JPushInterface.setPushTime(ctx.getActivity().getApplicationContext(), days, startHour, endHour);
				result = new PluginResult(Status.OK, "Jpush 推送时间已经设置");
			} else if ("stopPush".equals(action)) {
				JPushInterface.stopPush(ctx.getActivity().getApplicationContext());
				result = new PluginResult(Status.OK, "Jpush 已停止");
			} else if ("resumePush".equals(action)) {
				JPushInterface.resumePush(ctx.getActivity().getApplicationContext());
				result = new PluginResult(Status.OK, "Jpush 已恢复");
			} else if ("getNotification".equals(action)) {
				
				// Missing keys read back as id 0, content null and extra null, so an empty store
				// still returns an object.
				SharedPreferences notiPreference = ctx.getActivity().getSharedPreferences("notification_preferences", Context.MODE_PRIVATE);
				int id = notiPreference.getInt("notificationId", 0);
				String content = notiPreference.getString("notificationContent", null);
				String extra = notiPreference.getString("extra", null);
				JSONObject jo = new JSONObject();
				jo.put("id", id);
				jo.put("content", content);
				jo.put("extra", extra);
				
				// Resetting after the read makes this a read-once value: a second call returns 0,
				// null and null until the store is written again.
				SharedPreferences.Editor editor = notiPreference.edit();
				editor.putInt("notificationId", 0);
				editor.putString("notificationContent", null);
				editor.putString("extra", null);
				editor.commit();
				
				result = new PluginResult(Status.OK, jo);
			}

		} catch (Exception e) {
			// The stack trace goes to standard error, and JavaScript only sees a generic error
			// message.
			e.printStackTrace();
			result = new PluginResult(Status.ERROR,"Jpush 出现异常");
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// Clearing makes the receiver stop sending JavaScript to this activity; later opened
		// notifications then launch the main activity instead.
		if(receiver != null){
			receiver.clear();
		}
		super.onDestroy();
	}
}
