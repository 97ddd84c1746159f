/*
 * Models a response made of one object holding two arrays, areas and pontos, where each entry is
 * an id and a name. The two entry types have the same shape but are kept apart. All three nested
 * types are inner classes, so each one needs an enclosing ListaFilasObj to be built.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class ListaFilasObj extends DefaultObj {

    private static final long serialVersionUID = 4055953335087779674L;

    /**
     * Read-only here, with no setter and no assignment in this class, so it is null until filled
     * from elsewhere.
     */
    private FilasObj response;

    public FilasObj getResponse() {
        return response;
    }

    public class FilasObj implements Serializable {

        private static final long serialVersionUID = 5260410799360159389L;

        private AreaJson[] areas;
        /**
         * Either array can be null when it was never filled; the getters return the stored
         * reference without copying it.
         */
        private PAJson[] pontos;

        public AreaJson[] getAreas() {
            return areas;
        }

        public PAJson[] getPontos() {
            return pontos;
        }
    }

    public class AreaJson implements Serializable {

        private static final long serialVersionUID = 7033771630694632063L;

        private String id;
        private String nome;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }
    }

    public class PAJson implements Serializable {

        private static final long serialVersionUID = -2155966678985366433L;

        private String id;
        private String nome;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }
    }

}
