/*
 * Holds four payment type names, two of them different spellings of the same ticket name, which
 * getData returns as text.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

public enum TipoPagamentoEnum {

    ETICKET("eTicket"),
    E_TICKET("e-Ticket"),
    VOUCHER("Voucher"),
    DINHEIRO("Dinheiro");

    private String tp;

    TipoPagamentoEnum(String tipoPag) {
        tp = tipoPag;
    }

    public String getData() {
        return tp;
    }

}
