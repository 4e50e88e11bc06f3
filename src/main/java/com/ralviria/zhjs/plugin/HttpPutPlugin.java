package com.ralviria.zhjs.plugin;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.phonegap.api.Plugin;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class HttpPutPlugin extends Plugin {
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		String	uploadURL = null;
		String	fileURL = null;
		// A missing argument leaves its variable null, because the exception is only printed.
		try {
			uploadURL = data.getString(0);
			fileURL = data.getString(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("------------- httpput plugin -------------", uploadURL);
		Log.d("------------- httpput plugin -------------", fileURL);
		String	fileURI = null;
		if (fileURL.startsWith("file://")) {
			fileURI = fileURL.substring(7);
		} else if (fileURL.startsWith("content://")) {
			fileURI = getImagePathFromContent(fileURL);
			Log.d("------------- httpput plugin -------------", "content url=" + fileURI);
		} else {
			fileURI = fileURL;
		}	
		Log.d("------------- httpput plugin -------------", uploadURL);
		Log.d("------------- httpput plugin -------------", fileURI);
		boolean			succ = false;
		// Missing files and network errors are caught here, so succ stays false and the result is
		// ERROR.
		try {
			succ = putFile(uploadURL, fileURI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Status			status = succ?Status.OK:Status.ERROR;
		return new PluginResult(status);
	}
	
	/**
	 * Takes the DATA column of the first row the provider returns for the URI. managedQuery leaves
	 * the cursor's lifecycle to the activity. getColumnIndexOrThrow throws if the provider has no
	 * such column.
	 */
	private String getImagePathFromContent(String contentURI){
	     Uri uri = Uri.parse(contentURI);
	     String[] proj = { MediaStore.Images.Media.DATA };
	     Cursor actualimagecursor = ctx.getActivity().managedQuery(uri,proj,null,null,null); 
	     int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	     actualimagecursor.moveToFirst(); 
	     String img_path = actualimagecursor.getString(actual_image_column_index); 
	     return img_path; 
	}

	private boolean putFile(String uploadURL, String fileURI )
	throws ClientProtocolException, IOException {
		HttpClient 		http = new DefaultHttpClient();
		
		HttpPut			putmethod = new HttpPut(uploadURL);
		File 			localFile = new File(fileURI);
		// The content type is always "binary/octet-stream", whatever the file holds. The file is
		// read only when the request is sent.
		FileEntity 		entity = new FileEntity(localFile, "binary/octet-stream");
		putmethod.setEntity(entity);
		
		HttpResponse response = http.execute(putmethod);

		int statusCode = response.getStatusLine().getStatusCode();
		Log.d("------------- httpput plugin -------------", String.format("statusCode=%1$d", statusCode));
		boolean		result = false;
		// Only 200 counts as success; other 2xx codes return false.
		if (HttpStatus.SC_OK == statusCode) { // 200
			result = true;
			Log.d("------------- httpput plugin -------------", String.format("return %1$s", "true"));
		}
		return result;
	}
}
