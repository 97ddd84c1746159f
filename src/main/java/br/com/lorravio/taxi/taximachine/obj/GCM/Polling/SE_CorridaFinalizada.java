/*
 * Finishes a ride as a chain of three numbered asynchronous steps: 0 reverse-geocodes the drop-off
 * coordinates and sends the destination address, 1 fetches the recorded route and computes its
 * distance, and 2 sends that distance. Each step's completion path calls callService again, so a
 * step starts only after the previous one reports. A failed step stores its number in a per-ride
 * string set in SharedPreferences, and a failed distance send also stores the distance. A later
 * execute that finds such a set replays only the stored steps, each at most once per run, and
 * marks the ride done once the set is gone.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.mapa.ICallbackAddress;
import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.json.EnderecoDestinoObj;
import br.com.lorravio.taxi.taximachine.obj.json.RegistroDistanciaObj;
import br.com.lorravio.taxi.taximachine.obj.json.TrajetoObj;
import br.com.lorravio.taxi.taximachine.obj.shared.SharedPreferencesSet;
import br.com.lorravio.taxi.taximachine.obj.telas.EnderecoObj;
import br.com.lorravio.taxi.taximachine.servico.EnderecoDestinoTaxistaService;
import br.com.lorravio.taxi.taximachine.servico.RegistroDistanciaService;
import br.com.lorravio.taxi.taximachine.servico.TrajetoService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.servico.rota.BuscarDistanciaExecutor;
import br.com.lorravio.taxi.taximachine.util.Util;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * One instance tracks one ride. Its fields carry state through the async callbacks of a run and
 * from one run to the next.
 */
public class SE_CorridaFinalizada extends ServiceExecutor {
    /**
     * Minimum spacing in meters between kept route points in retirarDadosRepetidos. Closer points
     * are dropped before the distance is computed.
     */
    private static final int QTD_METERS_MINIMUM = 30;
    private static final int TIME_WAITING_UNTIL_NEXT_TRY = 60000;  //TENTA A CADA UM MINUTO A FINALIZAÇÃO COM ERRO
    /**
     * Prefix of the SharedPreferences key that holds the set of failed step numbers for a ride.
     * The full key is built by prepararChaveSolicitacaoID.
     */
    public static final String PREFIXO = "ERROFINALIZACAO_";

    /**
     * Set at the start of a run and cleared only in callService's default branch. This makes
     * execute ignore calls while a chain is still waiting on callbacks.
     */
    private boolean isRunning = false;
    /**
     * True when the run started with pending failures. It makes callService take steps from the
     * stored set, and it makes a successful step delete its own entry.
     */
    private boolean controleErro = false;
    /**
     * Current step: 0 is the address, 1 is the route and distance, 2 is the distance upload. Any
     * other value, including the -1 returned when nothing is pending, ends the run. registraErro
     * and excluirRegistroErro read it, so they must run before it is incremented.
     */
    private int identificadorServico = 0;
    /**
     * Set true only when a run ends with no pending entries left. Once it is true, execute never
     * starts work on this instance again.
     */
    private boolean dutyCompleted = false;
    private String solicitacaoID;
    private String taxistaID;
    private String latitude;
    private String longitude;
    /**
     * Distance in kilometers from step 1. It is not reset between runs, and
     * buscarDistanciaCalculada prefers a saved value over it.
     */
    private Double distancia;
    /**
     * Route points after filtering, handed from buscarTrajetoCalcularDistancia to
     * calcularDistancia.
     */
    private GPSDataObj[] listaCoordenadas;
    /**
     * Step numbers already retried in the current replay run. A step that fails again and
     * re-registers itself is therefore not picked a second time, so the chain reaches its end. It
     * is null between runs.
     */
    private ArrayList<String> listaTentativasErros;
    /**
     * Prefix of the key holding a distance that was computed but could not be sent, so a later run
     * can resend the same value without recomputing it.
     */
    public static final String PREFIXO_DISTANCIA = "DERROFINALIZACAO_";


