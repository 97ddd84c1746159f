/*
 * Renders the vehicle queue of a PA or an area as rows of position and name. Which of the two
 * arrays gets filled depends on the constructor used. Every accessor branches on which array is
 * non-null, and the PA array is checked first.
 */
package br.com.lorravio.taxi.taximachine.taxista.pa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilaAreaObj;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilaPAObj;

/**
 * Adaptador para a fila de veiculos de uma PA ou Area
 * 
 *
 */
public class DetalhesFilaAdapter extends BaseAdapter {
	
	/**
	 * Each public constructor sets only one of these arrays, so the other one stays null.
	 */
	private ListaFilaAreaObj.FilaArea[] listaArea = null;
	private ListaFilaPAObj.FilaPA[] listaPA = null;
	protected LayoutInflater mInflater;
	
	/**
	 * Base constructor shared by both public constructors; used alone, it leaves both arrays null,
	 * so getCount returns 0.
	 */
	protected DetalhesFilaAdapter(final Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public DetalhesFilaAdapter(final Context context, final ListaFilaAreaObj.FilaArea[] lista) {
		this(context);
		listaArea = lista;
	}
	
	public DetalhesFilaAdapter(final Context context, final ListaFilaPAObj.FilaPA[] lista) {
		this(context);
		listaPA = lista;
	}
	
	@Override
	public int getCount() {
		// Checks the PA list first, then the area list, and returns 0 when neither is set; passing
		// a null array to a public constructor therefore gives an empty list.
		return (listaPA != null ? listaPA.length : (listaArea != null ? listaArea.length : 0));
	}
	
	@Override
	public Object getItem(final int position) {
		return (listaPA != null ? listaPA[position] : listaArea[position]);
	}
	
	@Override
	public long getItemId(final int position) {
		// The row position serves as the id; no id field of the entries is read.
		return position;
	}
	
	/**
	 * Pega um veiculo da fila e exibe sua posicao e nome
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View layout = convertView;
		
		// Recycled rows are reused, but both TextViews are looked up again on every call.
		if (convertView == null) {
			layout = mInflater.inflate(R.layout.lista_detalhe_pa_row, parent, false);
		}
		
		final TextView txtPos = (TextView) layout.findViewById(R.id.txtPosicaoFila);
		final TextView txtNome = (TextView) layout.findViewById(R.id.txtNome);
		
		if (listaPA != null) {
			final ListaFilaPAObj.FilaPA f = listaPA[position];
			// The position is shown as an ordinal, so a pos of 3 is displayed as 3º.
			txtPos.setText(f.pos + "º");
			txtNome.setText(f.nome);
		} else {
			final ListaFilaAreaObj.FilaArea f = listaArea[position];
			txtPos.setText(f.pos + "º");
			txtNome.setText(f.nome);
		}
		
		return layout;
	}
	
}
