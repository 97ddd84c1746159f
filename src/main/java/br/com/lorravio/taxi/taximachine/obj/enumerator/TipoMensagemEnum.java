/*
 * Numbers six message sender kinds 1 to 6 and turns a numeric id string into a short bracketed
 * tag.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

import br.com.lorravio.taxi.taximachine.util.Util;

public enum TipoMensagemEnum 
{
	GESTOR_GERAL(1), CLIENTE(2), TAXISTA(3), GESTOR_REVENDA(4), GESTOR_BANDEIRA(5), GESTOR_EMPRESA(6);
	
	private int tipo;
	
	private TipoMensagemEnum(int id)
	{
		this.tipo = id;
	}
	
	/**
	 * Input that fails Util.ehNumeroValido returns an empty string. Ids 1 to 5 each get their own
	 * tag, and any other number, e.g. 6 or 42, falls through to "(GE)".
	 */
	public static String getStringFromID(String idStr)
	{
		String result = "";
		
		if( Util.ehNumeroValido(idStr) )
		{
			int id = Integer.valueOf(idStr);
			
			if( id == GESTOR_GERAL.getID() )
				result = "(GG)";
			else if( id == CLIENTE.getID() )
				result = "(C)";
			else if( id == TAXISTA.getID() )
				result = "(T)";
			else if( id == GESTOR_REVENDA.getID() )
				result = "(GR)";
			else if( id == GESTOR_BANDEIRA.getID() )
				result = "(GB)";	
			else // gestor empresa
				result = "(GE)";	
		}
		
		return result;
	}
	
	public int getID()
	{
		return this.tipo;
	}
}
