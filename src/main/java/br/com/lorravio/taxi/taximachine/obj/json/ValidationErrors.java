/*
 * Pairs a field name with a message; both are read-only, and nothing in this class assigns them.
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import java.io.Serializable;

public class ValidationErrors implements Serializable {

    private static final long serialVersionUID = 6733131366023003391L;

    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }

}
