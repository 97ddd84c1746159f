/*
 * Declares nothing beyond its serialVersionUID, so it carries only what DefaultObj provides.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

public class ModeloObj extends DefaultObj {

    private static final long serialVersionUID = 4417602958125743117L;

}
