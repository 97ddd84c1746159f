/*
 * Maps the sex codes "M" and "F", tests raw strings against them and turns a code into a localized
 * label.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.util.Util;

public enum SexoEnum {
    MASCULINO("M"),
    FEMININO("F");

    private String sexo;

    SexoEnum(String sexo){
        this.sexo = sexo;
    }

    public String getData(){
        return sexo;
    }

    /**
     * Only the first character counts and case is ignored, so "feminino" and "f" both match. Input
     * rejected by Util.ehVazio gives false, which keeps substring away from an empty string.
     */
    public static boolean isFeminino(String sexo) {
        boolean isFeminino=false;

        if(!Util.ehVazio(sexo)) {
            isFeminino = FEMININO.getData().equals(sexo.substring(0,1).toUpperCase());
        }

        return isFeminino;
    }

    public static boolean isMasculino(String sexo) {
        boolean isMasculino=false;

        if(!Util.ehVazio(sexo)) {
            isMasculino = MASCULINO.getData().equals(sexo.substring(0, 1).toUpperCase());
        }

        return isMasculino;
    }

    /**
     * Any value not recognized as masculine, including null or an unknown code, gets the feminine
     * label.
     */
    public static String getDescription(Context context, String sexo) {
        String desc;

        if(isMasculino(sexo)) {
            desc = context.getResources().getString(R.string.masculino);
        } else {
            desc = context.getResources().getString(R.string.feminino);
        }

        return desc;
    }
}
