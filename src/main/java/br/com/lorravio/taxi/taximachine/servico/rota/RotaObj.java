/*
 * Holds one route's distance, duration, origin and destination text and its point list, all fixed
 * at construction; origem and destino have no getters.
 */
package br.com.lorravio.taxi.taximachine.servico.rota;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class RotaObj implements Serializable {
	private static final long serialVersionUID = 2093573181420968772L;

	private Integer distancia;
	private Integer duracao;
	private String origem;
	private String destino;
	/**
	 * Transient, so a Java-serialized copy comes back with a null route list.
	 */
	private transient List<LatLng> routeList;

	public RotaObj(Integer distancia, Integer duracao, String origem, String destino, List<LatLng> routeList) {
		this.distancia = distancia;
		this.duracao = duracao;
		this.origem = origem;
		this.destino = destino;
		this.routeList = routeList;
	}

	public Integer getDistancia() {
		return distancia;
	}

	public Integer getDuracao() {
		return duracao;
	}

	public List<LatLng> getRouteList() {
		return routeList;
	}
}
