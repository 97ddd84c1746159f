/*
 * Receives the error message, or null, and the parsed result.
 */
package br.com.lorravio.taxi.taximachine.servico.core;

import java.io.Serializable;

public interface ICallback extends BaseCallback {

	void callback(String erros, Serializable obj);
	
}
