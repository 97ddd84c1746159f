/*
 * Keeps one rating setup (score, a checked flag and a note) as a lazily created singleton backed
 * by the private preferences file Util.SHARED_PREFS_AVAL. The first carregar reads the three
 * values, using defaults 0, false and "" when absent, and caches them in the static instance.
 * Setters change only that cached object, and salvar writes it back with a synchronous commit.
 * apagar resets the fields and empties the whole file.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.util.Util;

public class AvaliacaoSetupObj {

    private static AvaliacaoSetupObj instance;
    private Integer nota;
    private Boolean checked;
    private String anotacao;

    private AvaliacaoSetupObj() {
    }

    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_AVAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // nota and checked are unboxed here, so both must be non-null before salvar is called.
        editor.putInt("AvaliacaoSetupObj_nota", this.nota);
        editor.putBoolean("AvaliacaoSetupObj_checked", this.checked);
        editor.putString("AvaliacaoSetupObj_anotacao", this.anotacao);
        editor.commit();
    }

    public static AvaliacaoSetupObj carregar(Context ctx) {
        // Only the first call reads the file; later calls return the cached object and ignore ctx,
        // so values written to the file by other code are not reloaded.
        if (instance == null) {
            instance = new AvaliacaoSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_AVAL, Context.MODE_PRIVATE);
            instance.nota = sp.getInt("AvaliacaoSetupObj_nota", 0);
            instance.checked = sp.getBoolean("AvaliacaoSetupObj_checked", false);
            instance.anotacao = sp.getString("AvaliacaoSetupObj_anotacao", "");
        }
        return instance;
    }

    public Integer getNota() {
        return nota;
    }

    public void setNota(Integer nota) {
        this.nota = nota;
    }

    public void apagar(Context ctx) {
        this.nota = 0;
        this.checked = false;
        this.anotacao = "";
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_AVAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in this file, not only the three written by salvar.
        editor.clear();
        editor.commit();
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getAnotacao() {
        return anotacao;
    }

    public void setAnotacao(String anotacao) {
        this.anotacao = anotacao;
    }
}
