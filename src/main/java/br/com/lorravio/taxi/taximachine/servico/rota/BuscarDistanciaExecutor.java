package br.com.lorravio.taxi.taximachine.servico.rota;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.util.Arrays;

/**
 * Calcula a distância percorrida (em metros) pelas ruas ao longo de um trajeto,
 * pedindo rotas com waypoints em trechos. Responde pelo callback com um Integer, ou null em caso de erro.
 */
public class BuscarDistanciaExecutor implements Runnable {

	// origem + 23 waypoints + destino por requisição
	private static final int MAX_PONTOS = 25;

	private final GPSDataObj[] pontos;
	private final ICallback callback;

	public BuscarDistanciaExecutor(GPSDataObj[] pontos, ICallback callback) {
		this.pontos = pontos;
		this.callback = callback;
	}

	@Override
	public void run() {
		int distancia = 0;
		try {
			// cada trecho começa no último ponto do anterior
			for (int inicio = 0; inicio < pontos.length - 1; inicio += MAX_PONTOS - 1) {
				int fim = Math.min(inicio + MAX_PONTOS, pontos.length);
				RotasObj rotas = BuscarRotaRunnable.buscarRotas(Arrays.copyOfRange(pontos, inicio, fim));
				if (rotas.isErro()) {
					throw new Exception("Rota não calculada, erro " + rotas.getCodErro());
				}
				distancia += rotas.getDistanciaMinima();
			}
		}
		catch (Exception e) {
			Util.dlog("Erro ao calcular distância: " + e.toString());
			callback.callback(e.toString(), null);
			return;
		}
		callback.callback(null, distancia);
	}
}
