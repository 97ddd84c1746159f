package br.com.lorravio.taxi.taximachine.taxista;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;

import backend.ServidorBackend;
import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.TesteBase;
import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.lorravio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;

/** Base dos testes da corrida aceita (J20-J28): um taxista logado que aceitou, pelo app, a corrida de um passageiro. */
public abstract class CorridaAceitaTestBase extends TesteBase {

    protected static final double LAT_TAXI = -23.5600, LNG_TAXI = -46.6400;
    protected static final double LAT_PARTIDA = -23.5505, LNG_PARTIDA = -46.6333;
    protected static final double LAT_DESTINO = -23.5614, LNG_DESTINO = -46.6559;

    protected String taxistaId;
    protected String corridaId;

    /** O passageiro pede a corrida (como o app do passageiro); extras: pares "chave", valor JSON que substituem o padrao. */
    protected String pedirCorrida(String... extras) {
        StringBuilder json = new StringBuilder("{");
        // Values are JSON literals, so strings carry their quotes; the coordinates are sent as
        // quoted strings.
        String[] padrao = {"lat_partida", "\"" + LAT_PARTIDA + "\"", "lng_partida", "\"" + LNG_PARTIDA + "\"",
                "endereco_partida", "\"Rua Augusta, 100\"", "bairro_partida", "\"Consolação\"",
                "nome_passageiro", "\"Maria Souza\"", "telefone_passageiro", "\"11987654321\"", "observacao", "\"Portão azul\"",
                "enderecoDesejado", "\"Avenida Paulista, 1000\"", "bairroDesejado", "\"Bela Vista\"",
                "latDesejado", "\"" + LAT_DESTINO + "\"", "lngDesejado", "\"" + LNG_DESTINO + "\""};
        // Extras are written after the defaults, so a repeated key appears twice in the JSON. They
        // must come in pairs: an odd count throws at pares[i + 1].
        for (String[] pares : new String[][]{padrao, extras}) {
            for (int i = 0; i < pares.length; i += 2) {
                // A comma goes before every pair except the first, when only "{" has been written.
                json.append(json.length() > 1 ? "," : "").append('"').append(pares[i]).append("\":").append(pares[i + 1]);
            }
        }
        return postar("solicitacao/nova", "solicitacao", json.append('}').toString())
                .getAsJsonObject("solicitacao").get("id").getAsString();
    }

    /**
     * O taxista entra, confirma o veiculo, recebe a oferta na tela principal e a aceita deslizando; devolve a tela que o
     * app abre para acompanhar a corrida (mapa "1" Waze / "2" Google Maps: Detalhes; "0" nenhum: Acompanhamento).
     */
    protected Activity aceitarCorrida(String mapa, String... extras) {
        return abrir(aceitar(mapa, extras));
    }

    /** Como aceitarCorrida, mas devolve o intent da tela iniciada, sem cria-la. */
    protected Intent aceitar(String mapa, String... extras) {
        // "1" or "2" installs Waze or Google Maps so the app finds the chosen map; "0" installs
        // nothing.
        if (!mapa.equals("0")) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = mapa.equals("1") ? "com.waze" : "com.google.android.apps.maps";
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // commit writes synchronously, so the preference is in place before the login reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_default_map_route", mapa).commit();
        MainTaxistaActivity main = entrarNoMapa();

        corridaId = pedirCorrida(extras);
        // o passo da thread de polling (ControlPollingService) que busca as corridas disponiveis
        FactoryPollingService.getInstance().getServiceCorridasDisponiveis(app).execute();
        esperar(() -> main.findViewById(R.id.layAceitarCorrida).isShown());
        ((SeekBar) main.findViewById(R.id.seekAceitar)).setProgress(100);
        return proximaIniciada(mapa.equals("0") ? AcompanhamentoTaxistaActivity.class : DetalhesCorridaActivity.class);
    }

