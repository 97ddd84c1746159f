/*
 * Maps driver account statuses to one-letter codes and converts a code back to its constant.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

public enum StatusTaxistaEnum {
	
	ATIVO("A"),
	REJEITADO("R"),
	INATIVO("I"),
	SUSPENSO("S"),
	AGUARDANDO_ATIVACAO("G");

    private String status;

    StatusTaxistaEnum(String status){
        this.status = status;
    }

    public String getData(){
        return status;
    }
    
    /**
     * Checks the five codes in turn, calling equals on the constant, so null input is allowed.
     * Null, like any unknown code such as "X", returns null.
     */
    public static StatusTaxistaEnum getEnumData( String data )
    {
    	StatusTaxistaEnum result = null;
    	
    	if( ATIVO.getData().equals(data) )
    		result = ATIVO;
    	else if( REJEITADO.getData().equals(data) )
    		result = REJEITADO;
    	else if( INATIVO.getData().equals(data) )
    		result = INATIVO;
    	else if( SUSPENSO.getData().equals(data) )
    		result = SUSPENSO;
    	else if( AGUARDANDO_ATIVACAO.getData().equals(data) )
    		result = AGUARDANDO_ATIVACAO;
    	    		
    	return result;
    }    


}
