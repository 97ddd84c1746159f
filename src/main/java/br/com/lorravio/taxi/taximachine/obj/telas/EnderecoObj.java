/*
 * Holds one postal address with coordinates and fills it from a geocoding JSON response, from a
 * coordinate lookup by address text, or from the device location. carregarJsonFromGeocode clears
 * the object first and then derives each field through fallbacks. The two Context methods report
 * through a callback instead. getInstance gives a shared default instance, while CalcEnderecoObj
 * keeps its own.
 */
package br.com.lorravio.taxi.taximachine.obj.telas;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.mapa.ICallbackAddress;
import br.com.lorravio.taxi.taximachine.obj.json.GeocodeObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.EnderecoUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

public class EnderecoObj implements Serializable {
	
	private static final long serialVersionUID = -8246621030066547265L;
	protected  String cep;
	protected Integer cidadeID;
	protected String cidade;
	protected String  uf;
	protected  String endereco;
	protected  String bairro;
	protected  String complemento;
	protected  String apelido;
	private Boolean novo;
	protected Double lng;
	protected Double lat;
	private static EnderecoObj instance;
	/**
	 * Set to true only when carregarJsonFromGeocode used the response's formatted address.
	 */
	private boolean enderecoCompleto = false;
	private boolean finishing = false;

	
	protected EnderecoObj(){
	}
	

	public static EnderecoObj getInstance() {
		if(instance==null){
			instance = new EnderecoObj();
			instance.setNovo(false);
			instance.setFinishing(false);
		}
		return instance;
	}

	/**
	 * Resets the address fields to empty strings and the coordinates and city ID to zero. novo and
	 * finishing keep their values.
	 */
	public void apagar(){
		this.apelido = "";
		this.cidade="";
		this.cep="";
		complemento = "";
		bairro = "";
		endereco = "";
		lat = lng= 0d;
		cidadeID = 0;
		uf = "";
		enderecoCompleto = false;
	}
	
