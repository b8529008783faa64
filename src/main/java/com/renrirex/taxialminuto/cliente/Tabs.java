/*
 * The client's home screen. It hosts the Service and Reservations tabs in one container and holds
 * shared state that those tabs read and fill. onCreate first loads places and the fare factor from
 * local storage, then sends three independent POSTs to refresh places, fares and the client's fare
 * factor. Each reply with success true is saved locally and into the matching field. Completion
 * order is not fixed, so the local values may be in use before the refreshed ones arrive.
 */
package com.renrirex.taxialminuto.cliente;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.bean.LugaresBean;
import com.renrirex.taxialminuto.bean.ReservaBean;
import com.renrirex.taxialminuto.bean.ServicioBean;
import com.renrirex.taxialminuto.bean.TarifaBean;
import com.renrirex.taxialminuto.dao.DaoLugares;
import com.renrirex.taxialminuto.dao.DaoTarifario;
import com.renrirex.taxialminuto.util.BaseFragment;
import com.renrirex.taxialminuto.util.ConnectionUtil;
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
 * Pantalla principal del cliente: sincroniza lugares, tarifas y factor
 * tarifario, y muestra las pestanhas Servicio y Reservas.
 */
public class Tabs extends FragmentActivity {

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";

	/**
	 * Public, so code outside this class can read and fill the service being built. It lives as
	 * long as this activity instance.
	 */
	public ServicioBean servicioObjeto = new ServicioBean();
	public ReservaBean reservaObjeto = new ReservaBean();
	/**
	 * Loaded from the local database in onCreate, and replaced by a fresh load after a successful
	 * place sync.
	 */
	public ArrayList<LugaresBean> mlugares;
	public DaoTarifario dbtarifa;
	/**
	 * Starts from the stored value and is overwritten when the fare factor sync succeeds.
	 */
	public String tarifaValor;
	public String tarifaOperacion;

