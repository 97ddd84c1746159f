/*
 * Shows the list of available rides by copying each ride's departure district, address, driver
 * notice and observation into the shared fields and letting the base class bind the standard row.
 */
package br.com.lorravio.taxi.taximachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class CorridasDisponiveisAdapter extends CorridasAdapter {
	
	private CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis = null;
	
	
	
	public CorridasDisponiveisAdapter(Context context, CorridasDisponiveisObj.CorridaJson[] lista) {
		super(context);
		corridasDisponiveis = lista;
	}
	
	
	

	@Override
	public int getCount() {
		// Throws if the adapter was built with a null array.
		return corridasDisponiveis.length;
	}
	
	
	@Override
	public Object getItem(int position) {
		return corridasDisponiveis[position];
	}
	
	
	@Override
	public long getItemId(int position) {
		// The id string is parsed as a long, so a non-numeric id throws NumberFormatException.
		String id = corridasDisponiveis[position].getId();
		return Long.parseLong(id);
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The fields are cleared before being filled, so a value from the previous row can never
		// carry over.
		bairro = "";
		endereco = "";
		nota = "";
		obs = "";
		
		CorridasDisponiveisObj.CorridaJson objD = corridasDisponiveis[position];
		// getSafeString is applied to every field, so values from the JSON object that may be
		// missing still reach the row as strings.
		bairro = Util.getSafeString(objD.getBairro_partida());
		endereco = Util.getSafeString(objD.getEndereco_partida());
		
		nota = Util.getSafeString(objD.getAviso_taxista());
		obs = Util.getSafeString(objD.getObservacao());
		
		return super.getView(position, convertView, parent);
	}
}
