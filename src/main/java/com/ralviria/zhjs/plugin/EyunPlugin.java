/*
 * Bridges two script actions to a remote HTTP API and reports each outcome as a plugin result.
 * "getUserId" sends a GET with the auth token as a query parameter and returns the part of the
 * JSON "id" field before the first colon. "createFolder" sends a form POST with action=Create and
 * the folder name, and succeeds only on HTTP 200. Both actions read the same two arguments first.
 * Each request builds its own DefaultHttpClient, so calls share no state. An unknown action, a
 * failure or a non-200 reply all end in an ERROR result.
 */
package com.ralviria.zhjs.plugin;

import android.util.Log;

import com.phonegap.api.Plugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EyunPlugin extends Plugin {
	/**
	 * Has no trailing slash because the URL format inserts one between the host and the path.
	 */
	private final String host = "https://www.189eyun.com";
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		String	token = null;
		String	folderPath = null;
		// The two reads run in order, so a one-element array keeps the token and leaves folderPath
		// null; the exception is only printed.
		try {
			token = data.getString(0);
			folderPath = data.getString(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ("getUserId".equals(action)) {
			// The token is inserted as is: a token "abc" gives the host, then
			// /api/v1/me?_auth=abc.
			String				url = String.format("%1$s/%2$s?_auth=%3$s", host, "api/v1/me", token);
			// the auth token is kept out of the log
			Log.d("------------------ getUserId ------------", String.format("url=%1$s/%2$s", host, "api/v1/me"));

			HttpGet getRequest = new HttpGet(url); //创建并初始化HTTPGet对象
			HttpClient getClient = new DefaultHttpClient(); //创建并初始化HTTPClient
			try {
				HttpResponse httpResponse = getClient.execute(getRequest);
				int status_code = httpResponse.getStatusLine().getStatusCode();
				Log.d("------------------ getUserId ------------", String.format("status=%1$d", status_code));
				if (HttpStatus.SC_OK == status_code) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// An empty body is never parsed; it falls through to the ERROR result at the
					// end.
					if (null != strResult && !"".equals(strResult)) {
						JSONObject		jsonObj = new JSONObject(strResult);
						String			strId = jsonObj.getString("id");
						// The text before the first colon is kept: "42:abc" gives "42", and an id
						// without a colon comes back whole.
						String			id = strId.split(":")[0];
						Log.d("------------------ getUserId ------------", String.format("return id=%1$s", id));
						return new PluginResult(Status.OK, id);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("createFolder".equals(action)) {
			boolean			result = false;
			try {
				result = createFolder(token, folderPath);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// result is still false if an exception was caught, so those cases also return ERROR.
			if (result) {
				return new PluginResult(Status.OK);
			}
		}
		return new PluginResult(Status.ERROR);
	}
	
	/**
	 * Posts a UTF-8 form body to the given address and returns true only for status 200, so a 201
	 * or 204 also counts as failure. I/O errors are thrown to the caller.
	 */
	private boolean createFolder(String url, String folderName) 
			throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("action", "Create"));
		params.add(new BasicNameValuePair("name", folderName));
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpClient httpclient = new DefaultHttpClient();

		HttpResponse httpResponse = httpclient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		Log.d("------------------ createFolder ------------", String.format("statusCode=%1$s", statusCode));
		return (HttpStatus.SC_OK == statusCode);
	}

}
