/*
 * Holds the alternative routes parsed from a route-search JSON response and summary statistics
 * over them. calcularRota parses the response, sets the error flag and code, and appends one
 * RotaObj per route with summed leg distance and duration, start and end addresses, and the point
 * list decoded by decodePoly. The statistics getters and getRotaMinima read the resulting list, so
 * they reflect every route appended so far.
 */
package br.com.lorravio.taxi.taximachine.servico.rota;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RotasObj implements Serializable{
	private static final long serialVersionUID = -4384548174007168685L;

	/**
	 * Never cleared by calcularRota, so a second call on the same instance adds its routes after
	 * those from the first.
	 */
	private List<RotaObj> listaRotas = new ArrayList<RotaObj>();
	private boolean erro = false;
	/**
	 * 0 when no error; otherwise one of the ERR_ constants below, set just before calcularRota
	 * throws into its own catch.
	 */
	private Integer codErro = 0;
	private static final Object NOT_FOUND = "NOT_FOUND";
	private static final Integer ERR_STATUS_NOK = 1;
	private static final Integer ERR_NO_ROUTES = 2;
	private static final Integer ERR_NOT_FOUND = 3;

	public boolean isErro() {
		return erro;
	}

	public void setErro(boolean erro) {
		this.erro = erro;
	}

	public Integer getCodErro() {
		return codErro;
	}

	public List<RotaObj> getRotas() {
		return listaRotas;
	}

	public Integer getMediaDistancias() {
		Integer distancia = 0;
		int qtd = listaRotas.size();
		for (RotaObj rota : listaRotas) {
			distancia += rota.getDistancia();
		}

		// Precondition: at least one route, because with an empty list qtd is 0 and the integer
		// division throws ArithmeticException. The mean is truncated, e.g. 1000 and 1501 give
		// 1250.
		return distancia / qtd;
	}

	public Integer getDistanciaMaxima() {
		// Starts at 0, so an empty list yields 0.
		Integer distancia = 0;
		for (RotaObj rota : listaRotas) {
			if (rota.getDistancia() > distancia)
				distancia = rota.getDistancia();
		}
		return distancia;
	}

	public Integer getDistanciaMinima() {
		// Starts at Integer.MAX_VALUE, so an empty list yields MAX_VALUE rather than a real
		// distance.
		Integer distancia = Integer.MAX_VALUE;
		for (RotaObj rota : listaRotas) {
			if (rota.getDistancia() < distancia)
				distancia = rota.getDistancia();
		}
		return distancia;
	}

	public Integer getMediaDuracao() {
		Integer duracao = 0;
		int qtd = listaRotas.size();
		for (RotaObj rota : listaRotas) {
			duracao += rota.getDuracao();
		}

		return duracao / qtd;
	}

	public Integer getDuracaoMaxima() {
		Integer duracao = 0;
		for (RotaObj rota : listaRotas) {
			if (rota.getDuracao() > duracao)
				duracao = rota.getDuracao();
		}
		return duracao;
	}

	public Integer getDuracaoMinima() {
		Integer duracao = Integer.MAX_VALUE;
		for (RotaObj rota : listaRotas) {
			if (rota.getDuracao() < duracao)
				duracao = rota.getDuracao();
		}
		return duracao;
	}

	public List<LatLng> getRotaMinima() {
		Integer distancia = Integer.MAX_VALUE;
		List<LatLng> rotaMinima = null;
		for (RotaObj rota : listaRotas) {
			// Strict comparison keeps the first route on ties; with no routes the method returns
			// null.
			if (rota.getDistancia() < distancia) {
				distancia = rota.getDistancia();
				rotaMinima = rota.getRouteList();
			}
		}
		return rotaMinima;
	}

	public void calcularRota(String jsonRota) {
		// Only the flags are reset here; routes appended before a failure inside the loop stay in
		// listaRotas.
		erro = false;
		codErro = 0;

		try {
			JSONObject root = new JSONObject(jsonRota);

			String status = root.getString("status");
			if (!"OK".equals(status)) {
				if (NOT_FOUND.equals(status)) {
					codErro = ERR_NOT_FOUND;
				} else {
					codErro = ERR_STATUS_NOK;
				}
				// Non-OK statuses jump to the catch, which sets erro; codErro already tells
				// NOT_FOUND apart from other statuses.
				throw new Exception();
			}

			// Get routes
			JSONArray rotas = root.getJSONArray("routes");
			if (rotas.length() == 0) {
				codErro = ERR_NO_ROUTES;
				throw new Exception();
			}

			// Serão buscadas todas as rotas, mas apenas aquela com a menos
			// distancia será utilizada
			JSONArray legs;
			for (int i = 0, qtdRotas = rotas.length(); i < qtdRotas; i++) {
				Integer distancia = 0;
				Integer duracao = 0;
				legs = rotas.getJSONObject(i).getJSONArray("legs");
				int qtdLegs = legs.length();
				// Origin comes from the first leg and destination from the last, so a multi-leg
				// route reports its overall endpoints.
				String origem = legs.getJSONObject(0).getString("start_address");
				String destino = legs.getJSONObject(qtdLegs - 1).getString("end_address");
				for (int j = 0; j < qtdLegs; j++) {
					JSONObject leg = legs.getJSONObject(j);

					// Fetch distance and duration
					distancia += leg.getJSONObject("distance").getInt("value");
					duracao += leg.getJSONObject("duration").getInt("value");
				}

				String encodedString = rotas.getJSONObject(i).getJSONObject("overview_polyline").getString("points");
				List<LatLng> routelist = decodePoly(encodedString);
				listaRotas.add(new RotaObj(distancia, duracao, origem, destino, routelist));
			}

		}
		catch (Exception e) {
			erro = true;
		}
	}

	/**
	 * Decodes an encoded polyline: each coordinate is a run of 5-bit chunks offset by 63, bit 0x20
	 * marks that more chunks follow, and the low bit of the result selects a negative value.
	 * Values are deltas from the previous point in units of 1e-5 degrees. Example: 'A' (65) gives
	 * b=2 and result=2, so the delta is +1; '@' (64) gives result=1, so the delta is ~0 = -1.
	 */
	private List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			}
			while (b >= 0x20);
			// Sign step: an odd result is negative, and ~(result>>1) maps 1, 3, 5 to -1, -2, -3.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			}
			while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// lat and lng accumulate across iterations, so each point is absolute even though the
			// string stores differences.
			LatLng point = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
			poly.add(point);
		}

		return poly;
	}

}
