/*
 * Fetches directions for a sequence of points. It builds a directions URL with the origin, the
 * destination, pipe-separated waypoints and alternatives=true, reads the HTTP reply as UTF-8 and
 * hands it to RotasObj.calcularRota. run covers a single origin-destination pair and reports
 * either the exception text or the RotasObj through the callback. BuscarDistanciaExecutor calls
 * buscarRotas directly with longer point lists.
 */
package br.com.lorravio.taxi.taximachine.servico.rota;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Busca as rotas entre dois pontos no serviço de direções (endereço "urlmapas" de R.raw.url).
 * Responde pelo callback com um RotasObj, ou null em caso de erro de comunicação.
 */
public class BuscarRotaRunnable implements Runnable {

	/**
	 * Used for both the connect and the read timeout, in milliseconds (20 s).
	 */
	private static final int TIMEOUT = 20000;

	private final GPSDataObj origem;
	private final GPSDataObj destino;
	private final ICallback callback;

	public BuscarRotaRunnable(GPSDataObj origem, GPSDataObj destino, ICallback callback) {
		this.origem = origem;
		this.destino = destino;
		this.callback = callback;
	}

	@Override
	public void run() {
		RotasObj rotas;
		try {
			rotas = buscarRotas(origem, destino);
		}
		catch (Exception e) {
			Util.dlog("Erro ao buscar rota: " + e.toString());
			callback.callback(e.toString(), null);
			return;
		}
		callback.callback(null, rotas);
	}

	// Origem, waypoints intermediários e destino
	static RotasObj buscarRotas(GPSDataObj... pontos) throws IOException {
		// Needs at least one point; a single point serves as both origin and destination. The
		// points between the first and last become waypoints joined by %7C, the URL-encoded "|".
		// For example, points A, B, C, D give origin=A&destination=D&waypoints=B%7CC.
		StringBuilder url = new StringBuilder(Util.getURLMapas());
		url.append("maps/api/directions/json?origin=").append(coordenada(pontos[0]));
		url.append("&destination=").append(coordenada(pontos[pontos.length - 1]));
		for (int i = 1; i < pontos.length - 1; i++) {
			url.append(i == 1 ? "&waypoints=" : "%7C").append(coordenada(pontos[i]));
		}
		url.append("&alternatives=true");

		RotasObj rotas = new RotasObj();
		rotas.calcularRota(lerURL(url.toString()));
		// An error with code 0 is raised as an IOException. Callers therefore get back only a
		// RotasObj without error or one whose error carries a non-zero code.
		if (rotas.isErro() && rotas.getCodErro() == 0) {
			throw new IOException("Resposta inválida do serviço de rotas");
		}
		return rotas;
	}

	private static String coordenada(GPSDataObj ponto) {
		return ponto.getLatitudeString() + "," + ponto.getLongitudeString();
	}

	private static String lerURL(String endereco) throws IOException {
		// For an HTTP error status, getInputStream throws IOException, which propagates to the
		// caller of buscarRotas.
		HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
		conexao.setConnectTimeout(TIMEOUT);
		conexao.setReadTimeout(TIMEOUT);
		try {
			InputStream in = conexao.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int lidos;
			while ((lidos = in.read(buffer)) != -1) {
				out.write(buffer, 0, lidos);
			}
			in.close();
			return out.toString("UTF-8");
		}
		finally {
			// Runs whether reading succeeds or throws, so the connection is always released.
			conexao.disconnect();
		}
	}
}
