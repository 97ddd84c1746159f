/*
 * Keeps the driver and vehicle settings in one shared object, created lazily and backed by the
 * app's private SharedPreferences file named by Util.SHARED_PREFS. carregar fills the object once
 * from keys prefixed "TaxiSetupObj_" and then keeps returning it. Setters change memory only,
 * until salvar writes the fields back. Fields that salvar does not write, or that are never
 * persisted, keep their values only for the life of the process.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.lorravio.taxi.taximachine.util.Util;

public class TaxiSetupObj {

    /**
     * The single shared object. It is null until the first carregar call, and nothing in this
     * class resets it.
     */
    private static TaxiSetupObj instance = null;

    private boolean logado;

    private Integer numeroPassageiros;
    private Boolean cadeirante;
    private Boolean portaMalasGrande;
    private Boolean veiculoConfirmado;
    private String placa;
    private String modelo;
    private String ano_modelo;
    private String vtr_bandeira;

    private String taxistaID;
    /**
     * Neither salvar nor carregar touches this field, so it starts null in each process and holds
     * only what the setter stored.
     */
    private String taxistaLoginID;

    private String senha;
    private String login;
    private StatusTaxiEnum statusTaxi;
    private StatusTaxistaEnum statusTaxista;
    /**
     * Not persisted either, so it is null until setTaxistasAtivos is called.
     */
    private String taxistasAtivos;

    private TaxiSetupObj(){

    }

    /**
     * Writes every persisted field through one editor, then commits synchronously on the calling
     * thread. A null cadeirante or portaMalasGrande is saved as false. The method is synchronized
     * on this object, so two saves cannot interleave their puts.
     */
    public synchronized void salvar(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("TaxiSetupObj_placa" , this.placa);
        editor.putBoolean("TaxiSetupObj_veiculoConfirmado", this.veiculoConfirmado);
        editor.putInt("TaxiSetupObj_numeroPassageiros", this.numeroPassageiros);
        editor.putBoolean("TaxiSetupObj_cadeirante", this.cadeirante == null ? false : this.cadeirante);
        editor.putBoolean("TaxiSetupObj_portaMalasGrande", this.portaMalasGrande == null ? false : this.portaMalasGrande);
        editor.putBoolean("TaxiSetupObj_logado", this.logado);
        editor.putString("TaxiSetupObj_modelo", this.modelo);
        editor.putString("TaxiSetupObj_ano_modelo", this.ano_modelo);
        editor.putString("TaxiSetupObj_vtr_bandeira", this.vtr_bandeira);
        editor.putString("TaxiSetupObj_login", this.login);
        // The password key is deleted instead of written. A load in a new process therefore reads
        // senha as the empty default, even after setSenha was called.
        editor.remove("TaxiSetupObj_senha");
        editor.putString("TaxiSetupObj_taxistaID", this.taxistaID);

        // A missing status is defaulted on the object itself, not only in the stored value, so
        // after a save isLivre sees LIVRE.
        if(this.statusTaxi == null){
            this.statusTaxi = StatusTaxiEnum.LIVRE;
        }
        editor.putString("TaxiSetupObj_statusTaxi", this.statusTaxi.getData());

        // Same defaulting for the driver status, which becomes INATIVO in memory as well as in the
        // file.
        if(this.statusTaxista == null){
            this.statusTaxista = StatusTaxistaEnum.INATIVO;
        }
        editor.putString("TaxiSetupObj_statusTaxista", this.statusTaxista.getData());
        editor.commit();
    }

    /**
     * The context is used only on the first call. Later calls return the cached object without
     * rereading preferences. Absent keys fall back to false, empty strings, 5 passengers, LIVRE
     * and INATIVO.
     */
    public static TaxiSetupObj carregar(Context context){
        if(instance == null){
            instance = new TaxiSetupObj();

            SharedPreferences sharedPreferences = context.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);

            instance.veiculoConfirmado = sharedPreferences.getBoolean("TaxiSetupObj_veiculoConfirmado", false);
            instance.placa = sharedPreferences.getString("TaxiSetupObj_placa" , "");
            instance.modelo = sharedPreferences.getString("TaxiSetupObj_modelo" , "");
            instance.ano_modelo = sharedPreferences.getString("TaxiSetupObj_ano_modelo" , "");
            instance.cadeirante = sharedPreferences.getBoolean("TaxiSetupObj_cadeirante", false);
            instance.portaMalasGrande = sharedPreferences.getBoolean("TaxiSetupObj_portaMalasGrande", false);
            instance.logado = sharedPreferences.getBoolean("TaxiSetupObj_logado", false);
            instance.numeroPassageiros = sharedPreferences.getInt("TaxiSetupObj_numeroPassageiros", 5);
            instance.vtr_bandeira = sharedPreferences.getString("TaxiSetupObj_vtr_bandeira", "");
            instance.login = sharedPreferences.getString("TaxiSetupObj_login", "");
            instance.senha = sharedPreferences.getString("TaxiSetupObj_senha", "");
            instance.taxistaID = sharedPreferences.getString("TaxiSetupObj_taxistaID", "");

            // Only the exact stored data string of LIVRE maps back to LIVRE. Any other saved
            // string, such as OCUPADO's data or an unrecognized value, becomes OCUPADO.
            instance.statusTaxi = (StatusTaxiEnum.LIVRE.getData().equals(sharedPreferences.getString("TaxiSetupObj_statusTaxi", StatusTaxiEnum.LIVRE.getData()))) ? StatusTaxiEnum.LIVRE : StatusTaxiEnum.OCUPADO;
            // How an unrecognized stored string is mapped is decided by
            // StatusTaxistaEnum.getEnumData.
            instance.statusTaxista = StatusTaxistaEnum.getEnumData(sharedPreferences.getString("TaxiSetupObj_statusTaxista", StatusTaxistaEnum.INATIVO.getData()));

        }
        return instance;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public Integer getNumeroPassageiros() {
        return numeroPassageiros;
    }

    public void setNumeroPassageiros(Integer numeroPassageiros) {
        this.numeroPassageiros = numeroPassageiros;
    }

    public Boolean getCadeirante() {
        return cadeirante;
    }

    public void setCadeirante(Boolean cadeirante) {
        this.cadeirante = cadeirante;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }

    /**
     * Unlike getStatusTaxista, this getter fills in LIVRE when the field is null before returning
     * it.
     */
    public StatusTaxiEnum getStatus() {
        if(this.statusTaxi == null){
            this.statusTaxi = StatusTaxiEnum.LIVRE;
        }
        return this.statusTaxi;
    }

    public void setStatus(StatusTaxiEnum status) {
        this.statusTaxi = status;
    }

    /**
     * Compares the enums' data strings rather than the constants themselves.
     */
    public boolean isLivre(){
        return StatusTaxiEnum.LIVRE.getData().equals(this.statusTaxi.getData());
    }

    public boolean isOcupado(){
        return StatusTaxiEnum.OCUPADO.getData().equals(this.statusTaxi.getData());
    }

    public String getTaxistaLoginID() {
        return taxistaLoginID;
    }

    public void setTaxistaLoginID(String taxistaLoginID) {
        this.taxistaLoginID = taxistaLoginID;
    }

    public StatusTaxistaEnum getStatusTaxista() {
        return statusTaxista;
    }

    public void setStatusTaxista(StatusTaxistaEnum statusTaxista) {
        this.statusTaxista = statusTaxista;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean getLogado() {
        return this.logado;
    }

    public void setLogado(boolean logado) {
        this.logado = logado;
    }

    public String getAno_modelo() {
        return ano_modelo;
    }

    public void setAno_modelo(String ano_modelo) {
        this.ano_modelo = ano_modelo;
    }

    public String getVtr_bandeira() {
        return vtr_bandeira;
    }

    public void setVtr_bandeira(String vtr_bandeira) {
        this.vtr_bandeira = vtr_bandeira;
    }

    public Boolean getVeiculoConfirmado() {
        return veiculoConfirmado;
    }

    public void setVeiculoConfirmado(Boolean veiculoConfirmado) {
        this.veiculoConfirmado = veiculoConfirmado;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Boolean getPortaMalasGrande() {
        return portaMalasGrande;
    }

    public void setPortaMalasGrande(Boolean portaMalasGrande) {
        this.portaMalasGrande = portaMalasGrande;
    }

    public String getTaxistasAtivos() {
        return taxistasAtivos;
    }

    public void setTaxistasAtivos(String taxistasAtivos) {
        // Any value that Util.ehVazio treats as empty is stored as "0". After such a call the
        // getter returns "0", but before any call it returns null.
        this.taxistasAtivos = Util.ehVazio(taxistasAtivos) ? "0" : taxistasAtivos;
    }
}
