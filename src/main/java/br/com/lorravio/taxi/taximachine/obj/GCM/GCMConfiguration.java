/*
 * Records registration and unregistration of a push id in the saved ConfiguracaoObj and reports
 * each one to a server with an HTTP GET. The GCM flags and the id are set at once, and a
 * background thread then makes the request. That thread stores whether the server answered 200 and
 * saves the configuration, so nothing is persisted until the request finishes.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;

import java.io.IOException;
import java.net.URI;
import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMConfiguration {
	
	/**
	 * Configuration loaded by the latest onRegistered or onUnregistered call; the worker threads
	 * update and save it through this field.
	 */
	private static ConfiguracaoObj conf;
	
	private static final String URL_GCM_REGISTRATION = "http://10.0.2.2:8080/webTest/GCM?regId=";
	private static final String	URL_GCM_UNREGISTRATION = "http://10.0.2.2:8080/webTest/GCM?regId=";

	public static void onRegistered(final Context ctx, final String regId) {
		conf = ConfiguracaoObj.carregar(ctx);
		conf.getRegistroServidor().setGCMRegistroServidorOk(true);
		conf.getRegistroServidor().setRegistrationID(regId);
		// In registration the attempt time is stamped before the request; in unregistration it is
		// stamped after.
		conf.getRegistroServidor().setUltimaTentativa(new Date());

		new Thread(new Runnable() {
			public void run() {
				boolean ok = comunicacaoServidor(URL_GCM_REGISTRATION + regId);

				conf.getRegistroServidor().setRegistroServidorOk(ok);
				conf.salvar(ctx);
			}
		}).start();
	}

	public static void onUnregistered(final Context ctx, final String regId) {
		conf = ConfiguracaoObj.carregar(ctx);
		conf.getRegistroServidor().setGCMRegistroServidorOk(false);
		// The id is cleared to an empty string, not null.
		conf.getRegistroServidor().setRegistrationID("");

		new Thread(new Runnable() {
			public void run() {
				boolean ok = comunicacaoServidor(URL_GCM_UNREGISTRATION + regId);

				conf.getRegistroServidor().setRegistroServidorOk(ok);
				conf.getRegistroServidor().setUltimaTentativa(new Date());
				conf.salvar(ctx);
			}
		}).start();
	}

	/**
	 * Tries the GET up to five times and stops at the first 200 answer, with no delay between
	 * tries. Answers of 500, 500, 200 give three tries and true. An IOException counts as a try
	 * and keeps the last code, and any other exception, such as a URI that cannot be parsed, gives
	 * false.
	 */
	private static boolean comunicacaoServidor(String fullURL) {

		boolean ok = false;
		int count = 0;
		int returnCode = 0;

		// initialize new HTTP client
		HttpClient client = new DefaultHttpClient();

		try {
			// build URI and HttpGet objects:
			URI uri = new URI(fullURL);

			HttpGet httpget = new HttpGet(uri);

			// Try 5 times
			while (count < 5 && returnCode != HttpStatus.SC_OK) {
				try {
					returnCode = client.execute(httpget).getStatusLine().getStatusCode();
				} catch (IOException e) {
				}
				count++;
			}

			if (returnCode == HttpStatus.SC_OK) {
				ok = true;
			} else {
				ok = false;
			}

		} catch (Exception e) {

		} finally {
			// Runs on every path so the client's connections are released.
			client.getConnectionManager().shutdown();
		}

		return ok;
	}
}
