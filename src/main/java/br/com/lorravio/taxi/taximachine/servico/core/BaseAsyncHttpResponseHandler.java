/*
 * Turns the HTTP client's callbacks for one CoreCommJ request into a single result for the
 * service's callback. onStart and onFinish show and hide the shared progress dialog and keep the
 * service's running flag. A failure caused by a connection-level exception is either handed to an
 * ICallbackIncompletePost or, for GET requests, retried after a pause by calling callService again
 * with this same handler. A success or a final failure goes through decodeResult, which parses the
 * body via the service and passes a message to ICallback or ICallback2.
 */
package br.com.lorravio.taxi.taximachine.servico.core;

import android.os.SystemClock;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	private static final int RETRY_SLEEP_TIME_MILLIS = 2000;
	/**
	 * Read once when the handler is built, so setNoRetries must be called before startComm creates
	 * the handler.
	 */
	private final int retries;
	/**
	 * Retries reuse this handler and keep counting; each startComm builds a new handler that
	 * starts again at zero.
	 */
	private int retryCounter = 0;

	protected CoreCommJ corecomm;

	public BaseAsyncHttpResponseHandler(CoreCommJ corecomm) {
		this.corecomm = corecomm;
		this.retries = this.corecomm.getMaxRetries();
	}

	@Override
	public void onStart() {
		// On a retry, getRetryCounter is above zero, so the service shows its poor-connection text
		// instead of the wait message.
		corecomm.progress();
	}

	/**
	 * Retorna o número de tentativas de reconexões realizadas.
	 * 
	 * @return Número de tentativas de reconexões já realizadas.
	 */
	public int getRetryCounter() {
		return retryCounter;
	}

	@Override
	public void onSuccess(int statusCode, String responseBody) {
		try {
			Util.dlog("CORECOMM SUCCESS --- " + corecomm.getClass().getCanonicalName() + "\n" + new String(responseBody) + "\n");
		} catch (Exception e) {
		}
		decodeResult(responseBody, null);
		corecomm.running = false;
	}

	/**
	 * A message from the service's own error check wins over the transport error; falhaConexao is
	 * set only when an error exists and no message was found.
	 */
	private void decodeResult(String responseBody, Throwable error) {
		boolean falhaConexao = false;
		Serializable objSaida = null;
		String msgErro = null;

		if (!Util.ehVazio(responseBody)) {
			try {
				objSaida = corecomm.prepareToReceive(responseBody);
				msgErro = corecomm.verificarErros(objSaida);
			} catch (Exception e) {
				// A body that cannot be parsed on a success is reported with the message
				// verificarErros gives for null; on a failure, the transport error is used below
				// instead.
				if (error == null) {
					msgErro = corecomm.verificarErros(null);
				}
			}
		}

		if ((error != null) && (Util.ehVazio(msgErro))) {
			falhaConexao = true;
			msgErro = error.getLocalizedMessage();
		}

		try {
			if ("null".equalsIgnoreCase(msgErro)) {
				msgErro = null;
			}

			if (corecomm.callback != null) {
				if (corecomm.callback instanceof ICallback) {
					// The message is shown here in a warning dialog, prefixed by internetNOK for
					// connection failures, and the ICallback then receives null so it does not
					// show it again.
					if (corecomm.canShowErrorMessage()) {
						if (falhaConexao) {
							Util.showMessageAviso(corecomm.ctx, corecomm.ctx.getResources().getString(R.string.internetNOK) + ((!Util.ehVazio(msgErro)) ? ("\n\n" + msgErro) : ""));
						} else {
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(corecomm.ctx, msgErro);
							}
						}
						msgErro = null;
					}
					((ICallback) corecomm.callback).callback(msgErro, objSaida);
				} else {
					// Any callback that is not an ICallback is cast to ICallback2, which also gets
					// falhaConexao; an ICallbackIncompletePost takes the ICallback branch above.
					ICallback2 cb = (ICallback2) corecomm.callback;
					cb.callback(msgErro, objSaida, falhaConexao);
				}
			}
		} catch (Exception e) {
			Util.dlog("----------ERRO PROCESSAMENTO RETORNO LOOPJ------------");
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable error, String responseBody) {
		processarFalha(error, responseBody);
	}

	public void processarFalha(Throwable error, String responseBody) {
		if (isRetryException(error)) {
			// Estes errors devem repetir o envio do request ao server pelo lapso
			// de tentativas conf me necessário

			if (corecomm.callback != null && corecomm.callback instanceof ICallbackIncompletePost) {
				try {
					Util.dlog("Serviço: " + corecomm.getClass().getName());
					Util.dlog("------ INCOMPLETE POST CONNECTION ERROR -------");
				} catch (Exception e) {
				}
				
				corecomm.hideProgress();
				corecomm.running = false;
				
				// This replaces both the retry and decodeResult, so the callback gets no parsed
				// object or message.
				ICallbackIncompletePost c = (ICallbackIncompletePost) corecomm.callback;
				c.onIncompletePost(error);
				return;
			}

			if (corecomm.getProtocol) {
				// With retries = 3, the first three connection failures each schedule another
				// attempt (counter 1, 2, 3) and the fourth falls through to decodeResult, four
				// requests in all; POST failures skip this branch and go straight to decodeResult.
				if (retryCounter < retries) {

					try {
						Util.dlog("Serviço: " + corecomm.getClass().getName());
						Util.dlog("\n------ CONNECTION ERROR (" + (retryCounter + 1) + "/" + retries + "), TRYING AGAIN -------" + " " + error.getCause().getClass().getName());
					} catch (Exception e) {
					}
					// Wait for a few seconds before retrying, off the thread that delivered the failure (the UI thread);
					// this attempt's onFinish came before its failure, so the service is marked running again until the retry ends
					retryCounter++;
					corecomm.running = true;
					new Thread(new Runnable() {
						public void run() {
							SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
							// callService runs prepareToSend again and sends with the same
							// responseHandler, so retryCounter carries over.
							corecomm.callService();
						}
					}).start();
					return;
				} else {
					try {
						Util.dlog("Serviço: " + corecomm.getClass().getName());
						Util.dlog("\n------ CONNECTION ERROR, NO MORE TRIES AVAILABLE -------" + error.getCause().getClass().getName());
					} catch (Exception e) {
					}
				}
			}
		}

		try {
			Util.dlog("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + new String(responseBody) + "\n");
		} catch (Exception e) {
		}
		try {
			Util.dlog("CORECOMMJ ONFAILURE --- " + corecomm.getClass().getCanonicalName() + "\n" + error.getLocalizedMessage() + "\n");
		} catch (Exception e) {
		}
		decodeResult(responseBody, error);
		corecomm.running = false;
	}

	private boolean isRetryException(Throwable error) {
		// Only the cause is tested; a null error or a null cause is never retried.
		return error != null && error.getCause() != null && (error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof NoHttpResponseException || error.getCause() instanceof UnknownHostException || error.getCause() instanceof SocketException);
	}

	@Override
	public void onFinish() {
		try {
			Util.dlog("CORECOMM FINISH --- " + corecomm.getClass().getCanonicalName() + "\n");
		} catch (Exception e) {
		}
		corecomm.hideProgress();
		corecomm.running = false;
	}

}
