package br.com.lorravio.taxi.taximachine.mapa;

import br.com.lorravio.taxi.taximachine.obj.telas.EnderecoObj;

/**
 * Receives one looked-up address per call.
 */
public interface ICallbackAddress {
	/**
	 * Retorna o endereço obtido
	 * 
	 * @param endereco
	 */
	public void callback(EnderecoObj endereco);
}
