/*
 * The Reservations tab. It lists the client's reservations from the server as text rows and opens
 * TabReservaAgregarReserva in the same container. Volley is called directly here, without a
 * progress dialog. A success reply becomes an ArrayAdapter of formatted strings. A failure reply
 * shows its mensaje. A network error shows the connection toast.
 */
package com.renrirex.taxialminuto.cliente;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.util.BaseFragment;
import com.renrirex.taxialminuto.util.Constantes;
import com.renrirex.taxialminuto.util.Dialogs;
import com.renrirex.taxialminuto.util.SPCliente;
import com.renrirex.taxialminuto.webservices.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pestanha Reservas: las reservas del cliente y el acceso a una nueva.
 */
public class TabReservas extends BaseFragment {

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";

	private ListView listaReservas;

	/**
	 * Set per instance from the runtime class name, and used only as the log tag.
	 */
	private final String TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabs_tab_reservas, container, false);

		listaReservas = (ListView) view.findViewById(R.id.listaReservas);
		view.findViewById(R.id.btnAgregarReserva).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// addToBackStack lets back return to this list. Tabs.mostrarTab clears the stack
				// when another tab is chosen.
				getFragmentManager().beginTransaction()
						.replace(R.id.contenedorTabs, new TabReservaAgregarReserva())
						.addToBackStack(null).commit();
			}
		});

		// Al volver de una nueva reserva la vista se crea otra vez y se consulta de nuevo
		listarReservas();
		return view;
	}

	private void listarReservas() {
		// With no connection, the exit dialog is shown and no request is queued.
		if (hasInternetConnection()) {
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest request = new StringRequest(Request.Method.POST, Constantes.LISTAR_RESERVAS,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								if (json.getString(TAG_SUCCESS).equals("true")) {
									JSONArray reservas = json.getJSONArray("reservas");
									ArrayList<String> filas = new ArrayList<String>();
									for (int i = 0; i < reservas.length(); i++) {
										JSONObject r = reservas.getJSONObject(i);
										// Each row has three lines: fecha and hora, then origen -
										// destino, then the cost after "S/. ". A reservation
										// missing any of these keys raises JSONException, and the
										// whole list is skipped.
										filas.add(r.getString("fecha") + " " + r.getString("hora") + "\n"
												+ r.getString("origen") + " - " + r.getString("destino")
												+ "\nS/. " + r.getString("costo"));
									}
									// The context comes from the ListView instead of the fragment,
									// and the list is replaced rather than merged on each load.
									listaReservas.setAdapter(new ArrayAdapter<String>(listaReservas.getContext(),
											android.R.layout.simple_list_item_1, filas));
								} else {
									showToastString(listaReservas.getContext(), json.getString(TAG_MENSAJE));
								}
							} catch (JSONException e) { }
							Log.d(TAG, response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showToastShort(listaReservas.getContext(), R.string.msj_error_conexion);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					// The client id is read when Volley builds the body, not when the request is
					// created.
					params.put("idCliente", SPCliente.getIdCliente(listaReservas.getContext()));
					return params;
				}
			};
			// Same policy as enviar: 45 s timeout, one retry, no backoff growth.
			request.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
			request.setShouldCache(false);
			queue.add(request);
		} else {
			new Dialogs().dialogoSalir(getActivity()).show();
		}
	}
}
