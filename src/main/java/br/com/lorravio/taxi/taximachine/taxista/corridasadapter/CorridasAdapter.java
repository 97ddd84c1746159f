/*
 * Base list adapter for ride rows, with a factory that picks the concrete subclass from the
 * runtime type of the array. Subclasses copy one ride's values into the four shared protected
 * fields and then call getView here, which binds them into the row. The fields are per-adapter
 * scratch state, not per row, so each call must assign all four before super.getView. The note and
 * observation lines are hidden when their text is empty.
 */
package br.com.lorravio.taxi.taximachine.taxista.corridasadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.lorravio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.io.Serializable;

public abstract class CorridasAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	
	public CorridasAdapter(Context context) {
		// Cache the LayoutInflater to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	
	
	/**
	 * Any value that is not one of the first two array types, including null, falls into the last
	 * branch and is cast to the scheduled-ride array.
	 */
	public static CorridasAdapter createAdapter(Context context, Serializable lista) {
		
		if (lista instanceof CorridasDisponiveisObj.CorridaJson[]) {
			return new CorridasDisponiveisAdapter(context, (CorridasDisponiveisObj.CorridaJson[]) lista);
		} else if (lista instanceof CorridasPendentesObj.CorridaPendenteJson[]) {
			return new CorridasPendentesAdapter(context, (CorridasPendentesObj.CorridaPendenteJson[]) lista);
		} else {
			return new CorridasProgramadasAdapter(context, (CorridasProgramadasObj.CorridaProgramadaJson[]) lista);
		}
	}
	
	
	
	
	
	/**
	 * These defaults describe an empty list; each subclass overrides all three with its own array.
	 */
	@Override
	public int getCount() {
		return 0;
	}
	
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	/**
	 * Overwritten by the subclass on every getView call, just before it delegates here.
	 */
	protected String bairro = "";
	protected String endereco = "";
	protected String nota = "";
	protected String obs = "";
	
	
	/**
	 * Subclasses may override this to inflate a different row layout; getView calls it only when
	 * there is no recycled row.
	 */
	protected View getRowView(ViewGroup parent) {
		return mInflater.inflate(R.layout.corrida_taxista_row, parent, false);
	}
	
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View layout;
		
		// Reuse the recycled row when there is one, otherwise inflate a new one.
		if (convertView == null) {
			layout = getRowView(parent);
		} else {
			layout = convertView;
		}
		
		TextView txtEndereco = (TextView) layout.findViewById(R.id.txtEndereco);
		// With both values empty the row shows ", ".
		txtEndereco.setText(endereco + ", " + bairro);
		
		TextView txtNota = (TextView) layout.findViewById(R.id.txtNota);
		txtNota.setText(nota);
		// Both branches set visibility because a recycled row may still carry the state of the
		// ride it showed before.
		if (Util.ehVazio(nota)) {
			txtNota.setVisibility(View.GONE);
			layout.findViewById(R.id.imgNota).setVisibility(View.GONE);
		} else {
			txtNota.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.imgNota).setVisibility(View.VISIBLE);
		}
		
		TextView txtObs = (TextView) layout.findViewById(R.id.txtObs);
		txtObs.setText(obs);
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
