/*
 * A Thread whose body is one BuscarRotaRunnable lookup. After start(), the callback runs on this
 * worker thread.
 */
package br.com.lorravio.taxi.taximachine.servico.rota;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

/**
 * BuscarRotaRunnable numa Thread própria.
 */
public class BuscarRotaThread extends Thread {

	public BuscarRotaThread(GPSDataObj origem, GPSDataObj destino, ICallback callback) {
		super(new BuscarRotaRunnable(origem, destino, callback));
	}
}
