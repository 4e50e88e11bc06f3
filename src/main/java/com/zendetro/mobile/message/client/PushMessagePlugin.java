/*
 * Gives the web page a bridge to a push-message service. It can start the service, stop it, send
 * text, send an audio file or send an image. Every execute call first loads the raw resource
 * "local" as properties to get the service class name, which is used to build an explicit Intent,
 * and then branches on the action. One ServiceManager is shared across calls through ServiceLoader
 * under the key "serviceManager". Only "start" creates and registers it, so the send actions
 * depend on a prior "start". "start" also writes custom.properties, which
 * RemoteServiceBootReceiver reads after a reboot.
 */
package com.zendetro.mobile.message.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendetro.mobile.util.ImgUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.jivesoftware.smack.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;

public class PushMessagePlugin extends Plugin
{
	private static final String	LOGTAG	            = PushMessagePlugin.class.getName();

	/**
	 * Refreshed from ServiceLoader at the top of every execute call, so it always holds whatever
	 * instance is currently registered, or null before the first "start".
	 */
	private ServiceManager		serviceManager	= null;



	public PluginResult execute(String action, JSONArray data, String callbackId)
	{
		PluginResult pluginResult = null;

		Properties properties = new Properties();
		String notificationService = null;

		serviceManager = (ServiceManager) ServiceLoader.getService("serviceManager");

		try
		{
			// When the raw resource is absent, the id lookup yields 0, the open then throws, and
			// control goes to the catch below.
			int loadId = ctx.getResources().getIdentifier("local", "raw", ctx.getActivity().getPackageName());
			try (InputStream in = ctx.getResources().openRawResource(loadId))
			{
				properties.load(in);
			}

			notificationService = properties.getProperty("notificationService");
		}
		catch (Exception e1)
		{
			// notificationService stays null here, so the whole action dispatch is skipped and
			// this error is what gets returned at the end.
			pluginResult = new PluginResult(Status.ERROR, "没有配置消息推送服务");
		}

		if (notificationService != null)
		{
			Class<?> clazz = null;

			try
			{
				// The property must be a fully qualified class name loadable by this class loader;
				// otherwise the call ends at once with the same "not configured" error.
				clazz = Class.forName(notificationService);
			}
			catch (Exception e)
			{
				return new PluginResult(Status.ERROR, "没有配置消息推送服务");
			}

			Intent intent = new Intent(ctx.getApplicationContext(), clazz);

			if ("start".equals(action))
			{
				// The manager is created and registered only once, so later "start", "stop" and
				// send calls reuse this instance.
				if (serviceManager == null)
				{
					serviceManager = new ServiceManager(ctx.getActivity());
					ServiceLoader.putService("serviceManager", serviceManager);
				}

				try
				{
					ServiceManager.setContext(ctx.getActivity());

					// Any running instance is stopped before the user id, icon and timeout are set
					// and the service is started again.
					serviceManager.stopService(intent);
					ServiceManager.setContext(ctx.getActivity());

					int iconId = ctx.getResources().getIdentifier("icon", "drawable", ctx.getActivity().getPackageName());

					// The first argument is required; if it is missing, a JSONException is thrown
					// and the start is reported as a parameter error.
					String notificationId = data.getString(0);
					ServiceManager.setUserId(notificationId);

					serviceManager.setNotificationIcon(iconId);

					// The optional second argument falls back to 10000 when it is absent, blank or
					// the text "null".
					ServiceManager.setTimeout(Integer.valueOf(getArgument(data, 1, "10000")));

					serviceManager.startService(intent);

					try
					{
						// These settings go to app-private storage, where the boot receiver reads
						// back notificationService and notificationId to restart the service.
						Properties customProperties = new Properties();
						customProperties.setProperty("notificationId", notificationId);
						customProperties.setProperty("notificationService", notificationService);
						customProperties.setProperty("callbackActivityPackageName", ctx.getActivity().getPackageName());
						customProperties.setProperty("callbackActivityClassName", ctx.getActivity().getClass().getName());
						try (OutputStream out = ctx.getActivity().openFileOutput("custom.properties", Context.MODE_PRIVATE))
						{
							customProperties.store(out, null);
						}
					}
					catch (Exception e)
					{
						// A failure to write is only logged; the start is still reported as
						// NO_RESULT.
						Log.e(LOGTAG, e.getLocalizedMessage());
					}

					pluginResult = new PluginResult(Status.NO_RESULT);
				}
				catch (JSONException e)
				{
					Log.e(LOGTAG, e.getLocalizedMessage(), e);
					pluginResult = new PluginResult(Status.JSON_EXCEPTION, "输入参数错误");
				}
			}
			else if ("stop".equals(action))
			{
				ServiceManager.setContext(ctx.getActivity());

				// A manager created here is not registered with ServiceLoader, unlike the one
				// created by "start".
				if (serviceManager == null)
				{
					serviceManager = new ServiceManager(ctx.getActivity());
				}
				serviceManager.stopService(intent);

				pluginResult = new PluginResult(Status.OK);
			}
			else if ("send".equals(action))
			{
				try
				{
					ServiceManager.setContext(ctx.getActivity());

					// Arguments are sender, receiver, body, redirect page, message type and user
					// id. The title is built from the sender code, and sendMessage gets type code
					// 0, while sendRecord passes 1 and sendPic passes 3.
					String senderCode = data.getString(0);
					String receiverCode = data.getString(1);
					String title = "来自于" + senderCode + "的消息";
					String mainbody = data.getString(2);
					String redirectPage = data.getString(3);
					Integer msgType = data.getInt(4);
					String userId = data.getString(5);
					serviceManager.sendMessage(userId, 0, senderCode, receiverCode, title, mainbody, redirectPage, "", msgType);

					pluginResult = new PluginResult(Status.NO_RESULT);
				}
				catch (Exception e)
				{
					pluginResult = new PluginResult(Status.JSON_EXCEPTION, "输入参数错误");
				}
			}
			else if ("sendRecord".equals(action))
			{
				try
				{
					String senderCode = data.getString(0);
					String receiverCode = data.getString(1);
					String title = "来自于" + senderCode + "的消息";
					String redirectPage = data.getString(2);
					String audioPath = data.getString(3);
					Integer msgType = data.getInt(4);
					String userId = data.getString(5);
					// Paths that resolve outside /sdcard are rejected. For example, "../data/x"
					// canonicalizes to /data/x and throws, which surfaces as a parameter error.
					checkInside("/sdcard", "/sdcard/" + audioPath);
					// The whole audio file is Base64-encoded as the message body. Its name after
					// the last slash is sent separately: "rec/a.amr" gives "a.amr", and a path
					// with no slash gives index -1, so the whole path is used.
					String mainbody = Base64.encodeFromFile("/sdcard/" + audioPath);

					int index = audioPath.lastIndexOf("/");
					Log.d(LOGTAG, audioPath.substring(index + 1, audioPath.length()));

					serviceManager.sendMessage(userId, 1, senderCode, receiverCode, title, mainbody, redirectPage,
							audioPath.substring(index + 1, audioPath.length()), msgType);
					pluginResult = new PluginResult(Status.NO_RESULT);
				}
				catch (Exception e)
				{
					pluginResult = new PluginResult(Status.JSON_EXCEPTION, "输入参数错误");
				}
			}
			else if ("sendPic".equals(action))
			{
				try
				{
					String senderCode = data.getString(0);
					String receiverCode = data.getString(1);
					String title = "来自于" + senderCode + "的消息";

					String redirectPage = data.getString(2);
					String photoPath = data.getString(3);
					// Argument order differs from the other actions: index 4 is the source image,
					// 5 the message type, 6 to 8 go to ImgUtil.transImage, and 9 is the user id.
					Integer msgType = data.getInt(5);
					String srcPath = data.getString(4);

					int index = photoPath.lastIndexOf("/");
					// baseDir comes from the same "local" raw properties loaded at the top of
					// execute.
					String baseDir = properties.getProperty("baseDir");
					int maxLen = data.getInt(6);
					int mockLen = data.getInt(7);
					int quality = data.getInt(8);
					String userId = data.getString(9);
					checkInside(baseDir + "/snd", baseDir + "/snd/" + photoPath);
					// The converted image is written under baseDir/snd, and that file, not
					// srcPath, is what gets encoded and sent.
					ImgUtil.transImage(srcPath, baseDir + "/snd/" + photoPath, maxLen, mockLen, quality);

					String thumbPath = baseDir + "/snd/" + photoPath;
					String mainbody = Base64.encodeFromFile(thumbPath);
					serviceManager.sendMessage(userId, 3, senderCode, receiverCode, title, mainbody, redirectPage, photoPath
							.substring(index + 1, photoPath.length()), msgType);
					pluginResult = new PluginResult(Status.NO_RESULT);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					pluginResult = new PluginResult(Status.JSON_EXCEPTION, "输入参数错误");
				}
			}
		}

		return pluginResult;
	}



	/**
	 * Both paths are canonicalized, so ".." segments and symbolic links are resolved before
	 * comparing. Appending the separator makes "/sdcardx/f" fail for base "/sdcard", and the base
	 * directory itself is also rejected.
	 */
	private static void checkInside(String base, String path) throws IOException
	{
		String basePath = new File(base).getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.startsWith(prefix))
		{
			throw new IOException("Invalid file path: " + path);
		}
	}



	/**
	 * Returns defaultStr when the index is past the end, because optString then gives "", or when
	 * the value is blank or the text "null".
	 */
	private String getArgument(JSONArray args, int index, String defaultStr)
	{
		String result = defaultStr;
		if (args.length() >= index)
		{
			result = args.optString(index);
			if (null == result || "null".equals(result) || "".equals(result.trim()))
			{
				result = defaultStr;
			}
		}

		return result;
	}



	@Override
	public void onDestroy()
	{
		// Clears the static context ServiceManager holds, so it no longer refers to this plugin's
		// activity after destruction.
		ServiceManager.setContext(null);
	}
}
