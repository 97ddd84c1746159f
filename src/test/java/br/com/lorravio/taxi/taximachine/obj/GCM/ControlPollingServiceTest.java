/*
 * Tests the shift polling. Once criarPolling has created it, the backend must receive the listing,
 * position and status requests with the driver's data, and the polling notification must read
 * Livre or Ocupado. With an accepted ride, the detail request replaces the listing. rodouHa
 * backdates the private lastHit of a ServiceExecutor, so interval checks run without waiting
 * minutes. One test checks that a registration id containing a colon reaches the backend
 * unchanged.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.lang.reflect.Field;

import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.ServiceExecutor;
import br.com.lorravio.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;

/** J39: o polling do turno - corridas disponiveis, posicao, detalhes da corrida e status, com a notificacao Livre/Ocupado. */
public class ControlPollingServiceTest extends PollingTesteBase {

    @Test
    public void noTurno_buscaCorridasEnviaPosicaoEStatusLivre() {
        fixDoAparelho(LAT, LNG);
        entrarNoTurno();
        criarPolling();

        // The 40 s limit covers several steps, each firing on its own schedule.
        esperar(() -> recebido("solicitacao20/listaDisponiveis") != null && recebido("taxi/posicao") != null
                && recebido("taxi/status") != null, 40000);
        assertEquals(taxistaId, recebido("solicitacao20/listaDisponiveis").get("taxista_id"));
        // String.valueOf gives the exact text the app should have sent for each coordinate.
        assertEquals(String.valueOf(LAT), recebido("taxi/posicao").get("lat"));
        assertEquals(String.valueOf(LNG), recebido("taxi/posicao").get("lng"));
        assertEquals("L", recebido("taxi/status").get("status"));
        assertEquals("Livre", texto(notificacao(ControlPollingService.POLLING_SERVICE_ID)));
    }

    @Test
    public void emCorrida_buscaDetalhesNaoListaCorridasEAvisaOcupado() {
        fixDoAparelho(LAT, LNG);
        Activity setTaxi = entrarLogado();
        String corrida = pedirCorrida(LAT + 0.01, LNG);
        // Accepting directly on the backend before confirmarVeiculo means the app finds the ride
        // already accepted when the map opens.
        postar("solicitacao/aceite", "taxista_id", taxistaId, "id", corrida); // aceita antes de o app reabrir o mapa
        confirmarVeiculo(setTaxi);
        // The test waits until the acceptance is saved, so the first polling cycle runs in ride
        // mode.
        esperar(() -> SolicitacaoSetupObj.carregar(app).isOrderAccepted());
        criarPolling();

        esperar(() -> recebido("solicitacao20/index") != null && recebido("taxi/status") != null, 40000);
        assertEquals(corrida, recebido("solicitacao20/index").get("id"));
        assertEquals("O", recebido("taxi/status").get("status"));
        esperar(() -> "Ocupado".equals(texto(notificacao(ControlPollingService.POLLING_SERVICE_ID))), 40000);
        // While in a ride, the listing is never requested.
        assertNull(recebido("solicitacao20/listaDisponiveis"));
    }

    @Test
    public void keepAliveDoStatus_soVoltaAposTresMinutos() throws Exception {
        fixDoAparelho(LAT, LNG);
        entrarLogado();
        ServiceExecutor status = FactoryPollingService.getInstance().getServiceStatus(app);
        // One run sets lastHit to now.
        status.execute();
        esperar(() -> recebido("taxi/status") != null);

        // Just after running it is not due. At 179 s it is still not due and at 181 s it is, so
        // the limit lies between them.
        assertFalse(status.isTimeToRun());
        rodouHa(status, 179000);
        assertFalse(status.isTimeToRun());
        rodouHa(status, 181000);
        assertTrue(status.isTimeToRun());
    }

    @Test
    public void chamadaNaHoraEmQueOIntervaloVence_rodaUmaVezSo() throws Exception {
        fixDoAparelho(LAT, LNG);
        entrarNoTurno();
        criarPolling();
        esperar(() -> recebido("taxi/posicao") != null);

        // os 30 s da posicao vencem quando chega uma chamada imediata (ex.: um fix fora da area)
        fixDoAparelho(LAT + 0.001, LNG);
        // The position executor is taken at index 1 of serviceArray.
        ServiceExecutor posicao = polling.get().serviceArray[1];
        // 31 s ago is past the 30 s position interval, so the immediate call lands right when the
        // interval falls due.
        rodouHa(posicao, 31000);
        polling.get().callServicePosicaoNow();
        esperar(() -> String.valueOf(LAT + 0.001).equals(recebido("taxi/posicao").get("lat")));

        // a chamada ja foi atendida: o proximo envio espera o intervalo
        fixDoAparelho(LAT + 0.002, LNG);
        // Real time passes here. The backend still holding LAT + 0.001 shows that no second send
        // happened in the meantime.
        Thread.sleep(2500);
        assertEquals(String.valueOf(LAT + 0.001), recebido("taxi/posicao").get("lat"));
    }

    @Test
    public void idDeRegistroComDoisPontos_chegaAoBackendComoFoiGuardado() {
        String id = "eH3k:APA91bF-q_w"; // o formato dos ids de registro mais novos
        ConfiguracaoObj.carregar(app).getRegistroServidor().setRegistrationID(id);
        fixDoAparelho(LAT, LNG);
        entrarLogado();
        FactoryPollingService.getInstance().getServiceCorridasDisponiveis(app).execute();
        esperar(() -> recebido("solicitacao20/listaDisponiveis") != null);
        // The user_id parameter must equal the stored id character for character.
        assertEquals(id, recebido("solicitacao20/listaDisponiveis").get("user_id"));
    }

    /** O executor rodou pela ultima vez ha tantos ms (o relogio do intervalo, sem esperar minutos). */
    private static void rodouHa(ServiceExecutor executor, long ms) throws Exception {
        // lastHit is private, so it is set by reflection to now minus ms.
        Field f = ServiceExecutor.class.getDeclaredField("lastHit");
        f.setAccessible(true);
        f.setLong(executor, System.currentTimeMillis() - ms);
    }
}
