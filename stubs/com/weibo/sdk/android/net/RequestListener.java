// Stand-in for the old Sina Weibo Android SDK (a sign-in and social service, not served): what an API request reports to.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
