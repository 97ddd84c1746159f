/*
 * Holds the driver-side settings as one lazily created, serializable singleton backed by
 * Util.SHARED_PREFS. The first carregar reads each key with its own default and caches the result,
 * and later calls return that same object. Setters change memory only. salvar writes every field
 * back with a synchronous commit and then notifies the single optional ICallback listener. The
 * getter for the inactivity time converts the stored seconds to whole minutes, while its setter
 * takes raw seconds.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoBandeiraEnum;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class ConfiguracaoTaxistaSetupObj implements Serializable{

    private static final long serialVersionUID = 529639641850397165L;
    private boolean taxista_envia_mensagem_geral;
    /**
     * Loaded with a default of 10 when the key is absent.
     */
    private int tempo_espera;    
    /**
     * Raw stored value; carregar defaults it to 300.
     */
    private int tempo_inatividade;
    private String ultima_atualizacao;
    private boolean permite_cadastro_pelo_app;
    private boolean exibir_programadas;
    private boolean permitir_ligar_passageiro;
    private boolean permitir_cancelar_corrida;
    private String tipoBandeira;
    private boolean exibir_mapa;
    private boolean confirma_mudanca_status_taxi;
    private boolean exibe_taxistas_online;
    private String sigla_pais;
    
    private static ConfiguracaoTaxistaSetupObj instance;
    /**
     * Only one listener at a time: setListener replaces any earlier one, and clearListener turns
     * notification off.
     */
    private ICallback listener = null; 
    
    private ConfiguracaoTaxistaSetupObj(){
    }
    
    public void setListener(ICallback callback){
        this.listener = callback;
    }
    
    public void clearListener(){
        this.listener = null;
    }
    
    /**
     * Synchronized on the instance, so two saves cannot interleave their writes, although the
     * setters themselves are not synchronized.
     */
    public synchronized void salvar(Context ctx){
        
    	SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Every key starts with the class name because this file is shared with ConfiguracaoObj
        // and MessageVoiceSetupObj.
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_taxista_envia_mensagem_geral", this.taxista_envia_mensagem_geral);
        editor.putInt("ConfiguracaoTaxistaSetupObj_tempo_espera", this.tempo_espera);
        editor.putInt("ConfiguracaoTaxistaSetupObj_tempo_inatividade", this.tempo_inatividade);
        editor.putString("ConfiguracaoTaxistaSetupObj_ultima_atualizacao", this.ultima_atualizacao);
        editor.putString("ConfiguracaoTaxistaSetupObj_tipoBandeira", this.tipoBandeira);  
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_permite_cadastro_pelo_app", this.permite_cadastro_pelo_app);
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_exibir_programadas", this.exibir_programadas);
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_exibir_mapa", this.exibir_mapa);
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_permitir_ligar_passageiro", this.permitir_ligar_passageiro);
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_permitir_cancelar_corrida", this.permitir_cancelar_corrida);
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_confirma_mudanca_status_taxi", this.confirma_mudanca_status_taxi);
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_exibe_taxistas_online", this.exibe_taxistas_online);
        // Android treats putString with null as removing the key; carregar then reads the null
        // default back, so a null country code stays null after a save and reload.
        editor.putString("ConfiguracaoTaxistaSetupObj_sigla_pais", this.sigla_pais);
        editor.commit();
        // The listener runs after the commit, on the calling thread, while this object's lock is
        // held; it gets null as the error argument and this object as the result.
        if(listener != null){
            listener.callback(null, this);
        }
    }
    
    public static ConfiguracaoTaxistaSetupObj carregar(Context ctx){
        // Only the first call reads the file; later calls ignore ctx and return the cached object,
        // so values written by other code are not picked up.
        if (instance == null){
            instance = new ConfiguracaoTaxistaSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
            instance.setTaxista_envia_mensagem_geral(sp.getBoolean("ConfiguracaoTaxistaSetupObj_taxista_envia_mensagem_geral", false));
            instance.setTempo_espera(sp.getInt("ConfiguracaoTaxistaSetupObj_tempo_espera", 10));
            // Default 300 is in seconds, which getTempo_inatividade reports as 5 minutes.
            instance.setTempo_inatividade(sp.getInt("ConfiguracaoTaxistaSetupObj_tempo_inatividade", 300));
            instance.setUltima_atualizacao(sp.getString("ConfiguracaoTaxistaSetupObj_ultima_atualizacao", ""));                
            // Defaults are not uniform: registration through the app, the map, cancelling a ride
            // and calling the passenger default to true, while the other flags default to false.
            instance.setPermite_cadastro_pelo_app(sp.getBoolean("ConfiguracaoTaxistaSetupObj_permite_cadastro_pelo_app", true));
            instance.setExibir_programadas(sp.getBoolean("ConfiguracaoTaxistaSetupObj_exibir_programadas", false));
            instance.setExibir_mapa(sp.getBoolean("ConfiguracaoTaxistaSetupObj_exibir_mapa", true));
            instance.setPermitir_cancelar_corrida(sp.getBoolean("ConfiguracaoTaxistaSetupObj_permitir_cancelar_corrida", true));
            instance.setPermitir_ligar_passageiro(sp.getBoolean("ConfiguracaoTaxistaSetupObj_permitir_ligar_passageiro", true));
            // The flag type is stored as the string from TipoBandeiraEnum.getData, with TAXI's
            // value as the default.
            instance.setTipoBandeira(sp.getString("ConfiguracaoTaxistaSetupObj_tipoBandeira", TipoBandeiraEnum.TAXI.getData()));
            instance.setConfirma_mudanca_status_taxi(sp.getBoolean("ConfiguracaoTaxistaSetupObj_confirma_mudanca_status_taxi", false));
            instance.setExibe_taxistas_online(sp.getBoolean("ConfiguracaoTaxistaSetupObj_exibe_taxistas_online", false));
            instance.setSiglaPais(sp.getString("ConfiguracaoTaxistaSetupObj_sigla_pais", null));
        } 
        return instance;
    }
    
	public int getTempo_espera() {
		return tempo_espera;
	}
	
	public void setTempo_espera(int tempo_espera) {
		this.tempo_espera = tempo_espera;
	}
		
	/**
	 * @return o tempo de inatividade em minutos (armazenado em segundos)
	 */
	public int getTempo_inatividade() {
        // Integer division truncates: 300 s gives 5 and 90 s gives 1. Because the setter takes
        // seconds, passing this result straight back (setTempo_inatividade(5)) would make the next
        // read return 0.
        return tempo_inatividade/60;
    }
	
    public void setTempo_inatividade(int tempo_inatividade) {
        this.tempo_inatividade = tempo_inatividade;
    }	

	public String getUltima_atualizacao() {
		return ultima_atualizacao;
	}

	public void setUltima_atualizacao(String ultima_atualizacao) {
		this.ultima_atualizacao = ultima_atualizacao;
	}

	public boolean isPermite_cadastro_pelo_app() {
		return permite_cadastro_pelo_app;
	}

	public void setPermite_cadastro_pelo_app(boolean permite_cadastro_pelo_app) {
		this.permite_cadastro_pelo_app = permite_cadastro_pelo_app;
	}

	public boolean getTaxista_envia_mensagem_geral() {
		return taxista_envia_mensagem_geral;
	}

	public void setTaxista_envia_mensagem_geral(boolean taxista_envia_mensagem_geral) {
		this.taxista_envia_mensagem_geral = taxista_envia_mensagem_geral;
	}

	/**
	 * true -> significa que o taxista pode enviar mensagem geral
	 * @return true ou false
	 */
	public boolean taxistaPodeEnviarMsgGeral(){
	    return getTaxista_envia_mensagem_geral();
	}

	public boolean getExibir_programadas() {
		return exibir_programadas;
	}

	public void setExibir_programadas(boolean exibir_programadas) {
		this.exibir_programadas = exibir_programadas;
	}

	/**
	 * @return the permitir_ligar_passageiro
	 */
	public boolean getPermitir_ligar_passageiro() {
		return permitir_ligar_passageiro;
	}

	/**
	 * @param permitir_ligar_passageiro the permitir_ligar_passageiro to set
	 */
	public void setPermitir_ligar_passageiro(boolean permitir_ligar_passageiro) {
		this.permitir_ligar_passageiro = permitir_ligar_passageiro;
	}

	/**
	 * @return the permitir_cancelar_corrida
	 */
	public boolean getPermitir_cancelar_corrida() {
		return permitir_cancelar_corrida;
	}

	/**
	 * @param permitir_cancelar_corrida the permitir_cancelar_corrida to set
	 */
	public void setPermitir_cancelar_corrida(boolean permitir_cancelar_corrida) {
		this.permitir_cancelar_corrida = permitir_cancelar_corrida;
	}

	public String getTipoBandeira() {
		return tipoBandeira;
	}

	public void setTipoBandeira(String tipoBandeira) {
		this.tipoBandeira = tipoBandeira;
	}

	public boolean isExibir_mapa() {
		return exibir_mapa;
	}

	public void setExibir_mapa(boolean exibir_mapa) {
		this.exibir_mapa = exibir_mapa;
	}

    public boolean isConfirma_mudanca_status_taxi() {
        return confirma_mudanca_status_taxi;
    }

    public void setConfirma_mudanca_status_taxi(boolean confirma_mudanca_status_taxi) {
        this.confirma_mudanca_status_taxi = confirma_mudanca_status_taxi;
    }
    
    public void setExibe_taxistas_online(boolean exibe_taxistas_online) {
        this.exibe_taxistas_online = exibe_taxistas_online;
    }
    
    public boolean getExibe_taxistas_online() {
        return exibe_taxistas_online;
    }

    public String getSiglaPais() {
        return this.sigla_pais;
    }
    
    public void setSiglaPais(String sigla_pais) {
        this.sigla_pais = sigla_pais;
    }
    
}
