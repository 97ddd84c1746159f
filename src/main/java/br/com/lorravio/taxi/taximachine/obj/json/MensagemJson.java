/*
 * Chat message with public fields; dates come from dt and sorting uses sq.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.Date;

public class MensagemJson implements Serializable, Comparable<MensagemJson> {

    private static final long serialVersionUID = -2465198730412597763L;

    public String au;
    public boolean eu;
    public String dt;
    public String sq;
    public String tu;
    public String tx;

    public String getDataStr() {
        return Util.getDataExtenso(dt);
    }

    public Date getData() {
        Date data = Util.getDateFromString(dt, "yyyy-MM-dd HH:mm:ss");
        // A null parse result becomes the epoch, so the message counts as the oldest by date.
        return data != null ? data : new Date(0);
    }

    /**
     * Ordem decrescente de sequencial: as mensagens antigas sao inseridas sempre na mesma posicao da tela.
     */
    @Override
    public int compareTo(MensagemJson outra) {
        // Both sq values must hold decimal integers; with this.sq "12" and outra.sq "7" the result
        // is negative, so 12 sorts before 7.
        return Long.valueOf(outra.sq).compareTo(Long.valueOf(sq));
    }

}
