/*
 * Maps the two link kinds to the codes "T" and "A", tests raw strings against them and picks a
 * localized label.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.util.Util;

public enum VinculoEnum {
    Titular("T"),
    Auxiliar("A");

    private String vinculo;

    VinculoEnum(String vinculo){
        this.vinculo = vinculo;
    }

    public String getData(){
        return vinculo;
    }

    /**
     * Compares only the upper-cased first character, so "titular" and "T" both count. Input
     * rejected by Util.ehVazio gives false before substring is reached.
     */
    public static boolean isTitular(String vinculo){
        boolean isTitular = false;

        if(!Util.ehVazio(vinculo)) {
            isTitular = Titular.getData().equals(vinculo.substring(0,1).toUpperCase());
        }

        return isTitular;
    }

    public static boolean isAuxiliar(String vinculo) {
        boolean isAuxiliar = false;

        if(!Util.ehVazio(vinculo)) {
            isAuxiliar = Auxiliar.getData().equals(vinculo.substring(0,1).toUpperCase());
        }

        return isAuxiliar;
    }

    /**
     * Anything not recognized as "T", including null or an unknown code, gets the auxiliary label,
     * so isAuxiliar is never consulted here.
     */
    public static String getDescription(Context context, String vinculo) {
        String desc;

        if(isTitular(vinculo)) {
            desc = context.getResources().getString(R.string.titular);
        } else {
            desc = context.getResources().getString(R.string.auxiliar);
        }

        return desc;
    }
}
