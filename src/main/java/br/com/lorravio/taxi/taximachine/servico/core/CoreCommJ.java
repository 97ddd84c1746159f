/*
 * Base for services that call one server endpoint: a subclass builds parameters in prepareToSend
 * and parses the text reply in prepareToReceive, while this class sends them to the base URL plus
 * url_service as a GET query or as a multipart POST. enviar checks the running flag and
 * connectivity, startComm creates a new handler, and callService prepares and sends, which also
 * happens on each retry. The client, base URL and progress dialog are static and shared by every
 * service, and syncObj guards the dialog.
 */
package br.com.lorravio.taxi.taximachine.servico.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.params.BasicHttpParams;

public abstract class CoreCommJ {

	private static final int TIMEOUT = 20000;

	/**
	 * A single dialog for all services; progress replaces whatever another service showed.
	 */
	protected static ProgressDialog pd;

	private static final Object syncObj = new Object();

	/**
	 * Loaded from the first instance's context and then reused while it is not empty.
	 */
	protected static String URL = "";

	protected static AsyncHttpClient client;

	private boolean show_progress;

	private int maxRetries = 3;

	protected Map<String, Object> parametrosEntrada;

	protected AsyncHttpResponseHandler responseHandler = null;

	private boolean showErrorMessage = true;

	/**
	 * Set by startComm and by retries, and cleared by the handler on finish, success and failure;
	 * enviar refuses to send while it is set.
	 */
	protected boolean running = false;

	public boolean isRunning() {
		return running;
	}

	public void setShowProgress(boolean show) {
		show_progress = show;
	}

	public void setNoRetries() {
		this.maxRetries = 0;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	/**
	 * Assumes a BaseAsyncHttpResponseHandler; a subclass that supplies another handler type
	 * overrides this, as ImageCoreCommJ does by returning 0.
	 */
	protected int getRetryCounter() {
		int retryCounter;
		if (responseHandler != null) {
			BaseAsyncHttpResponseHandler handler = (BaseAsyncHttpResponseHandler) responseHandler;
			retryCounter = handler.getRetryCounter();
		} else {
			retryCounter = 0;
		}
		return retryCounter;
	}

	public abstract boolean enviar(DefaultObj base);

	protected abstract Serializable prepareToReceive(String saida);

	protected abstract Map<String, Object> prepareToSend();

	protected final Context ctx;
	protected final BaseCallback callback;

	/**
	 * This form leaves url_service empty and GET selected; the four-argument form or the setters
	 * change them.
	 */
	public CoreCommJ(Context ctx, BaseCallback callback) {
		this.ctx = ctx;
		if (Util.ehVazio(URL)) {
			URL = Util.getURL(ctx.getApplicationContext());
		}
		this.callback = callback;
		this.url_service = "";
		this.getProtocol = true;
		this.maxRetries = Util.getMaxCommRetries(ctx.getApplicationContext());
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(TIMEOUT);
		}
		running = false;
	}

	public CoreCommJ(Context ctx, BaseCallback callback, String url_service, boolean getProtocol) {
		this(ctx, callback);
		this.url_service = url_service;
		this.getProtocol = getProtocol;
	}