    /** O taxista (com um fix de GPS) entra pelo login e confirma o veiculo; devolve o mapa principal. */
    protected MainTaxistaActivity entrarNoMapa() {
        taxistaId = cadastrarTaxista("joao@taxi.com", "123456");
        posicionar(LAT_TAXI, LNG_TAXI);
        Activity setTaxi = entrar("joao@taxi.com", "123456");
        // A filled plate shows that the vehicle data has loaded; confirming earlier would send it
        // empty.
        esperar(() -> ((TextView) setTaxi.findViewById(R.id.txtPlaca)).length() > 0);
        setTaxi.findViewById(R.id.btnConfirmarDados).performClick();
        esperar(setTaxi::isFinishing);
        MainTaxistaActivity main = (MainTaxistaActivity) abrirProxima();
        // a corrida ativa (J13) ja respondeu: a resposta dela nao apaga a oferta que vier depois
        esperar(() -> main.findViewById(R.id.imgMainBotao).isClickable());
        return main;
    }

    /** Ultimo fix do aparelho, como o LocationGooglePlayRetriever o salva. */
    protected void posicionar(double lat, double lng) {
        // GPSDataObj takes longitude first, then latitude.
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, new GPSDataObj(lng, lat));
    }

    /** O taxista passa pela posicao: o passo de polling da posicao (SE_TaxiPosicao) a envia ao backend. */
    protected void andar(double lat, double lng) {
        posicionar(lat, lng);
        FactoryPollingService.getInstance().getServicePosicao(app).execute();
        esperar(() -> {
            Map<String, String> p = ServidorBackend.ultimosParametros("taxi/posicao");
            // The check compares exactly against the last posicao received, so a reply to an
            // earlier position does not count.
            if (p != null && Double.parseDouble(p.get("lat")) == lat) {
                return true;
            }
            // enquanto a posicao anterior espera a resposta, o passo nao envia outra: tenta de novo
            FactoryPollingService.getInstance().getServicePosicao(app).execute();
            return false;
        });
    }

    /** Toca o botao de registro e espera o backend receber o registro dado. */
    protected void registrar(Activity detalhes, String registro) {
        detalhes.findViewById(R.id.btnRegistro).performClick();
        esperar(() -> {
            Map<String, String> p = ServidorBackend.ultimosParametros("solicitacao/registroCorrida");
            return p != null && registro.equals(p.get("registro"));
        });
    }

    /** Registra chegada e embarque e toca em finalizar uma corrida que pede valor: o painel do valor se abre. */
    protected void abrirPainelDoValor(Activity detalhes) {
        registrar(detalhes, "C");
        registrar(detalhes, "E");
        Button btn = detalhes.findViewById(R.id.btnRegistro);
        // After the boarding is registered, the button turns into the finish action.
        esperar(() -> btn.getText().toString().equals("Corrida finalizada"));
        btn.performClick();
    }

    /** Digita o valor tecla a tecla (a mascara de moeda formata a cada digito). */
    protected static void digitar(EditText campo, String digitos) {
        for (char c : digitos.toCharArray()) {
            // Each digit goes in separately, so the mask reformats the field after every
            // keystroke.
            campo.append(String.valueOf(c));
        }
    }

    /** Espera o app iniciar uma activity da classe dada (as outras iniciadas no caminho sao descartadas) e a cria. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T abrirProxima(Class<? extends T> classe) {
        return (T) abrir(proximaIniciada(classe));
    }

    protected Intent proximaIniciada(Class<?> classe) {
        // This one-element array lets the lambda hand the found intent back.
        Intent[] achado = new Intent[1];
        esperar(() -> {
            Intent it;
            // Other intents are drained and discarded; the loop stops at the match, so intents
            // started later stay queued.
            while (achado[0] == null && (it = shadowOf(app).getNextStartedActivity()) != null) {
                // An implicit intent has no component and is skipped.
                if (it.getComponent() != null && it.getComponent().getClassName().equals(classe.getName())) {
                    achado[0] = it;
                }
            }
            return achado[0] != null;
        });
        return achado[0];
    }
}
