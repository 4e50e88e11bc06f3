// Stand-in for the old Sina Weibo Android SDK (a sign-in and social service, not served): a sign-in dialog's error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
