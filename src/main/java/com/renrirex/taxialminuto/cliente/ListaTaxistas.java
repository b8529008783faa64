/*
 * Shows drivers for one service. onCreate sends the service id and origin coordinates to the
 * server. On success the JSON array is turned into TaxistaBean objects and one row is added per
 * driver. The same array can open MapaTaxistas. Choosing a driver, either by tapping a row or
 * through the map's result, POSTs the assignment. On success it opens ServicioConfirmacion with
 * the service, origin and the chosen driver as extras.
 */
package com.renrirex.taxialminuto.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.bean.TaxistaBean;
import com.renrirex.taxialminuto.componentes.LinearTaxista;
import com.renrirex.taxialminuto.util.Constantes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conductores libres cerca del origen del servicio: el cliente elige uno en la
 * lista o en el mapa (MapaTaxistas) y se le envia el servicio.
 */
public class ListaTaxistas extends AbstractBaseActivity {

	private static final String TAG_ID_SERVICIO = "idServicio";

	/**
	 * Public static and recomputed on every onCreate, so any reader sees the value from the last
	 * screen created. For example, a width of 1080 px gives 1080 / 25 = 43.
	 */
	public static int sizeFont = 0;

	private String idServicio;
	private String latOrigen;
	private String lonOrigen;

	/**
	 * Stays null until the server list arrives. Until then the map button does nothing.
	 */
	private JSONArray jsonArrayTaxistas = null;
	private ArrayList<TaxistaBean> taxistas = new ArrayList<TaxistaBean>();

	private LinearLayout listaConductores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_taxistas);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sizeFont = dm.widthPixels / 25;

		idServicio = getIntent().getStringExtra(TAG_ID_SERVICIO);
		latOrigen = getIntent().getStringExtra("latOrigen");
		lonOrigen = getIntent().getStringExtra("lonOrigen");

		listaConductores = (LinearLayout) findViewById(R.id.listaConductores);
		findViewById(R.id.btnVerMapa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jsonArrayTaxistas != null) {
					Intent i = new Intent(getApplicationContext(), MapaTaxistas.class);
					i.putExtra("taxistas", jsonArrayTaxistas.toString());
					i.putExtra("latOrigen", latOrigen);
					i.putExtra("lonOrigen", lonOrigen);
					// onActivityResult does not check the request code. Any OK result is treated
					// as a driver choice.
					startActivityForResult(i, 1);
				}
			}
		});

		listarTaxistas();
	}

	/**
	 * El conductor elegido en MapaTaxistas
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The "idObjeto" extra from MapaTaxistas is parsed as a position in taxistas. It must
			// be a decimal index below the list size, or this line throws.
			asignarServicio(taxistas.get(Integer.parseInt(data.getStringExtra("idObjeto"))));
		}
	}

	private void listarTaxistas() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TAG_ID_SERVICIO, idServicio);
		params.put("latOrigen", latOrigen);
		params.put("lonOrigen", lonOrigen);

		enviar(Constantes.CONDUCTORES_DISPONIBLES, R.string.msj_buscando_conductores, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							jsonArrayTaxistas = response.getJSONArray("taxistas");
							// Builds the beans from the same array that is later passed to the
							// map, so list positions and map entries line up.
							taxistas = MapaTaxistas.llenarArrayList(jsonArrayTaxistas);
						} catch (JSONException e) {
							showToast(R.string.msj_error_conexion);
						}
						for (final TaxistaBean taxista : taxistas) {
							// The loop variable is final, so each row's listener assigns its own
							// driver.
							LinearTaxista fila = new LinearTaxista(ListaTaxistas.this, taxista);
							fila.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									asignarServicio(taxista);
								}
							});
							// Rows are appended to the layout. listarTaxistas runs only from
							// onCreate, so rows are not added twice.
							listaConductores.addView(fila);
						}
					}
				});
	}

	private void asignarServicio(final TaxistaBean taxista) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TAG_ID_SERVICIO, idServicio);
		params.put("idConductor", String.valueOf(taxista.getIdConductor()));

		enviar(Constantes.ASIGNAR_SERVICIO_A_CONDUCTOR, R.string.msj_asignando, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent i = new Intent(getApplicationContext(), ServicioConfirmacion.class);
						i.putExtra(TAG_ID_SERVICIO, idServicio);
						i.putExtra("latOrigen", latOrigen);
						i.putExtra("lonOrigen", lonOrigen);
						// This works because TaxistaBean is Serializable.
						i.putExtra("objetoTaxista", taxista);
						startActivity(i);
					}
				});
	}
}
