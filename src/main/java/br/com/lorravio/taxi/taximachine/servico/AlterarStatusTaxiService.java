/*
 * Reports a change of driver status to "taxi/status". enviar fills in the device IMEI, model, app
 * version and OS version before sending. The reply handler keeps the status that was sent and
 * updates the status-bar icon. It broadcasts a forced logout when the server asks for one, and
 * pushes the active-driver count into TaxiSetupObj followed by a broadcast.
 */
package br.com.lorravio.taxi.taximachine.servico;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.lorravio.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.CoreCommJ;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.ManagerUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AlterarStatusTaxiService extends CoreCommJ {

    private static final String URL = "taxi/status";
    private AlterarStatusTaxiObj objeto;

    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";
    private static final String STATUS = "status";
    private static final String IMEI = "imei";
    private static final String MODELO = "modelo";
    private static final String VERSAO = "versao";
    private static final String VERSAO_SO = "versao_so";

    public AlterarStatusTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    /**
     * Holds the outgoing status while objeto is replaced by the parsed reply.
     */
    private String status_aux;

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // Read before parsing, because the next line swaps objeto for the server's reply and the
        // sent status would otherwise be lost.
        status_aux = objeto.getStatus();
        this.objeto = gson.fromJson(json, AlterarStatusTaxiObj.class);
        objeto.setStatus(status_aux);

        // The icon text comes from the restored outgoing status, not from the reply.
        Util.showIconStatusBar(ctx, StatusTaxiEnum.getText(objeto.getStatus(), ctx));

        // A true force_logout flag triggers a broadcast carrying the server's message.
        boolean forceLogout = objeto.getForce_logout();
        if (forceLogout) {
            Util.sendBroadcastForceLogout( ctx, objeto.getMessage());
        }

        // The active-driver count from the reply is set on the loaded setup object before the
        // broadcast that announces it.
        TaxiSetupObj aux = TaxiSetupObj.carregar( ctx);
        aux.setTaxistasAtivos( objeto.getTaxistasAtivos());
        Util.sendBroadcastTaxistasAtivos(ctx);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, USER_ID, objeto.getUser_id());
        addParam(map, TAXI_ID, objeto.getTaxista_id());
        addParam(map, STATUS, objeto.getStatus());
        addParam(map, IMEI, objeto.getImei());
        addParam(map, MODELO, objeto.getModelo());
        addParam(map, VERSAO, objeto.getVersao());
        addParam(map, VERSAO_SO, objeto.getVersao_so());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (AlterarStatusTaxiObj) obj;
        // Device details are set here and overwrite whatever the caller put in these fields.
        objeto.setImei(ManagerUtil.getIMEI(ctx));
        objeto.setModelo(ManagerUtil.getDeviceName());
        objeto.setVersao(ManagerUtil.getAppVersion(ctx));
        objeto.setVersao_so(ManagerUtil.getSOVersion());
        return super.enviar();
    }

}
