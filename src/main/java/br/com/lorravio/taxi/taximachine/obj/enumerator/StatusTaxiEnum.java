/*
 * Maps the two taxi statuses to the codes "O" and "L" and converts a code back to its constant or
 * to a localized label.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.lorravio.taxi.taximachine.R;

public enum StatusTaxiEnum {
    OCUPADO("O"),
    LIVRE("L");

    private String status;

    StatusTaxiEnum(String status){
        this.status = status;
    }

    public String getData(){
        return status;
    }
    
    /**
     * equals is called on the constant, so null input is allowed. Null, like any unknown code,
     * returns null.
     */
    public static StatusTaxiEnum getEnumData(String data)
    {
    	StatusTaxiEnum result = null;
    	
    	if( OCUPADO.getData().equals(data) )
    		result = OCUPADO;
    	else if( LIVRE.getData().equals(data) )
    		result = LIVRE;    		
    	
    	return result;
    }
    
    /**
     * Null or an unknown code returns an empty string instead of a label.
     */
    public static String getText(String data, Context ctx)
    {
    	String result = "";
    	
    	if( OCUPADO.getData().equals(data) )
    		result = ctx.getResources().getString(R.string.ocupado);
    	else if( LIVRE.getData().equals(data) )
    		result = ctx.getResources().getString(R.string.livre);
    	
    	return result;
    }
}
