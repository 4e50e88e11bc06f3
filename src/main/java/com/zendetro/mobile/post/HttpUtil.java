/*
 * Sends one POST request and returns the reply body. The params go out as a single form field
 * named para, optionally SimpleDes-encrypted for TO_SERVER. A 200 reply loses any JSONP-style
 * wrapper and is optionally decrypted for FROM_SERVER. Each call builds its own HttpClient and
 * shuts it down, and failures surface as RuntimeException.
 */
package com.zendetro.mobile.post;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static String postRequest(
			String actionUrl, 
			String timeout, 
			String params, 
			boolean outEnc, 
			boolean inEnc) {
		Map<String, String> map = new HashMap<String, String>();
		String encrypted = params;
		if (outEnc) {
			try {
				encrypted = SimpleDes.encrypt(params, DataDirection.TO_SERVER);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		map.put("para", encrypted);
		
		BasicHttpParams bp = new BasicHttpParams();
		// timeout is in milliseconds and applies to both connect and read. It is parsed outside
		// the try, so a non-numeric value throws NumberFormatException unwrapped.
		HttpConnectionParams.setConnectionTimeout(bp, Integer.parseInt(timeout));
		HttpConnectionParams.setSoTimeout(bp, Integer.parseInt(timeout));
		HttpClient httpclient = new DefaultHttpClient(bp);
		HttpPost httpPost = new HttpPost(actionUrl);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		String responseResult;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpResponse httpResponse = httpclient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseResult = EntityUtils.toString(httpResponse.getEntity());
			
				// For DATA_CALLBACK({"a":1}) the indexes are 13 and 21, which leaves {"a":1}. Text
				// lacking either bracket is kept whole.
				int startIndex = responseResult.indexOf("(");
				int endIndex = responseResult.lastIndexOf(")");
				//自动剥除JSONP回调标识函数，如"DATA_CALLBACK(" 和 ")" ，允许输入干脆就是'()',不包含函数名也可以
				if (startIndex >= 0 && endIndex >= 0) {
					startIndex += 1;
					responseResult = responseResult.substring(startIndex, endIndex);
				}
				
				// Decryption sees only the unwrapped text.
				if (inEnc) {
					try {
						responseResult = SimpleDes.decrypt(responseResult, DataDirection.FROM_SERVER);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				
			} else {
				throw new RuntimeException("服务器拒绝访问");
			}
		} catch (Exception e) {
			// This also rewraps the RuntimeExceptions thrown above, nesting them one level deeper.
			throw new RuntimeException(e);
		} finally {
			// Runs on success and failure alike.
			httpclient.getConnectionManager().shutdown();
		}
		
		Log.d("------ HttpUtil -----", responseResult);
		
		return responseResult;
	}
	
}
