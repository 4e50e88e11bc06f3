// Stand-in for the old Sina Weibo Android SDK (a sign-in and social service, not served): posting a status. With no service to post to,
// it answers the status as the service would echo it; an image must be readable.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		upload(content, null, lat, lon, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (file != null && !new File(file).canRead()) {
			listener.onIOException(new FileNotFoundException(file));
			return;
		}
		try {
			JSONObject status = new JSONObject().put("text", content).put("lat", lat).put("long", lon);
			listener.onComplete(file == null ? status.toString() : status.put("pic", file).toString());
		} catch (Exception e) {
			listener.onIOException(new java.io.IOException(e.getMessage()));
		}
	}
}
