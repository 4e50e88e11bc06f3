/*
 * On the boot-completed broadcast, reads the "pushmsg" flag from the appset table of a local
 * SQLite database. Unless that flag is nonzero, it restarts the push service that
 * PushMessagePlugin recorded in custom.properties. Any failure, such as a missing database table
 * or a missing properties file, is only logged, and no service is started. The cursor and database
 * are always closed and nulled in finally, so the fields never outlive one onReceive call.
 */
package com.zendetro.mobile.message.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class RemoteServiceBootReceiver extends BroadcastReceiver
{
	/**
	 * Incoming intents whose action is not this string are ignored.
	 */
	static final String	 ACTION	= "android.intent.action.BOOT_COMPLETED";

	private static final String	TAG	= RemoteServiceBootReceiver.class.getCanonicalName();

	private String				dbName;
	private SQLiteDatabase		myDb;
	private Cursor	  			myCursor;



	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "Boot completed");

		if (intent.getAction().equals(ACTION))
		{
			dbName = "/data/data/com.zendetro.zhjs/app_database/file__0/0000000000000001.db";

			try
			{
				if (myDb == null)
				{
					myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
				}

				String sqlStr = "select setflag from appset where setkey=?";
				myCursor = myDb.rawQuery(sqlStr, new String[] { "pushmsg" });

				// If no row exists, the flag stays 0 and the service is started; any nonzero value
				// skips the start.
				int setflag = 0;
				if (myCursor.moveToFirst())
				{
					setflag = myCursor.getInt(0);
				}
				Log.d(TAG, "flag = " + setflag);

				if (setflag != 0)
				{
					return;
				}

				Properties properties = new Properties();
				try (InputStream in = context.openFileInput("custom.properties"))
				{
					properties.load(in);
				}

				String notificationService = properties.getProperty("notificationService");
				String notificationId = properties.getProperty("notificationId");

				ServiceManager serviceManager = new ServiceManager(context);

				int iconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
				ServiceManager.setUserId(notificationId);
				serviceManager.setNotificationIcon(iconId);

				// The stored class name is used here as an intent action string, not as a
				// component class the way the plugin does.
				Intent serviceIntent = new Intent(notificationService);
				serviceManager.startService(serviceIntent);

				Log.d(TAG, "启动消息服务");
			}
			catch (Exception e)
			{
				Log.d(TAG, e.getLocalizedMessage(), e);
				Log.d(TAG, "No notification service");
			}
			finally
			{
				// Also runs after the early return taken when the flag is nonzero.
				if (myCursor != null)
				{
					myCursor.close();
					myCursor = null;
				}

				if (myDb != null && myDb.isOpen())
				{
					myDb.close();
					myDb = null;
				}
			}
		}
	}
}
