// Stand-in for the old Sina Weibo Android SDK (a sign-in and social service, not served): an error the service answers.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
