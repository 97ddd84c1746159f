/*
 * Keeps two shared address objects, one for the departure point and one for the destination. Each
 * is created on first request with novo set to false and then reused.
 */
package br.com.lorravio.taxi.taximachine.obj.telas;

public class CalcEnderecoObj extends EnderecoObj {
	
	private static CalcEnderecoObj instanceDestino;
	private static CalcEnderecoObj instanceSaida;
	/**
	 * Private, so both addresses come only from the two accessors below.
	 */
	private CalcEnderecoObj(){}
	private static final long serialVersionUID = -548565624872759807L;

	public static CalcEnderecoObj getInstanceSaida() {
		if(instanceSaida==null) {
			instanceSaida = new CalcEnderecoObj();
			instanceSaida.setNovo(false);
		}
		return instanceSaida;
	}
	
	public static CalcEnderecoObj getInstanceDestino() {
		if(instanceDestino==null) {
			instanceDestino = new CalcEnderecoObj();
			instanceDestino.setNovo(false);
		}
		return instanceDestino;
	}
	
	
}
