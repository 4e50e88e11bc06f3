// Stand-in for the old Sina Weibo Android SDK (a sign-in and social service, not served): what a sign-in reports to.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
