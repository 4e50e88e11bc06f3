// Stand-in for the iFlytek speech SDK (not served): the error a player or recognizer ends with.
package com.iflytek.speech;

public class SpeechError {
	private final int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "SpeechError " + errorCode;
	}
}
