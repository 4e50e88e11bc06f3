// Stand-in for the JPush Android SDK (not served): the request HttpUtils.HttpRequest runs in a thread.
// It posts the text to the URL and answers the callback with the reply.
package cn.jpush.android.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class FetchTask implements Runnable {
	private final String url, body;
	private final ResultCallback callback;

	public FetchTask(String url, String body, ResultCallback callback) {
		this.url = url;
		this.body = body;
		this.callback = callback;
	}

	public void run() {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body, "UTF-8"));
			HttpResponse response = HttpUtils.newHttpClient().execute(post);
			int code = response.getStatusLine().getStatusCode();
			callback.onResult(code >= 200 && code < 300, EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			callback.onResult(false, "");
		}
	}
}
