/*
 * Keeps one XMPP connection for push messages in the static connection field. Each start command
 * reconnects on a new thread. connect drops any old connection, reads raw/local and logs in with
 * the user id as both name and password. It then adds a listener that passes each Message to the
 * configured handler and posts a notification. The connection is published only after all of this
 * succeeds, and onDestroy drops it; every failure is only logged.
 */
package com.zendetro.mobile.message.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * The push-message service: logs in to the XMPP server of raw/local (xmppHost, xmppPort) as the
 * user id, registering it when new, and hands each message to raw/local's messageHandler and to a
 * notification that opens the main activity.
 */
public class NotificationService extends Service
{
	private static final String	LOGTAG	= NotificationService.class.getName();

	/** The running service's connection, which ServiceManager sends through. */
	static XMPPConnection		connection;

	// 未读消息数
	private int					cnt;



	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}



	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// Connecting blocks on the network, so it runs off the main thread. connect is
		// synchronized, so overlapping starts reconnect one after another.
		new Thread()
		{
			public void run()
			{
				connect(intent);
			}
		}.start();
		// START_NOT_STICKY: after the process is killed, the service is not recreated until it is
		// started again.
		return START_NOT_STICKY;
	}



	private synchronized void connect(Intent intent)
	{
		// Dropping the old connection first leaves at most one connection and one listener alive
		// across repeated starts.
		disconnect();
		try
		{
			Properties local = ServiceManager.local(this);
			// The messageHandler class needs a public no-argument constructor. A missing or wrong
			// class ends connect here with only a log entry and no connection.
			final MessageHandler handler = (MessageHandler) Class.forName(local.getProperty("messageHandler")).newInstance();
			final int icon = intent.getIntExtra("icon", 0);
			String userId = intent.getStringExtra("userId");
			SmackConfiguration.setPacketReplyTimeout(intent.getIntExtra("timeout", 10000));
			ConnectionConfiguration config = new ConnectionConfiguration(local.getProperty("xmppHost"), Integer.parseInt(local
					.getProperty("xmppPort")));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			XMPPConnection conn = new XMPPConnection(config);
			conn.connect();
			try
			{
				// Tries on every connect to register the user id, with itself as password. Any
				// failure, such as an account that already exists, is ignored, and the login below
				// decides.
				new AccountManager(conn).createAccount(userId, userId);
			}
			catch (XMPPException e)
			{
				// 帐号已存在
			}
			// Logs in with resource zhjs. A failed login throws, and connection stays null.
			conn.login(userId, userId, "zhjs");
			conn.addPacketListener(new PacketListener()
			{
				public void processPacket(Packet packet)
				{
					Message m = (Message) packet;
					String sender = (String) m.getProperty("sender");
					String uri = (String) m.getProperty("redirectPage");
					handler.handleMessage(sender, m.getSubject(), m.getBody(), (String) m.getProperty("receiver"), uri,
							(String) m.getProperty("fileName"));
					// The handler runs first, so an exception from it leaves the listener and
					// skips the notification.
					showNotification(icon, m.getSubject(), m.getBody(), uri, sender);
				}
			}, new PacketTypeFilter(Message.class));
			// Assigned last, so ServiceManager.sendMessage only ever sees a logged-in connection
			// with its listener attached.
			connection = conn;
		}
		catch (Exception e)
		{
			Log.e(LOGTAG, "XMPP login failed", e);
		}
	}



	private void showNotification(int icon, String title, String content, String uri, String sender)
	{
		try
		{
			Properties custom = new Properties();
			try (InputStream in = openFileInput("custom.properties"))
			{
				custom.load(in);
			}
			Intent intent = new Intent().setClassName(custom.getProperty("callbackActivityPackageName"),
					custom.getProperty("callbackActivityClassName"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// cnt counts notifications since this service instance was created; the activity that
			// opens receives it.
			intent.putExtra("NOTIFICATION_URI", uri).putExtra("NOTIFICATION_SENDER", sender).putExtra("NOTIFICATION_CNT", ++cnt);
			// Always uses notification id 1, so each message replaces the previous notification.
			// Request code 0 with FLAG_UPDATE_CURRENT makes the single pending intent carry the
			// latest extras.
			Notification n = new Notification.Builder(this).setSmallIcon(icon).setContentTitle(title).setContentText(content)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, n);
		}
		catch (Exception e)
		{
			Log.e(LOGTAG, "notification failed", e);
		}
	}



	private static void disconnect()
	{
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}



	@Override
	public void onDestroy()
	{
		disconnect();
	}
}
