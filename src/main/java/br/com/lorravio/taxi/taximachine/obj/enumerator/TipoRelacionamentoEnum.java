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

    public static boolean isFavorito(String tpRel) {
        boolean isAtiva=false;

        if(!Util.ehVazio(tpRel)) {
            isAtiva = FAVORITO.getData().equals(tpRel.substring(0, 1).toUpperCase());
        }

        return isAtiva;
    }

    public static boolean isBloqueado(String tpRel) {
        boolean isAtiva=false;

        if(!Util.ehVazio(tpRel)) {
            isAtiva = BLOQUEADO.getData().equals(tpRel.substring(0, 1).toUpperCase());
        }

        return isAtiva;
    }
}
