/*
 * Keeps the on/off state of voice messages as a lazily created singleton. The first carregar reads
 * it from Util.SHARED_PREFS with a default of false, and later calls return the cached object.
 * salvar writes the state back with a synchronous commit.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.util.Util;

public class MessageVoiceSetupObj {

    private static MessageVoiceSetupObj instance;
    private Boolean ativo;
    
    private MessageVoiceSetupObj(){
    }
    
    public void salvar(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // ativo is unboxed here, so setAtivo must not have been given null before salvar runs.
        editor.putBoolean("MessageVoiceSetupObj_ativo", this.ativo);
        editor.commit();
    }
    
    public static MessageVoiceSetupObj carregar(Context ctx){
        if(instance == null){
            instance = new MessageVoiceSetupObj(); 
            SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
            instance.ativo = sp.getBoolean("MessageVoiceSetupObj_ativo", false);
        }
        return instance;
    }
    
    public Boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
    
}
