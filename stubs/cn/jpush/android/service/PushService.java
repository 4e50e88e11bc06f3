// Stand-in for the JPush Android SDK (not served; no push server here): the push service, declared in the
// manifest; it holds the log switches PushLog reads.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	public static boolean debugEnabled;
	public static int logLevel;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
