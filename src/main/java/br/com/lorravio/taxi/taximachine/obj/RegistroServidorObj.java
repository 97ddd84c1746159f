/*
 * Serializable state of the push registration as kept inside ConfiguracaoObj and written by
 * GCMConfiguration.
 */
package br.com.lorravio.taxi.taximachine.obj;

import java.io.Serializable;
import java.util.Date;

public class RegistroServidorObj implements Serializable {

    private static final long serialVersionUID = 5364439555481864375L;

    /**
     * Set true on registration and false on unregistration, right away, before the server is
     * contacted.
     */
    private boolean GCMRegistroServidorOk;
    /**
     * Whether the latest server GET returned 200 within its five tries.
     */
    private boolean registroServidorOk;
    private Date ultimaTentativa;
    /**
     * Holds the registered id, or an empty string after unregistration.
     */
    private String registrationID;

    public boolean isGCMRegistroServidorOk() {
        return GCMRegistroServidorOk;
    }

    public void setGCMRegistroServidorOk(boolean gCMRegistroServidorOk) {
        GCMRegistroServidorOk = gCMRegistroServidorOk;
    }

    public boolean isRegistroServidorOk() {
        return registroServidorOk;
    }

    public void setRegistroServidorOk(boolean registroServidorOk) {
        this.registroServidorOk = registroServidorOk;
    }

    public Date getUltimaTentativa() {
        return ultimaTentativa;
    }

    public void setUltimaTentativa(Date ultimaTentativa) {
        this.ultimaTentativa = ultimaTentativa;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

}
