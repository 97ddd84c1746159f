/*
 * Maps relationship markings to the codes "B", "N" and "F" and tests raw strings for the favorite
 * and blocked codes.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import br.com.lorravio.taxi.taximachine.util.Util;

public enum TipoRelacionamentoEnum {
    BLOQUEADO("B"),
    REMOVER_MARCACAO("N"),
    FAVORITO("F");

    private String tpRel;

    TipoRelacionamentoEnum(String tpRel) {
        this.tpRel = tpRel;
    }

    public String getData() {
        return tpRel;
    }

    /**
     * Only the upper-cased first character is compared, so "f" and "Favorito" both match. "N" is
     * neither favorite nor blocked, and input rejected by Util.ehVazio gives false.
     */
    public static boolean isFavorito(String tpRel) {
        boolean isFavorito=false;

        if(!Util.ehVazio(tpRel)) {
            isFavorito = FAVORITO.getData().equals(tpRel.substring(0, 1).toUpperCase());
        }

        return isFavorito;
    }

    public static boolean isBloqueado(String tpRel) {
        boolean isBloqueado=false;

        if(!Util.ehVazio(tpRel)) {
            isBloqueado = BLOQUEADO.getData().equals(tpRel.substring(0, 1).toUpperCase());
        }

        return isBloqueado;
    }
}
