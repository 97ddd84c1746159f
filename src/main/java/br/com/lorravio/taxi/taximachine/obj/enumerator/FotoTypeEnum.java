/*
 * Maps two photo kinds to the string codes "1" and "2", which getData returns.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

public enum FotoTypeEnum {

    FOTO_ROSTO("1"),
    FOTO_AUTONOMIA("2");

    private String fotoType;

    FotoTypeEnum(String tipo){
        fotoType = tipo;
    }

    public String getData(){
        return fotoType;
    }
}
