/*
 * Shows a list of places. Each row is the description of one LugaresBean, and a case-insensitive
 * substring filter narrows the rows. actualizarAdapter loads the full list, which is also what is
 * shown at first. getFilter's filter searches that full list and swaps in a new list of matches.
 * getCount, getItem and getView always read the current shown list.
 */
package com.renrirex.taxialminuto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrirex.taxialminuto.bean.LugaresBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lista de lugares de origen o destino, filtrable por su descripcion.
 */
public class DialogoOriDesAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	/**
	 * Full list that the filter searches. Filtering never replaces it; only actualizarAdapter
	 * does.
	 */
	private ArrayList<LugaresBean> lugares = new ArrayList<LugaresBean>();
	/**
	 * Rows currently shown. All reads by position go through this list, so positions refer to the
	 * filtered rows, not to lugares.
	 */
	private ArrayList<LugaresBean> filtrados = new ArrayList<LugaresBean>();

	public DialogoOriDesAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void actualizarAdapter(ArrayList<LugaresBean> lugares) {
		this.lugares = lugares;
		// Both fields point to the same list object, so every place is shown until a filter runs.
		// publishResults then gives filtrados a new list and leaves lugares as it was.
		this.filtrados = lugares;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filtrados.size();
	}

	@Override
	public Object getItem(int position) {
		return filtrados.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a place's id changes whenever the filter changes its
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled one. The root of
			// simple_list_item_1 is a TextView, which is why the cast below works.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(filtrados.get(position).getLug_descripcion());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence criterio) {
				// Both sides are lowercased with the default locale. For example, "CENTRO" matches
				// "Av. Centro". An empty criterion is contained in every description, so it brings
				// back all places.
				String texto = criterio.toString().toLowerCase(Locale.getDefault());
				ArrayList<LugaresBean> encontrados = new ArrayList<LugaresBean>();
				for (LugaresBean lugar : lugares) {
					if (lugar.getLug_descripcion().toLowerCase(Locale.getDefault()).contains(texto)) {
						encontrados.add(lugar);
					}
				}
				FilterResults resultados = new FilterResults();
				resultados.values = encontrados;
				resultados.count = encontrados.size();
				return resultados;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence criterio, FilterResults resultados) {
				// The shown list is swapped only here, after Filter hands the results over.
				// getCount and getView never see a half-built list.
				filtrados = (ArrayList<LugaresBean>) resultados.values;
				notifyDataSetChanged();
			}
		};
	}
}
