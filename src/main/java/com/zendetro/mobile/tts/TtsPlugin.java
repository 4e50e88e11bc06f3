/*
 * Cordova plugin with two actions. play speaks data[0] through a SynthesizerPlayer that is created
 * on first use and reused afterwards. recognize sends data[0] as message 112 to the handler of the
 * host RecognizerGap, which shows the recognition dialog. The player callbacks here do nothing, so
 * the result returns as soon as the request is handed off. Recognized text reaches the page
 * through TtsRecognizerListener instead.
 */
package com.zendetro.mobile.tts;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class TtsPlugin extends Plugin implements SynthesizerPlayerListener {

    private SynthesizerPlayer mSynthesizerPlayer;

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        if (action.equals("play")) {
            if (mSynthesizerPlayer == null) {
                mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(ctx.getActivity(),
                        "appid=YOUR_IFLYTEK_APP_ID");
            }

            try {
                this.mSynthesizerPlayer.playText(data.getString(0), null, this);
            } catch (JSONException e) {
                return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            }
        } else if(action.equals("recognize")){
        	try{
        		// The cast needs the host activity to be a RecognizerGap. Otherwise the
        		// ClassCastException is logged and OK is still returned.
        		RecognizerGap proxy = (RecognizerGap)this.ctx.getActivity();
            	Handler handler = proxy.getHandler();
            	Message msg = handler.obtainMessage();
            	// 112 must match the case in RecognizerGap's handler, or the message is ignored.
            	msg.what = 112;
            	msg.obj = data.getString(0);
            	handler.sendMessage(msg);
        	}catch(Exception e){
        		Log.e("Speeker", e.getLocalizedMessage(), e);
        	}
        }
        return new PluginResult(PluginResult.Status.OK);
    }

    public void onBufferPercent(int percent, int beginPos, int endPos) {
    }

    public void onEnd(SpeechError error) {
    }

    public void onPlayBegin() {
    }

    public void onPlayPaused() {
    }

    public void onPlayPercent(int percent, int beginPos, int endPos) {
    }

    public void onPlayResumed() {
    }

}
