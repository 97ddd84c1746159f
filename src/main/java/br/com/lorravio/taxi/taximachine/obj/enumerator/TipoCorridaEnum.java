/*
 * Numbers three ride list kinds 1 to 3 and maps an id back to its constant.
 */
package br.com.lorravio.taxi.taximachine.obj.enumerator;

public enum TipoCorridaEnum 
{
	DISPONIVEIS(1), PENDENTES(2), PROGRAMADAS(3);
	
	private int tipo;
	
	TipoCorridaEnum(int tp)
	{
		this.tipo = tp;
	}
	
	public int getID()
	{
		return this.tipo;
	}
	
	/**
	 * Only 1 and 2 are tested, so every other id, e.g. 0 or 9, yields PROGRAMADAS.
	 */
	public static TipoCorridaEnum getEnumFromID(int id)
	{
		TipoCorridaEnum result;
		
		result = ( id == DISPONIVEIS.getID() ? DISPONIVEIS : 
				 ( id == PENDENTES.getID() ? PENDENTES : PROGRAMADAS ) );
		
		return result;
	}
}