	/**
	 * Copies the ten address and coordinate fields of another object into this one. novo,
	 * finishing and enderecoCompleto are not copied.
	 */
	public void setInstance(EnderecoObj objEndereco){
		endereco = objEndereco.getEndereco();
		bairro = objEndereco.getBairro();
		complemento = objEndereco.getComplemento();
		cep= objEndereco.getCep();
		cidade = objEndereco.getCidade();
		apelido = objEndereco.getApelido();
		uf = objEndereco.getUf();
		cidadeID = objEndereco.getCidadeID();
		lat = objEndereco.getLat();
		lng = objEndereco.getLng();
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getCep() {
		// Returns the stored cep filtered by Util.apenasAlfanumericos rather than the raw value.
		return Util.apenasAlfanumericos(cep);
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Integer getCidadeID() {
		// A null ID reads as 0, the same value apagar stores.
		return cidadeID==null?0:cidadeID;
	}

	public void setCidadeID(Integer cidadeID) {
		this.cidadeID = cidadeID;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public  EnderecoObj carregarJsonFromGeocode(JSONObject jsonGoogle){
		
		// Clearing first means that a null response, or a status other than OK, returns an empty
		// address with zero coordinates.
		apagar();
		
		if(jsonGoogle!=null){
			GeocodeObj jsonObj = new GeocodeObj();
			jsonObj.getAddress(jsonGoogle, 9);
			// Any exception from here on is swallowed; fields set before it stay set, and the
			// method still returns this.
			try{
				if(jsonObj.getStatus().equalsIgnoreCase("OK")){
					//default bairro
					setBairro(Util.ehVazio(jsonObj.getNeighborhood())?jsonObj.getAdministrative_area_level_3():jsonObj.getNeighborhood());
					setCep(jsonObj.getPostal_code());
					// City prefers administrative_area_level_2 and falls back to locality.
					setCidade(Util.ehVazio(jsonObj.getAdministrative_area_level_2())?jsonObj.getLocality():jsonObj.getAdministrative_area_level_2());
					setUf(jsonObj.getAdministrative_area_level_1_ShortName());
					// The state falls back first to a lookup by the long area name, then to a
					// lookup by the postal code.
					if(Util.ehVazio(getUf())){
						setUf(EnderecoUtil.getUFFromAdministrativeArea(jsonObj.getAdministrative_area_level_1_LongName()));
					}
					if(Util.ehVazio(getUf())) {
						setUf(EnderecoUtil.getUFByCEP(getCep()));
					}
					
					setEnderecoCompleto(false);
					
					if(!Util.ehVazio(jsonObj.getFormatted_address())){
						String [] aux = jsonObj.getFormatted_address().split(",");
						// A trailing "Brasil" part is cut at the last comma, so "Rua A, 10,
						// Brasil" becomes "Rua A, 10".
						if(aux!=null && aux.length>1 && "Brasil".equalsIgnoreCase(aux[aux.length-1].trim())){
							int index = jsonObj.getFormatted_address().lastIndexOf(",");
							setEndereco(jsonObj.getFormatted_address().substring(0, index));
						}else{
							setEndereco(jsonObj.getFormatted_address());
						}
						
						setEnderecoCompleto(true);
					}
					else if(!Util.ehVazio(jsonObj.getEstablishment())){
						setEndereco(jsonObj.getEstablishment()+(Util.ehVazio(jsonObj.getStreet_number())?"":", "+jsonObj.getStreet_number()));
					}
					else if(!Util.ehVazio(jsonObj.getRoute())){
						setEndereco(jsonObj.getRoute()+(Util.ehVazio(jsonObj.getStreet_number())?"":", "+jsonObj.getStreet_number()));
					}
					// For DF addresses a non-empty sublocality_level_5 is put in front, as in "X -
					// Rua A, 10".
					if("DF".equalsIgnoreCase(getUf()) && !Util.ehVazio(jsonObj.getSublocality_level_5())) {
						setEndereco(jsonObj.getSublocality_level_5()+ " - " + getEndereco());
					}
					setLat(Double.valueOf(jsonObj.getGeometry().getLocation().getLat()));
					setLng(Double.valueOf(jsonObj.getGeometry().getLocation().getLng()));
				}
			}
			catch(Exception e){
				
			}
		}
		return this;
	}

	public Boolean isNovo() {
		return novo;
	}

	public void setNovo(Boolean novo) {
		this.novo = novo;
	}
	
	/**
	 * Looks up coordinates from endereco, bairro, cidade and uf, and stores them here when the
	 * answer is a GPSDataObj. The callback always gets a null error and a Boolean that is true
	 * only in that case.
	 */
	public void carregarCoordenadasFromEndereco(Context ctx, final ICallback callback) {
		EnderecoUtil.buscarCoordenadasFromEndereco(ctx, this.getEndereco(), this.getBairro(), this.getCidade(), this.getUf(), new ICallback() {
			
			@Override
			public void callback(String msgErro, Serializable resposta) {
				boolean ok = false;
				if(resposta!=null && resposta instanceof GPSDataObj) {
					GPSDataObj point = (GPSDataObj) resposta;
					EnderecoObj.this.setLat(point.getLatitude());
					EnderecoObj.this.setLng(point.getLongitude());
					ok = true;
				}
				callback.callback(null, ok);
			}
		}); 
	}	
	
	/**
	 * Asks LocationGooglePlayRetriever for the current address and passes it straight to the
	 * callback. This object's fields are not touched.
	 */
	public void carregarFromGPS(Context ctx, final ICallbackAddress callback) {
		LocationGooglePlayRetriever lr = LocationGooglePlayRetriever.getInstance(ctx);
		
		lr.getEndereco(ctx, new ICallbackAddress() {
			
			@Override
			public void callback(EnderecoObj origem) {
				callback.callback(origem);
			}
		});
	}
	
	public LatLng getLatLng() {
		// lat and lng are unboxed, so both must be non-null; after apagar they are 0.
		return new LatLng(lat, lng);
	}
	
	@Override
	public String toString() {
		return "Latitude:"+getLat()+"\nLongitude:" +getLng();
	}


	public boolean isFinishing() {
		return finishing;
	}
	 
	public void setFinishing(boolean finishing) {
		this.finishing = finishing;
	}


	public boolean isEnderecoCompleto() {
		return enderecoCompleto;
	}


	public void setEnderecoCompleto(boolean enderecoCompleto) {
		this.enderecoCompleto = enderecoCompleto;
	}
	
}