	/**
	 * Returns true only when a send was started, and false when this instance is already running,
	 * when the device is offline (a toast is shown), or when starting throws.
	 */
	protected boolean enviar() {
		boolean ret = true;
		try {
			if (!running) {
				if (!ManagerUtil.isDeviceOnline(ctx)) {
					Util.dlog("Disparo de serviço com -------- DISPOSITIVO OFFLINE --------");
					Toast.makeText(ctx, R.string.deviceNotOnline, Toast.LENGTH_SHORT).show();
					ret = false;
				} else {
					startComm();
				}
			} else {
				Util.dlog(getClass().getCanonicalName() + "\n-------- SERVIÇO JÁ RODANDO, NÃO SERÁ ACIONADO NOVAMENTE  --------");
				ret = false;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	protected String getProgressMessage() {
		return null;
	}

	/**
	 * Does nothing unless setShowProgress(true) was called; under syncObj the old dialog is hidden
	 * first, so only one is left open.
	 */
	protected void progress() {
		if (show_progress) {
			synchronized (syncObj) {
				hideProgress();
				String titulo = ctx.getResources().getString(R.string.tituloEnviando);
				String mensagem;
				// Example: on a retry with getProgressMessage returning null, only the
				// internetRuim text is shown; without retries, the dialog shows mensagemAguarde or
				// the subclass message.
				if (getRetryCounter() > 0) {
					if (getProgressMessage() != null) {
						mensagem = getProgressMessage() + "\n" + ctx.getResources().getString(R.string.internetRuim);
					} else {
						mensagem = ctx.getResources().getString(R.string.internetRuim);
					}
				} else {
					if (getProgressMessage() == null) {
						mensagem = ctx.getResources().getString(R.string.mensagemAguarde);
					} else {
						mensagem = getProgressMessage();
					}
				}
				try {
					pd = ProgressDialog.show(ctx, titulo, mensagem, true, false);
				} catch (Exception e) {
				}
			}
		}
	}

	public void hideProgress() {
		// Checks this instance's show_progress, so a service without progress never dismisses a
		// dialog another service opened.
		if (show_progress) {
			synchronized (syncObj) {
				if (pd != null) {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					pd = null;
				}
			}
		}
	}

	/**
	 * Returns null only for a DefaultObj whose two arrays are both null. Otherwise the first
	 * validation error (as field - message) comes first, then the first error text. Null input, a
	 * non-DefaultObj result and arrays that are present but empty all give internetNOK.
	 */
	protected String verificarErros(Serializable s) {
		String s1 = null;
		if (s == null) {
			s1 = ctx.getResources().getString(R.string.internetNOK);

		} else if (s instanceof DefaultObj) {
			DefaultObj obj = (DefaultObj) s;
			if ((obj.getValidationErrors() != null) || (obj.getErros() != null)) {
				if ((obj.getValidationErrors() != null) && (obj.getValidationErrors().length > 0)) {
					s1 = obj.getValidationErrors()[0].getField() + " - " + obj.getValidationErrors()[0].getMessage();
				} else {
					if ((obj.getErros() != null) && (obj.getErros().length > 0)) {
						s1 = obj.getErros()[0];
					} else {
						s1 = ctx.getResources().getString(R.string.internetNOK);
					}
				}
			}
		} else {
			s1 = ctx.getResources().getString(R.string.internetNOK);
		}
		return s1;
	}

	protected String url_service = null;
	protected String email = null;
	protected boolean getProtocol = true;

	protected void setGetProtocol(boolean getProtocol) {
		this.getProtocol = getProtocol;
	}

	/**
	 * Skips nulls and strings Util.ehVazio reports as empty, which keeps nulls out of the map
	 * where doPost and getRequestParams call toString on every value.
	 */
	protected void addParam(Map<String, Object> map, String str, Object obj) {
		boolean add = true;
		if (obj instanceof String) {
			add = !Util.ehVazio((String) obj);
		} else {
			if (obj == null) {
				add = false;
			}
		}
		if (add) {
			map.put(str, obj);
		}
	}

	protected AsyncHttpResponseHandler getAsyncHttpResponseHandler() {
		return new BaseAsyncHttpResponseHandler(this);
	}

	protected void startComm() {
		running = true;
		responseHandler = getAsyncHttpResponseHandler();
		callService();
	}

	protected void callService() {
		// Realiza chamada do serviço online.
		parametrosEntrada = prepareToSend();
		if (getProtocol) {
			doGet();
		} else {
			doPost();
		}
	}

	protected void doPost() {
		// The HttpPost only collects headers; the client sends from the URL, headers and entity
		// passed below.
		HttpPost httpPost = new HttpPost(URL + url_service);
		httpPost.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
		httpPost.addHeader("App-Key", Util.getAppKey(ctx.getApplicationContext()));
		// Only for the lite app key: Email-Key comes from setEmail or, once, from the saved setup
		// login when the user is logged in, and it is cached in email.
		if (Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite))) {
			if (email == null) {
				TaxiSetupObj setup = TaxiSetupObj.carregar(ctx);
				if (setup.getLogado()) {
					email = setup.getLogin();
				}
			}
			httpPost.addHeader("Email-Key", email);
		}

		BasicHttpParams httpParam = setHTTPParameters();
		httpPost.setParams(httpParam);

		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"));

		Iterator<String> it = parametrosEntrada.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// The foto value must be a byte array and is sent as a file part named imagem.jpg;
			// every other value is sent as the UTF-8 bytes of its toString.
			if (key.equals("foto")) {
				ByteArrayBody bab = new ByteArrayBody((byte[]) parametrosEntrada.get(key), "imagem" + ".jpg");
				entity.addPart(key, bab);
			} else {
				try {
					entity.addBinaryBody(key, parametrosEntrada.get(key).toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		client.post(ctx.getApplicationContext(), URL + url_service, httpPost.getAllHeaders(), entity.build(), null, responseHandler);
	}

	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		if (parametrosEntrada != null) {
			Iterator<String> it = parametrosEntrada.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				try {
					byte[] b = parametrosEntrada.get(key).toString().getBytes("UTF-8");
					params.put(key, new String(b));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return params;
	}

	protected void doGet() {
		// Cria os parâmetros de entrada.
		RequestParams params = getRequestParams();
		BasicHttpParams httpParam = setHTTPParameters();
		// As in doPost, the HttpGet only holds headers; the parameters go into the query the
		// client builds.
		HttpGet httpget = new HttpGet();
		httpget.addHeader("Accept-Language", "pt-BR,pt;q=0.8,en-US;q=0.6,en;q=0.4");
		httpget.addHeader("App-Key", Util.getAppKey(ctx));
		if (Util.getAppKey(ctx).equalsIgnoreCase(ctx.getString(R.string.app_key_lite))) {
			if (email == null) {
				TaxiSetupObj setup = TaxiSetupObj.carregar(ctx);
				if (setup.getLogado()) {
					email = setup.getLogin();
				}
			}
			httpget.addHeader("Email-Key", email);
		}

		httpget.setParams(httpParam);
		Util.dlog("GET --- " + getClass().getCanonicalName());
		client.get(ctx.getApplicationContext(), URL + url_service, httpget.getAllHeaders(), params, responseHandler);
	}

	protected BasicHttpParams setHTTPParameters() {
		return new BasicHttpParams();
	}

	// Setter and Getter
	public boolean canShowErrorMessage() {
		// When true, the base handler shows error messages itself and passes null to ICallback
		// callbacks.
		return showErrorMessage;
	}

	public void setShowErrorMessage(boolean showErrorMessage) {
		this.showErrorMessage = showErrorMessage;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

}
