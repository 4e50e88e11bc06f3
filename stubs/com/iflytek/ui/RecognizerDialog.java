// Stand-in for the iFlytek speech SDK (not served): the speech recognizer dialog, handing on to
// Android's SpeechRecognizer. While it shows, it listens; the texts heard go to the listener.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog implements RecognitionListener {
	private RecognizerDialogListener listener;
	private SpeechRecognizer recognizer;

	/**
	 * params is ignored in this stub, unlike the iFlytek SDK, which reads settings such as the app
	 * id from it.
	 */
	public RecognizerDialog(Context context, String params) {
		super(context);
		TextView text = new TextView(context);
		text.setText("...");
		text.setPadding(40, 40, 40, 40);
		setContentView(text);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/** Android's recognizer has one free-form engine, which serves every engine name. */
	public void setEngine(String engine, String params, String grammar) {
	}

	@Override
	public void show() {
		super.show();
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
			recognizer.setRecognitionListener(this);
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		recognizer.startListening(intent);
	}

	public void onResults(Bundle bundle) {
		ArrayList<String> texts = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		float[] scores = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		for (int i = 0; texts != null && i < texts.size(); i++) {
			RecognizerResult r = new RecognizerResult();
			r.text = texts.get(i);
			r.confidence = scores != null && i < scores.length ? Math.round(scores[i] * 100) : 0;
			results.add(r);
		}
		dismiss();
		// All results come in this one call with isLast always true, whereas the iFlytek SDK may
		// hand them over several calls.
		listener.onResults(results, true);
		listener.onEnd(null);
	}

	public void onError(int error) {
		dismiss();
		listener.onEnd(new SpeechError(error));
	}

	public void onReadyForSpeech(Bundle params) {
	}

	public void onBeginningOfSpeech() {
	}

	public void onRmsChanged(float rmsdB) {
	}

	public void onBufferReceived(byte[] buffer) {
	}

	public void onEndOfSpeech() {
	}

	public void onPartialResults(Bundle partialResults) {
	}

	public void onEvent(int eventType, Bundle params) {
	}
}
