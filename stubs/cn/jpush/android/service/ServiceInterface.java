// Stand-in for the JPush Android SDK (not served): message status reports go to the push server, which
// is not here.
package cn.jpush.android.service;

import android.content.Context;

public class ServiceInterface {
	public static void reportMessageStatus(String messageId, int status, Context context) {
	}
}
