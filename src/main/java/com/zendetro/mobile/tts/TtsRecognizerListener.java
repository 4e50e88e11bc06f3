/*
 * Passes recognition results from the dialog to the page by calling its handleVoice function with
 * the joined text.
 */
package com.zendetro.mobile.tts;

import android.util.Log;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

import org.apache.cordova.DroidGap;

public class TtsRecognizerListener implements RecognizerDialogListener {
	
	private DroidGap activity;
	
	public TtsRecognizerListener(DroidGap activity) {
		this.activity = activity;
	}
	
	public void onEnd(SpeechError error) {
	}

	/**
	 * A comma follows each text, so "a" and "b" give "a,b,". isLast is ignored, so every batch
	 * makes its own call.
	 */
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuffer sb = new StringBuffer();
		for(RecognizerResult r: results){
			Log.d("Speeker", r.text);
			Log.d("Speeker", r.confidence + "");
			sb.append(r.text).append(",");
		}
		
		try{
			String result = sb.toString();
			// 转义后放入js单引号字符串
			result = result.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			// Backslashes were doubled first so the ones added for quotes and line breaks stay
			// single. Any exception here is dropped.
			activity.sendJavascript("handleVoice('" + result + "')");
		}catch(Exception e){
		}
	}
}
