/*
 * Fetches binary content by GET from url_for_get_image, replacing the base text handler with a
 * BinaryHttpResponseHandler whose bytes go to the subclass's prepareToReceive(Object). There are
 * no retries: getRetryCounter stays at 0 and a failure goes straight to the ICallback with the
 * exception's message.
 */
package br.com.lorravio.taxi.taximachine.servico.core;

import android.content.Context;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.Serializable;

public abstract class ImageCoreCommJ extends CoreCommJ {

	/**
	 * Taking an ICallback keeps the cast in decodeResult valid.
	 */
	public ImageCoreCommJ(Context ctx, ICallback callback, String url_for_get_image) {
		super(ctx, callback, url_for_get_image, true);
	}

	@Override
	protected Serializable prepareToReceive(String saida) {
		return null;
	}

	@Override
	protected int getRetryCounter() {
		return 0;
	}

	@Override
	protected void startComm() {
		running = true;
		responseHandler = new BinaryHttpResponseHandler() {
			@Override
			public void onStart() {
				progress();
			}

			@Override
			public void onSuccess(int statusCode, byte[] responseBody) {
				decodeResult(responseBody, null);
				running = false;
			}

			private void decodeResult(byte[] responseBody, Throwable error) {
				hideProgress();

				String msgErro = null;
				// A byte array does not match the String overload, so this calls the abstract
				// Object version, on failures too, with whatever body arrived.
				Serializable objSaida = prepareToReceive(responseBody);
				if (error != null) {
					msgErro = error.getLocalizedMessage();
				}
				try {
					if ("null".equalsIgnoreCase(msgErro)) {
						msgErro = null;
					}

					if (callback != null) {
						((ICallback) callback).callback(msgErro, objSaida);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, byte[] responseBody) {
				decodeResult(responseBody, error);
				running = false;
			}

			@Override
			public void onFinish() {
				hideProgress();
				running = false;
			}

		};

		parametrosEntrada = prepareToSend();
		doGet();
	}

	protected abstract Serializable prepareToReceive(Object resposta);

}
