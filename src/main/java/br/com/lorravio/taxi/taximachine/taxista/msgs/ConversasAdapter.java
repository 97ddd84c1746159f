/*
 * Binds an array of Conversa objects to list rows that show each subject and its unread count. The
 * array is held as given and never changed here, and ConversasActivity replaces the whole adapter
 * on each refresh.
 */
package br.com.lorravio.taxi.taximachine.taxista.msgs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.ListaConversasObj;

/**
 * Adaptador para a lista de conversas do taxista
 */
public class ConversasAdapter extends BaseAdapter {
	
	/**
	 * Must not be null, because getCount reads its length.
	 */
	private ListaConversasObj.Conversa[] lista;
	private LayoutInflater mInflater;
	
	public ConversasAdapter(final Context context, final ListaConversasObj.Conversa[] lista) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lista = lista;
	}
	
	@Override
	public int getCount() {
		return lista.length;
	}
	
	@Override
	public Object getItem(final int position) {
		return lista[position];
	}
	
	@Override
	public long getItemId(final int position) {
		// Conversation ids are strings parsed as decimal longs, so "42" gives 42 and a non-numeric
		// id throws NumberFormatException.
		final String id = lista[position].id;
		return Long.parseLong(id);
	}
	
	/**
	 * Pega uma conversa da lista e exibe o assunto e a quantidade de nao lidas
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View layout = convertView;
		ViewHolder viewHolder;
		
		// Rows are inflated once and then recycled; the ViewHolder stored in the tag avoids
		// repeating the findViewById lookups when a row is reused.
		if (convertView == null) {
			layout = mInflater.inflate(R.layout.conversas_taxista_row, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.txtConversa = (TextView) layout.findViewById(R.id.txtConversa);
			viewHolder.txtNaoLidos = (TextView) layout.findViewById(R.id.txtNaoLidos);
			layout.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) layout.getTag();
		
		final ListaConversasObj.Conversa c = (ListaConversasObj.Conversa) getItem(position);
		viewHolder.txtConversa.setText(c.assunto);
		// The unread count is compared as text. Exactly "0" hides the badge, and INVISIBLE keeps
		// its space in the row; any other value, such as "3", is shown as it is.
		if ("0".equals(c.nao_lidas)) {
			viewHolder.txtNaoLidos.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.txtNaoLidos.setText(c.nao_lidas);
			viewHolder.txtNaoLidos.setVisibility(View.VISIBLE);
		}
		
		return layout;
	}
	
	
	private static class ViewHolder {
		TextView txtConversa;
		TextView txtNaoLidos;
	}
	
}
