/*
 * Android service that retries ride-finalization calls until the executor reports its work done,
 * keeping pending finalizations in a private SharedPreferences file so they persist.
 * onStartCommand stores the request from the intent. run picks the highest pending request ID,
 * wraps it in an SE_CorridaFinalizada from the factory, executes it each polling interval, and
 * deletes its keys once the executor reports completion before moving to the next ID. A per-run
 * try budget and a persisted per-ID timeout counter bound the retries; the loop ends and the
 * service stops itself when nothing is pending or a timeout occurs.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.SE_CorridaFinalizada;
import br.com.lorravio.taxi.taximachine.obj.shared.SharedPreferencesSet;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

public class TaxiFinalizacaoCorridaAndroidService extends PollingService {

    /**
     * Try budget in weighted points: each execute costs 10 and each pass that finds a call still
     * running costs 3; going past 500 ends the run as a timeout.
     */
    private static final int MAX_TRIES = 500;
    private static final String PREFIXO = "FINALIZACAO_";
    /**
     * Number of timeouts recorded for one ID before its data is dropped for good.
     */
    private static final Integer MAX_TIMEOUT_TIMES = 40;
    private static final String PREFIXO_QTD_ERROS = "QTDERROSFINALIZACAO_";

    private String solicitacaoID;
    private String taxistaID;
    private String lat;
    private String lng;

    public TaxiFinalizacaoCorridaAndroidService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        TaxiFinalizacaoCorridaAndroidService getService() {
            return TaxiFinalizacaoCorridaAndroidService.this;
        }
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            taxistaID = intent.getStringExtra("taxista_id");
            solicitacaoID = intent.getStringExtra("solicitacao_id");
            lat = intent.getStringExtra("latitude");
            lng = intent.getStringExtra("longitude");
            adicionarDadosNaoFinalizados();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void excluirIDFinalizado(String solID) {
        SharedPreferences sp = getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Removes the pending entry, its timeout counter and both keys kept under the finalization
        // executor's own prefixes, then commits once.
        String key = prepararChaveSolicitacaoID(solID);
        SharedPreferencesSet.removeStringSet(editor, key);
        editor.remove(prepararChaveSolicitacaoID(solID, PREFIXO_QTD_ERROS));
        SharedPreferencesSet.removeStringSet(editor, prepararChaveSolicitacaoID(solID, SE_CorridaFinalizada.PREFIXO));
        editor.remove(prepararChaveSolicitacaoID(solID, SE_CorridaFinalizada.PREFIXO_DISTANCIA));

        Util.dlog("---- SOLICITACAO ID = " + solID + " EXCLUIDA DA LISTA -- " + getClass().getName());

        editor.commit();
    }

    public boolean buscarProximoID() {
        SharedPreferences sp = getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, MODE_PRIVATE);

        Map<String, String> map = (Map<String, String>) sp.getAll();

        if (map == null || map.size() == 0) {
            Util.dlog("---- SERVICO " + getClass().getName() + "  NENHUM ID buscarProximoID");
            return false;
        }

        // Cleared first so the catch block deletes entries only for an ID that was actually
        // parsed.
        this.solicitacaoID = null;

        try {
            TreeSet<String> setSolID = new TreeSet<>();

            for (String elemento : map.keySet()) {
                if (elemento.startsWith(PREFIXO))
                    setSolID.add(elemento);
            }

            // No pending finalization is left, so every key in the file, including leftover
            // counters, is removed before reporting nothing to do.
            if (setSolID.size() == 0) {
                SharedPreferences.Editor editor = sp.edit();

                for (String elemento : map.keySet())
                    editor.remove(elemento);

                editor.commit();
                Util.dlog("---- SERVICO " + getClass().getName() + "  NENHUM ID buscarProximoID");
                return false;
            }

            // Keys are zero-padded, so the last one after sorting is the highest ID
            String[] arraySolicitacaoID = setSolID.toArray(new String[setSolID.size()]);
            Arrays.sort(arraySolicitacaoID);
            String key = arraySolicitacaoID[arraySolicitacaoID.length - 1];
            // Example: key FINALIZACAO_000000000001234 splits to 000000000001234, and parseLong
            // turns it back into 1234.
            this.solicitacaoID = key.split("_")[1];
            this.solicitacaoID = String.valueOf(Long.parseLong(this.solicitacaoID));
            // The stored value is taxista_lat_lng; a value with fewer parts throws and is handled
            // below.
            String[] dados = map.get(key).split("_");

            this.taxistaID = dados[0];
            this.lat = dados[1];
            this.lng = dados[2];

            return true;
        } catch (Exception e) {
            Util.dlog("---- SERVICO " + getClass().getName() + "  EXCEPTION buscarProximoID");
            // An entry that fails after its ID is known is deleted, so the next search moves on to
            // another ID.
            if (this.solicitacaoID != null)
                excluirIDFinalizado(this.solicitacaoID);

            return false;
        }
    }

    public void adicionarDadosNaoFinalizados() {
        // Longitude is not checked; if it is null, the concatenation below stores it as the text
        // null.
        if (Util.ehVazio(taxistaID) || Util.ehVazio(solicitacaoID) || Util.ehVazio(lat))
            return;

        SharedPreferences sp = getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Storing the same request ID again overwrites its driver and coordinates.
        editor.putString(prepararChaveSolicitacaoID(), taxistaID + "_" + lat + "_" + lng);
        Util.dlog("---- SOLICITACAO ID = " + solicitacaoID + " ADICIONADA NA LISTA " + getClass().getName());
        editor.commit();
    }

    private void tratarTimeout(String solID) {
        String key = prepararChaveSolicitacaoID(solID, PREFIXO_QTD_ERROS);

        SharedPreferences sp = getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Integer qtdVezes = sp.getInt(key, 0);

        // The counter is read before it is incremented: values 0 through 39 are bumped, so the
        // 41st timeout for an ID finds 40 and deletes its data.
        if (qtdVezes >= MAX_TIMEOUT_TIMES) {
            excluirIDFinalizado(solID);
            Util.dlog("---- SOLICITACAO ID = " + solID + " REMOVIDA DA LISTA DE TIMEOUT E DA PERSISTENCIA " + getClass().getName());
        } else {
            qtdVezes++;
            editor.putInt(key, qtdVezes);
            Util.dlog("---- SOLICITACAO ID = " + solID + " NA LISTA DE TIMEOUT " + qtdVezes + " VEZ(ES) " + getClass().getName());
        }

        editor.commit();
    }

    private String prepararChaveSolicitacaoID() {
        return prepararChaveSolicitacaoID(this.solicitacaoID, PREFIXO);
    }

    private String prepararChaveSolicitacaoID(String solID) {
        return prepararChaveSolicitacaoID(solID, PREFIXO);
    }

    private String prepararChaveSolicitacaoID(String solID, String prefixo) {
        // Pads the ID to 15 characters with leading zeros so the string order of keys matches
        // numeric order.
        return prefixo + Util.padLeft(solID, 15, '0');
    }

    @Override
    public void run() {
        stop = false;
        SE_CorridaFinalizada service = null;
        long timer = 0;
        // -1 is below the initial timer of 0, so the first pass acts at once; the same value is
        // set after a completion to fetch the next ID immediately.
        int totalWaitingTime = -1;
        int counter = 0;

        try {
            // Initial four-second delay; an interrupt here ends the service without polling.
            Thread.sleep(4000);
        } catch (Exception e) {
            stop = true;
        }

        while (!stop) {

            if (totalWaitingTime < timer) {

                if (service == null) {
                    // the same fields are written by onStartCommand on the main thread
                    synchronized (this) {
                        if (!buscarProximoID()) {
                            stop = true;
                            continue;
                        }
                        service = (SE_CorridaFinalizada) FactoryPollingService.getInstance().getServiceCorridaFinalizada(TaxiFinalizacaoCorridaAndroidService.this, solicitacaoID, taxistaID, lat, lng);
                    }
                }

                timer = 0;
                // The timer restarts here, so the next action waits for the executor's own
                // interval, measured by summing the real elapsed sleep time.
                totalWaitingTime = service.getTimeWaitingNextPolling();

                if (counter <= MAX_TRIES) {
                    if (!service.isRunning()) {
                        if (service.isDutyCompleted()) {
                            excluirIDFinalizado(service.getSolicitacaoID());
                            totalWaitingTime = -1;
                            counter = 0;
                            service = null;
                            continue;
                        }
                        service.execute();
                        counter += 10;
                    } else {
                        counter += 3;
                    }
                } else {
                    tratarTimeout(service.getSolicitacaoID());
                    stop = true;
                }
            }

            try {
                long aux = System.currentTimeMillis();
                Thread.sleep(TIME_SLICE);
                timer += (System.currentTimeMillis() - aux);
            } catch (InterruptedException e) {
                stop = true;
            }
        }

        Util.dlog("---- ENCERRANDO SERVICO - STOPSELF");

        stopSelf();

        return;
    }
}
