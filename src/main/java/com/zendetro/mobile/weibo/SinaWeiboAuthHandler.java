/*
 * Runs Sina Weibo login, logout and posting on the handler's thread in response to messages posted
 * by SinaWeiboPlugin. It reports each outcome by sending JavaScript calls to Weibo.sina.success or
 * Weibo.sina.fail through the plugin. Codes 0 to 3 select auth, SSO auth, clear and share, and the
 * stored token decides whether auth needs a dialog and whether share may post. The listener
 * classes run later and label their callbacks with the action field, so the latest message decides
 * that label.
 */
package com.zendetro.mobile.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinaWeiboAuthHandler extends Handler {
	
	private static final String TAG = SinaWeiboAuthHandler.class.getCanonicalName();
	private static final String REDIRECT_URL = "http://www.sina.com";// 微博开放平台页面配置的地址
	/**
	 * Shared statically and replaced on each auth or share message and on each completed login.
	 */
	public static Oauth2AccessToken accessToken;
	/**
	 * Created on the first auth message; the consumer key in later auth messages is not used.
	 */
	private Weibo mWeibo;
	private Activity activity;
	private SsoHandler mSsoHandler;
	private SinaWeiboPlugin plugin;
	private String action;
	
	/**
	 * Must be set before a message is handled, since every result goes back through the plugin.
	 */
	public void setPlugin(SinaWeiboPlugin plugin) {
		this.plugin = plugin;
	}

	public SinaWeiboAuthHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void handleMessage(Message msg) {
		if (msg.what == 0){
			//微博认证
			action = "auth";
			String CONSUMER_KEY = (String)msg.obj;
			if (mWeibo == null) {
				mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
			}
			// A token that is still valid is reported with code 1 and no login dialog.
			accessToken = AccessTokenKeeper.readAccessToken(activity);
			if (accessToken.isSessionValid()) {
				Weibo.isWifi = Utility.isWifi(activity);
				String date = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date(accessToken.getExpiresTime()));
				Log.d(TAG, "access_token 仍在有效期内,无需再次登录: \naccess_token:"
								+ accessToken.getToken() + "\n有效期：" + date);
				try {
					JSONObject json = new JSONObject();
					json.put("code", 1);
					json.put("access_token", accessToken.getToken());
					json.put("date", date);
					json.put("msg", "仍在有效期内,无需再次登录");
					StringBuffer statement = new StringBuffer("Weibo.sina.success('auth',");
					// The JSON is passed to JavaScript as a quoted string, not as an object
					// literal.
					statement.append(JSONObject.quote(json.toString())).append(");");
					plugin.sendJavascript(statement.toString());
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}else{
				mWeibo.authorize(activity, new AuthDialogListener());
			}
		}else if (msg.what == 1){
			//微博SSO认证
			action = "sso";
			// Uses mWeibo, so an auth message must have been handled first.
			mSsoHandler = new SsoHandler(activity, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());
		}else if (msg.what == 2){
			//清除微博认证
			action = "clear";
			// No JavaScript callback is sent for clear.
			AccessTokenKeeper.clear(activity);
		}else if (msg.what == 3){
			//分享微博
			action = "share";
			JSONArray data = (JSONArray)msg.obj;
			accessToken = AccessTokenKeeper.readAccessToken(activity);
			if (accessToken.isSessionValid()){
				StatusesAPI statusAPI = new StatusesAPI(accessToken);
				try {
					String content = data.getString(0);
					String lat = data.getString(1);
					String lon = data.getString(2);
					// Exactly four arguments upload the fourth as an image; any other count posts
					// text only.
					if (data.length() == 4) {
						String file = data.getString(3);
						// Content URIs are resolved to a file path through MediaStore; any other
						// path has every "file:/" removed.
						if (file.startsWith("content://")) {
							file = getRealPathFromURI(Uri.parse(file));
						} else {
							file = file.replace("file:/", "");
						}
						statusAPI.upload(content, file, lat, lon, new SimpleRequestListener());
					}else{
						statusAPI.update(content, lat, lon, new SimpleRequestListener());
					}
				} catch (Exception e) {
					StringBuffer statement = new StringBuffer("Weibo.sina.fail('share', 5, ");
					// Single quotes become ‘ before quoting, and the failure is reported with code
					// 5.
					statement.append(JSONObject.quote(String.valueOf(e.getMessage()).replaceAll("'", "‘"))).append(");");
					plugin.sendJavascript(statement.toString());
				}
			}else{
				StringBuffer statement;
				// An expiry time of 0 is reported as never authorized (code 3); any other invalid
				// token is reported as expired (code 7).
				if (accessToken.getExpiresTime() == 0){
					statement = new StringBuffer("Weibo.sina.fail('share', 3, '用户未授权');");
				}else{
					statement = new StringBuffer("Weibo.sina.fail('share', 7, '用户授权已失效');");
				}
				plugin.sendJavascript(statement.toString());
			}
		}
	}

	/**
	 * Returns the DATA column of the first row for the URI; the cursor is closed even if reading
	 * throws.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(contentUri, proj,
				null, null, null);
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Serves both dialog and SSO login; failure codes are 0 for dialog errors, 2 for cancel and 1
	 * for SDK exceptions.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				String date = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
						.format(new Date(accessToken.getExpiresTime()));
				Log.d(TAG, "认证成功: \r\n access_token: " + token + "\r\nexpires_in: "
								+ expires_in + "\r\n有效期：" + date);
				try {
					JSONObject json = new JSONObject();
					json.put("code", 0);
					json.put("access_token", accessToken.getToken());
					json.put("date", date);
					json.put("msg", "认证成功");
					// Code 0 marks a fresh login, against code 1 for a reused token.
					StringBuffer statement = new StringBuffer("Weibo.sina.success('").append(action).append("',");
					statement.append(JSONObject.quote(json.toString())).append(");");
					plugin.sendJavascript(statement.toString());
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
				// Saved after the callback is sent, so the next auth message can reuse it without
				// a dialog.
				AccessTokenKeeper.keepAccessToken(activity, accessToken);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Log.d(TAG, "Auth error : " + e.getMessage());
			StringBuffer statement = new StringBuffer("Weibo.sina.fail('").append(action).append("', 0, ");
			statement.append(JSONObject.quote(e.getMessage().replaceAll("'", "‘"))).append(");");
			plugin.sendJavascript(statement.toString());
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "Auth cancel");
			StringBuffer statement = new StringBuffer("Weibo.sina.fail('").append(action).append("', 2, '用户取消授权');");
			plugin.sendJavascript(statement.toString());
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.d(TAG, "Auth exception : " + e.getMessage());
			// The message is wrapped in JSON.parse, so JavaScript receives it as a parsed value.
			StringBuffer statement = new StringBuffer("Weibo.sina.fail('").append(action).append("', 1, JSON.parse(");
			statement.append(JSONObject.quote(e.getMessage().replaceAll("'", "‘"))).append("));");
			plugin.sendJavascript(statement.toString());
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Receives the outcome of share requests: code 2 on success, 4 for an SDK error and 5 for an
	 * I/O error.
	 */
	class SimpleRequestListener implements RequestListener {

		@Override
		public void onComplete(String info) {
			try {
				JSONObject json = new JSONObject();
				json.put("code", 2);
				json.put("info", info);
				json.put("msg", "分享成功");
				StringBuffer statement = new StringBuffer("Weibo.sina.success('").append(action).append("', ");
				statement.append(JSONObject.quote(json.toString())).append(");");
				plugin.sendJavascript(statement.toString());
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}

		@Override
		public void onError(WeiboException ex) {
			StringBuffer statement = new StringBuffer("Weibo.sina.fail('").append(action).append("', 4, JSON.parse(");
			statement.append(JSONObject.quote(ex.getMessage().replaceAll("'", "‘"))).append("));");
			plugin.sendJavascript(statement.toString());
			Log.e(TAG, ex.getLocalizedMessage(), ex);
		}

		@Override
		public void onIOException(IOException ex) {
			StringBuffer statement = new StringBuffer("Weibo.sina.fail('").append(action).append("', 5, ");
			statement.append(JSONObject.quote(ex.getMessage().replaceAll("'", "‘"))).append(");");
			plugin.sendJavascript(statement.toString());
			Log.e(TAG, ex.getLocalizedMessage(), ex);
		}
		
	}

}
