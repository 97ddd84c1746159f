/*
 * Caches Brazilian state (UF) records and per-state city lists in static maps that asynchronous
 * service responses fill, and resolves ids, names and states from text, postal codes and typed
 * addresses. setListaUFs must succeed before most lookups work: setCidadesFromUF,
 * getCidadeIDFromTextos, getIdFromUF, getStringArrayUFs and getUFFromAdministrativeArea all read
 * listaUFs, and getUFByCEP reads the range table that setListaUFs loads. City lists are fetched
 * one state at a time and kept for the life of the process. Coordinates for an address come back
 * from LocationGooglePlayRetriever through a callback.
 */
package br.com.lorravio.taxi.taximachine.util;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.mapa.ICallbackAddress;
import br.com.lorravio.taxi.taximachine.obj.json.CidadeObj;
import br.com.lorravio.taxi.taximachine.obj.json.UFObj;
import br.com.lorravio.taxi.taximachine.obj.telas.EnderecoObj;
import br.com.lorravio.taxi.taximachine.servico.CidadeService;
import br.com.lorravio.taxi.taximachine.servico.UFService;
import br.com.lorravio.taxi.taximachine.servico.core.ICallback;
import br.com.lorravio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Classe para lidar com endereços de maneira genérica
 * <p/>
 */
public class EnderecoUtil {
    /**
     * UF records keyed by sigla. The map stays empty until the first successful response to
     * setListaUFs, and the rest of the class treats an empty map as "not loaded yet".
     */
    private static HashMap<String, UFObj.UFJson> listaUFs = new HashMap<String, UFObj.UFJson>();
    /**
     * City arrays keyed by UF sigla. A state is added only on a successful CidadeService response
     * and is never removed, so a missing key means the state has not been fetched.
     */
    private static HashMap<String, CidadeObj.CidadeJson[]> listaCidadesPorUF = new HashMap<String, CidadeObj.CidadeJson[]>();
    /**
     * Lines of the R.array.ufs_cep resource, which getUFByCEP reads as "lower/upper/UF". The array
     * stays empty until setListaUFs runs with a non-null context.
     */
    private static String[] ufs_ceps = new String[0];

