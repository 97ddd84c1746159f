/*
 * The constructor creates the engine, whose onInit reports the result. On success, definirIdioma
 * checks the locale, sets it and hands the engine to onSuccessfulInit. On every failure path the
 * engine is shut down first, so the listener only receives a usable instance.
 */
package br.com.lorravio.taxi.taximachine.util.tts;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Inicializa o TextToSpeech do motor indicado no idioma pedido e avisa o resultado ao listener.
 */
public class TextToSpeechInitializer
{
	private final Context context;
	private final TextToSpeechStartupListener callback;
	private TextToSpeech tts;

	public TextToSpeechInitializer(Context ctx, final Locale locale, String enginePackageName, TextToSpeechStartupListener callback)
	{
		this.context = ctx;
		this.callback = callback;
		tts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status)
			{
				if (status == TextToSpeech.SUCCESS)
				{
					definirIdioma(locale);
				}
				else
				{
					// sem motor, a falha chega aqui ainda dentro do construtor, antes de tts ser atribuido
					if (tts != null)
					{
						tts.shutdown();
					}
					TextToSpeechInitializer.this.callback.onFailedToInit();
				}
			}
		}, enginePackageName);
	}

	private void definirIdioma(Locale locale)
	{
		// Availability is checked before setLanguage so missing voice data and an unsupported
		// locale reach separate callbacks.
		switch (tts.isLanguageAvailable(locale))
		{
			case TextToSpeech.LANG_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
				tts.setLanguage(locale);
				callback.onSuccessfulInit(tts);
				break;
			case TextToSpeech.LANG_MISSING_DATA:
				tts.shutdown();
				callback.onRequireLanguageData();
				break;
			default:
				tts.shutdown();
				callback.onLanguageNotSupported();
				break;
		}
	}

	public void installLanguageData()
	{
		// Only opens the installer; the engine was already shut down, so a new initializer is
		// needed afterwards.
		context.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}
}
