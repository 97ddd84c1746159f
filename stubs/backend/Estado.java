// Stand-in for the app backend's data: drivers, vehicles, photos, rides, areas/support points with their queues, chat.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Estado {

    static class Taxista {
        String id;
        JsonObject dados;
        JsonObject veiculo;
        String senha;
        boolean logado;
        String status = "L";
        Double lat;
        Double lng;
        String local;
    }

    static class Corrida {
        String id;
        JsonObject dados;
        String status;
        String registro;
        String taxistaId;
        String dataHora;
        String dataHoraAceite;
        String dataHoraFim;
        String motivoId;
        String valor;
        String observacaoTaxista;
        String numeroAutorizacao;
        String distancia;
        String conversaId;
        boolean autorizada;
        boolean canceladaPeloCliente;
        JsonObject destino = new JsonObject();
        Set<String> rejeitadaPor = new HashSet<>();
        Set<String> vistaPor = new HashSet<>();
        List<double[]> trajeto = new ArrayList<>();

        boolean programada() {
            return dados.has("hora") && dados.has("data");
        }

        boolean ativa() {
            return "A".equals(status) || "E".equals(status);
        }
    }

    // Area (polygon) or support point (polygon, or centre + radius); the queue is the order of arrival.
    static class Local {
        String id;
        String nome;
        double[][] vertices;
        double lat;
        double lng;
        double raio;
        List<String> fila = new ArrayList<>();

        boolean contem(double la, double ln) {
            if (vertices == null) {
                return distancia(lat, lng, la, ln) <= raio;
            }
            boolean dentro = false;
            for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
                double[] a = vertices[i];
                double[] b = vertices[j];
                if ((a[1] > ln) != (b[1] > ln) && la < (b[0] - a[0]) * (ln - a[1]) / (b[1] - a[1]) + a[0]) {
                    dentro = !dentro;
                }
            }
            return dentro;
        }
    }

    static class Conversa {
        String id;
        String tipo;
        String assunto;
        String taxistaId;
        List<Mensagem> mensagens = new ArrayList<>();
        Map<String, Integer> lidas = new HashMap<>();
    }

    static class Mensagem {
        long id;
        int sq;
        String dt;
        String tx;
        String au;
        String tu;
        String taxistaId;
    }

    Map<String, Taxista> taxistas = new LinkedHashMap<>();
    Map<String, Corrida> corridas = new LinkedHashMap<>();
    Map<String, Local> areas = new LinkedHashMap<>();
    Map<String, Local> pontos = new LinkedHashMap<>();
    Map<String, Conversa> conversas = new LinkedHashMap<>();
    Map<String, byte[]> fotos = new HashMap<>();
    Map<String, String[]> cidades = new LinkedHashMap<>();
    Map<String, Map<String, String>> relacionamentos = new HashMap<>();
    Map<String, Map<String, String>> parametros = new HashMap<>();
    JsonObject configuracao = new JsonObject();
    int seqTaxista;
    int seqCorrida = 1000;
    int seqFoto = 500;
    int seqConversa;
    int seqLocal;
    int seqCidade = 9000;
    long seqMensagem;

    // Great-circle distance in metres.
    static double distancia(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Google encoded polyline through the points [lat, lng].
    static String polyline(List<double[]> pontos) {
        StringBuilder sb = new StringBuilder();
        long latAnt = 0;
        long lngAnt = 0;
        for (double[] p : pontos) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            codificar(lat - latAnt, sb);
            codificar(lng - lngAnt, sb);
            latAnt = lat;
            lngAnt = lng;
        }
        return sb.toString();
    }

    private static void codificar(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
