/*
 * Requests the pending ride requests for a user and driver. enviar stores a CorridasPendentesObj,
 * prepareToSend turns its user_id and taxista_id into request parameters, and prepareToReceive
 * parses the reply with Gson into a new CorridasPendentesObj that replaces the stored one. A
 * static set of request ids is created on the first parsed reply and is shared by every instance
 * of the class, so an id recorded through one instance counts as already seen by all of them.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CorridasPendentesService extends CoreCommJ {
    private static final String URL_DETALHES = "solicitacao20/listaPendentes";

    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";

    private CorridasPendentesObj objeto;

    /**
     * Static, so it is shared across instances and is never cleared in this class; it stays null
     * until prepareToReceive has run at least once, so colocarSolicitacaoPendenteNaLista needs a
     * parsed reply first.
     */
    private static HashSet<String> listaSolicitacaoID;

    public CorridasPendentesService(final Context ctx, ICallback callback) {
        super(ctx, callback, URL_DETALHES, true);
        this.setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(final String response) {
        final Gson parser = new Gson();
        // Gson throws JsonSyntaxException on malformed text and nothing here catches it; the
        // parsed object replaces the one enviar stored.
        this.objeto = parser.fromJson(response, CorridasPendentesObj.class);

        if (listaSolicitacaoID == null) {
            listaSolicitacaoID = new HashSet<>();
        }

        return this.objeto;
    }

    private void tocarSom() {
        ManagerUtil.prepareFXSound(ctx);

        // The handler is bound to the main looper, so the beep runs on the UI thread 1000 ms after
        // the sound is prepared, whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ManagerUtil.playBipSolicitacaoPendente();
            }
        }, 1000);
    }


    /**
     * Returns true when at least one id was not yet in the shared set, since HashSet.add returns
     * false for a duplicate. Example: the set holds "7" and the list has ids "7" and "9"; "9" is
     * added and the result is true, while a second call with the same list returns false. A null
     * or empty list returns false without touching the set.
     */
    private boolean colocarSolicitacaoPendenteNaLista(final CorridasPendentesObj.CorridaPendenteJson[] lista) {
        boolean colocou = false;
        if ((lista != null) && (lista.length != 0)) {
            for (CorridasPendentesObj.CorridaPendenteJson corrida : lista) {
                if (listaSolicitacaoID.add(corrida.getId())) {
                    colocou = true;
                }
            }
        }
        return colocou;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        final Map<String, Object> parametros = new HashMap<>();

        this.addParam(parametros, USER_ID, this.objeto.getUser_id());
        this.addParam(parametros, TAXI_ID, this.objeto.getTaxista_id());

        return parametros;
    }

    public boolean enviar(final DefaultObj obj) {
        // The cast throws ClassCastException if the argument is any other DefaultObj subtype.
        this.objeto = (CorridasPendentesObj) obj;
        return super.enviar();
    }

}
