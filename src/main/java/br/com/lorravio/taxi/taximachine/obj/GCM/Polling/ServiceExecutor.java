/*
 * Base class for the polling executors. It holds the application context and the loaded
 * configuration, request and driver setup objects, and records when execute last ran. isTimeToRun
 * compares that time with each subclass's interval. Subclasses call super.execute to stamp the
 * time and reload any setup object that is null.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.lorravio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;

public abstract class ServiceExecutor {
    protected static final long DOIS_MINUTOS = 1000l * 60l * 2;
    protected Context context;
    protected ConfiguracaoObj confObj;
    protected SolicitacaoSetupObj solObj;
    protected TaxiSetupObj taxiSetupObj;
    protected ICallback callback;
    protected boolean hitted = false;
    /**
     * Time of the last execute in ms; zero until the first run, so isTimeToRun is true from the
     * start.
     */
    private long lastHit = 0;

    public ServiceExecutor (Context ctx) {
        // Keeps the application context, which outlives any single Activity passed in.
        this.context = ctx.getApplicationContext();

        confObj = ConfiguracaoObj.carregar(ctx);
        solObj = SolicitacaoSetupObj.carregar(ctx);
        taxiSetupObj = TaxiSetupObj.carregar(ctx);
    }

    abstract public int getTimeWaitingNextPolling();

    public void setCallback (ICallback callback) {
        this.callback = callback;
    }

    public void execute () {
        lastHit = System.currentTimeMillis();
        if (confObj == null) { confObj = ConfiguracaoObj.carregar(context); }
        if (solObj == null) { solObj = SolicitacaoSetupObj.carregar(context); }
        if (taxiSetupObj == null) { taxiSetupObj = TaxiSetupObj.carregar(context); }
    }

    public boolean isTimeToRun () {
        // Example: with lastHit at 1000 and an interval of 20000, this turns true once the clock
        // passes 21000.
        return System.currentTimeMillis() > (lastHit + getTimeWaitingNextPolling());
    }

    public boolean isHitted () {
        // Reading the flag also clears it, so each setHitted is reported only once.
        boolean aux = hitted;
        hitted = false;
        return aux;
    }

    public void setHitted() {
        hitted = true;
    }
}
