// Stand-in for the iFlytek speech SDK (not served): one recognized text and its confidence (0 to 100).
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
	public int confidence;
}
