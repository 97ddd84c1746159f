/*
 * Keeps one process-wide client profile of nine strings. It stores the profile in an app-private
 * SharedPreferences file named by Util.SHARED_PREFS_CLIENTE, with one key per field prefixed by
 * the class name. carregar builds the single instance from storage on its first call and returns
 * the cached object after that. Setters change only memory until salvar writes every field back,
 * and apagar blanks the fields and clears the whole preferences file.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.util.Util;

public class ClienteSolicitacaoSetupObj {

    /**
     * Static, so it lives as long as the process and every caller of carregar shares it.
     */
    private static ClienteSolicitacaoSetupObj instance;

    private String id;
    private String tipo_cliente;
    private String nome_razao;
    private String sobrenome;
    private String nome_contato;
    private String email;
    private String telefone;
    private String endereco;
    private String bairro;

    /**
     * Private, so carregar is the only way to get an instance.
     */
    private ClienteSolicitacaoSetupObj() {
    }

    public void salvar(Context ctx) {
        // MODE_PRIVATE makes the file accessible only to this app.
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_CLIENTE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A field that is null is passed to putString as null, which removes that key, so the next
        // fresh load reads it back as an empty string.
        editor.putString("ClienteSolicitacaoSetupObj_id", id);
        editor.putString("ClienteSolicitacaoSetupObj_tipo_cliente", tipo_cliente);
        editor.putString("ClienteSolicitacaoSetupObj_nome_razao", nome_razao);
        editor.putString("ClienteSolicitacaoSetupObj_sobrenome", sobrenome);
        editor.putString("ClienteSolicitacaoSetupObj_nome_contato", nome_contato);
        editor.putString("ClienteSolicitacaoSetupObj_email", email);
        editor.putString("ClienteSolicitacaoSetupObj_telefone", telefone);
        editor.putString("ClienteSolicitacaoSetupObj_endereco", endereco);
        editor.putString("ClienteSolicitacaoSetupObj_bairro", bairro);
        // commit writes synchronously, so salvar returns only after the write attempt has
        // finished.
        editor.commit();
    }

    public static ClienteSolicitacaoSetupObj carregar(Context ctx) {
        // Only the first call reads storage. Later calls return the cached object even when a
        // different Context is passed or the file has changed since.
        if (instance == null) {
            instance = new ClienteSolicitacaoSetupObj();
            SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_CLIENTE, Context.MODE_PRIVATE);
            // A missing key falls back to the empty string, so on a fresh install every field is
            // empty, never null.
            instance.id = sp.getString("ClienteSolicitacaoSetupObj_id", "");
            instance.tipo_cliente = sp.getString("ClienteSolicitacaoSetupObj_tipo_cliente", "");
            instance.nome_razao = sp.getString("ClienteSolicitacaoSetupObj_nome_razao", "");
            instance.sobrenome = sp.getString("ClienteSolicitacaoSetupObj_sobrenome", "");
            instance.nome_contato = sp.getString("ClienteSolicitacaoSetupObj_nome_contato", "");
            instance.email = sp.getString("ClienteSolicitacaoSetupObj_email", "");
            instance.telefone = sp.getString("ClienteSolicitacaoSetupObj_telefone", "");
            instance.endereco = sp.getString("ClienteSolicitacaoSetupObj_endereco", "");
            instance.bairro = sp.getString("ClienteSolicitacaoSetupObj_bairro", "");
        }
        return instance;
    }

    public void apagar(Context ctx) {
        // Resetting each field to the empty string matches what carregar would read from the
        // cleared file, so the cached instance agrees with storage.
        this.id = "";
        this.tipo_cliente = "";
        this.nome_razao = "";
        this.sobrenome = "";
        this.nome_contato = "";
        this.email = "";
        this.telefone = "";
        this.endereco = "";
        this.bairro = "";
        SharedPreferences sp = ctx.getSharedPreferences(Util.SHARED_PREFS_CLIENTE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // clear removes every key in this preferences file, not only these nine, so any other
        // values stored under the same name are lost too.
        editor.clear();
        editor.commit();
    }

    /**
     * This setter and the ones below change only the in-memory instance; the values persist only
     * after salvar is called.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTipo_cliente(String tipo_cliente) {
        this.tipo_cliente = tipo_cliente;
    }

    public String getNome_razao() {
        return nome_razao;
    }

    public void setNome_razao(String nome_razao) {
        this.nome_razao = nome_razao;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public void setNome_contato(String nome_contato) {
        this.nome_contato = nome_contato;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }
}
