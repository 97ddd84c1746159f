/*
 * Serializable record of a registro code with a name in three variants: nome, nome_en and nome_es.
 * Unlike the request objects beside it, no field is transient, so Java serialization keeps all
 * four values. Each has a plain getter and setter.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import java.io.Serializable;

public class RegistroCorridaObj implements Serializable {

    private static final long serialVersionUID = -6872043158853216409L;

    private String registro;
    private String nome;
    private String nome_en;
    private String nome_es;

    public String getRegistro() {
        return registro;
    }

    public void setRegistro(String registro) {
        this.registro = registro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNome_en() {
        return nome_en;
    }

    public void setNome_en(String nome_en) {
        this.nome_en = nome_en;
    }

    public String getNome_es() {
        return nome_es;
    }

    public void setNome_es(String nome_es) {
        this.nome_es = nome_es;
    }

}
