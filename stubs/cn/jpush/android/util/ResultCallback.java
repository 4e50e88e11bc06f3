// Stand-in for the JPush Android SDK (not served): the answer to HttpUtils.HttpRequest.
package cn.jpush.android.util;

public interface ResultCallback {
	void onResult(boolean success, String result);
}
