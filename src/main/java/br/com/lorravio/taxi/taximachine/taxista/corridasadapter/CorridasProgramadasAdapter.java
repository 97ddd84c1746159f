/*
 * Shows scheduled rides in their own row layout: it overrides getRowView, lets the base class bind
 * address, note and observation from the shared fields, and then fills an extra schedule line.
 * That line joins the formatted date, the time, and the lead time wrapped in two string resources.
 * It is hidden when both date and time are empty.
 */
package br.com.lorravio.taxi.taximachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class CorridasProgramadasAdapter extends CorridasAdapter {
	
	private CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas = null;
	
	public CorridasProgramadasAdapter(Context context, CorridasProgramadasObj.CorridaProgramadaJson[] lista) {
		super(context);
		corridasProgramadas = lista;
	}
	
	

	@Override
	public int getCount() {
		// Throws if the adapter was built with a null array.
		return corridasProgramadas.length;
	}
	
	
	@Override
	public Object getItem(int position) {
		return corridasProgramadas[position];
	}
	
	
	@Override
	public long getItemId(int position) {
		// A non-numeric id makes Long.parseLong throw NumberFormatException.
		String id = corridasProgramadas[position].getId();
		return Long.parseLong(id);
	}
	
	
	/**
	 * Called by the base getView only when no recycled row is given, so every row of this adapter
	 * uses the scheduled layout.
	 */
	@Override
	protected View getRowView(ViewGroup parent) {
		return mInflater.inflate(R.layout.corrida_programada_taxista_row, parent, false);
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Cleared before filling so values from the previous row never leak into this one.
		bairro = "";
		endereco = "";
		nota = "";
		obs = "";
		
		CorridasProgramadasObj.CorridaProgramadaJson objP = corridasProgramadas[position];
		bairro = Util.getSafeString(objP.getBairro_partida());
		endereco = Util.getSafeString(objP.getEndereco_partida());
		nota = Util.getSafeString(objP.getAviso_taxista());
		obs = Util.getSafeString(objP.getObservacao());
		
		String data = Util.getSafeString(objP.getData());
		String hora = Util.getSafeString(objP.getHora());
		String ant = Util.getSafeString(objP.getAntecedencia());
		
		// The base call inflates or reuses the row and binds the shared fields, so txtAgenda must
		// exist in the scheduled layout.
		View layout = super.getView(position, convertView, parent);
		TextView txtAgenda = (TextView) layout.findViewById(R.id.txtAgenda);
		
		// "HH:mm" becomes "HHhmm"; shorter values are shown as they come
		String horaFormatada = hora.length() >= 5
				? hora.substring(0,2) + "h" + hora.substring(3,5)
				: hora;
		
		// With time "14:30:00" and lead time "15", the text is the formatted date, " - 14h30  (",
		// the abbreviation resource, " 15 ", the minutes resource and ")". A time shorter than
		// five characters is shown unchanged.
		txtAgenda.setText(
				Util.getDataFormatada(data) + 
				" - " + 
				horaFormatada + 
				"  (" + 
				txtAgenda.getContext().getResources().getString(R.string.abvantecedencia) +
				" " +
				ant +
				" " +
				txtAgenda.getContext().getResources().getString(R.string.min) +
				")");
		
		// The text is set even when it will be hidden; only an empty date and an empty time
		// together hide it, and an empty lead time alone does not.
		if (Util.ehVazio(data+hora)) {
			txtAgenda.setVisibility(View.GONE);
			layout.findViewById(R.id.imgAgenda).setVisibility(View.GONE);
		} else {
			txtAgenda.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.imgAgenda).setVisibility(View.VISIBLE);
		}
		
		return layout;
	}
}
