/*
 * Callbacks reporting how TextToSpeech startup ended: ready, failed, missing language data or
 * unsupported language.
 */
package br.com.lorravio.taxi.taximachine.util.tts;

import android.speech.tts.TextToSpeech;

public interface TextToSpeechStartupListener
{
	void onSuccessfulInit(TextToSpeech tts);
	void onFailedToInit();
	void onRequireLanguageData();
	void onLanguageNotSupported();	
}
