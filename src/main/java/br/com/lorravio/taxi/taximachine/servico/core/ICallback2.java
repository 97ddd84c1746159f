/*
 * Like ICallback, but also tells whether the connection failed.
 */
package br.com.lorravio.taxi.taximachine.servico.core;

import java.io.Serializable;

public interface ICallback2 extends BaseCallback {

	void callback(String erros, Serializable obj, boolean offLine);
	
}
