/*
 * Feeds an ExpandableListView whose groups are the strings in headers, each expanding into the
 * list that children maps to that string. Every group or child lookup goes through headers by
 * position and then children by key, so the two collections are shared state that must agree: each
 * header needs a list in the map. Rows are inflated from two layouts, reusing convertView when the
 * list passes one, and a child row shows the name of either an AreaJson or a PAJson item.
 */
package br.com.lorravio.taxi.taximachine.taxista.pa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.lorravio.taxi.taximachine.R;
import br.com.lorravio.taxi.taximachine.obj.json.ListaFilasObj;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Adaptador para a lista de areas e pontos de apoio, agrupados
 */
public class ListaPAAdapter extends BaseExpandableListAdapter {

	private List<String> headers;
	private Map<String, List<Serializable>> children;
	private LayoutInflater mInflater;

	public ListaPAAdapter(final Context context, final List<String> headers, final Map<String, List<Serializable>> children) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.headers = headers;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		// A header with no entry in children makes get return null, and this line then throws
		// NullPointerException; an empty list gives a group with no rows.
		return children.get(headers.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(final int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		return children.get(headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		// Ids are plain positions, so a child id is only unique within its group; hasStableIds
		// returning false tells the list not to rely on them across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
		View layout = convertView;

		if (convertView == null) {
			layout = mInflater.inflate(R.layout.lista_pa_grupo_row, parent, false);
		}

		((TextView) layout.findViewById(R.id.txtGrupo)).setText((String) getGroup(groupPosition));

		return layout;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
		View layout = convertView;

		if (convertView == null) {
			layout = mInflater.inflate(R.layout.lista_pa_row, parent, false);
		}

		final Object item = getChild(groupPosition, childPosition);
		final TextView txtNome = (TextView) layout.findViewById(R.id.txtNome);

		// Children must be AreaJson or PAJson: anything else reaches the PAJson cast and throws
		// ClassCastException.
		if (item instanceof ListaFilasObj.AreaJson) {
			txtNome.setText(((ListaFilasObj.AreaJson) item).getNome());
		} else {
			txtNome.setText(((ListaFilasObj.PAJson) item).getNome());
		}

		return layout;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

}