    /**
     * lat and lng are kept as strings and parsed with Double.valueOf only in step 0. There a parse
     * failure is caught and recorded as a step 0 failure.
     */
    public SE_CorridaFinalizada(Context ctx,
                                String solicitacao_id,
                                String taxista_id,
                                String lat,
                                String lng) {
        super(ctx);
        identificadorServico = 0;   //Irá contar os passos para o serviço não exeutar mais de um ao mesmo tempo
        solicitacaoID = solicitacao_id;
        taxistaID = taxista_id;
        latitude = lat;
        longitude = lng;
    }

    public String getSolicitacaoID() {
        return solicitacaoID;
    }

    public boolean isDutyCompleted() {
        return dutyCompleted;
    }

    public boolean isRunning(){
        return isRunning;
    }

    @Override
    public void execute() {
        //Só executa se realmente precisa !
        if (!isRunning && !isDutyCompleted()) {
            // Marked before any work, so a second execute that arrives during the async chain
            // returns at once. Resetting the step to 0 makes a normal run start from the address
            // step.
            isRunning = true;
            identificadorServico = 0;
            //Chama o comportamento padrão do método execute
            super.execute();
            //Ele verifica se houve algum erro alguma vez com essa corrida no shared
            controleErro = verificarErro();
            if (controleErro) {
                Util.dlog("---- " + getClass().getName() + " - SOLICITACAO ID = " + solicitacaoID + " INICIANDO TRABALHOS DE FINALIZACAO CONTROLANDO ERRO ANTERIOR -------");
            } else {
                Util.dlog("---- " + getClass().getName() + " - SOLICITACAO ID = " + solicitacaoID + " INICIANDO TRABALHOS DE FINALIZACAO SEM ERRO ANTERIOR -------");
            }
            // Starts the chain. Every later step is started from a completion path, not from here.
            callService();
        }
    }

    /**
     * Dispatches on the current step. Every step's completion path re-enters it, so this is the
     * one place that decides what runs next and when the run ends.
     */
    private void callService() {
        // In replay mode the step number is replaced by the next stored entry not yet retried, so
        // the increment made by the previous callback has no effect. For example, with the stored
        // set {"0","2"} the run does 0, then 2, then gets -1 and ends.
        if (controleErro) {
            //Obtém o próximo serviço no SharedPrefs a ser executado
            identificadorServico = getProximoErroRegistrado();
        }
        switch (identificadorServico) {
            case 0: //Envia o endereço de destino
                enviarEnderecoDestino();
                break;
            case 1: //Busca o trajetot tracejado da viagem
                buscarTrajetoCalcularDistancia();
                break;
            case 2: //Envia a distância ao backend
                enviarDistancia();
                break;
            // Reached after step 2 in a normal run, or when replay mode finds nothing left to try.
            default:
                // Re-reads storage instead of trusting this run's results. Any step that failed
                // during the run left an entry, which keeps dutyCompleted false so the next
                // execute replays it.
                dutyCompleted = !verificarErro();
                if (dutyCompleted) {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - TUDO OK");
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - FICARAM PENDENCIAS PARA O PROXIMO CICLO DE EXECUÇÃO");
                }
                // Cleared so the next run's lookups start with an empty attempted list. isRunning
                // is released last, and after that execute may start again.
                listaTentativasErros = null;
                isRunning = false;
                break;
        }
    }

