/*
 * Shows pending rides in the standard row layout, but binds the row itself instead of calling the
 * base getView. The four shared fields are still assigned on each call, then read back to fill the
 * address, note and observation views. Any change to the base row binding has to be repeated here
 * by hand.
 */
package br.com.lorravio.taxi.taximachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class CorridasPendentesAdapter extends CorridasAdapter {
	
	private CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes = null;
	
	
	
	public CorridasPendentesAdapter(Context context, CorridasPendentesObj.CorridaPendenteJson[] lista) {
		super(context);
		corridasPendentes = lista;
	}
	
	
	

	@Override
	public int getCount() {
		// Throws if the adapter was built with a null array.
		return corridasPendentes.length;
	}
	
	
	@Override
	public Object getItem(int position) {
		return corridasPendentes[position];
	}
	
	
	@Override
	public long getItemId(int position) {
		// Parsed as a long, so an id such as "123" gives 123 and a non-numeric id throws
		// NumberFormatException.
		String id = corridasPendentes[position].getId();
		return Long.parseLong(id);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the pending ride that this row represents
		CorridasPendentesObj.CorridaPendenteJson objP = corridasPendentes[position];
		// No reset is needed first, since all four fields are overwritten before they are read.
		bairro = Util.getSafeString(objP.getBairro_partida());
		endereco = Util.getSafeString(objP.getEndereco_partida());
		nota = Util.getSafeString(objP.getAviso_taxista());
		obs = Util.getSafeString(objP.getObservacao());
		
		// Reuse the recycled row when there is one, otherwise inflate a new one.
		View layout;
		
		if (convertView == null) {
			// getRowView is not overridden here, so new rows use the base class's standard ride
			// layout.
			layout = getRowView(parent);
		} else {
			layout = convertView;
		}
		
		TextView txtEndereco = (TextView) layout.findViewById(R.id.txtEndereco);
		// For example, address "Rua A, 10" with district "Centro" shows "Rua A, 10, Centro".
		txtEndereco.setText(endereco + ", " + bairro);
		
		TextView txtNota = (TextView) layout.findViewById(R.id.txtNota);
		txtNota.setText(nota);
		// Each branch sets both the text and its icon, because a recycled row may have had the
		// other state.
		if (Util.ehVazio(nota)) {
			txtNota.setVisibility(View.GONE);
			layout.findViewById(R.id.imgNota).setVisibility(View.GONE);
		} else {
			txtNota.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.imgNota).setVisibility(View.VISIBLE);
		}
		
		TextView txtObs = (TextView) layout.findViewById(R.id.txtObs);
		txtObs.setText(obs);
		// The observation line follows the same rule as the note: an empty string hides both the
		// text and its icon.
		if (Util.ehVazio(obs)) {
			txtObs.setVisibility(View.GONE);
			layout.findViewById(R.id.imgobs).setVisibility(View.GONE);
		} else {
			txtObs.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.imgobs).setVisibility(View.VISIBLE);
		}
		
		return layout;
	}
}
