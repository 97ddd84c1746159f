/*
 * Request and reply for a taxi status change. The seven transient strings identify the user,
 * driver and device and are set before sending. force_logout, message and taxistasAtivos have
 * getters only, so this class never writes them.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class AlterarStatusTaxiObj extends DefaultObj {

    private static final long serialVersionUID = 1739443552384596695L;

    /**
     * Transient fields are skipped by Java serialization and by Gson's default mapping, so a saved
     * or Gson-written copy of this object has none of these values.
     */
    private transient String user_id;
    private transient String taxista_id;
    private transient String status;
    private transient String imei;
    private transient String modelo;
    private transient String versao;
    private transient String versao_so;
    /**
     * Stays false unless something writes the field directly.
     */
    private boolean force_logout;
    private String message;
    /**
     * Kept as raw text; nothing here parses it.
     */
    private String taxistasAtivos;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getVersao_so() {
        return versao_so;
    }

    public void setVersao_so(String versao_so) {
        this.versao_so = versao_so;
    }

    public boolean getForce_logout() {
        return force_logout;
    }

    public String getMessage() {
        return message;
    }

    public String getTaxistasAtivos() {
        return taxistasAtivos;
    }

}