    /**
     * Sends a request only while listaUFs is empty, so the call does nothing once the map is
     * loaded. A failed or unsuccessful response leaves the map empty, and a later call then tries
     * again. Each call made before the first response arrives sends its own request.
     */
    public static void setListaUFs(Context ctx) {
        if (listaUFs.size() <= 0 && ctx != null) {
            ufs_ceps = ctx.getResources().getStringArray(R.array.ufs_cep);
            final UFService serv = new UFService(ctx, new ICallback() {
                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    if (resposta != null) {
                        UFObj obj = (UFObj) resposta;
                        if (obj.isSuccess()) {
                            // The map is cleared before refilling so that it holds exactly the
                            // latest successful response.
                            listaUFs.clear();
                            for (UFObj.UFJson json : obj.getResponse()) {
                                listaUFs.put(json.getSigla(), json);
                            }
                        }
                    }
                }
            });
            UFObj obj = new UFObj();
            serv.setShowProgress(false);
            serv.enviar(obj);
        }
    }

    public static CidadeObj.CidadeJson[] getCidadesFromUF(String uf) {
        return listaCidadesPorUF.get(uf);
    }

    /**
     * Returns the service only when a request was actually sent. It returns null when the state is
     * already cached or when a precondition fails (null context, empty uf, UFs not loaded, unknown
     * sigla), and in the precondition case the callback is never invoked. The callback always
     * receives (null, null), so callers read the data afterwards with getCidadesFromUF.
     */
    public static CidadeService setCidadesFromUF(Context ctx, final String uf, final ICallback callback) {
        CidadeService serv = null;
        if (ctx != null && !Util.ehVazio(uf) && listaUFs.size() != 0 && listaUFs.containsKey(uf)) {
            if (listaCidadesPorUF.containsKey(uf)) {
                // The state is already cached, so the callback is answered synchronously without a
                // network call.
                if (callback != null) {
                    callback.callback(null, null);
                }
            } else {
                serv = new CidadeService(ctx, new ICallback() {
                    @Override
                    public void callback(final String msgErro, final Serializable resposta) {
                        if (resposta != null) {
                            CidadeObj obj = (CidadeObj) resposta;
                            if (obj.isSuccess()) {
                                listaCidadesPorUF.put(uf, obj.getResponse());
                            }
                            // The callback fires after any non-null response, even an unsuccessful
                            // one. The caller can only tell success from failure by checking
                            // getCidadesFromUF for null.
                            if (callback != null) {
                                callback.callback(null, null);
                            }
                        }
                    }
                });
                serv.setShowProgress(false);
                CidadeObj obj = new CidadeObj();
                // The service is queried by the state's server id, not by its sigla.
                obj.setUf_id(listaUFs.get(uf).getId());
                serv.enviar(obj);
            }
        }
        return serv;
    }

    /**
     * Returns the id of the city whose name matches strCidade ignoring case, or null. If the
     * state's cities are not cached, it starts the fetch and blocks the calling thread, checking
     * once per second up to 20 times, so the worst wait is about 20 seconds.
     */
    public static String getCidadeIDFromTextos(Context ctx, final String strCidade, final String strUF) {
        String resultado = null;
        if (listaUFs.size() != 0 && !Util.ehVazio(strCidade) && !Util.ehVazio(strUF)) {
            if (!listaCidadesPorUF.containsKey(strUF)) {
                setCidadesFromUF(ctx, strUF, null);
                boolean esperandoDados = true;
                for (int contagem = 20; esperandoDados && contagem > 0; contagem--) {
                    if (listaCidadesPorUF.get(strUF) == null) {
                        esperandoDados = true;
                    } else {
                        esperandoDados = false;
                    }
                    if (esperandoDados) {
                        // An interrupted sleep sets contagem to 0, and the loop ends after the
                        // following decrement.
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            //não tem problema
                            contagem = 0;
                        }
                    }
                }
                if (esperandoDados) {
                    //não achou
                    return resultado;
                }
            }
            CidadeObj.CidadeJson[] cidades = listaCidadesPorUF.get(strUF);
            if (cidades != null && cidades.length != 0) {
                String cidadeMaiuscula = strCidade.toUpperCase();
                for (CidadeObj.CidadeJson cidade : cidades) {
                    // The first match wins. Both names are upper-cased with the default locale
                    // before comparing.
                    if (cidadeMaiuscula.equals(cidade.getNome_cidade().toUpperCase())) {
                        return cidade.getId();
                    }
                }
            }
        }
        return resultado;
    }


    /**
     * Returns null when no UFs are loaded; otherwise returns the server id of the given sigla.
     */
    public static String getIdFromUF(String uf) {
        if (listaUFs.size() == 0) {
            return null;
        } else {
            return listaUFs.get(uf).getId();
        }
    }

    /**
     * Irá procurar as claves de acordo com as UFs na listaUFs. No formato "AC - Acre", por exemplo.
     *
     * @return Array de String com formatação acima para os spinners.
     */
    public static String[] getStringArrayUFs() {
        String[] ufsArray;
        if (listaUFs.size() == 0) {
            ufsArray = new String[0];
        } else {
            ufsArray = new String[listaUFs.size()];
            int conta = 0;
            for (Map.Entry<String, UFObj.UFJson> e : listaUFs.entrySet()) {
                ufsArray[conta++] = e.getKey() + " - " + e.getValue().getNome();
            }

            // HashMap iteration order is unspecified, so the array is sorted. Every entry starts
            // with its sigla, so entries end up ordered by sigla.
            Arrays.sort(ufsArray);
        }
        return ufsArray;
    }

    /**
     * Joins the non-empty parts with ", " after endereco. For example, endereco "Rua A 10", an
     * empty bairro, cidade "Campinas" and uf "SP" give "Rua A 10, Campinas, SP". The callback gets
     * (null, GPSDataObj) when the address resolves and (null, null) otherwise; it never receives
     * an error message.
     */
    public static void buscarCoordenadasFromEndereco(final Context ctx, final String endereco, final String bairro,
                                                     final String cidade, final String uf, final ICallback callback) {
        String address = endereco
                + (Util.ehVazio(bairro) ? "" : ", " + bairro)
                + (Util.ehVazio(cidade) ? "" : ", " + cidade)
                + (Util.ehVazio(uf) ? "" : ", " + uf);


        LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, address, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj endr) {
                if (endr != null) {
                    // GPSDataObj takes longitude first, then latitude.
                    GPSDataObj gpsDataObj = new GPSDataObj(endr.getLng(), endr.getLat());
                    callback.callback(null, gpsDataObj);
                } else {
                    callback.callback(null, null);
                }
            }
        });
    }

    /**
     * Parses the postal code as an integer and returns the third field of the first ufs_ceps line
     * whose range holds it. Returns "" when ufs_ceps is empty or no range matches. It also returns
     * "" when the code or any line fails to parse, because the exception ends the whole search.
     */
    public static String getUFByCEP(String pCEP) {
        String cepNumerico = Util.apenasAlfanumericos(pCEP);
        try {
            int cep = Integer.parseInt(cepNumerico);
            for (String faixa : ufs_ceps) {
                String[] arrayLinha = faixa.split("/");
                int menorCEP = Integer.parseInt(arrayLinha[0]);
                int maiorCEP = Integer.parseInt(arrayLinha[1]);
                if (cep >= menorCEP && cep <= maiorCEP) {
                    return arrayLinha[2];
                }
            }
        } catch (Exception e) {
            //não foi possível achar a UF
        }
        return "";
    }

    /**
     * Maps a full state name back to its sigla by comparing it with each UF name, both upper-cased
     * in the Brazilian locale. Returns "" for empty input, when nothing matches, or when no UFs
     * are loaded.
     */
    public static String getUFFromAdministrativeArea(String administrativeArea) {
        if (!Util.ehVazio(administrativeArea)) {
            String adminAreaMaiuscula = administrativeArea.toUpperCase(Util.getBrasilLocale());
            String resultado = "";
            Set<String> setUF = listaUFs.keySet();
            Iterator<String> iterator = setUF.iterator();
            while (iterator.hasNext()) {
                String keyUF = iterator.next();
                UFObj.UFJson ufJson = listaUFs.get(keyUF);
                if (adminAreaMaiuscula.equals(ufJson.getNome().toUpperCase(Util.getBrasilLocale()))) {
                    return keyUF;
                }
            }
            return resultado;
        }
        return "";
    }
}
