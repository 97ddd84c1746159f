/*
 * Tracks what has already been seen of the ride lists so the caller can tell when something
 * changed. A lazily created singleton compares each incoming pending or scheduled hash with the
 * last one stored. It also keeps the IDs of available rides across calls so that only new ones are
 * reported. A static list holds the pending IDs that have already raised an alert, and each add
 * method stores its result in a flag that has a getter.
 */
package br.com.lorravio.taxi.taximachine.obj.telas;

import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;

import java.io.Serializable;
import java.util.ArrayList;

public class CorridasDisponiveisTaxiObj implements Serializable {
	
	
	
	private static final long serialVersionUID = -7504958629926300161L;
	private CorridasDisponiveisObj.CorridaJson [] corridasJson;
	private ArrayList<String> listaHashDisponivel;
	private static CorridasDisponiveisTaxiObj instance;
	private String corridasPendentes;
	private String corridasProgramadas;
	private Boolean novaCorridaPendente;
	private Boolean novaCorridaProgramada;
	private Boolean novaCorridaDisponivel;
	private String ultHashPendente;
	private String ultHashProgramada;
	/**
	 * Static, and created only by the first getInstance call, so alertaPendente and trocaPendentes
	 * depend on getInstance having run.
	 */
	private static ArrayList<Integer> pendentesAlertadas;
	

	public void apagar() {
		setCorridasJson(null);
	}

	
	public static CorridasDisponiveisTaxiObj getInstance() {
		if(instance==null) {
			instance = new CorridasDisponiveisTaxiObj();
			instance.listaHashDisponivel = new ArrayList<String>();
			instance.ultHashPendente = "";
			instance.ultHashProgramada = "";
			pendentesAlertadas = new  ArrayList<Integer>();
		}
		return instance;
	}

	/**
	 * Returns true when the hash differs from the one given on the previous call. Null counts as
	 * the empty string, so a first null after getInstance returns false.
	 */
	public boolean addCorridaPendente(String hashPendente) {
		
		if(hashPendente==null){
			hashPendente = "";
		}
		
		novaCorridaPendente = !ultHashPendente.equals(hashPendente);
		ultHashPendente = hashPendente;
		
		return this.novaCorridaPendente;
	}
	
	/**
	 * True when the ID is not in the list last set by trocaPendentes.
	 */
	public boolean alertaPendente(int idPendente) {
		
		return !CorridasDisponiveisTaxiObj.pendentesAlertadas.contains(idPendente);
		
	}
	
	/**
	 * Replaces the alerted list rather than extending it, so IDs absent from this call become
	 * alertable again.
	 */
	public void trocaPendentes(int[] idPendentes) {
		
		CorridasDisponiveisTaxiObj.pendentesAlertadas.clear();
		
		for(int i=0;i<idPendentes.length;i++ ){
			CorridasDisponiveisTaxiObj.pendentesAlertadas.add(idPendentes[i]);
		}
		
	}

	/**
	 * Same rule as addCorridaPendente, applied to its own stored hash.
	 */
	public boolean addCorridaProgramada(String hashProgramada) {
		
		if(hashProgramada==null){
			hashProgramada = "";
		}
		
		novaCorridaProgramada = !ultHashProgramada.equals(hashProgramada);
		ultHashProgramada = hashProgramada;
		
		return this.novaCorridaProgramada;
	}
	
	/**
	 * Returns the IDs not held from earlier calls and sets novaCorridaDisponivel to whether there
	 * were any. The stored list is then cut to the IDs present in this input, so a ride that drops
	 * out and later returns counts as new again. Example: stored [a, b] with input [b, c] returns
	 * [c] and leaves [b, c] stored.
	 */
	public ArrayList<String> addCorridaDisponivel(CorridasDisponiveisObj.CorridaJson [] corridas) {
		boolean add = false;
		ArrayList<String> listaIDs = new ArrayList<String>();
		if(corridas!=null) {
			for (CorridasDisponiveisObj.CorridaJson c : corridas) {
				if(!listaHashDisponivel.contains(c.getId())) {
					add = listaHashDisponivel.add(c.getId());
					if(add) {
						listaIDs.add(c.getId());
					}
				}		
			}		
			
			ArrayList<String> listaAux = new ArrayList<String>();
			
			// Keeps the stored order while dropping IDs that are missing from the input.
			for (String c : listaHashDisponivel) {
				for (CorridasDisponiveisObj.CorridaJson cj : corridas) {
					if(c.equals(cj.getId())) {
						listaAux.add(cj.getId());
						break;
					}
				}
			}
			
			listaHashDisponivel = listaAux;
		}
		else {
			// A null array forgets every ID and leaves the flag false.
			listaHashDisponivel.clear();
		}
		this.novaCorridaDisponivel = add;
		return listaIDs;
	}

	
	public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
		return corridasJson;
	}

	public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridas) {
		this.corridasJson = corridas;
	}

	public String getCorridasPendentes() {
		return corridasPendentes;
	}

	public void setCorridasPendentes(String corridasPendentes) {
		this.corridasPendentes = corridasPendentes;
	}

	public String getCorridasProgramadas() {
		return corridasProgramadas;
	}

	public void setCorridasProgramadas(String corridasProgramadas) {
		this.corridasProgramadas = corridasProgramadas;
	}

	public Boolean getNovaCorridaPendente() {
		return novaCorridaPendente;
	}

	public void setNovaCorridaPendente(Boolean novaCorridaPendente) {
		this.novaCorridaPendente = novaCorridaPendente;
	}

	public Boolean getNovaCorridaProgramada() {
		return novaCorridaProgramada;
	}

	public void setNovaCorridaProgramada(Boolean novaCorridaProgramada) {
		this.novaCorridaProgramada = novaCorridaProgramada;
	}

	public Boolean getNovaCorridaDisponivel() {
		return novaCorridaDisponivel;
	}

	public void setNovaCorridaDisponivel(Boolean novaCorridaDisponivel) {
		this.novaCorridaDisponivel = novaCorridaDisponivel;
	}
	
}
