/*
 * DroidGap activity that owns the speech recognizer dialog and shows it on request. TtsPlugin
 * posts a message with what 112 and an engine name to getHandler(). handleMessage then sets that
 * engine and shows the dialog, whose results go to a TtsRecognizerListener bound to this activity.
 */
package com.zendetro.mobile.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.ui.RecognizerDialog;

import org.apache.cordova.DroidGap;

public class RecognizerGap extends DroidGap {
	
	private RecognizerDialog dialog;
	private Handler handler;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Runs first, so dialog is set before any message can be handled.
        initDialog();
        
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 112:
						dialog.setEngine(msg.obj.toString(), null, null);
						dialog.show();
						break;
					default:
						break;
				}
			}
        	
        };
        
    }
    
   	/**
     * 初始化对话框
     */
    public void initDialog() {
    	// 初创建实例后，调用show显示对话框。
    	dialog = new RecognizerDialog(RecognizerGap.this, "appid=YOUR_IFLYTEK_APP_ID");
    	
    	// 加载监听响应监听回调
    	TtsRecognizerListener listener =  new TtsRecognizerListener(this);
    	dialog.setListener(listener);
    }

	public Handler getHandler() {
		return handler;
	}
	
}
