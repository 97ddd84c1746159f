/*
 * Persists the server registration state and an app version number in Util.SHARED_PREFS through a
 * lazily created singleton. carregar fills the embedded RegistroServidorObj from four keys and
 * reads the version, then caches the result. Later calls return that cached object without reading
 * the file again. Callers change the registration object returned by getRegistroServidor or call
 * setVersion, then call salvar to write everything back with a synchronous commit.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.obj.RegistroServidorObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class ConfiguracaoObj {

    private static ConfiguracaoObj instance;
    /**
     * Created eagerly, so getRegistroServidor never returns null and carregar can fill it in
     * place.
     */
    private RegistroServidorObj registroServidorObj = new RegistroServidorObj();
    private int version;

    private ConfiguracaoObj() {
    }

    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Configuracao_GCMRegistroServidorOk", registroServidorObj.isGCMRegistroServidorOk());
        editor.putBoolean("Configuracao_registroServidorOk", registroServidorObj.isRegistroServidorOk());
        // The date is stored as text, and carregar parses it with the pattern dd/MM/yyyy, so both
        // sides must use the same format for the date to be read back.
        editor.putString("Configuracao_ultimaTentativa", Util.getStrData(registroServidorObj.getUltimaTentativa()));
        editor.putString("Configuracao_registrationID", registroServidorObj.getRegistrationID());
        editor.putInt("Configuracao_version", getVersion());
        editor.commit();
    }

    public static ConfiguracaoObj carregar(Context ctx) {
        // Keys carry a Configuracao_ prefix because the same file also holds keys from other setup
        // classes.
        if (instance == null) {
            instance = new ConfiguracaoObj();
            SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
            instance.registroServidorObj.setGCMRegistroServidorOk(
                    sp.getBoolean("Configuracao_GCMRegistroServidorOk", false));
            instance.registroServidorObj.setRegistroServidorOk(
                    sp.getBoolean("Configuracao_registroServidorOk", false));
            instance.registroServidorObj.setUltimaTentativa(
                    Util.getDateFromString(
                            sp.getString("Configuracao_ultimaTentativa", ""),
                            "dd/MM/yyyy")
            );
            instance.registroServidorObj.setRegistrationID(
                    sp.getString("Configuracao_registrationID", ""));
            instance.version = sp.getInt("Configuracao_version", 0);
        }
        return instance;
    }

    /**
     * Returns the live object, not a copy; edits to it are written to the file only when salvar
     * runs.
     */
    public RegistroServidorObj getRegistroServidor() {
        return this.registroServidorObj;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
