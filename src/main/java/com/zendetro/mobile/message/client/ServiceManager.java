/*
 * Controls NotificationService through static state: context, user id and timeout are static and
 * shared by all instances, and only the icon belongs to each instance. startService passes these
 * values as intent extras and names the service class from the notificationService property of
 * raw/local. sendMessage writes through NotificationService.connection, so the service must
 * already have logged in.
 */
package com.zendetro.mobile.message.client;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jivesoftware.smack.packet.Message;

/**
 * Starts and stops the push-message service (raw/local notificationService) and sends messages
 * through its XMPP connection.
 */
public class ServiceManager
{
	private static Context	context;
	private static String	userId;
	private static int		timeout	= 10000;
	private int				notificationIcon;



	public ServiceManager(Context context)
	{
		setContext(context);
	}



	public static void setContext(Context c)
	{
		context = c;
	}



	public static void setUserId(String id)
	{
		userId = id;
	}



	public static void setTimeout(int ms)
	{
		timeout = ms;
	}



	public void setNotificationIcon(int iconId)
	{
		notificationIcon = iconId;
	}



	/** raw/local.properties */
	static Properties local(Context c)
	{
		Properties properties = new Properties();
		try
		{
			// Looked up by name at runtime. If res/raw/local is missing, getIdentifier returns 0
			// and openRawResource throws.
			try (InputStream in = c.getResources().openRawResource(c.getResources().getIdentifier("local", "raw", c.getPackageName())))
			{
				properties.load(in);
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return properties;
	}



	private static Intent service(Intent intent)
	{
		// Sets the component on the caller's intent in place, keeping its other extras and flags.
		return intent.setClassName(context, local(context).getProperty("notificationService"));
	}



	public void startService(Intent intent)
	{
		context.startService(service(intent).putExtra("userId", userId).putExtra("timeout", timeout)
				.putExtra("icon", notificationIcon));
	}



	public void stopService(Intent intent)
	{
		context.stopService(service(intent));
	}



	/** type: 0 text, 1 recording, 3 picture (the body Base64). */
	public void sendMessage(String userId, int type, String sender, String receiver, String title, String mainbody,
			String redirectPage, String fileName, int msgType)
	{
		// The recipient address is the receiver plus the connected server's service name.
		// connection is null until the service has logged in, and then this line throws
		// NullPointerException.
		Message message = new Message(receiver + "@" + NotificationService.connection.getServiceName(), Message.Type.chat);
		message.setSubject(title);
		message.setBody(mainbody);
		message.setProperty("type", type);
		message.setProperty("sender", sender);
		message.setProperty("receiver", receiver);
		message.setProperty("redirectPage", redirectPage);
		message.setProperty("fileName", fileName);
		message.setProperty("msgType", msgType);
		NotificationService.connection.sendPacket(message);
	}
}