	private DaoLugares dblugares;

	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);

		dblugares = new DaoLugares(this);
		dbtarifa = new DaoTarifario(this);
		mlugares = dblugares.DAOcargarLugares();
		tarifaValor = SPCliente.getTarifaValorCliente(this);
		tarifaOperacion = SPCliente.getTarifaOperacionCliente(this);

		findViewById(R.id.btnTabServicio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostrarTab(new TabServicio());
			}
		});

		findViewById(R.id.btnTabReservas).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostrarTab(new TabReservas());
			}
		});

		// On a fresh start, the Service tab is shown. After recreation, the fragment manager
		// restores the tab that was showing.
		if (savedInstanceState == null) {
			mostrarTab(new TabServicio());
		}
		// Runs on every onCreate, including recreation after rotation, so all three requests are
		// sent again.
		sincronizar();
	}

	private void mostrarTab(Fragment tab) {
		// Clearing the whole back stack first means switching tabs drops any screen opened inside
		// a tab, such as the new-reservation form.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction().replace(R.id.contenedorTabs, tab).commit();
	}

	/**
	 * El fragmento mostrado atiende primero el boton atras; si no lo hace se
	 * regresa en la pila de fragmentos o se sale.
	 */
	@Override
	public void onBackPressed() {
		Fragment actual = getSupportFragmentManager().findFragmentById(R.id.contenedorTabs);
		// Back is handled here only when the current fragment is a BaseFragment and its
		// onBackPressed returns true.
		if (actual instanceof BaseFragment && ((BaseFragment) actual).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	public void hideSoftKeyboard() {
		// Without a focused view there is no window token to pass, so the keyboard is left alone.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Trae del servidor los lugares y tarifas mas nuevos que los guardados, y
	 * el factor tarifario del cliente.
	 */
	private void sincronizar() {
		if (!ConnectionUtil.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
			new Dialogs().dialogoSalir(this).show();
			return;
		}
		RequestQueue queue = AppController.getInstance().getRequestQueue();

		// Sends the value returned by DAOverificarRegistro as "registro", so the server can reply
		// with only newer records.
		queue.add(peticion(Constantes.SINCRONIZAR_LUGARES, "registro", dblugares.DAOverificarRegistro(),
				new Sincronizacion() {
					@Override
					public void guardar(JSONObject json) throws JSONException {
						JSONArray lugares = json.getJSONArray("lugares");
						ArrayList<LugaresBean> beans = new ArrayList<LugaresBean>();
						for (int i = 0; i < lugares.length(); i++) {
							JSONObject o = lugares.getJSONObject(i);
							LugaresBean lugar = new LugaresBean();
							lugar.setLug_id(o.getString(DaoLugares.KEY_ID));
							lugar.setLug_descripcion(o.getString(DaoLugares.KEY_DESCRIPCION));
							lugar.setLug_mod(o.getString(DaoLugares.KEY_MOD));
							lugar.setLug_estado(o.getString(DaoLugares.KEY_ESTADO));
							beans.add(lugar);
						}
						// Saved first and then reloaded, so mlugares reflects the whole local
						// table and not only this batch.
						dblugares.DAOinsertarRegistros(beans);
						mlugares = dblugares.DAOcargarLugares();
					}
				}));

		queue.add(peticion(Constantes.SINCRONIZAR_TARIFAS, "registro", dbtarifa.DAOverificarRegistro(),
				new Sincronizacion() {
					@Override
					public void guardar(JSONObject json) throws JSONException {
						JSONArray tarifas = json.getJSONArray("tarifas");
						ArrayList<TarifaBean> beans = new ArrayList<TarifaBean>();
						for (int i = 0; i < tarifas.length(); i++) {
							JSONObject o = tarifas.getJSONObject(i);
							TarifaBean tarifa = new TarifaBean();
							tarifa.setTar_id(o.getString(DaoTarifario.KEY_ROWID));
							tarifa.setTar_origen(o.getString(DaoTarifario.KEY_ORIGEN));
							tarifa.setTar_destino(o.getString(DaoTarifario.KEY_DESTINO));
							tarifa.setTar_monto(o.getString(DaoTarifario.KEY_MONTO));
							tarifa.setTar_mod(o.getString(DaoTarifario.KEY_MOD));
							tarifa.setTar_estado(o.getString(DaoTarifario.KEY_ESTADO));
							beans.add(tarifa);
						}
						dbtarifa.DAOinsertarRegistros(beans);
					}
				}));

		queue.add(peticion(Constantes.SINCRONIZAR_FACTOR_TARIFARIO, "idCliente", SPCliente.getIdCliente(this),
				new Sincronizacion() {
					@Override
					public void guardar(JSONObject json) throws JSONException {
						// Both values are updated in memory and stored, so the next launch starts
						// with the latest factor even without a connection.
						tarifaValor = json.getString(TAG_TARIFA_VALOR);
						tarifaOperacion = json.getString(TAG_TARIFA_OPERACION);
						SPCliente.setTarifaValorCliente(getApplicationContext(), tarifaValor);
						SPCliente.setTarifaOperacionCliente(getApplicationContext(), tarifaOperacion);
					}
				}));
	}

	/**
	 * Lo que se guarda de una respuesta con "success" en "true".
	 */
	private interface Sincronizacion {
		/**
		 * May throw JSONException. peticion catches it, so a bad payload cancels the save without
		 * a message.
		 */
		void guardar(JSONObject json) throws JSONException;
	}

	/**
	 * POST de un solo campo al servicio indicado; una respuesta correcta pasa a <code>sincronizacion</code>.
	 */
	private StringRequest peticion(String url, final String campo, final String valor,
			final Sincronizacion sincronizacion) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Replies with success other than "true" are ignored with no message,
						// unlike enviar, which shows the server's mensaje.
						try {
							JSONObject json = new JSONObject(response);
							if (json.getString(TAG_SUCCESS).equals("true")) {
								sincronizacion.guardar(json);
							}
						} catch (JSONException e) { }
						Log.d(TAG, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Each failed request shows its own toast, so a total outage can show up
						// to three.
						Toast.makeText(getApplicationContext(), R.string.msj_error_conexion, Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Exactly one form field is sent, and its value is fixed when the request is
				// built.
				params.put(campo, valor);
				return params;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
		request.setShouldCache(false);
		// Returned without being queued, so the caller decides when to add it.
		return request;
	}
}