    /**
     * Step 0. Both the reverse geocode and the send are posted to the main looper. The chain
     * advances by one of two routes: the service callback below once enviar is called, or a direct
     * record-increment-callService when geocoding fails, throws, or enviar returns false.
     */
    private void enviarEnderecoDestino() {
        final EnderecoDestinoTaxistaService enderecoDestinoService = new EnderecoDestinoTaxistaService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // A null response counts as a failure, just like success=false. Either way the
                // step is recorded and the chain moves on, so a failed step never blocks the later
                // ones.
                if (resposta != null) {
                    DefaultObj obj = (DefaultObj) resposta;
                    if (!obj.isSuccess()) {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 2 - ENVIANDO ENDEREÇO - ERRO");
                        registraErro();
                    } else {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 2 - ENVIANDO ENDEREÇO - OK");
                        // Only replay runs delete the entry. In a normal run no entry existed for
                        // this step before it ran, because the run began with an empty set.
                        if (controleErro) {
                            excluirRegistroErro();
                        }
                    }
                } else {
                    registraErro();
                }
                identificadorServico++;
                callService();
            }
        });
        // Handler on the main looper. The geocode request and the later send both run as
        // main-thread tasks.
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                LocationGooglePlayRetriever lgp = LocationGooglePlayRetriever.getInstance(context);
                try {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - INICIANDO - LAT:" + latitude + " - LNG:" + longitude);
                    // Raises the finishing flag on the shared EnderecoObj singleton before the
                    // lookup. The callback checks the flag on the returned object and then lowers
                    // it.
                    EnderecoObj.getInstance().setFinishing(true);
                    // Double.valueOf throws on a null or non-numeric coordinate string. The catch
                    // below turns that into a step 0 failure.
                    lgp.getEndereco(context, Double.valueOf(latitude), Double.valueOf(longitude), new ICallbackAddress() {
                        @Override
                        public void callback(EnderecoObj objEndereco) {
                            // Only an object with a non-empty address is sent; anything else is
                            // recorded as a step 0 failure.
                            if (objEndereco != null && (!Util.ehVazio(objEndereco.getEndereco()))) {
                                // An object whose flag is already down is still accepted; only the
                                // log line differs.
                                if (!objEndereco.isFinishing()) {
                                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - ERRO CONTORNADO");
                                } else {
                                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - OK - "+objEndereco.getEndereco());
                                }
                                objEndereco.setFinishing(false);
                                final EnderecoDestinoObj obj = new EnderecoDestinoObj();
                                obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
                                obj.setId(solicitacaoID);
                                obj.setEndereco_destino(objEndereco.getEndereco().trim());
                                obj.setComplemento_destino(objEndereco.getComplemento().trim());
                                obj.setBairro_destino(objEndereco.getBairro().trim());
                                obj.setCidade_destino(objEndereco.getCidade().trim());
                                // The uf value is read inside a try, so a failure reading or
                                // trimming it yields an empty string instead of abandoning the
                                // step. The postal code gets the same fallback through a null
                                // check.
                                try {
                                    obj.setUf_destino(objEndereco.getUf().trim());
                                } catch (Exception e) {
                                    obj.setUf_destino("");
                                }
                                if (objEndereco.getCep() == null) {
                                    obj.setCep_destino("");
                                } else {
                                    obj.setCep_destino(objEndereco.getCep().trim());
                                }
                                // The coordinates sent are the ones given to the constructor, not
                                // those of the geocoded object.
                                obj.setLat_destino(latitude.trim());
                                obj.setLng_destino(longitude.trim());
                                // Posted again, so enviar runs as a separate main-thread task
                                // after this callback returns.
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 2 - ENVIANDO ENDEREÇO - INICIANDO");
                                        // A false return is handled here by recording and
                                        // advancing. A true return leaves the advance to the
                                        // service callback above.
                                        if (!enderecoDestinoService.enviar(obj)) {
                                            registraErro();
                                            identificadorServico++;
                                            callService();
                                        }
                                    }
                                });
                            } else {
                                Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - ERRO");
                                registraErro();
                                identificadorServico++;
                                callService();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions thrown while starting the lookup, such as a coordinate
                    // parse error, and records them as a step 0 failure.
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - ERRO INESPERADO");
                    registraErro();
                    identificadorServico++;
                    callService();
                }
            }
        });
    }

    /**
     * Step 2. Takes the distance from buscarDistanciaCalculada and sends it. On any failure it
     * saves the distance under PREFIXO_DISTANCIA along with the step entry, so a later run can
     * resend the same value.
     */
    private void enviarDistancia() {
        RegistroDistanciaService service = new RegistroDistanciaService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null) {
                    RegistroDistanciaObj obj = (RegistroDistanciaObj) resposta;
                    if (obj.isSuccess()) {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - OK");
                        // After a successful replay, both the step entry and the saved distance
                        // are removed.
                        if (controleErro) {
                            excluirRegistroErro();
                            excluirRegistroDistancia();
                        }
                    } else {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - ERRO");
                        // Saves the distance before recording the step.
                        // registrarDistanciaCalculada does nothing if distancia is null.
                        registrarDistanciaCalculada();
                        registraErro();
                    }
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - ERRO");
                    registrarDistanciaCalculada();
                    registraErro();
                }
                identificadorServico++;
                callService();
            }
        });
        service.setShowProgress(false);
        // A distance saved by an earlier failed send wins over one computed in this run.
        distancia = buscarDistanciaCalculada();
        // No distance is available anywhere. In a replay run where step 1 was not retried, the
        // route cannot be recomputed now, so the step 2 entry and the saved distance are dropped
        // and no distance is sent for the ride. Otherwise step 2 is recorded as failed.
        if (distancia == null) {
            //Caso tenha dado erro, e não tenha mais o valor da distancia nem como recalculá-la (trajeto sem pendência), exclui os registros e retorna 1 serviço para não enviar a distancia
            if (controleErro && !listaTentativasErros.contains("1")) {
                excluirRegistroErro();
                excluirRegistroDistancia();
                // Decrements instead of incrementing. This branch runs only in replay mode, where
                // callService then overwrites the step with the next stored entry, so this value
                // is not used for dispatch.
                identificadorServico--;
                callService();
            } else {
                registraErro();
                identificadorServico++;
                callService();
            }
        } else {
            RegistroDistanciaObj obj = new RegistroDistanciaObj();
            obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
            // The distance is sent in kilometers as Double's string form, for example 12.345.
            obj.setDistancia(String.valueOf(distancia));
            obj.setTaxista_id(taxistaID);
            obj.setId(solicitacaoID);
            Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - INICIANDO");
            // Same contract as step 0: a false return is handled here, and a true one is advanced
            // by the callback.
            if (!service.enviar(obj)) {
                Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - ERRO");
                registrarDistanciaCalculada();
                registraErro();
                identificadorServico++;
                callService();
            }
        }
    }

    /**
     * Thins the route. Each entry is read as [latitude, longitude], the first point is always
     * kept, and later points closer than QTD_METERS_MINIMUM to the last kept point are skipped.
     * Example: A at index 0 is kept; B at index 1, 10 m from A, is kept because of the i > 1 test;
     * C at index 2, 20 m from B, is skipped; D at index 3, 35 m from B, is kept. An empty route
     * gives an empty array.
     */
    private GPSDataObj[] retirarDadosRepetidos(Double[][] trajeto) {
        ArrayList<GPSDataObj> lista = new ArrayList<>();
        Double[] ultimaCoordenada = null;
        for (int i = 0; i < trajeto.length; i++) {
            Double[] t = trajeto[i];
            // These locals shadow the drop-off coordinate fields; inside the loop they hold the
            // current route point.
            Double latitude = t[0];
            Double longitude = t[1];
            if (ultimaCoordenada != null) {
                double uLongitude = ultimaCoordenada[1];
                double uLatitude = ultimaCoordenada[0];
                //Verifica a distância do último ponto mantido à este ponto atual. Descarta o ponto se estiver perto demais.
                if (Util.calcularDistanciaMetrosByLongLat(uLongitude, longitude, uLatitude, latitude) < QTD_METERS_MINIMUM && i > 1) {
                    continue;
                }
            }
            ultimaCoordenada = t;
            // GPSDataObj takes longitude first, the reverse of the input order.
            lista.add(new GPSDataObj(longitude, latitude));
        }
        Util.dlog("---- " + getClass().getName() + " - SOLICITACAO ID = " + solicitacaoID + " TRAJETO COM " + lista.size() + " PONTOS");
        return lista.toArray(new GPSDataObj[lista.size()]);
    }

    /**
     * Step 1 runs in two stages: the route request, then, on success, calcularDistancia, whose
     * callback does the advancing. A failure in either stage records step 1, so one entry covers
     * both.
     */
    private void buscarTrajetoCalcularDistancia() {
        TrajetoService service = new TrajetoService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null) {
                    TrajetoObj obj = (TrajetoObj) resposta;
                    if (obj.isSuccess()) {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - OK");
                        //Transforma o retorno do trajeto em um array de GPSDataObj para a rotina de cálculo da distância
                        listaCoordenadas = retirarDadosRepetidos(obj.getResponse());
                        // The chain is not advanced here. calcularDistancia's callback does it
                        // once the distance is known, so identificadorServico is still 1 when that
                        // callback clears the entry.
                        calcularDistancia();
                    } else {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - ERRO");
                        registraErro();
                        identificadorServico++;
                        callService();
                    }
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - ERRO");
                    registraErro();
                    identificadorServico++;
                    callService();
                }
            }
        });
        service.setShowProgress(false);
        TrajetoObj obj = new TrajetoObj();
        obj.setUser_id(confObj.getRegistroServidor().getRegistrationID());
        obj.setId(solicitacaoID);
        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - INICIANDO");
        // A false return records step 1 and advances here; a true one is advanced by the callback.
        if (!service.enviar(obj)) {
            Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - ERRO");
            registraErro();
            identificadorServico++;
            callService();
        }
    }

    /**
     * Runs BuscarDistanciaExecutor over listaCoordenadas on a new thread. Its callback, and with
     * it the rest of the chain, continues on whichever thread delivers it.
     */
    private void calcularDistancia() {
        BuscarDistanciaExecutor service = new BuscarDistanciaExecutor(listaCoordenadas, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                if (resposta != null) {
                    // The response is cast to an Integer count of meters. For example, 12345
                    // becomes 12345.0 and then 12.345 km.
                    int dist = (Integer) resposta;
                    distancia = Double.valueOf(dist);
                    //A distância retornada é em metros...transformando em quilômetros !
                    distancia = distancia / 1000;
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 4 - CALCULANDO DISTANCIA NO GOOGLE - OK - " + String.valueOf(distancia) + " Km");
                    if (controleErro) {
                        excluirRegistroErro();
                    }
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 4 - CALCULANDO DISTANCIA NO GOOGLE - ERRO");
                    registraErro();
                }
                identificadorServico++;
                callService();
            }
        });
        new Thread(service).start();
    }

    /**
     * Polling delay in milliseconds reported to ServiceExecutor.
     */
    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_TRY;
    }

    /**
     * True when the ride's stored set has at least one entry. The 1 returned by the verify-only
     * path is just a non-negative marker, not a step number.
     */
    private boolean verificarErro() {
        //>= 0 --> Temos pendencias de finalização
        return getProximoErroRegistrado(true) >= 0; //Passar true significa que vai somente verificar se existem pendências
    }

    private Integer getProximoErroRegistrado() {
        return getProximoErroRegistrado(false);
    }

    /**
     * Reads this ride's stored step set and returns -1 when the key is absent, the read or cast
     * throws, or the set is empty. In verify mode it returns 1 on the first element. Otherwise it
     * returns the first element not yet in listaTentativasErros and adds it there. TreeSet keeps
     * the strings sorted, so single-digit steps come back ascending: "0", "1", "2".
     */
    private Integer getProximoErroRegistrado(boolean justVerify) {
        Integer proximoErro = null;
        SharedPreferences sp = context.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE);
        //Vai verificar se existe alguma coisa para ser finalizada...
        //Recupera o Set associado ao shared preferente
        TreeSet<String> statusSet;
        try {
            // The stored set must come back as a TreeSet. Any other type throws
            // ClassCastException, which is caught below and treated as nothing pending.
            statusSet = (TreeSet<String>) SharedPreferencesSet.getStringSet(sp, prepararChaveSolicitacaoID(), null);
            if (statusSet == null) {
                Util.dlog("---- " + getClass().getName() + " - NENHUM REGISTRO ERRO IDENTIFICADOR PARA RECUPERAR");
                proximoErro = -1;
                return proximoErro;
            }
        } catch (Exception e) {
            Util.dlog("---- PROTEÇÃO ACIONADA - NENHUM REGISTRO ERRO IDENTIFICADOR PARA RECUPERAR");
            proximoErro = -1;
            return proximoErro;
        }
        //Percorre o Set para ver se ainda encontra alguma pendencia que ainda não foi processada...
        if (listaTentativasErros == null) {
            listaTentativasErros = new ArrayList<String>();
        }
        for (String elemento : statusSet) {
            if (justVerify) { //Significa que não vai validar se o elemento já esta na lista
                //Se volta dessa forma significa que foi encontrado somente para verificar
                Util.dlog("---- " + getClass().getName() + " - VERIFICADO QUE TEM ERRO PARA RECUPERAR");
                proximoErro = 1;
                break;
            } else {
                //Se volta dessa forma significa que foi encontrado para processar
                if (!listaTentativasErros.contains(elemento)) {
                    //Significa que esse ainda não foi tentado, logo pode ser tentado este agora!
                    Util.dlog("---- " + getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR RECUPERADO: " + elemento);
                    listaTentativasErros.add(elemento);
                    proximoErro = Integer.valueOf(elemento);
                    break;
                }
            }
        }
        if (proximoErro == null) {
            Util.dlog("---- " + getClass().getName() + " - NENHUM REGISTRO ERRO IDENTIFICADOR PARA RECUPERAR");
            proximoErro = -1;
        }
        return proximoErro;
    }

    /**
     * Builds the per-ride key. The ID goes through Integer.parseInt first, so "0042" and "42"
     * share a key, and a non-numeric ID throws NumberFormatException.
     */
    private String prepararChaveSolicitacaoID(String prefixo) {
        return prefixo + Util.padLeft(Integer.parseInt(solicitacaoID), 15, '0');
    }

    /**
     * Key for the set of failed steps.
     */
    private String prepararChaveSolicitacaoID() {
        return prepararChaveSolicitacaoID(PREFIXO);
    }

    /**
     * Removes the current step's entry from the ride's set. The remaining entries are rewritten
     * into a new TreeSet, or the key is deleted once the set is empty, so verificarErro then sees
     * nothing pending. It must be called before identificadorServico is incremented, since it
     * matches on the current value. Example: the set {"1","2"} at step 1 leaves {"2"}.
     */
    private void excluirRegistroErro() {
        //Recupera a chave do registro da corrida específica
        String key = prepararChaveSolicitacaoID();
        //Recupera o Shared Preferences ao qual o Set está associado
        SharedPreferences sp = context.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE);
        //Recupera o Set associado ao shared preferente
        TreeSet<String> statusSet;
        try {
            statusSet = (TreeSet<String>) SharedPreferencesSet.getStringSet(sp, key, null);
            if (statusSet == null) {
                Util.dlog("---- " + getClass().getName() + " - NENHUM REGISTRO ERRO IDENTIFICADOR PARA EXCLUIR");
                return;
            }
        } catch (Exception e)   {
            Util.dlog("---- PROTEÇÃO ACIONADA - NENHUM REGISTRO ERRO IDENTIFICADOR PARA EXCLUIR");
            return;
        }
        String currentStatus = String.valueOf(identificadorServico);
        //Prepara a alteração (remover o atual, pois achou !)
        SharedPreferences.Editor editor = sp.edit();
        // Creating a new Set to replace the one that is already in the preferences file.
        TreeSet<String> novoStatusSet = new TreeSet<>();
        //Processa todo o conteudo sem adicinar o achado
        for (String auxStatus : statusSet) {
            if (!currentStatus.equals(auxStatus)) {
                novoStatusSet.add(auxStatus);
            }
        }
        //Em tendo sobrado alguma coisa ainda, regrava
        if (novoStatusSet.size() > 0) {
            SharedPreferencesSet.putStringSet(editor, key, novoStatusSet);
            Util.dlog("---- " + getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR EXCLUIDO: " + identificadorServico + " --- SOBRARAM: " + novoStatusSet.size());
        } else {
            Util.dlog("---- " + getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR EXCLUIDO COMPLETAMENTE: " + key);
            //Exclui a chave contendo a lista vazia
            SharedPreferencesSet.removeStringSet(editor, key);
        }
        //Conclui a alteração
        editor.commit();
    }

    /**
     * Adds the current step number to the ride's set and commits synchronously; a missing or
     * unreadable set starts a new one. Because it is a set, registering the same step twice leaves
     * a single entry.
     */
    private void registraErro() {
        //Recupera a chave do registro da corrida específica
        String key = prepararChaveSolicitacaoID();
        //Recupera o Shared Preferences ao qual o Set está associado
        SharedPreferences sp = context.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE);
        //Recupera o Set associado ao shared preferente
        TreeSet<String> statusSet;
        try {
            statusSet = (TreeSet<String>) SharedPreferencesSet.getStringSet(sp, key, null);
            if (statusSet == null) {
                statusSet = new TreeSet<>();
            }
        } catch (Exception e)   {
            statusSet = new TreeSet<>();
        }
        //Adiciona o vigente
        statusSet.add(String.valueOf(identificadorServico));
        Util.dlog("---- " + getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR ADICIONADO: " + identificadorServico);
        //Prepara a alteração (adicionar o atual, pois não achou !)
        SharedPreferences.Editor editor = sp.edit();
        //Aplica a adição
        SharedPreferencesSet.putStringSet(editor, key, statusSet);
        //Concorta a alteração
        editor.commit();
    }

    /**
     * Stores the in-memory distance as a string under PREFIXO_DISTANCIA, overwriting any earlier
     * value. It does nothing when no distance has been computed.
     */
    private void registrarDistanciaCalculada() {
        if (distancia != null) {
            String key = prepararChaveSolicitacaoID(PREFIXO_DISTANCIA);
            SharedPreferences sp = context.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Util.dlog("---- " + getClass().getName() + " - REGISTRO DISTANCIA ERRO ADICIONADO: " + distancia);
            editor.putString(key, String.valueOf(distancia));
            editor.commit();
        }
    }

    /**
     * Removes the saved distance with a synchronous commit; removing a key that is not there
     * changes nothing.
     */
    private void excluirRegistroDistancia() {
        String key = prepararChaveSolicitacaoID(PREFIXO_DISTANCIA);
        SharedPreferences sp = context.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Util.dlog("---- " + getClass().getName() + " - REGISTRO DISTANCIA ERRO EXCLUIDO: " + key);
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns the saved distance if the stored string is non-empty and parses, otherwise the
     * in-memory field, which may be null. Example: a saved "12.345" is returned as 12.345 even if
     * this run computed another value.
     */
    private Double buscarDistanciaCalculada() {
        String key = prepararChaveSolicitacaoID(PREFIXO_DISTANCIA);
        SharedPreferences sp = context.getSharedPreferences(Util.SHARED_PREFS_FINALIZACAO, Context.MODE_PRIVATE);
        String auxDistancia = sp.getString(key, null);
        Double distancia;
        if (Util.ehVazio(auxDistancia)) {
            Util.dlog("---- " + getClass().getName() + " - DISTANCIA NORMAL: " + this.distancia);
            distancia = this.distancia;
        } else {
            try {
                Util.dlog("---- " + getClass().getName() + " - DISTANCIA GRAVADA POR ERRO: " + auxDistancia);
                distancia = Double.valueOf(auxDistancia);
            } catch (Exception e)   {
                distancia = this.distancia;
            }
        }
        return distancia;
    }
}
