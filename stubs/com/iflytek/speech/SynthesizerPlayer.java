// Stand-in for the iFlytek speech SDK (not served): the text-to-speech player, handing on to Android's
// TextToSpeech. Texts played before the engine is ready are spoken once it is.
package com.iflytek.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.List;

public class SynthesizerPlayer implements TextToSpeech.OnInitListener {
	private final TextToSpeech tts;
	private final List<String> pending = new ArrayList<String>();
	private boolean ready;
	private SynthesizerPlayerListener listener;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context, this);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(String utteranceId) {
				listener.onPlayBegin();
			}

			public void onDone(String utteranceId) {
				listener.onEnd(null);
			}

			public void onError(String utteranceId) {
				listener.onEnd(new SpeechError(TextToSpeech.ERROR));
			}
		});
	}

	/**
	 * The params string is ignored in this stub, unlike the iFlytek SDK, which reads settings such
	 * as the app id from it.
	 */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context);
	}

	public synchronized void playText(String text, String params, SynthesizerPlayerListener listener) {
		this.listener = listener;
		if (ready) {
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
		} else {
			pending.add(text);
		}
	}

	public synchronized void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		for (String text : pending) {
			if (ready) {
				tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
			} else {
				listener.onEnd(new SpeechError(status));
			}
		}
		pending.clear();
	}
}
