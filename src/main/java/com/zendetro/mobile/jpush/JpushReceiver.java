/*
 * Turns JPush broadcasts into calls of a JavaScript function in the hosting web view. For
 * registration, unregistration, custom message and received-notification broadcasts, it builds a
 * call string with arguments in single quotes and escapes them with escapeJs. It sends that string
 * through sendJavascript when the activity is a DroidGap or CustomizedLayoutActivity. For opened
 * notifications, it starts the app's main activity only after clear has dropped the activity.
 */
package com.zendetro.mobile.jpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zendetro.mobile.util.CustomizedLayoutActivity;

import org.apache.cordova.DroidGap;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver";
	/**
	 * Becomes null after clear. While it is null, the JavaScript calls are skipped and opened
	 * notifications launch the app.
	 */
	private Activity activity;
	private JpushPlugin plugin;
	/**
	 * Together with mainActivity, this is used only to build the explicit intent that reopens the
	 * app from a tapped notification.
	 */
	private String appPackageName;
	private String mainActivity;
	/**
	 * Name of the global JavaScript function called with the quoted arguments.
	 */
	private String jsFunction;

	public JpushReceiver(JpushPlugin plugin, Activity activity,  String appPackageName, String mainActivity) {
		this.plugin = plugin;
		this.activity = activity;
		this.appPackageName =appPackageName;
		this.mainActivity = mainActivity;
		jsFunction ="jpushReceiverCallback";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			if(activity != null){
				// For regId "abc", the result is jpushReceiverCallback('接收Registration Id :
				// abc');.
				StringBuffer sb = new StringBuffer(jsFunction);
				sb.append("('").append(escapeJs("接收Registration Id : " + regId)).append("');");
				// Only these two activity types can run JavaScript; for any other type the call is
				// built and then dropped.
				if(activity instanceof DroidGap){
					DroidGap gap = (DroidGap)activity;
					gap.sendJavascript(sb.toString());
				} else if (activity instanceof CustomizedLayoutActivity){
					CustomizedLayoutActivity gap = (CustomizedLayoutActivity)activity;
					gap.sendJavascript(sb.toString());
				} 
			}
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			if(activity != null){
				StringBuffer sb = new StringBuffer(jsFunction);
				sb.append("('").append(escapeJs("接收UnRegistration Id : " + regId)).append("');");
				if(activity instanceof DroidGap){
					DroidGap gap = (DroidGap)activity;
					gap.sendJavascript(sb.toString());
				} else if (activity instanceof CustomizedLayoutActivity){
					CustomizedLayoutActivity gap = (CustomizedLayoutActivity)activity;
					gap.sendJavascript(sb.toString());
				} 
			}
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			if(activity != null){
				StringBuffer sb = new StringBuffer(jsFunction);
				sb.append("('").append(escapeJs("接收UnRegistration Id : " + regId)).append("');");
				if(activity instanceof DroidGap){
					DroidGap gap = (DroidGap)activity;
					gap.sendJavascript(sb.toString());
				} else if (activity instanceof CustomizedLayoutActivity){
					CustomizedLayoutActivity gap = (CustomizedLayoutActivity)activity;
					gap.sendJavascript(sb.toString());
				} 
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			if(activity != null){
				// Bundle.getInt returns 0 when the key is absent, so a custom message without a
				// notification id is sent as '0'.
				String id = String.valueOf(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
				StringBuffer sb = new StringBuffer(jsFunction);
				// For id 0 and message "hi", this yields jpushReceiverCallback('0','hi');.
				sb.append("('").append(escapeJs(id)).append("','").append(escapeJs(bundle.getString(JPushInterface.EXTRA_MESSAGE))).append("');");
				if(activity instanceof DroidGap){
					DroidGap gap = (DroidGap)activity;
					gap.sendJavascript(sb.toString());
				} else if (activity instanceof CustomizedLayoutActivity){
					CustomizedLayoutActivity gap = (CustomizedLayoutActivity)activity;
					gap.sendJavascript(sb.toString());
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String notificationContent = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId + "  "+notificationContent);
			if(activity != null){
				StringBuffer sb = new StringBuffer(jsFunction);
				// The id is an int, so it is appended without escaping, while the content and
				// extra strings are escaped.
				sb.append("('").append(notifactionId).append("','").append(escapeJs(notificationContent)).append("','").append(escapeJs(extra)).append("');");
				if(activity instanceof DroidGap){
					DroidGap gap = (DroidGap)activity;
					gap.sendJavascript(sb.toString());
				} else if (activity instanceof CustomizedLayoutActivity){
					CustomizedLayoutActivity gap = (CustomizedLayoutActivity)activity;
					gap.sendJavascript(sb.toString());
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String notificationContent = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "打开通知: " + notifactionId + "  "+notificationContent);
			// When an activity is still attached, nothing is done for an opened notification.
			if(activity == null){
				Intent newIntent =new Intent();
				newIntent.setClassName(appPackageName, mainActivity);
				newIntent.putExtra("notificationId",notifactionId);
				newIntent.putExtra("notificationContent",notificationContent);
				newIntent.putExtra("extra",extra);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context,
				// which is not an activity.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent); 
			}
		} else {
			// Any other matched action is only logged.
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	// 打印所有的 intent extra 数据
		private static String printBundle(Bundle bundle) {
			StringBuilder sb = new StringBuilder();
			for (String key : bundle.keySet()) {
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
					sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				} else {
					sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				}
			}
			return sb.toString();
		}
		/**
		 * Called from JpushPlugin.onDestroy so the receiver stops holding the destroyed activity
		 * and plugin.
		 */
		public void clear(){
			activity = null;
			plugin = null;
		}
		// 转义后可安全放入单引号包围的 JavaScript 字符串中
		private static String escapeJs(String value) {
			// A null value becomes the text null inside the quotes, so JavaScript receives the
			// string 'null' rather than a null value.
			if (value == null) {
				return "null";
			}
			// Backslashes are doubled first so that the escapes added afterwards are not doubled
			// again; for example, it's becomes it\'s.
			return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		}
}
