// Stand-in for the old Sina Weibo Android SDK (a sign-in and social service, not served): the web sign-in. With no service to ask, the sign-in
// completes at once with a token of this stand-in's own making, valid for a day.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	public static boolean isWifi = false;
	private final String appKey;

	private Weibo(String appKey) {
		this.appKey = appKey;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey);
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", appKey + "." + UUID.randomUUID());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
