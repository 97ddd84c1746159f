// Stand-in for the app's backend and Google's Directions/Geocoding web services: an in-memory HTTP server on 127.0.0.1:8765.
package backend;

import backend.Estado.Conversa;
import backend.Estado.Corrida;
import backend.Estado.Local;
import backend.Estado.Mensagem;
import backend.Estado.Taxista;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorBackend {

    public static final int PORTA = 8765;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random ALEATORIO = new Random();
    private static final double VELOCIDADE = 30 / 3.6;
    // Directions: no driving route between points this far apart (an ocean between them) -> ZERO_RESULTS.
    private static final double SEM_ESTRADA = 6000000;

    private static final String[] UFS = ("AC:Acre:Rio Branco;AL:Alagoas:Maceió;AP:Amapá:Macapá;AM:Amazonas:Manaus;BA:Bahia:Salvador;"
            + "CE:Ceará:Fortaleza;DF:Distrito Federal:Brasília;ES:Espírito Santo:Vitória;GO:Goiás:Goiânia;MA:Maranhão:São Luís;"
            + "MT:Mato Grosso:Cuiabá;MS:Mato Grosso do Sul:Campo Grande;MG:Minas Gerais:Belo Horizonte,Uberlândia;PA:Pará:Belém;"
            + "PB:Paraíba:João Pessoa;PR:Paraná:Curitiba,Londrina;PE:Pernambuco:Recife;PI:Piauí:Teresina;RJ:Rio de Janeiro:Rio de Janeiro,Niterói;"
            + "RN:Rio Grande do Norte:Natal;RS:Rio Grande do Sul:Porto Alegre;RO:Rondônia:Porto Velho;RR:Roraima:Boa Vista;"
            + "SC:Santa Catarina:Florianópolis;SP:São Paulo:São Paulo,Campinas,Santos;SE:Sergipe:Aracaju;TO:Tocantins:Palmas").split(";");
    private static final String[] IDIOMAS = {"Inglês", "Espanhol", "Francês", "Italiano", "Alemão"};
    private static final String[][] MOTIVOS_TAXISTA = {
            {"1", "Passageiro não compareceu", "Passenger did not show up", "El pasajero no se presentó"},
            {"2", "Problema mecânico", "Mechanical problem", "Problema mecánico"},
            {"3", "Endereço não localizado", "Address not found", "Dirección no encontrada"},
            {"4", "Passageiro desistiu", "Passenger gave up", "El pasajero desistió"}};
    private static final String[][] MOTIVOS_CLIENTE = {
            {"5", "Demora do táxi", "Taxi took too long", "Demora del taxi"},
            {"6", "Desisti da corrida", "I gave up the ride", "Desistí del viaje"},
            {"7", "Peguei outro táxi", "I took another taxi", "Tomé otro taxi"}};
    private static final String[][] STATUS = {
            {"D", "Pendente", "Pending", "Pendiente", "Aguardando um táxi disponível.", "Waiting for an available taxi.", "Esperando un taxi disponible."},
            {"G", "Aguardando aceite", "Waiting for acceptance", "Esperando aceptación", "Procurando um táxi para você.", "Looking for a taxi for you.", "Buscando un taxi para usted."},
            {"A", "Aceito", "Accepted", "Aceptado", "Seu táxi está a caminho.", "Your taxi is on the way.", "Su taxi está en camino."},
            {"E", "Em andamento", "In progress", "En curso", "Boa viagem!", "Have a nice trip!", "¡Buen viaje!"},
            {"F", "Finalizado", "Finished", "Finalizado", "Corrida finalizada. Obrigado!", "Ride finished. Thank you!", "Viaje finalizado. ¡Gracias!"},
            {"N", "Não atendido", "Not attended", "No atendido", "Nenhum táxi disponível.", "No taxi available.", "Ningún taxi disponible."},
            {"C", "Cancelado", "Cancelled", "Cancelado", "Corrida cancelada.", "Ride cancelled.", "Viaje cancelado."}};
    private static final String[][] REGISTROS = {
            {"C", "Chegada ao local", "Arrived", "Llegada al lugar"},
            {"E", "Passageiro embarcou", "Passenger on board", "Pasajero a bordo"},
            {"P", "Passageiro confirmou embarque", "Passenger confirmed boarding", "Pasajero confirmó embarque"},
            {"S", "Saída do passageiro", "Passenger left", "Salida del pasajero"}};
    private static final String[] RUAS = {"Rua das Flores", "Avenida Brasil", "Rua Augusta", "Rua da Consolação", "Avenida Paulista",
            "Rua Vergueiro", "Rua Oscar Freire", "Avenida Rebouças", "Rua Teodoro Sampaio", "Rua dos Pinheiros"};
    private static final String[] BAIRROS = {"Centro", "Bela Vista", "Consolação", "Pinheiros", "Jardins", "Vila Mariana", "Liberdade", "Moema"};

    private static ServidorBackend instancia;
    private static Estado estado = novoEstado();

    private final HttpServer servidor;

    private static class Falha extends RuntimeException {
        Falha(String mensagem) {
            super(mensagem);
        }
    }

    private ServidorBackend() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", PORTA), 0);
        servidor.createContext("/", this::tratar);
        servidor.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ServidorBackend");
            t.setDaemon(true);
            return t;
        }));
        servidor.start();
    }

    // ---------------------------------------------------------------- static API (start, seed, inspect)

    public static synchronized ServidorBackend iniciar() {
        if (instancia == null) {
            try {
                instancia = new ServidorBackend();
            } catch (IOException e) {
                throw new IllegalStateException("Não foi possível abrir a porta " + PORTA, e);
            }
        }
        return instancia;
    }

    public static synchronized void parar() {
        if (instancia != null) {
            instancia.servidor.stop(0);
            instancia = null;
        }
    }

    public static synchronized void limpar() {
        estado = novoEstado();
    }

    public static void main(String[] args) throws InterruptedException {
        iniciar();
        System.out.println("Backend stand-in em http://127.0.0.1:" + PORTA + "/");
        new CountDownLatch(1).await();
    }

    public static synchronized String criarArea(String nome, double[][] vertices) {
        return novoLocal(estado.areas, nome, vertices, 0, 0, 0);
    }

    public static synchronized String criarPontoApoio(String nome, double lat, double lng, double raioMetros) {
        return novoLocal(estado.pontos, nome, null, lat, lng, raioMetros);
    }

    // Keys as in the `configuracao` answer (tipoBandeira included).
    public static synchronized void configurar(String chave, Object valor) {
        estado.configuracao.add(chave, GSON.toJsonTree(valor));
    }

    // taxistaId null: group conversation ("G") seen by every driver; otherwise private ("P").
    public static synchronized String criarConversa(String taxistaId, String assunto) {
        return novaConversa(taxistaId, assunto).id;
    }

    // tipoAutor as TipoMensagemEnum: "1" central (gestor geral), "2" passenger, ...; returns the message's sequence.
    public static synchronized String enviarMensagem(String conversaId, String autor, String tipoAutor, String texto) {
        Conversa c = estado.conversas.get(conversaId);
        if (c == null) {
            throw new Falha("Conversa não encontrada.");
        }
        return String.valueOf(novaMensagem(c, autor, tipoAutor, texto, null).sq);
    }

    // Same JSON as the `solicitacao` part of POST solicitacao/nova.
    public static synchronized String solicitarCorrida(JsonObject solicitacao) {
        return criarCorrida(solicitacao).id;
    }

    public static synchronized void cancelarPeloCliente(String corridaId) {
        Corrida c = buscarCorrida(corridaId);
        if (c.ativa()) {
            estado.taxistas.get(c.taxistaId).status = "L";
        }
        c.status = "C";
        c.canceladaPeloCliente = true;
        c.motivoId = MOTIVOS_CLIENTE[1][0];
    }

    public static synchronized void definirSenha(String login, String senha) {
        porLogin(login, true).senha = senha;
    }

    // The password the backend "e-mailed" at registration or after taxista/esqueci.
    public static synchronized String senha(String login) {
        return porLogin(login, true).senha;
    }

    public static synchronized Map<String, String> ultimosParametros(String caminho) {
        return estado.parametros.get(caminho);
    }

    public static synchronized JsonObject corrida(String id) {
        Corrida c = buscarCorrida(id);
        JsonObject o = detalhesJson(c);
        o.add("vista_por", GSON.toJsonTree(c.vistaPor));
        o.add("rejeitada_por", GSON.toJsonTree(c.rejeitadaPor));
        o.add("trajeto", GSON.toJsonTree(c.trajeto));
        o.addProperty("autorizada", c.autorizada);
        return o;
    }

    public static synchronized JsonObject taxista(String idOuLogin) {
        Taxista t = estado.taxistas.containsKey(idOuLogin) ? estado.taxistas.get(idOuLogin) : porLogin(idOuLogin, true);
        JsonObject o = taxistaJson(t);
        o.addProperty("logado", t.logado);
        o.addProperty("status_taxi", t.status);
        o.add("veiculo", t.veiculo);
        o.add("lat", GSON.toJsonTree(t.lat));
        o.add("lng", GSON.toJsonTree(t.lng));
        return o;
    }

    public static synchronized JsonArray mensagens(String conversaId) {
        JsonArray a = new JsonArray();
        for (Mensagem m : estado.conversas.get(conversaId).mensagens) {
            JsonObject o = mensagemJson(m, null);
            o.addProperty("taxista_id", m.taxistaId);
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- HTTP

    private void tratar(HttpExchange ex) throws IOException {
        try {
            String caminho = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, byte[]> arquivos = new HashMap<>();
            lerQuery(ex.getRequestURI().getRawQuery(), p);
            byte[] corpo = ex.getRequestBody().readAllBytes();
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            if (tipo != null && tipo.startsWith("multipart/form-data")) {
                lerMultipart(corpo, tipo, p, arquivos);
            } else if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
                lerQuery(new String(corpo, StandardCharsets.UTF_8), p);
            }
            Object resposta;
            synchronized (ServidorBackend.class) {
                Map<String, String> recebidos = new LinkedHashMap<>(p);
                arquivos.forEach((k, v) -> recebidos.put(k, "[" + v.length + " bytes]"));
                estado.parametros.put(caminho, recebidos);
                try {
                    resposta = responder(caminho, p, arquivos);
                } catch (Falha f) {
                    resposta = erro(f.getMessage());
                }
            }
            if (resposta instanceof byte[]) {
                enviar(ex, 200, "image/jpeg", (byte[]) resposta);
            } else if (resposta == null) {
                enviar(ex, 404, "application/json; charset=utf-8", GSON.toJson(erro("Não encontrado: " + caminho)).getBytes(StandardCharsets.UTF_8));
            } else {
                enviar(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) resposta).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            enviar(ex, 500, "application/json; charset=utf-8", GSON.toJson(erro("Erro interno: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        // One connection per request: the app's client (loopj 1.4.3) never retries a POST sent on a connection the server has closed.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(codigo, corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    // Query values come URL-encoded once (by loopj for the app's GETs, by the maps services themselves).
    private static void lerQuery(String query, Map<String, String> p) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String par : query.split("&")) {
            int i = par.indexOf('=');
            String valor = i < 0 ? "" : par.substring(i + 1);
            try {
                valor = URLDecoder.decode(valor, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not valid percent-encoding: kept as it came
            }
            p.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8), valor);
        }
    }

    // multipart/form-data as CoreCommJ.doPost sends it: text parts, and file parts (filename=...) such as `foto`.
    private static void lerMultipart(byte[] corpo, String tipo, Map<String, String> p, Map<String, byte[]> arquivos) {
        String fronteira = grupo(tipo, "boundary=\"?([^\";]+)\"?");
        if (fronteira == null) {
            return;
        }
        byte[] sep = ("\r\n--" + fronteira).getBytes(StandardCharsets.ISO_8859_1);
        int i = indice(corpo, Arrays.copyOfRange(sep, 2, sep.length), 0);
        while (i >= 0) {
            int inicio = i + sep.length - 2;
            if (inicio + 1 < corpo.length && corpo[inicio] == '-' && corpo[inicio + 1] == '-') {
                break;
            }
            int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
            int proxima = fimCabecalho < 0 ? -1 : indice(corpo, sep, fimCabecalho + 4);
            if (proxima < 0) {
                break;
            }
            String cabecalho = new String(corpo, inicio, fimCabecalho - inicio, StandardCharsets.UTF_8);
            byte[] conteudo = Arrays.copyOfRange(corpo, fimCabecalho + 4, proxima);
            String nome = grupo(cabecalho, "[; ]name=\"([^\"]*)\"");
            if (nome != null && cabecalho.contains("filename=")) {
                arquivos.put(nome, conteudo);
            } else if (nome != null) {
                p.put(nome, new String(conteudo, StandardCharsets.UTF_8));
            }
            i = proxima + 2;
        }
    }

    private static int indice(byte[] a, byte[] b, int de) {
        for (int i = de; i <= a.length - b.length; i++) {
            int j = 0;
            while (j < b.length && a[i + j] == b[j]) {
                j++;
            }
            if (j == b.length) {
                return i;
            }
        }
        return -1;
    }

    private static Object responder(String caminho, Map<String, String> p, Map<String, byte[]> arquivos) {
        switch (caminho) {
            case "taxista": return cadastrarTaxista(p);
            case "taxista/veiculo": return gravarVeiculo(p);
            case "foto/nova": return incluirFoto(p, arquivos);
            case "foto": return estado.fotos.get(p.get("id"));
            case "taxista/login": return login(p);
            case "taxista/logout": return logout(p);
            case "taxista/trocaSenha": return trocarSenha(p);
            case "taxista/esqueci": return esqueciSenha(p);
            case "taxista/pesquisa": return ok(taxistaJson(buscarTaxista(p.get("id"))));
            case "veiculo/pesquisa": return pesquisarVeiculo(p);
            case "taxi/status": return alterarStatus(p);
            case "taxi/posicao": return registrarPosicao(p);
            case "taxi/proximos": return taxisProximos(p);
            case "solicitacao/nova": return solicitacaoCriada(criarCorrida(json(p.get("solicitacao"))));
            case "solicitacao/novaBaseadaExistente": return solicitacaoCriada(criarCorrida(buscarCorrida(p.get("id")).dados));
            case "solicitacao20/listaDisponiveis": return listarDisponiveis(p);
            case "solicitacao20/listaPendentes": return listarPendentes(p);
            case "solicitacao20/listaProgramadas": return listarProgramadas(p);
            case "solicitacao20/vista": return avistar(p);
            case "solicitacao20/rejeitada": return rejeitar(p);
            case "solicitacao/aceite": return aceitar(p);
            case "solicitacao/registroCorrida": return registrarEvento(p);
            case "solicitacao/finalizar": return finalizarComValor(p);
            case "solicitacao/cancelamento": return cancelar(p);
            case "solicitacao/pendenteAutorizacao": return pendenteAutorizacao(p);
            case "solicitacao/autorizar": return autorizar(p);
            case "solicitacao20/index": return ok(detalhesJson(buscarCorrida(p.get("id"))));
            case "solicitacao20/ativa": return corridaAtivaJson(p);
            case "solicitacao/historico": return historico(p);
            case "solicitacao/enderecoDestino": return enderecoDestino(p);
            case "solicitacao/registroDistancia": return registrarDistancia(p);
            case "solicitacao/trajeto": return ok(GSON.toJsonTree(buscarCorrida(p.get("id")).trajeto));
            case "solicitacao/detalhesTaxista": return detalhesTaxista(p);
            case "solicitacao/listaTaxistasFavoritos": return favoritos(p);
            case "passageiro/marcarTaxista": return marcarTaxista(p);
            case "motivoCancelamento/taxista": return ok(motivos(MOTIVOS_TAXISTA));
            case "motivoCancelamento/cliente": return ok(motivos(MOTIVOS_CLIENTE));
            case "mensageria/conversas": return listarConversas(p);
            case "mensageria/mensagens": return listarMensagens(p, true);
            case "mensageria/anteriores": return listarMensagens(p, false);
            case "mensageria/envia": return enviarMensagemTaxista(p);
            case "taxista/listaFilas": return listarFilas();
            case "taxista/filaArea": return ok(fila(buscarLocal(estado.areas, p.get("area_id"))));
            case "taxista/filaPontoApoio": return ok(fila(buscarLocal(estado.pontos, p.get("ponto_apoio_id"))));
            case "configuracao": return configuracao();
            case "idioma": return idiomas();
            case "cidade": return cidades(p);
            case "maps/api/directions/json": return rota(p);
            case "maps/api/geocode/json": return geocode(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- drivers

    private static JsonObject cadastrarTaxista(Map<String, String> p) {
        JsonObject dados = json(p.get("taxista"));
        String email = s(dados, "email");
        if (vazio(email) || vazio(s(dados, "nome"))) {
            throw new Falha("Informe o nome e o e-mail.");
        }
        Taxista t = vazio(s(dados, "id")) ? new Taxista() : buscarTaxista(s(dados, "id"));
        for (Taxista outro : estado.taxistas.values()) {
            if (outro != t && email.trim().equalsIgnoreCase(s(outro.dados, "email"))) {
                throw new Falha("Já existe um taxista cadastrado com este e-mail.");
            }
        }
        for (String k : new String[]{"foto_rosto_id", "foto_autonomia_frente_id", "foto_autonomia_verso_id"}) {
            if (!vazio(s(dados, k)) && !estado.fotos.containsKey(s(dados, k))) {
                throw new Falha("Foto não encontrada: " + s(dados, k) + ".");
            }
        }
        if (t.id == null) {
            t.id = String.valueOf(++estado.seqTaxista);
            t.senha = String.format("%06d", ALEATORIO.nextInt(1000000));
            estado.taxistas.put(t.id, t);
        }
        dados.addProperty("id", t.id);
        dados.addProperty("email", email.trim());
        JsonObject cidade = dados.has("cidade") && dados.get("cidade").isJsonObject() ? dados.getAsJsonObject("cidade") : null;
        dados.remove("cidade");
        if (cidade != null) {
            dados.addProperty("cidade_id", cidadeId(cidade));
        }
        t.dados = dados;
        return ok(obj("id", t.id));
    }

    private static String cidadeId(JsonObject c) {
        if (estado.cidades.containsKey(s(c, "id"))) {
            return s(c, "id");
        }
        String nome = s(c, "nome_cidade");
        String uf = s(c, "uf_id");
        if (vazio(nome) || ufIndice(uf) < 0) {
            throw new Falha("Cidade inválida.");
        }
        for (Map.Entry<String, String[]> e : estado.cidades.entrySet()) {
            if (e.getValue()[0].equalsIgnoreCase(nome.trim()) && e.getValue()[1].equals(uf)) {
                return e.getKey();
            }
        }
        String id = String.valueOf(++estado.seqCidade);
        estado.cidades.put(id, new String[]{nome.trim(), uf});
        return id;
    }

    private static JsonObject gravarVeiculo(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("id"));
        JsonObject v = json(p.get("veiculo"));
        if (vazio(s(v, "placa"))) {
            throw new Falha("Informe a placa do veículo.");
        }
        t.veiculo = v;
        return ok(null);
    }

    private static JsonObject incluirFoto(Map<String, String> p, Map<String, byte[]> arquivos) {
        byte[] foto = arquivos.get("foto");
        if (foto == null || foto.length == 0) {
            throw new Falha("Foto não recebida.");
        }
        String id = String.valueOf(++estado.seqFoto);
        estado.fotos.put(id, foto);
        return ok(obj("id", id));
    }

    private static JsonObject login(Map<String, String> p) {
        Taxista t = porLogin(p.get("login"), false);
        if (t == null || t.senha == null || !t.senha.equals(p.get("senha"))) {
            throw new Falha("Login ou senha inválidos.");
        }
        t.logado = true;
        t.status = corridaAtiva(t) != null ? "O" : "L";
        return ok(obj("id", t.id, "nome", s(t.dados, "nome"), "email", s(t.dados, "email"), "status", "A", "status_taxi", t.status));
    }

    private static JsonObject logout(Map<String, String> p) {
        Taxista t = vazio(p.get("id")) ? porLogin(p.get("login"), true) : buscarTaxista(p.get("id"));
        t.logado = false;
        t.local = null;
        for (Local l : locais()) {
            l.fila.remove(t.id);
        }
        return ok(null);
    }

    private static JsonObject trocarSenha(Map<String, String> p) {
        Taxista t = porLogin(p.get("login"), true);
        if (!t.senha.equals(p.get("senha_atual"))) {
            throw new Falha("A senha atual está incorreta.");
        }
        if (vazio(p.get("nova_senha"))) {
            throw new Falha("Informe a nova senha.");
        }
        if (!p.get("nova_senha").equals(p.get("confirmacao"))) {
            throw new Falha("A confirmação não confere com a nova senha.");
        }
        t.senha = p.get("nova_senha");
        return ok(null);
    }

    private static JsonObject esqueciSenha(Map<String, String> p) {
        Taxista t = porLogin(p.get("login"), false);
        if (t == null) {
            throw new Falha("Não há taxista cadastrado com este e-mail.");
        }
        t.senha = String.format("%06d", ALEATORIO.nextInt(1000000));
        return ok(obj("mensagem", "Uma nova senha foi enviada para " + s(t.dados, "email") + "."));
    }

    private static JsonObject taxistaJson(Taxista t) {
        JsonObject o = t.dados.deepCopy();
        for (String k : new String[]{"aceita_animais", "aceita_cartao_credito", "aceita_cartao_debito", "aceita_encomendas", "aceita_ticket", "aceita_voucher"}) {
            o.addProperty(k, b(t.dados, k));
        }
        for (String k : new String[]{"foto_rosto_id", "foto_autonomia_frente_id", "foto_autonomia_verso_id"}) {
            if (!vazio(s(o, k))) {
                o.addProperty(k, s(o, k));
            }
        }
        if (vazio(s(o, "data_nascimento")) || !s(o, "data_nascimento").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            o.addProperty("data_nascimento", "1970-01-01");
        }
        o.remove("cidade_id");
        if (t.dados.has("cidade_id")) {
            o.add("cidade", cidadeJson(s(t.dados, "cidade_id")));
        }
        if (!o.has("idiomas")) {
            o.add("idiomas", new JsonArray());
        }
        return o;
    }

    private static JsonObject cidadeJson(String id) {
        String[] c = estado.cidades.get(id);
        String[] uf = UFS[ufIndice(c[1])].split(":");
        return obj("id", id, "nome_cidade", c[0], "uf", obj("id", c[1], "sigla", uf[0], "nome", uf[1]));
    }

    private static JsonObject pesquisarVeiculo(Map<String, String> p) {
        JsonObject v = null;
        if (!vazio(p.get("taxista_id"))) {
            v = buscarTaxista(p.get("taxista_id")).veiculo;
        } else if (!vazio(p.get("placa"))) {
            for (Taxista t : estado.taxistas.values()) {
                if (t.veiculo != null && placa(s(t.veiculo, "placa")).equals(placa(p.get("placa")))) {
                    v = t.veiculo;
                }
            }
        }
        if (v == null) {
            throw new Falha("Veículo não encontrado.");
        }
        return ok(obj("placa", s(v, "placa"), "modelo", s(v, "modelo", ""), "ano_modelo", s(v, "ano_modelo", ""),
                "passageiros", s(v, "passageiros", "4"), "vtr_bandeira", s(v, "vtr_bandeira"),
                "porta_malas_grande", b(v, "porta_malas_grande"), "adaptado_cadeirante", b(v, "adaptado_cadeirante")));
    }

    private static JsonObject alterarStatus(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        String status = p.get("status");
        if (!"L".equals(status) && !"O".equals(status)) {
            throw new Falha("Status inválido.");
        }
        if (!t.logado) {
            return obj("success", true, "force_logout", true, "message", "Sua sessão foi encerrada. Entre novamente.", "taxistasAtivos", ativos());
        }
        t.status = status;
        return obj("success", true, "force_logout", false, "taxistasAtivos", ativos());
    }

    private static String ativos() {
        return String.valueOf(estado.taxistas.values().stream().filter(t -> t.logado).count());
    }

    private static JsonObject registrarPosicao(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Double lat = num(p.get("lat"));
        Double lng = num(p.get("lng"));
        if (lat == null || lng == null) {
            throw new Falha("Posição inválida.");
        }
        t.lat = lat;
        t.lng = lng;
        Corrida ativa = corridaAtiva(t);
        if (ativa != null) {
            ativa.trajeto.add(new double[]{lat, lng});
        }
        Local local = null;
        for (Local l : locais()) {
            if (l.contem(lat, lng)) {
                if (!l.fila.contains(t.id)) {
                    l.fila.add(t.id);
                }
                local = local == null ? l : local;
            } else {
                l.fila.remove(t.id);
            }
        }
        JsonObject r = obj("tc", "20", "tn", "30", "avt", "", "nl", "0", "sq", "0", "cid", "");
        if (local != null) {
            r.addProperty("pa", local.nome);
            r.addProperty("pf", String.valueOf(local.fila.indexOf(t.id) + 1));
            if (!local.id.equals(t.local)) {
                r.add("vertices", GSON.toJsonTree(contorno(local)));
            }
        }
        t.local = local == null ? null : local.id;
        Mensagem ultima = null;
        String cid = null;
        for (Conversa c : estado.conversas.values()) {
            for (Mensagem m : c.mensagens) {
                if (visivel(c, t) && !t.id.equals(m.taxistaId) && (ultima == null || m.id > ultima.id)) {
                    ultima = m;
                    cid = c.id;
                }
            }
        }
        if (ultima != null) {
            r.addProperty("nl", String.valueOf(ultima.id));
            r.addProperty("sq", String.valueOf(ultima.sq));
            r.addProperty("cid", cid);
        }
        return ok(r);
    }

    private static double[][] contorno(Local l) {
        if (l.vertices != null) {
            return l.vertices;
        }
        double[][] v = new double[16][];
        for (int i = 0; i < 16; i++) {
            double a = 2 * Math.PI * i / 16;
            v[i] = new double[]{l.lat + l.raio * Math.cos(a) / 111320,
                    l.lng + l.raio * Math.sin(a) / (111320 * Math.cos(Math.toRadians(l.lat)))};
        }
        return v;
    }

    private static JsonObject taxisProximos(Map<String, String> p) {
        Double lat = num(p.get("lat"));
        Double lng = num(p.get("lng"));
        JsonArray a = new JsonArray();
        for (Taxista t : estado.taxistas.values()) {
            if (t.logado && t.lat != null && (lat == null || lng == null || Estado.distancia(lat, lng, t.lat, t.lng) <= 10000)) {
                a.add(obj("id", t.id, "lat", t.lat, "lng", t.lng, "status_taxi", t.status));
            }
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- rides

    // Keys of the passenger's `solicitacao` JSON: those of the ride details (solicitacao20/index), e.g. endereco_partida,
    // lat_partida, lng_partida (required), enderecoDesejado, latDesejado, nome_passageiro, telefone_passageiro, passageiros,
    // observacao, tipo_pagamento, valor_corrida, requer_valor, requer_finalizacao, cliente{...}, empresa{...}, cidade_id;
    // data + hora (+ antecedencia) make it scheduled; taxista_id asks for one driver.
    private static Corrida criarCorrida(JsonObject dados) {
        Double lat = num(s(dados, "lat_partida"));
        Double lng = num(s(dados, "lng_partida"));
        if (lat == null || lng == null) {
            throw new Falha("Informe a posição de partida.");
        }
        if (dados.has("hora") && !s(dados, "hora", "").matches("\\d{2}:\\d{2}.*") || dados.has("data") && !s(dados, "data", "").matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Falha("Data ou hora inválida para a corrida programada.");
        }
        if (!vazio(s(dados, "taxista_id"))) {
            buscarTaxista(s(dados, "taxista_id"));
        }
        Corrida c = new Corrida();
        c.id = String.valueOf(++estado.seqCorrida);
        c.dados = dados.deepCopy();
        c.dados.remove("id");
        if (vazio(s(dados, "endereco_partida"))) {
            JsonObject e = endereco(lat, lng);
            c.dados.addProperty("endereco_partida", s(e, "rua") + ", " + s(e, "numero"));
            c.dados.addProperty("bairro_partida", s(e, "bairro"));
            c.dados.addProperty("cep_partida", s(e, "cep"));
        }
        c.status = "G";
        c.dataHora = agora();
        estado.corridas.put(c.id, c);
        return c;
    }

    private static JsonObject solicitacaoCriada(Corrida c) {
        return obj("success", true, "solicitacao", obj("id", c.id, "statusSolicitacao", statusJson(c)));
    }

    private static boolean ofertavel(Corrida c, Taxista t) {
        return "G".equals(c.status) && !c.programada() && t.logado && "L".equals(t.status) && !c.rejeitadaPor.contains(t.id)
                && pedidaPara(c, t);
    }

    // A ride asked of one driver (taxista_id) is his alone.
    private static boolean pedidaPara(Corrida c, Taxista t) {
        return vazio(s(c.dados, "taxista_id")) || t.id.equals(s(c.dados, "taxista_id"));
    }

    private static List<Corrida> corridas(Taxista t, String tipo) {
        List<Corrida> lista = new ArrayList<>();
        for (Corrida c : estado.corridas.values()) {
            boolean aberta = ("G".equals(c.status) || "D".equals(c.status)) && c.taxistaId == null && pedidaPara(c, t);
            if ("disponiveis".equals(tipo) ? ofertavel(c, t)
                    : "pendentes".equals(tipo) ? aberta && "D".equals(c.status) && !c.programada()
                    : aberta && c.programada() && !c.rejeitadaPor.contains(t.id)) {
                lista.add(c);
            }
        }
        return lista;
    }

    private static JsonObject resumoJson(Corrida c) {
        JsonObject d = c.dados;
        return obj("id", c.id, "endereco_partida", s(d, "endereco_partida", ""), "complemento_partida", s(d, "complemento_partida", ""),
                "bairro_partida", s(d, "bairro_partida", ""), "lat_partida", s(d, "lat_partida"), "lng_partida", s(d, "lng_partida"),
                "observacao", s(d, "observacao", ""), "aviso_taxista", s(d, "aviso_taxista", ""), "referencia_partida", s(d, "referencia_partida", ""),
                "nome_bandeira_chamada", s(d, "nome_bandeira_chamada", "Comum"), "pedido_via_ticket", b(d, "pedido_via_ticket"),
                "pedido_via_voucher", b(d, "pedido_via_voucher"), "aceita_cartao_credito", b(d, "aceita_cartao_credito"),
                "aceita_cartao_debito", b(d, "aceita_cartao_debito"), "cliente_especificou_taxista", !vazio(s(d, "taxista_id")),
                "empresa", d.has("empresa") && d.get("empresa").isJsonObject() ? d.get("empresa") : null);
    }

    private static JsonObject listarDisponiveis(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        JsonArray disponiveis = new JsonArray();
        for (Corrida c : corridas(t, "disponiveis")) {
            String km = t.lat == null ? "0.0" : String.format(Locale.US, "%.1f",
                    Estado.distancia(t.lat, t.lng, num(s(c.dados, "lat_partida")), num(s(c.dados, "lng_partida"))) / 1000);
            JsonObject o = resumoJson(c);
            o.add("eventoSolicitacaos", arr(obj("id", c.id, "tipo_evento_solicitacao", "1", "data_hora", c.dataHora,
                    "taxistaEventoSolicitacaos", arr(obj("id", c.id, "taxista_id", t.id, "lat", str(t.lat), "lng", str(t.lng), "distancia_km", km)))));
            disponiveis.add(o);
        }
        List<Corrida> pendentes = corridas(t, "pendentes");
        List<Corrida> programadas = corridas(t, "programadas");
        JsonArray ids = new JsonArray();
        pendentes.forEach(c -> ids.add(Integer.parseInt(c.id)));
        return ok(obj("pendentes", String.valueOf(pendentes.size()), "programadas", String.valueOf(programadas.size()),
                "hash_pendentes", hash(pendentes), "hash_programadas", hash(programadas), "tld", "20",
                "pendentes_ids", ids, "disponiveis", disponiveis));
    }

    private static String hash(List<Corrida> lista) {
        StringBuilder sb = new StringBuilder();
        lista.forEach(c -> sb.append(sb.length() == 0 ? "" : "-").append(c.id));
        return sb.toString();
    }

    private static JsonObject listarPendentes(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        JsonArray a = new JsonArray();
        for (Corrida c : corridas(t, "pendentes")) {
            JsonObject o = resumoJson(c);
            double lat = num(s(c.dados, "lat_partida"));
            double lng = num(s(c.dados, "lng_partida"));
            o.addProperty("data_hora_solicitacao", c.dataHora);
            o.addProperty("area_nome", nomeLocal(estado.areas, lat, lng));
            o.addProperty("ponto_apoio_nome", nomeLocal(estado.pontos, lat, lng));
            a.add(o);
        }
        return ok(obj("disponiveis", String.valueOf(corridas(t, "disponiveis").size()),
                "programadas", String.valueOf(corridas(t, "programadas").size()), "pendentes", a));
    }

    private static JsonObject listarProgramadas(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        JsonArray a = new JsonArray();
        for (Corrida c : corridas(t, "programadas")) {
            JsonObject o = resumoJson(c);
            o.addProperty("data", s(c.dados, "data"));
            o.addProperty("hora", s(c.dados, "hora"));
            o.addProperty("antecedencia", s(c.dados, "antecedencia", "30"));
            a.add(o);
        }
        return ok(obj("programadas", a, "disponiveis", String.valueOf(corridas(t, "disponiveis").size()),
                "pendentes", String.valueOf(corridas(t, "pendentes").size())));
    }

    private static JsonObject avistar(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        buscarCorrida(p.get("id")).vistaPor.add(t.id);
        return ok(null);
    }

    // A ride no free driver is left to be offered to becomes pending (D).
    private static JsonObject rejeitar(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Corrida c = buscarCorrida(p.get("id"));
        c.rejeitadaPor.add(t.id);
        if ("G".equals(c.status) && !c.programada() && estado.taxistas.values().stream().noneMatch(o -> ofertavel(c, o))) {
            c.status = "D";
        }
        return ok(null);
    }

    private static JsonObject aceitar(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Corrida c = buscarCorrida(p.get("id"));
        if (!t.logado) {
            throw new Falha("Entre no aplicativo para aceitar corridas.");
        }
        if ("C".equals(c.status) || "N".equals(c.status)) {
            throw new Falha("Esta solicitação foi cancelada.");
        }
        if (c.taxistaId != null && !c.taxistaId.equals(t.id)) {
            throw new Falha("Esta corrida já foi aceita por outro taxista.");
        }
        if (!pedidaPara(c, t)) {
            throw new Falha("Esta corrida foi pedida para outro taxista.");
        }
        Corrida outra = corridaAtiva(t);
        if (outra != null && outra != c) {
            throw new Falha("Você já tem uma corrida em andamento.");
        }
        if (c.taxistaId == null) {
            c.taxistaId = t.id;
            c.status = "A";
            c.dataHoraAceite = agora();
            c.conversaId = novaConversa(t.id, "Passageiro " + s(c.dados, "nome_passageiro", c.id)).id;
        } else if (!c.ativa()) {
            throw new Falha("Esta corrida já foi encerrada.");
        }
        t.status = "O";
        return ok(detalhesJson(c));
    }

    private static Corrida corridaDoTaxista(Taxista t, String id) {
        Corrida c = buscarCorrida(id);
        if (!t.id.equals(c.taxistaId)) {
            throw new Falha("Esta solicitação não está com você.");
        }
        if ("C".equals(c.status)) {
            throw new Falha("Esta solicitação foi cancelada.");
        }
        return c;
    }

    private static JsonObject registrarEvento(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Corrida c = corridaDoTaxista(t, p.get("id"));
        String r = p.get("registro");
        if (!c.ativa()) {
            throw new Falha("Esta solicitação não está em andamento.");
        }
        if (!Arrays.asList("C", "E", "P", "S").contains(r)) {
            throw new Falha("Registro inválido.");
        }
        c.registro = r;
        if ("E".equals(r) || "P".equals(r)) {
            c.status = "E";
        } else if ("S".equals(r)) {
            encerrar(c, t);
        }
        return ok(null);
    }

    private static void encerrar(Corrida c, Taxista t) {
        c.status = "F";
        c.dataHoraFim = agora();
        t.status = "L";
    }

    private static JsonObject finalizarComValor(Map<String, String> p) {
        JsonObject s = json(p.get("solicitacao"));
        Taxista t = buscarTaxista(s(s, "taxista_id"));
        Corrida c = corridaDoTaxista(t, s(s, "id"));
        if (!c.ativa()) {
            throw new Falha("Esta solicitação não está em andamento.");
        }
        Double valor = num(s(s, "valor_corrida"));
        if (valor == null || valor < 0) {
            throw new Falha("Informe um valor válido para a corrida.");
        }
        c.valor = String.format(Locale.US, "%.2f", valor);
        c.observacaoTaxista = s(s, "observacao_taxista");
        c.numeroAutorizacao = s(s, "numero_autorizacao");
        c.registro = "S";
        encerrar(c, t);
        return ok(null);
    }

    private static JsonObject cancelar(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Corrida c = corridaDoTaxista(t, p.get("id"));
        if (!c.ativa()) {
            throw new Falha("Esta solicitação não pode mais ser cancelada.");
        }
        if (!b(estado.configuracao, "permiteCancelamentoCorrida")) {
            throw new Falha("A frota não permite cancelar corridas.");
        }
        if (Arrays.stream(MOTIVOS_TAXISTA).noneMatch(m -> m[0].equals(p.get("motivo_cancelamento_id")))) {
            throw new Falha("Informe o motivo do cancelamento.");
        }
        c.status = "C";
        c.motivoId = p.get("motivo_cancelamento_id");
        t.status = "L";
        return ok(null);
    }

    private static JsonObject pendenteAutorizacao(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Corrida pendente = null;
        for (Corrida c : estado.corridas.values()) {
            if (t.id.equals(c.taxistaId) && "F".equals(c.status) && b(c.dados, "requer_finalizacao") && !c.autorizada) {
                pendente = c;
            }
        }
        if (pendente == null) {
            return ok(null);
        }
        JsonObject cliente = pendente.dados.has("cliente") && pendente.dados.get("cliente").isJsonObject() ? pendente.dados.getAsJsonObject("cliente") : null;
        return ok(obj("id", pendente.id, "endereco_partida", s(pendente.dados, "endereco_partida", ""),
                "valor_corrida", pendente.valor != null ? pendente.valor : s(pendente.dados, "valor_corrida", "0.00"),
                "cliente", obj("nome", cliente != null ? s(cliente, "nome_razao") : s(pendente.dados, "nome_passageiro")),
                "eventoSolicitacaos", arr(obj("data_hora", pendente.dataHora), obj("data_hora", pendente.dataHoraAceite),
                        obj("data_hora", pendente.dataHoraFim))));
    }

    private static JsonObject autorizar(Map<String, String> p) {
        JsonObject s = json(p.get("solicitacao"));
        Corrida c = corridaDoTaxista(buscarTaxista(s(s, "taxista_id")), s(s, "id"));
        if (!"F".equals(c.status) || !b(c.dados, "requer_finalizacao")) {
            throw new Falha("Esta corrida não requer autorização.");
        }
        if (c.autorizada) {
            throw new Falha("Esta corrida já foi autorizada.");
        }
        if (vazio(s(s, "numero_autorizacao"))) {
            throw new Falha("Informe o número da autorização.");
        }
        c.numeroAutorizacao = s(s, "numero_autorizacao");
        c.autorizada = true;
        return ok(null);
    }

    private static Corrida corridaAtiva(Taxista t) {
        Corrida ativa = null;
        for (Corrida c : estado.corridas.values()) {
            if (t.id.equals(c.taxistaId) && c.ativa()) {
                ativa = c;
            }
        }
        return ativa;
    }

    private static JsonObject corridaAtivaJson(Map<String, String> p) {
        Corrida c = corridaAtiva(buscarTaxista(p.get("taxista_id")));
        return ok(c == null ? null : detalhesJson(c));
    }

    private static JsonObject historico(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Double mes = num(p.get("mes"));
        Double ano = num(p.get("ano"));
        if (mes == null || ano == null) {
            throw new Falha("Informe o mês e o ano.");
        }
        String prefixo = String.format("%04d-%02d", ano.intValue(), mes.intValue());
        JsonArray a = new JsonArray();
        for (Corrida c : estado.corridas.values()) {
            if (t.id.equals(c.taxistaId) && "F".equals(c.status) && c.dataHora.startsWith(prefixo)) {
                a.add(obj("id", c.id, "data_hora_solicitacao", c.dataHora, "endereco_partida", s(c.dados, "endereco_partida", ""),
                        "complemento_partida", s(c.dados, "complemento_partida", ""), "bairro_partida", s(c.dados, "bairro_partida", ""),
                        "nome_passageiro", s(c.dados, "nome_passageiro", "")));
            }
        }
        return ok(a);
    }

    private static JsonObject enderecoDestino(Map<String, String> p) {
        JsonObject s = json(p.get("solicitacao"));
        Corrida c = buscarCorrida(s(s, "id"));
        s.remove("id");
        s.entrySet().forEach(e -> c.destino.add(e.getKey(), e.getValue()));
        return ok(null);
    }

    private static JsonObject registrarDistancia(Map<String, String> p) {
        Corrida c = corridaDoTaxista(buscarTaxista(p.get("taxista_id")), p.get("id"));
        if (num(p.get("distancia")) == null) {
            throw new Falha("Distância inválida.");
        }
        c.distancia = p.get("distancia");
        return ok(null);
    }

    private static JsonObject detalhesTaxista(Map<String, String> p) {
        Corrida c = buscarCorrida(p.get("id"));
        if (c.taxistaId == null) {
            throw new Falha("Esta corrida ainda não tem taxista.");
        }
        Taxista t = estado.taxistas.get(c.taxistaId);
        JsonObject v = t.veiculo != null ? t.veiculo : new JsonObject();
        return ok(obj("id", t.id, "nome", s(t.dados, "nome"), "telefone", s(t.dados, "telefone"), "foto_rosto_id", s(t.dados, "foto_rosto_id"),
                "placa", s(v, "placa"), "modelo", s(v, "modelo"), "lat", t.lat, "lng", t.lng));
    }

    private static JsonObject favoritos(Map<String, String> p) {
        JsonArray a = new JsonArray();
        estado.relacionamentos.getOrDefault(p.get("cliente_id"), new HashMap<>()).forEach((id, tipo) -> {
            if ("F".equals(tipo)) {
                a.add(obj("id", id, "nome", s(estado.taxistas.get(id).dados, "nome")));
            }
        });
        return ok(a);
    }

    private static JsonObject marcarTaxista(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        String tipo = p.get("tipo_relacionamento");
        if (vazio(p.get("cliente_id")) || !Arrays.asList("F", "B", "N").contains(tipo)) {
            throw new Falha("Relacionamento inválido.");
        }
        Map<String, String> m = estado.relacionamentos.computeIfAbsent(p.get("cliente_id"), k -> new LinkedHashMap<>());
        if ("N".equals(tipo)) {
            m.remove(t.id);
        } else {
            m.put(t.id, tipo);
        }
        return ok(null);
    }

    private static JsonObject statusJson(Corrida c) {
        String[] st = Arrays.stream(STATUS).filter(x -> x[0].equals(c.status)).findFirst().get();
        return obj("status", st[0], "nome", st[1], "nome_en", st[2], "nome_es", st[3], "mensagem_cliente", st[4],
                "mensagem_cliente_en", st[5], "mensagem_cliente_es", st[6],
                "requer_valor", b(c.dados, "requer_valor"), "requer_obs", b(c.dados, "requer_obs"));
    }

    private static JsonObject detalhesJson(Corrida c) {
        JsonObject d = c.dados;
        JsonObject o = obj("id", c.id, "statusSolicitacao", statusJson(c), "tipo_pagamento", s(d, "tipo_pagamento", "Dinheiro"),
                "numero_autorizacao", c.numeroAutorizacao, "referencia_partida", s(d, "referencia_partida", ""),
                "aviso_taxista", s(d, "aviso_taxista", ""), "requer_finalizacao", b(d, "requer_finalizacao"),
                "cancelada_pelo_cliente", c.canceladaPeloCliente, "valor_corrida", c.valor != null ? c.valor : s(d, "valor_corrida"),
                "nome_bandeira_chamada", s(d, "nome_bandeira_chamada", "Comum"),
                "endereco_destino", s(c.destino, "endereco_destino", ""), "bairro_destino", s(c.destino, "bairro_destino", ""),
                "nome_passageiro", s(d, "nome_passageiro", ""), "telefone_passageiro", s(d, "telefone_passageiro", ""),
                "passageiros", s(d, "passageiros", "1"), "observacao", s(d, "observacao", ""),
                "endereco_partida", s(d, "endereco_partida", ""), "complemento_partida", s(d, "complemento_partida", ""),
                "bairro_partida", s(d, "bairro_partida", ""), "cep_partida", s(d, "cep_partida", ""),
                "enderecoDesejado", s(d, "enderecoDesejado", ""), "bairroDesejado", s(d, "bairroDesejado", ""),
                "lat_partida", num(s(d, "lat_partida")), "lng_partida", num(s(d, "lng_partida")),
                "latDesejado", num(s(d, "latDesejado")), "lngDesejado", num(s(d, "lngDesejado")),
                "data_hora_solicitacao", c.dataHora, "taxista_id", c.taxistaId, "conversa_id", c.conversaId,
                "distancia", c.distancia, "observacao_taxista", c.observacaoTaxista);
        if (c.registro != null) {
            String[] r = Arrays.stream(REGISTROS).filter(x -> x[0].equals(c.registro)).findFirst().get();
            o.add("registroCorrida", obj("registro", r[0], "nome", r[1], "nome_en", r[2], "nome_es", r[3]));
        }
        if (c.motivoId != null) {
            o.add("motivoCancelamento", motivos(MOTIVOS_TAXISTA, MOTIVOS_CLIENTE).asList().stream()
                    .filter(m -> c.motivoId.equals(s(m.getAsJsonObject(), "id"))).findFirst().get());
        }
        for (String k : new String[]{"empresa", "cliente"}) {
            if (d.has(k) && d.get(k).isJsonObject()) {
                o.add(k, d.get(k));
            }
        }
        if (estado.cidades.containsKey(s(d, "cidade_id"))) {
            o.add("cidadePartida", cidadeJson(s(d, "cidade_id")));
        }
        c.destino.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static JsonArray motivos(String[][]... listas) {
        JsonArray a = new JsonArray();
        for (String[][] lista : listas) {
            for (String[] m : lista) {
                a.add(obj("id", m[0], "motivo", m[1], "motivo_en", m[2], "motivo_es", m[3]));
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- areas, support points, queues

    private static String novoLocal(Map<String, Local> mapa, String nome, double[][] vertices, double lat, double lng, double raio) {
        Local l = new Local();
        l.id = String.valueOf(++estado.seqLocal);
        l.nome = nome;
        l.vertices = vertices;
        l.lat = lat;
        l.lng = lng;
        l.raio = raio;
        mapa.put(l.id, l);
        return l.id;
    }

    // Support points first: the place reported to a driver is the most specific one.
    private static List<Local> locais() {
        List<Local> l = new ArrayList<>(estado.pontos.values());
        l.addAll(estado.areas.values());
        return l;
    }

    private static String nomeLocal(Map<String, Local> mapa, double lat, double lng) {
        return mapa.values().stream().filter(l -> l.contem(lat, lng)).map(l -> l.nome).findFirst().orElse("");
    }

    private static Local buscarLocal(Map<String, Local> mapa, String id) {
        Local l = mapa.get(id);
        if (l == null) {
            throw new Falha("Fila não encontrada.");
        }
        return l;
    }

    private static JsonArray fila(Local l) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < l.fila.size(); i++) {
            Taxista t = estado.taxistas.get(l.fila.get(i));
            String placa = t.veiculo == null ? null : s(t.veiculo, "placa");
            a.add(obj("pos", String.valueOf(i + 1), "nome", s(t.dados, "nome") + (vazio(placa) ? "" : " - " + placa)));
        }
        return a;
    }

    private static JsonObject listarFilas() {
        JsonArray areas = new JsonArray();
        estado.areas.values().forEach(l -> areas.add(obj("id", l.id, "nome", l.nome)));
        JsonArray pontos = new JsonArray();
        estado.pontos.values().forEach(l -> pontos.add(obj("id", l.id, "nome", l.nome)));
        return ok(obj("areas", areas, "pontos", pontos));
    }

    // ---------------------------------------------------------------- chat

    private static Conversa novaConversa(String taxistaId, String assunto) {
        Conversa c = new Conversa();
        c.id = String.valueOf(++estado.seqConversa);
        c.tipo = taxistaId == null ? "G" : "P";
        c.assunto = assunto;
        c.taxistaId = taxistaId;
        estado.conversas.put(c.id, c);
        return c;
    }

    private static Mensagem novaMensagem(Conversa c, String autor, String tipoAutor, String texto, String taxistaId) {
        Mensagem m = new Mensagem();
        m.id = ++estado.seqMensagem;
        m.sq = c.mensagens.size() + 1;
        m.dt = agora();
        m.au = autor;
        m.tu = tipoAutor;
        m.tx = texto;
        m.taxistaId = taxistaId;
        c.mensagens.add(m);
        return m;
    }

    private static boolean visivel(Conversa c, Taxista t) {
        return c.taxistaId == null || c.taxistaId.equals(t.id);
    }

    private static Conversa buscarConversa(Map<String, String> p, Taxista t) {
        Conversa c = estado.conversas.get(p.get("conversa_id"));
        if (c == null || !visivel(c, t)) {
            throw new Falha("Conversa não encontrada.");
        }
        return c;
    }

    private static JsonObject mensagemJson(Mensagem m, Taxista t) {
        return obj("sq", String.valueOf(m.sq), "dt", m.dt, "tx", m.tx, "au", m.au, "tu", m.tu, "eu", t != null && t.id.equals(m.taxistaId));
    }

    private static JsonObject listarConversas(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        List<Conversa> lista = new ArrayList<>(estado.conversas.values());
        JsonArray a = new JsonArray();
        for (int i = lista.size() - 1; i >= 0; i--) {
            Conversa c = lista.get(i);
            if (visivel(c, t)) {
                int lidas = c.lidas.getOrDefault(t.id, 0);
                long naoLidas = c.mensagens.stream().filter(m -> m.sq > lidas && !t.id.equals(m.taxistaId)).count();
                a.add(obj("id", c.id, "tipo", c.tipo, "assunto", c.assunto, "nao_lidas", String.valueOf(naoLidas),
                        "ultimo_sequencial", String.valueOf(c.mensagens.size())));
            }
        }
        return ok(a);
    }

    // novas: messages after `ultima` (marked read; with no `ultima` yet, -1, only the last 20); otherwise the 20 before `primeira`.
    private static JsonObject listarMensagens(Map<String, String> p, boolean novas) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Conversa c = buscarConversa(p, t);
        Double limite = num(p.get(novas ? "ultima" : "primeira"));
        List<Mensagem> lista = new ArrayList<>();
        for (Mensagem m : c.mensagens) {
            if (novas ? m.sq > (limite == null ? -1 : limite) : m.sq < (limite == null ? Integer.MAX_VALUE : limite)) {
                lista.add(m);
            }
        }
        if ((!novas || limite == null || limite < 0) && lista.size() > 20) {
            lista = lista.subList(lista.size() - 20, lista.size());
        }
        JsonArray a = new JsonArray();
        for (Mensagem m : lista) {
            a.add(mensagemJson(m, t));
            if (novas) {
                c.lidas.merge(t.id, m.sq, Math::max);
            }
        }
        return ok(a);
    }

    private static JsonObject enviarMensagemTaxista(Map<String, String> p) {
        Taxista t = buscarTaxista(p.get("taxista_id"));
        Conversa c = buscarConversa(p, t);
        if (vazio(p.get("texto"))) {
            throw new Falha("Digite a mensagem.");
        }
        if ("G".equals(c.tipo) && !b(estado.configuracao, "taxista_envia_mensagem_geral")) {
            throw new Falha("Os taxistas não podem enviar mensagens nesta conversa.");
        }
        Mensagem m = novaMensagem(c, s(t.dados, "nome"), "3", p.get("texto"), t.id);
        c.lidas.merge(t.id, m.sq, Math::max);
        return ok(arr(mensagemJson(m, t)));
    }

    // ---------------------------------------------------------------- fleet data

    private static Estado novoEstado() {
        Estado e = new Estado();
        for (int i = 0; i < UFS.length; i++) {
            String[] cidades = UFS[i].split(":")[2].split(",");
            for (int j = 0; j < cidades.length; j++) {
                e.cidades.put(String.valueOf((i + 1) * 100 + j + 1), new String[]{cidades[j], String.valueOf(i + 1)});
            }
        }
        e.configuracao = obj("tempoEspera", "15", "tempoInatividade", "30", "permiteCadastrarTaxista", true,
                "taxista_envia_mensagem_geral", false, "exibeCorridasProgramadas", true, "permiteCancelamentoCorrida", true,
                "permiteLigarPassageiro", true, "exibeMapa", true, "exibe_taxistas_online", true, "confirmarMudancaStatusTaxi", false,
                "siglaPais", "br", "tipoBandeira", "T");
        return e;
    }

    private static JsonObject configuracao() {
        JsonObject o = estado.configuracao.deepCopy();
        o.remove("tipoBandeira");
        o.addProperty("success", true);
        o.add("response", obj("tipoBandeira", s(estado.configuracao, "tipoBandeira")));
        return o;
    }

    private static JsonObject idiomas() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < IDIOMAS.length; i++) {
            a.add(obj("id", String.valueOf(i + 1), "nome", IDIOMAS[i]));
        }
        return ok(a);
    }

    private static int ufIndice(String id) {
        Double n = num(id);
        return n == null || n < 1 || n > UFS.length ? -1 : n.intValue() - 1;
    }

    private static JsonObject cidades(Map<String, String> p) {
        if (ufIndice(p.get("uf_id")) < 0) {
            throw new Falha("Estado não encontrado.");
        }
        JsonArray a = new JsonArray();
        estado.cidades.forEach((id, c) -> {
            if (c[1].equals(p.get("uf_id"))) {
                a.add(obj("id", id, "nome_cidade", c[0]));
            }
        });
        return ok(a);
    }

    // ---------------------------------------------------------------- Google Directions / Geocoding

    private static JsonObject rota(Map<String, String> p) {
        // Google Directions geocodes place names and addresses, but this stub understands only
        // literal "lat,lng" texts. Any other origin or destination gives NOT_FOUND, and so does a
        // missing one, where Google answers INVALID_REQUEST. Parameters such as mode,
        // alternatives, language and key are ignored, and at most one route is ever returned.
        List<String> textos = new ArrayList<>();
        textos.add(p.get("origin"));
        if (!vazio(p.get("waypoints"))) {
            for (String w : p.get("waypoints").split("\\|")) {
                // The optimize: flag is dropped and the stops are never reordered, so the legs
                // follow the request order.
                if (!w.startsWith("optimize:")) {
                    // The via: prefix is only stripped, so a pass-through point still ends one leg
                    // and starts the next. Google does not split legs at via: waypoints.
                    textos.add(w.replace("via:", ""));
                }
            }
        }
        textos.add(p.get("destination"));
        List<double[]> pontos = new ArrayList<>();
        for (int i = 0; i < textos.size(); i++) {
            double[] ponto = coordenada(textos.get(i));
            if (ponto == null) {
                // A waypoint that is not a coordinate pair gives ZERO_RESULTS here, while Google
                // reports NOT_FOUND for any location it cannot geocode.
                return obj("status", i == 0 || i == textos.size() - 1 ? "NOT_FOUND" : "ZERO_RESULTS", "routes", new JsonArray());
            }
            pontos.add(ponto);
        }
        JsonArray legs = new JsonArray();
        for (int i = 0; i + 1 < pontos.size(); i++) {
            double[] a = pontos.get(i);
            double[] b = pontos.get(i + 1);
            // This is the only no-route case in the stub. Every other pair of points is joined
            // however the land lies, where Google can find no road for much shorter trips.
            if (Estado.distancia(a[0], a[1], b[0], b[1]) > SEM_ESTRADA) {
                return obj("status", "ZERO_RESULTS", "routes", new JsonArray());
            }
            // Distance is the great-circle length in metres, not a road length, and duration
            // assumes the fixed 30 km/h of VELOCIDADE. For example, 5000 m gives 600 s, and the
            // text rounds up to (600 + 59) / 60 = 10 min.
            long metros = Math.round(Estado.distancia(a[0], a[1], b[0], b[1]));
            long segundos = Math.round(metros / VELOCIDADE);
            // Each leg has an empty steps array, where Google gives turn-by-turn steps. Both
            // addresses come from the made-up endereco rather than from real places.
            legs.add(obj("distance", obj("value", metros, "text", String.format(Locale.US, "%.1f km", metros / 1000.0)),
                    "duration", obj("value", segundos, "text", (segundos + 59) / 60 + " min"),
                    "start_address", s(endereco(a[0], a[1]), "formatted_address"), "end_address", s(endereco(b[0], b[1]), "formatted_address"),
                    "start_location", obj("lat", a[0], "lng", a[1]), "end_location", obj("lat", b[0], "lng", b[1]), "steps", new JsonArray()));
        }
        // summary is the made-up street of the origin, and overview_polyline only joins the given
        // points with straight segments. There is no geocoded_waypoints array, and waypoint_order
        // stays empty even when waypoints were sent, where Google lists their order.
        return obj("status", "OK", "routes", arr(obj("summary", s(endereco(pontos.get(0)[0], pontos.get(0)[1]), "rua"), "legs", legs,
                "overview_polyline", obj("points", Estado.polyline(pontos)), "warnings", new JsonArray(), "waypoint_order", new JsonArray())));
    }

    private static double[] coordenada(String texto) {
        String[] partes = texto == null ? new String[0] : texto.split(",");
        Double lat = partes.length == 2 ? num(partes[0]) : null;
        Double lng = partes.length == 2 ? num(partes[1]) : null;
        return lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180 ? null : new double[]{lat, lng};
    }

    /**
     * A latlng that parses wins over address. Unlike Google, which gives ZERO_RESULTS for places
     * it does not know, any non-blank address text here yields a point. Decimal coordinates inside
     * the text are taken as given, unless they are out of range. Any other text is hashed to a
     * point near (-23.55, -46.63), and the same text, whatever its case or surrounding spaces,
     * always gives the same point.
     */
    private static JsonObject geocode(Map<String, String> p) {
        double[] ponto = coordenada(p.get("latlng"));
        String endereco = p.get("address");
        if (ponto == null && !vazio(endereco)) {
            Matcher m = Pattern.compile("(-?\\d+\\.\\d+)\\s*,\\s*(-?\\d+\\.\\d+)").matcher(endereco);
            // hashCode may be negative, so h % 1000 lies between -999 and 999. Each offset,
            // divided by 20000, therefore stays under 0.05 degrees either way.
            int h = endereco.trim().toLowerCase().hashCode();
            ponto = m.find() ? coordenada(m.group(1) + "," + m.group(2))
                    : new double[]{-23.55 + (h % 1000) / 20000.0, -46.63 + ((h / 1000) % 1000) / 20000.0};
        }
        // This is reached only with no valid latlng and either no address text or address
        // coordinates out of range. The key and language parameters are ignored.
        if (ponto == null) {
            return obj("status", "ZERO_RESULTS", "results", new JsonArray());
        }
        JsonObject e = endereco(ponto[0], ponto[1]);
        // The locality, state and country components are always São Paulo, SP and Brasil whatever
        // the coordinates, where Google gives the real ones.
        JsonArray componentes = arr(componente(s(e, "numero"), s(e, "numero"), "street_number"),
                componente(s(e, "rua"), s(e, "rua"), "route"),
                componente(s(e, "bairro"), s(e, "bairro"), "neighborhood", "political"),
                componente(s(e, "bairro"), s(e, "bairro"), "sublocality", "sublocality_level_1", "political"),
                componente("São Paulo", "São Paulo", "locality", "political"),
                componente("São Paulo", "São Paulo", "administrative_area_level_2", "political"),
                componente("São Paulo", "SP", "administrative_area_level_1", "political"),
                componente("Brasil", "BR", "country", "political"),
                componente(s(e, "cep"), s(e, "cep"), "postal_code"));
        JsonObject local = obj("lat", ponto[0], "lng", ponto[1]);
        // There is a single result, always ROOFTOP, with a viewport fixed at 0.001 degrees each
        // way. Google may return several results of differing precision and extent.
        JsonObject caixa = obj("northeast", obj("lat", ponto[0] + 0.001, "lng", ponto[1] + 0.001),
                "southwest", obj("lat", ponto[0] - 0.001, "lng", ponto[1] - 0.001));
        // For address lookups, formatted_address echoes the request text instead of a normalized
        // address. place_id is built from the made-up postal code and is not a Google place ID.
        return obj("status", "OK", "results", arr(obj("formatted_address", vazio(endereco) ? s(e, "formatted_address") : endereco,
                "address_components", componentes, "geometry", obj("location", local, "location_type", "ROOFTOP", "viewport", caixa),
                "place_id", "stand-in-" + s(e, "cep"), "types", arr("street_address"))));
    }

    private static JsonObject componente(String longo, String curto, String... tipos) {
        JsonArray t = new JsonArray();
        Arrays.stream(tipos).forEach(t::add);
        return obj("long_name", longo, "short_name", curto, "types", t);
    }

    // A made-up address for the coordinates (street by ~100 m cell, district by ~1 km cell), always in São Paulo - SP.
    private static JsonObject endereco(double lat, double lng) {
        // Any two points inside the same 0.001-degree cell get the same street, number and postal
        // code. Real reverse geocoding tells such points apart by the actual buildings.
        long ix = (long) Math.floor(lat * 1000);
        long iy = (long) Math.floor(lng * 1000);
        String rua = RUAS[(int) Math.floorMod(ix * 31 + iy, RUAS.length)];
        String numero = String.valueOf(1 + Math.floorMod(ix * 7 + iy * 13, 1999));
        String bairro = BAIRROS[(int) Math.floorMod(ix / 10 * 17 + iy / 10, BAIRROS.length)];
        String cep = String.format("0%04d-%03d", Math.floorMod(ix, 10000), Math.floorMod(iy, 1000));
        return obj("rua", rua, "numero", numero, "bairro", bairro, "cep", cep,
                "formatted_address", rua + ", " + numero + " - " + bairro + ", São Paulo - SP, " + cep + ", Brasil");
    }

    // ---------------------------------------------------------------- helpers

    private static Taxista buscarTaxista(String id) {
        Taxista t = id == null ? null : estado.taxistas.get(id);
        if (t == null) {
            throw new Falha("Taxista não encontrado.");
        }
        return t;
    }

    private static Taxista porLogin(String login, boolean obrigatorio) {
        String digitos = login == null ? "" : login.replaceAll("\\D", "");
        for (Taxista t : estado.taxistas.values()) {
            if (login != null && (login.trim().equalsIgnoreCase(s(t.dados, "email"))
                    || !digitos.isEmpty() && digitos.equals(s(t.dados, "cpf", "").replaceAll("\\D", "")) && !login.contains("@"))) {
                return t;
            }
        }
        if (obrigatorio) {
            throw new Falha("Taxista não encontrado.");
        }
        return null;
    }

    private static Corrida buscarCorrida(String id) {
        Corrida c = id == null ? null : estado.corridas.get(id);
        if (c == null) {
            throw new Falha("Solicitação não encontrada.");
        }
        return c;
    }

    private static JsonObject json(String texto) {
        try {
            return JsonParser.parseString(texto).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Falha("Dados inválidos.");
        }
    }

    private static JsonObject ok(JsonElement resposta) {
        return obj("success", true, "response", resposta);
    }

    private static JsonObject erro(String mensagem) {
        return obj("success", false, "errors", arr(mensagem));
    }

    // Pairs key, value; null values are left out.
    private static JsonObject obj(Object... chavesValores) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < chavesValores.length; i += 2) {
            Object v = chavesValores[i + 1];
            if (v != null) {
                o.add((String) chavesValores[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
            }
        }
        return o;
    }

    private static JsonArray arr(Object... itens) {
        JsonArray a = new JsonArray();
        for (Object v : itens) {
            a.add(v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return a;
    }

    private static String s(JsonObject o, String chave) {
        JsonElement e = o == null ? null : o.get(chave);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String s(JsonObject o, String chave, String padrao) {
        String v = s(o, chave);
        return vazio(v) ? padrao : v;
    }

    private static boolean b(JsonObject o, String chave) {
        String v = s(o, chave);
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("S"));
    }

    private static Double num(String v) {
        try {
            double d = Double.parseDouble(v.trim().replace(',', '.'));
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(Double d) {
        return d == null ? null : d.toString();
    }

    private static boolean vazio(String v) {
        return v == null || v.trim().isEmpty() || v.trim().equalsIgnoreCase("null");
    }

    private static String placa(String p) {
        return p == null ? "" : p.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    private static String grupo(String texto, String regex) {
        Matcher m = Pattern.compile(regex).matcher(texto);
        return m.find() ? m.group(1) : null;
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
