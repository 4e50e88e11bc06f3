/*
 * Checks TtsPlugin's speaking and listening actions through the bridge, using Robolectric's
 * shadows to finish the engine's setup and to deliver recognition results by hand.
 */
package com.zendetro.mobile.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.ralviria.zhjs.AppTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

public class TtsPluginTest extends AppTest {

	@Test
	public void playSpeaksTheTextOnceTheEngineIsReady() {
		start();
		exec("TtsPlugin", "play", "hello");
		// play answers OK at once; the text is spoken only after the engine reports SUCCESS, which
		// is fired by hand next.
		assertEquals("cordova.callbackSuccess('cb',{status:1,message:\"OK\",keepCallback:false});", lastScript());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("hello", tts.getLastSpokenText());

		exec("TtsPlugin", "play");
		// Without text, play fails with status 3.
		assertTrue(lastScript(), lastScript().startsWith("cordova.callbackError('cb',{status:3,"));
	}

	@Test
	public void recognizeListensAndHandsTheTextsToThePage() {
		start();
		exec("TtsPlugin", "recognize", "sms");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Bundle results = new Bundle();
		ArrayList<String> texts = new ArrayList<String>();
		texts.add("a");
		texts.add("你好");
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
		// Every result is followed by a comma, so a and 你好 reach handleVoice as 'a,你好,'.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		assertEquals("handleVoice('a,你好,')", lastScript());
	}
}
