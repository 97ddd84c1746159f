/*
 * Sends the taxi's current GPS position to the server on each polling cycle and stores what the
 * server returns in UltimaPosicaoSetupObj: support point, queue position, penalty text, area
 * vertices and polling intervals. execute takes a fix from LocationGooglePlayRetriever, forces a
 * reconnection when that fix is more than a minute old, and sends only when GPS is enabled and the
 * position is valid. A static running flag, shared by all instances, blocks overlapping sends for
 * up to two minutes. When a reply brings both a support point and area vertices, a follow-up
 * request for pending rides plays an alert if a ride is in that area.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.MessageController;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.obj.json.TaxiPosicaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.lorravio.taxi.taximachine.servico.CorridasPendentesService;
import br.com.lorravio.taxi.taximachine.servico.TaxiPosicaoService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public class SE_TaxiPosicao extends ServiceExecutor {
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED = 20000;
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER = 30000;
    /**
     * 1000 * 60 = 60000 ms.
     */
    private static final long UM_MINUTO = 1000l * 60l;
    private boolean geoLocOK = false;
    private GPSDataObj gpsDataObj = new GPSDataObj();
    /**
     * True while a position send is pending, shared across instances and released by the reply, a
     * failed send, GPS being off, an invalid position or the two-minute limit.
     */
    private static boolean running = false;
    /**
     * Set each time a send starts and measured against DOIS_MINUTOS to release a running flag that
     * got stuck.
     */
    private static long lastRunningFalse = 0;
    /**
     * Created on the first valid position and reused on later calls.
     */
    private TaxiPosicaoService service;

    private LocationGooglePlayRetriever locRet;

    public Double latitude;
    public Double longitude;

    public SE_TaxiPosicao(Context ctx) {
        super(ctx);
        locRet = LocationGooglePlayRetriever.getInstance(ctx);
        locRet.startRetrieval(); // If it's already running, it doesn't matter
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }



    public void execute () {
        super.execute();
        // Fetches the retriever again if it has been lost.
        if (locRet == null) {
            locRet = LocationGooglePlayRetriever.getInstance(context);
        }

        // Uses the best fix first and falls back to the current GPS data; with neither, the method
        // returns and leaves running as it was.
        gpsDataObj = locRet.getBestFix();

        if (gpsDataObj == null) {
            gpsDataObj = locRet.getCurrentGPSData();
            if (gpsDataObj == null) { return; }
        }

        // Example: a fix whose getQuando is 61000 ms in the past is over UM_MINUTO, so a
        // reconnection is forced, though the method goes on to use that fix.
        if ((System.currentTimeMillis() - gpsDataObj.getQuando()) > UM_MINUTO) {
            // If after one minute the data is not updated, reforces the connection.
            locRet.forceReconnection();
        }

        locRet.startRetrieval(); // If it's already running, it doesn't matter

        // With GPS off, the flag is cleared so a pending send cannot block the first cycle after
        // GPS comes back.
        if (!locRet.isGPSEnabled(context)) {
            running = false;
            return;
        }

        // Example: a send starts at t=0; calls up to t=120000 return here, and after that the flag
        // is dropped and a new send goes out.
        if ( running ) {
            if ( (System.currentTimeMillis() - lastRunningFalse) > DOIS_MINUTOS ) {
                running = false;
            } else {
                return;
            }
        }

        // Util.invalidPosition is passed longitude first, then latitude.
        geoLocOK = !Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude());
        if ( geoLocOK ) {
            // Marks the start of this send for the two-minute release above.
            lastRunningFalse = System.currentTimeMillis();
            running = true;
            final UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);

            final TaxiPosicaoObj obj = new TaxiPosicaoObj();
            obj.setTaxista_id(taxiSetupObj.getTaxistaID());
            obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
            obj.setLatitude(gpsDataObj.getLatitude());
            obj.setLongitude(gpsDataObj.getLongitude());
            obj.setAcuracia(gpsDataObj.getAcuracia());
            obj.setVelocidade(gpsDataObj.getVelocidade());
            // How old the fix is, in ms, at the moment of sending.
            obj.setTempoDecorrido(System.currentTimeMillis() - gpsDataObj.getQuando());
            // km and sec are filled only when a request with a status exists: status ACEITO sends
            // the stored values, any other status sends "0", and with no request they stay unset.
            if ((solObj.getSolicitacao() != null)&&(solObj.getSolicitacao().getStatusSolicitacao()!= null)){
                String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
                if(StatusSolicitacaoEnum.ACEITO.getData().equals(status)){
                     obj.setKm(solObj.getKm());
                     obj.setSec(solObj.getSec());
                }else{
                    obj.setKm("0");
                    obj.setSec("0");
                }

            }

            if (service == null) {
                service = new TaxiPosicaoService (context, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // Cleared on any reply so the next cycle can send.
                        running = false;
                        TaxiPosicaoObj obj;

                        // A null reply stores nothing and does not reach the external callback.
                        if ( resposta != null ) {
                            obj = (TaxiPosicaoObj) resposta;
                            if (obj.isSuccess()) {
                                Util.dlog("GEOLOC ENVIADOS");

                                // Time of the last successful attempt; it is saved only for
                                // replies marked as success.
                                objSetup.setUltima_tentativa_ok(Util.getCurrentDate());
                                if (obj.getResponse() != null) {
                                    // getSafeString keeps null fields from the server out of the
                                    // stored strings.
                                    objSetup.setPontoApoio(Util.getSafeString(obj.getResponse().getPa()));
                                    objSetup.setPosicaoFilaPA(Util.getSafeString(obj.getResponse().getPf()));
                                    objSetup.setTextoPunicao(Util.getSafeString(obj.getResponse().getAvt()));
                                    // With a support point and vertices, a sound plays, the area
                                    // is saved and pending rides are requested; with a support
                                    // point but no vertices, the stored area stays as it was; with
                                    // no support point, the area is cleared.
                                    if (obj.getResponse().getPa() != null) {
                                        if(obj.getResponse().getVertices() != null){
                                            ManagerUtil.playMudaArea();
                                            objSetup.setAreaAtual(obj.getResponse().getVertices());
                                            CorridasPendentesService corridasPendentesService = new CorridasPendentesService(context, new ICallback() {
                                                @Override
                                                public void callback(String msgErro, Serializable resposta) {
                                                    if(resposta!=null){

                                                        CorridasPendentesObj objpendente = (CorridasPendentesObj) resposta;
                                                        if(objpendente.isSuccess()){
                                                            CorridasPendentesObj.CorridaPendenteJson[] pendentes = objpendente.getResponse().getPendentes();
                                                            if(pendentes!=null&&pendentes.length>0){
                                                                for(CorridasPendentesObj.CorridaPendenteJson corrida : pendentes){
                                                                    // A pending ride matches when its area name equals
                                                                    // the support point; the first match plays a beep,
                                                                    // passes the whole pending-rides reply to
                                                                    // MessageController and ends the loop.
                                                                    if(corrida.getArea_nome().equals(obj.getResponse().getPa())){
                                                                        ManagerUtil.playBipSolicitacaoPendente();
                                                                        MessageController mc = MessageController.getInstance(context);
                                                                        mc.notificationFromPollingArrived(resposta);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    }

                                                }

                                            });
                                            // Configuration and driver setup are loaded again for
                                            // this request instead of using the inherited fields.
                                            ConfiguracaoObj confCP = ConfiguracaoObj.carregar(context);
                                            TaxiSetupObj taxiSetupObjCP = TaxiSetupObj.carregar(context);
                                            CorridasPendentesObj cp = new CorridasPendentesObj();
                                            cp.setUser_id(confCP.getRegistroServidor().getRegistrationID());
                                            cp.setTaxista_id(taxiSetupObjCP.getTaxistaID());
                                            corridasPendentesService.enviar(cp);

                                        }
                                    }else{
                                        objSetup.setAreaAtual((double [][]) null );
                                    }
                                    // Stored in seconds; getTimeWaitingNextPolling multiplies them
                                    // by 1000.
                                    Integer tc = Util.getSafeInteger(obj.getResponse().getTc());
                                    Integer tn = Util.getSafeInteger(obj.getResponse().getTn());

                                    objSetup.setIntervaloPollingPosicaoTaxiComCorrida(tc);
                                    objSetup.setIntervaloPollingPosicaoTaxiSemCorrida(tn);

                                } else {
                                    // A successful reply with no body clears every stored value,
                                    // so both polling intervals go back to their defaults.
                                    objSetup.setPontoApoio("");
                                    objSetup.setPosicaoFilaPA("");
                                    objSetup.setTextoPunicao("");
                                    objSetup.setIntervaloPollingPosicaoTaxiComCorrida(null);
                                    objSetup.setIntervaloPollingPosicaoTaxiSemCorrida(null);
                                    objSetup.setAreaAtual((double [][]) null );
                                }

                                // Saved only when the reply is a success.
                                objSetup.salvarMensageriaPALogs(context);
                            }
                            // The callback set through setCallback receives every non-null reply,
                            // successful or not.
                            if (callback != null) {
                                callback.callback(msgErro, resposta);
                            }
                        }
                    }
                });
            }

            service.setShowProgress(false);
            // The attempt time is saved before sending, whatever the outcome.
            objSetup.setUltima_tentativa(Util.getCurrentDate());
            objSetup.salvarMensageriaPALogs(context);
            // A failed send clears the flag so the next cycle can try again.
            if (!service.enviar(obj)) {
                running = false;
            }
        } else {
            // An invalid position sends nothing and releases the flag.
            running = false;
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {
        int interval;
        UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);
        // Example: with an accepted order and a stored tc of 10, the interval is 10000 ms, and a
        // null or 0 value gives 20000 ms; with no order, a tn of 45 gives 45000 ms, otherwise
        // 30000 ms.
        if ( solObj.isOrderAccepted() ) {
            interval = TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED;
            if ( objSetup != null && objSetup.getIntervaloPollingPosicaoTaxiComCorrida() != null && objSetup.getIntervaloPollingPosicaoTaxiComCorrida() > 0 ) {
                interval = objSetup.getIntervaloPollingPosicaoTaxiComCorrida() * 1000;
            }
        } else {
            interval = TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER;
            if ( objSetup != null && objSetup.getIntervaloPollingPosicaoTaxiSemCorrida() != null && objSetup.getIntervaloPollingPosicaoTaxiSemCorrida() > 0 ) {
                interval = objSetup.getIntervaloPollingPosicaoTaxiSemCorrida() * 1000;
            }
        }

        return interval;
    }
}
