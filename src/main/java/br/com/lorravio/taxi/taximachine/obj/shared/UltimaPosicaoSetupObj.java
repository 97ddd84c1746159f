/*
 * Keeps the last known GPS fix, plus queue and messaging bookkeeping, in a shared object created
 * lazily and backed by the SharedPreferences file Util.SHARED_PREFS. salvarLocalizacao writes the
 * location values as strings, and the two loaders parse them back, replacing any value that fails
 * to parse with a fixed default. carregar returns the cached object. carregarForceSharedPrefs
 * builds a separate, uncached copy straight from the file. Both the location save and the forced
 * load run under lockObj, so a forced load never reads between a save's puts and its commit. The
 * polling intervals and the current area live only in memory.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.gps.GPSDataObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class UltimaPosicaoSetupObj {

    private static UltimaPosicaoSetupObj instance = null;
    /**
     * Guards salvarLocalizacao and carregarForceSharedPrefs. carregar synchronizes on the class
     * instead, so it is not excluded by this lock.
     */
    private static Object lockObj = new Object();

    /**
     * Neither interval is persisted. Both start at 0 on every new object and change only through
     * their setters.
     */
    private Integer intervaloPollingPosicaoTaxiSemCorrida = 0;
    private Integer intervaloPollingPosicaoTaxiComCorrida = 0;

    private String ultima_tentativa;
    private String ultima_tentativa_ok;
    private String ultima_exibicao;
    private Double lat;
    private Double lng;
    private Float acuracia;
    private long momento;
    private float velocidade;
    private String pontoApoio;
    private String posicaoFilaPA;
    private String textoPunicao;
    private int ultimoIDMensageria;

    /**
     * Memory only. The setter and getter pass the same array reference, so a caller who changes
     * the array later changes what is held here.
     */
    private double[][] areaAtual;

    public void setAreaAtual(double[][] area){
        areaAtual = area;
    }

    public double[][] getAreaAtual(){
        return areaAtual;
    }

    private UltimaPosicaoSetupObj(){

    }

    /**
     * Writes the stored strings and updates the in-memory fields from the same fix, then commits
     * synchronously. Only the object it is called on is updated; a copy taken earlier from
     * carregarForceSharedPrefs keeps the old values.
     */
    public void salvarLocalizacao(Context context, GPSDataObj gpsData) {
        synchronized (lockObj) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UltimaPosicaoSetupObj_lat", String.valueOf(gpsData.getLatitude()));
            editor.putString("UltimaPosicaoSetupObj_lng", String.valueOf(gpsData.getLongitude()));
            editor.putString("UltimaPosicaoSetupObj_acuracia", String.valueOf(gpsData.getAcuracia()));
            editor.putString("UltimaPosicaoSetupObj_momento", String.valueOf(gpsData.getQuando()));
            editor.putString("UltimaPosicaoSetupObj_velocidade", String.valueOf(gpsData.getVelocidade()));
            this.lat = gpsData.getLatitude();
            this.lng = gpsData.getLongitude();
            this.acuracia = gpsData.getAcuracia();
            this.momento = gpsData.getQuando();
            this.velocidade = gpsData.getVelocidade();
            editor.commit();
        }
    }

    /**
     * Persists the messaging and queue fields in a commit separate from the location. It does not
     * take lockObj, so it can run alongside the location save.
     */
    public void salvarMensageriaPALogs(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UltimaPosicaoSetupObj_posicaoFilaPA" , this.posicaoFilaPA);
        editor.putString("UltimaPosicaoSetupObj_pontoApoio" , this.pontoApoio);
        editor.putString("UltimaPosicaoSetupObj_punicao" , this.textoPunicao);
        editor.putInt("UltimaPosicaoSetupObj_ultimoIDMensageria", this.ultimoIDMensageria);
        editor.putString("UltimaPosicaoSetupObj_ultima_tentativa" , this.ultima_tentativa);
        editor.putString("UltimaPosicaoSetupObj_ultima_tentativa_ok" , this.ultima_tentativa_ok);
        editor.putString("UltimaPosicaoSetupObj_ultima_exibicao" , this.ultima_exibicao);
        editor.commit();
    }

    /**
     * Fills the cached object only once. Later calls ignore the context and return it unchanged,
     * so a fix saved through a different object is not reflected here.
     */
    public static synchronized UltimaPosicaoSetupObj carregar(Context context){
        if(instance == null){
            instance = new UltimaPosicaoSetupObj();

            SharedPreferences sharedPreferences = context.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);

            instance.ultima_tentativa = sharedPreferences.getString("UltimaPosicaoSetupObj_ultima_tentativa", "");
            instance.ultima_tentativa_ok = sharedPreferences.getString("UltimaPosicaoSetupObj_ultima_tentativa_ok", "");
            instance.ultima_exibicao = sharedPreferences.getString("UltimaPosicaoSetupObj_ultima_exibicao", "");
            instance.pontoApoio = sharedPreferences.getString("UltimaPosicaoSetupObj_pontoApoio" , "");
            instance.textoPunicao = sharedPreferences.getString("UltimaPosicaoSetupObj_punicao" , "");
            instance.posicaoFilaPA = sharedPreferences.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");
            instance.ultimoIDMensageria = sharedPreferences.getInt("UltimaPosicaoSetupObj_ultimoIDMensageria", 0);
            // Latitude and longitude share one try block, so if either fails to parse, both become
            // 0. For example, a stored lat of "-23.5" with a lng that Double.valueOf rejects
            // leaves lat at 0 as well. An absent key reads "0" and parses normally.
            try {
                instance.lat = Double.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_lat", "0"));
                instance.lng = Double.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_lng", "0"));
            }catch(Exception e){
                instance.lat = 0D;
                instance.lng = 0D;
            }
            try {
                // An absent key defaults to "-1", which gives the same value as the fallback used
                // when parsing fails.
                instance.acuracia = Float.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_acuracia", "-1"));
            }catch(Exception e){
                instance.acuracia = -1F;
            }
            try {
                // Long.valueOf accepts only an integer string, so any other stored text, such as
                // "1.5", falls back to 0.
                instance.momento = Long.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_momento", "0"));
            }catch(Exception e){
                instance.momento = 0L;
            }
            try {
                instance.velocidade = Float.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_velocidade", "0"));
            }catch(Exception e){
                instance.velocidade = 0F;
            }
        }
        return instance;
    }

    /**
     * Returns a new object on every call, read straight from the file, using the same keys and
     * fallbacks as carregar. Its setters do not affect what carregar returns.
     */
    public static UltimaPosicaoSetupObj carregarForceSharedPrefs(Context context){
        synchronized (lockObj) {
            // This local variable shadows the static field, so the cached object is left
            // untouched.
            UltimaPosicaoSetupObj instance = new UltimaPosicaoSetupObj();
            SharedPreferences sharedPreferences = context.getSharedPreferences(Util.SHARED_PREFS, Context.MODE_PRIVATE);
            instance.ultima_tentativa = sharedPreferences.getString("UltimaPosicaoSetupObj_ultima_tentativa", "");
            instance.ultima_tentativa_ok = sharedPreferences.getString("UltimaPosicaoSetupObj_ultima_tentativa_ok", "");
            instance.ultima_exibicao = sharedPreferences.getString("UltimaPosicaoSetupObj_ultima_exibicao", "");
            instance.pontoApoio = sharedPreferences.getString("UltimaPosicaoSetupObj_pontoApoio", "");
            instance.posicaoFilaPA = sharedPreferences.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");
            instance.textoPunicao = sharedPreferences.getString("UltimaPosicaoSetupObj_punicao" , "");
            instance.ultimoIDMensageria = sharedPreferences.getInt("UltimaPosicaoSetupObj_ultimoIDMensageria", 0);
            // Same joint fallback as in carregar: if either coordinate fails to parse, both are
            // reset to 0.
            try {
                instance.lat = Double.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_lat", "0"));
                instance.lng = Double.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_lng", "0"));
            } catch (Exception e) {
                instance.lat = 0D;
                instance.lng = 0D;
            }
            try {
                instance.acuracia = Float.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_acuracia", "-1"));
            } catch (Exception e) {
                instance.acuracia = -1F;
            }
            try {
                instance.momento = Long.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_momento", "0"));
            } catch (Exception e) {
                instance.momento = 0L;
            }
            try {
                instance.velocidade = Float.valueOf(sharedPreferences.getString("UltimaPosicaoSetupObj_velocidade", "0"));
            } catch (Exception e) {
                instance.velocidade = 0F;
            }
            return instance;
        }
    }


    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFilaPA() {
        return posicaoFilaPA;
    }

    public void setPosicaoFilaPA(String posicaoFilaPA) {
        this.posicaoFilaPA = posicaoFilaPA;
    }

    public String getUltima_tentativa() {
        return ultima_tentativa;
    }

    public void setUltima_tentativa(String ultima_tentativa) {
        this.ultima_tentativa = ultima_tentativa;
    }

    public String getUltima_tentativa_ok() {
        return ultima_tentativa_ok;
    }

    public void setUltima_tentativa_ok(String ultima_tentativa_ok) {
        this.ultima_tentativa_ok = ultima_tentativa_ok;
    }

    public Double getLat() {
        return lat;
    }

    /**
     * The location setters change memory only. salvarLocalizacao persists values taken from a
     * GPSDataObj, not from these fields.
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getUltima_exibicao() {
        return ultima_exibicao;
    }

    public void setUltima_exibicao(String ultima_exibicao) {
        this.ultima_exibicao = ultima_exibicao;
    }

    public Integer getIntervaloPollingPosicaoTaxiSemCorrida() {
        return intervaloPollingPosicaoTaxiSemCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiSemCorrida(Integer intervaloPollingPosicaoTaxiSemCorrida) {
        this.intervaloPollingPosicaoTaxiSemCorrida = intervaloPollingPosicaoTaxiSemCorrida;
    }

    public Integer getIntervaloPollingPosicaoTaxiComCorrida() {
        return intervaloPollingPosicaoTaxiComCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiComCorrida(Integer intervaloPollingPosicaoTaxiComCorrida) {
        this.intervaloPollingPosicaoTaxiComCorrida = intervaloPollingPosicaoTaxiComCorrida;
    }

    /**
     * Persisted only by salvarMensageriaPALogs, and stored as an int rather than as a string.
     */
    public int getUltimoIDMensageria() {
        return ultimoIDMensageria;
    }

    public void setUltimoIDMensageria(int ultimoIDMensageria) {
        this.ultimoIDMensageria = ultimoIDMensageria;
    }


    public Float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(Float acuracia) {
        this.acuracia = acuracia;
    }

    public long getMomento() {
        return momento;
    }

    public void setMomento(long momento) {
        this.momento = momento;
    }

    public float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(float velocidade) {
        this.velocidade = velocidade;
    }

    public String getTextoPunicao() {
        return textoPunicao;
    }

    /**
     * salvarMensageriaPALogs stores this under the key suffix "punicao", and both loaders read it
     * back from that key.
     */
    public void setTextoPunicao(String textoPunicao) {
        this.textoPunicao = textoPunicao;
    }
}
