/*
 * Maps two payment forms to the one-letter codes "B" and "C", which getData returns.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

public enum FormaPagamentoEnum {
	
    BOLETO("B"),
    CREDITO("C");
    
    private String fp;
    
    FormaPagamentoEnum(String forma){
        fp = forma;
    }
    
    public String getData(){
        return fp;
    }

}
