/*
 * Empty marker type that callbacks implement; handlers cast it to a concrete type.
 */
package br.com.lorravio.taxi.taximachine.servico.core;

public interface BaseCallback {
	
}
