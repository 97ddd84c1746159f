/*
 * Holds one request address, the caller's details and a desired destination in a single
 * process-wide instance backed by its own preferences file, SHARED_PREFS_ENDR. carregar reads the
 * file only on its first call and then keeps returning the same object. Edits made through the
 * setters therefore persist only after salvar. Fields inherited from EnderecoObj are written and
 * read next to the class's own fields under matching prefixed keys. apagar empties both the object
 * and the whole file.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.obj.telas.EnderecoObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class EnderecoSolicitacaoSetupObj extends EnderecoObj {

    private static final long serialVersionUID = 4904785265637470231L;

    /**
     * Null until the first carregar. Nothing here sets it back to null, so after apagar callers
     * keep the same object with emptied values.
     */
    private static EnderecoSolicitacaoSetupObj instance;

    private String nome;
    private String telefone;
    private String qtdPassageiros;
    private String observacao;
    private String enderecoDesejado;
    private String bairroDesejado;
    private Double latDesejado;
    private Double lngDesejado;

    /**
     * Private, so instances come only from carregar.
     */
    private EnderecoSolicitacaoSetupObj() {
    }

    /**
     * Writes every field under an "EnderecoSolicitacaoSetupObj_" key and commits synchronously.
     * Coordinates go through String.valueOf, so a null Double is stored as the text "null", which
     * lerDouble later reads back as 0.
     */
    public void salvar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_ENDR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("EnderecoSolicitacaoSetupObj_nome", nome);
        editor.putString("EnderecoSolicitacaoSetupObj_telefone", telefone);
        editor.putString("EnderecoSolicitacaoSetupObj_qtdPassageiros", qtdPassageiros);
        editor.putString("EnderecoSolicitacaoSetupObj_observacao", observacao);
        editor.putString("EnderecoSolicitacaoSetupObj_endereco", endereco);
        editor.putString("EnderecoSolicitacaoSetupObj_complemento", complemento);
        editor.putString("EnderecoSolicitacaoSetupObj_bairro", bairro);
        editor.putString("EnderecoSolicitacaoSetupObj_cep", cep);
        editor.putInt("EnderecoSolicitacaoSetupObj_cidadeID", getCidadeID());
        editor.putString("EnderecoSolicitacaoSetupObj_cidade", cidade);
        editor.putString("EnderecoSolicitacaoSetupObj_uf", uf);
        editor.putString("EnderecoSolicitacaoSetupObj_lat", String.valueOf(lat));
        editor.putString("EnderecoSolicitacaoSetupObj_lng", String.valueOf(lng));
        editor.putString("EnderecoSolicitacaoSetupObj_enderecoDesejado", enderecoDesejado);
        editor.putString("EnderecoSolicitacaoSetupObj_bairroDesejado", bairroDesejado);
        editor.putString("EnderecoSolicitacaoSetupObj_latDesejado", String.valueOf(latDesejado));
        editor.putString("EnderecoSolicitacaoSetupObj_lngDesejado", String.valueOf(lngDesejado));
        // commit blocks until the write is done, so a carregar in a fresh process right after this
        // sees the new values.
        editor.commit();
    }

    public static EnderecoSolicitacaoSetupObj carregar(Context ctx) {
        // Lazy load: only the first call reads preferences, and the Context passed on later calls
        // is not used.
        if (instance == null) {
            instance = new EnderecoSolicitacaoSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_ENDR, Context.MODE_PRIVATE);
            instance.nome = sp.getString("EnderecoSolicitacaoSetupObj_nome", "");
            instance.telefone = sp.getString("EnderecoSolicitacaoSetupObj_telefone", "");
            instance.qtdPassageiros = sp.getString("EnderecoSolicitacaoSetupObj_qtdPassageiros", "");
            instance.observacao = sp.getString("EnderecoSolicitacaoSetupObj_observacao", "");
            instance.endereco = sp.getString("EnderecoSolicitacaoSetupObj_endereco", "");
            instance.complemento = sp.getString("EnderecoSolicitacaoSetupObj_complemento", "");
            instance.bairro = sp.getString("EnderecoSolicitacaoSetupObj_bairro", "");
            instance.cep = sp.getString("EnderecoSolicitacaoSetupObj_cep", "");
            instance.cidadeID = sp.getInt("EnderecoSolicitacaoSetupObj_cidadeID", 0);
            instance.cidade = sp.getString("EnderecoSolicitacaoSetupObj_cidade", "");
            instance.uf = sp.getString("EnderecoSolicitacaoSetupObj_uf", "");
            // Coordinates are kept as strings, so they are parsed through lerDouble rather than
            // read with a numeric getter.
            instance.lat = lerDouble(sp, "EnderecoSolicitacaoSetupObj_lat");
            instance.lng = lerDouble(sp, "EnderecoSolicitacaoSetupObj_lng");
            instance.enderecoDesejado = sp.getString("EnderecoSolicitacaoSetupObj_enderecoDesejado", "");
            instance.bairroDesejado = sp.getString("EnderecoSolicitacaoSetupObj_bairroDesejado", "");
            instance.latDesejado = lerDouble(sp, "EnderecoSolicitacaoSetupObj_latDesejado");
            instance.lngDesejado = lerDouble(sp, "EnderecoSolicitacaoSetupObj_lngDesejado");
        }
        return instance;
    }

    /**
     * A missing key yields "0", which parses to 0.0. Any text that fails to parse also yields 0.
     * For example, "-23.5" becomes -23.5, while the stored text "null" throws
     * NumberFormatException and returns 0d.
     */
    private static Double lerDouble(SharedPreferences sp, String chave) {
        try {
            return Double.valueOf(sp.getString(chave, "0"));
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * Resets the inherited fields first, then this class's own fields, including uf. It then
     * clears every key in the SHARED_PREFS_ENDR file, not only the keys salvar writes.
     */
    public void apagar(Context ctx) {
        apagar();
        this.uf = "";
        this.nome = "";
        this.telefone = "";
        this.qtdPassageiros = "";
        this.observacao = "";
        this.enderecoDesejado = "";
        this.bairroDesejado = "";
        this.latDesejado = 0d;
        this.lngDesejado = 0d;
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_ENDR, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setQtdPassageiros(String qtdPassageiros) {
        this.qtdPassageiros = qtdPassageiros;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getEnderecoDesejado() {
        return enderecoDesejado;
    }

    public void setEnderecoDesejado(String enderecoDesejado) {
        this.enderecoDesejado = enderecoDesejado;
    }

    public String getBairroDesejado() {
        return bairroDesejado;
    }

    public void setBairroDesejado(String bairroDesejado) {
        this.bairroDesejado = bairroDesejado;
    }

    public Double getLatDesejado() {
        // Null-safe read: a value set to null through setLatDesejado comes back as 0.
        return latDesejado == null ? 0d : latDesejado;
    }

    public void setLatDesejado(Double latDesejado) {
        this.latDesejado = latDesejado;
    }

    public Double getLngDesejado() {
        // Same null-to-0 rule as getLatDesejado.
        return lngDesejado == null ? 0d : lngDesejado;
    }

    public void setLngDesejado(Double lngDesejado) {
        this.lngDesejado = lngDesejado;
    }
}
