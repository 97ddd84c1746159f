/*
 * Maps the three vehicle categories to the codes "M", "T" and "E", which getData returns.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

public enum TipoBandeiraEnum {
    MOTOTAXI("M"),
    TAXI("T"),
    EXECUTIVO("E");

    private String tipoBandeira;

    TipoBandeiraEnum(String tpBand){
        tipoBandeira = tpBand;
    }

    public String getData(){
        return tipoBandeira;
    }
}
