/*
 * Common response envelope with a success flag, plain error messages and field validation errors,
 * all with simple accessors.
 */
package br.com.lorravio.taxi.taximachine.obj;

import br.com.lorravio.taxi.taximachine.obj.json.ValidationErrors;

import java.io.Serializable;

public class DefaultObj implements Serializable {

    private static final long serialVersionUID = 3951621082754628110L;
    private boolean success;
    private String[] errors;
    private ValidationErrors[] validationErrors;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * The accessors are named getErros/setErros while the field is errors; both read and write the
     * same array.
     */
    public String[] getErros() {
        return this.errors;
    }

    public void setErros(String[] erros) {
        this.errors = erros;
    }

    public ValidationErrors[] getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(ValidationErrors[] validationErrors) {
        this.validationErrors = validationErrors;
    }

}
