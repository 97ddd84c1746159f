/*
 * Builds a destination-address request. The outer setters forward each value into one Solicitacao
 * created with the object, and getSolicitacao hands out that same instance. There is no response
 * field, and Solicitacao has setters only, so values set here cannot be read back through getters.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class EnderecoDestinoObj extends DefaultObj {

    private static final long serialVersionUID = -6307956687872664034L;

    private transient String user_id;
    /**
     * Created at construction and never reassigned, so every forwarding setter writes into this
     * one instance. Being transient, it and user_id are left out of Java serialization of this
     * object.
     */
    private transient Solicitacao solicitacao = new Solicitacao();

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Solicitacao getSolicitacao() {
        return solicitacao;
    }

    /**
     * Each forwarding setter overwrites one field, so calls can come in any order, and a second
     * call replaces the earlier value.
     */
    public void setId(String id) {
        solicitacao.setId(id);
    }

    public void setEndereco_destino(String endereco_destino) {
        solicitacao.setEndereco_destino(endereco_destino);
    }

    public void setComplemento_destino(String complemento_destino) {
        solicitacao.setComplemento_destino(complemento_destino);
    }

    public void setBairro_destino(String bairro_destino) {
        solicitacao.setBairro_destino(bairro_destino);
    }

    public void setCidade_destino(String cidade_destino) {
        solicitacao.setCidade_destino(cidade_destino);
    }

    public void setUf_destino(String uf_destino) {
        solicitacao.setUf_destino(uf_destino);
    }

    public void setCep_destino(String cep_destino) {
        solicitacao.setCep_destino(cep_destino);
    }

    /**
     * The coordinates are passed as strings, not doubles, so their text format is up to the
     * caller.
     */
    public void setLat_destino(String lat_destino) {
        solicitacao.setLat_destino(lat_destino);
    }

    public void setLng_destino(String lng_destino) {
        solicitacao.setLng_destino(lng_destino);
    }

    /**
     * Inner class tied to the enclosing EnderecoDestinoObj. Its fields can be written but not read
     * through its own methods.
     */
    public class Solicitacao implements Serializable {

        private static final long serialVersionUID = -1628680024061062390L;

        private String id;
        private String endereco_destino;
        private String complemento_destino;
        private String bairro_destino;
        private String cidade_destino;
        private String uf_destino;
        private String cep_destino;
        private String lat_destino;
        private String lng_destino;

        public void setId(String id) {
            this.id = id;
        }

        public void setEndereco_destino(String endereco_destino) {
            this.endereco_destino = endereco_destino;
        }

        public void setComplemento_destino(String complemento_destino) {
            this.complemento_destino = complemento_destino;
        }

        public void setBairro_destino(String bairro_destino) {
            this.bairro_destino = bairro_destino;
        }

        public void setCidade_destino(String cidade_destino) {
            this.cidade_destino = cidade_destino;
        }

        public void setUf_destino(String uf_destino) {
            this.uf_destino = uf_destino;
        }

        public void setCep_destino(String cep_destino) {
            this.cep_destino = cep_destino;
        }

        public void setLat_destino(String lat_destino) {
            this.lat_destino = lat_destino;
        }

        public void setLng_destino(String lng_destino) {
            this.lng_destino = lng_destino;
        }
    }

}
