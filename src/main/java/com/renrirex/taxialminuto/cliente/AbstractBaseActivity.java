/*
 * Shared base for client screens. enviar checks connectivity and shows a blocking progress dialog.
 * It then POSTs form parameters with Volley and calls the caller's listener only when the JSON
 * reply has success set to true. Any other reply shows the server's mensaje as a toast. A network
 * failure shows a generic connection toast. With no connection, the exit dialog is shown and
 * nothing is sent. The toast helpers and unLockScreenCPU are independent utilities.
 */
package com.renrirex.taxialminuto.cliente;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.util.ConnectionUtil;
import com.renrirex.taxialminuto.util.Dialogs;
import com.renrirex.taxialminuto.webservices.AppController;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actividad base con los mensajes, la verificacion de conexion, el envio a los
 * servicios web y el desbloqueo de pantalla que usan las actividades del cliente.
 */
public abstract class AbstractBaseActivity extends Activity {

	/**
	 * Created once per activity and reused by every enviar call, so only one wait message is shown
	 * at a time.
	 */
	private ProgressDialog pDialog;

	/**
	 * Muestra por un corto lapso de tiempo un mensaje.
	 *
	 * @param resourceId
	 *            El ID del recurso con el mensaje a mostrar.
	 */
	protected void showToast(final int resourceId) {
		Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Muestra por un corto lapso de tiempo un mensaje.
	 *
	 * @param message
	 *            El mensaje a mostrar.
	 */
	protected void showToastString(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Informa si existe conexión a Internet o no.
	 *
	 * @return <code>true</code> si existe conexión a Internet,
	 *         <code>false</code> en caso contrario.
	 */
	protected boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return ConnectionUtil.isOnline(cm);
	}

	/**
	 * POST de los parametros al servicio; si responde "success" en "true" pasa
	 * la respuesta a <code>exito</code>, si no muestra su mensaje.
	 */
	protected void enviar(String url, int mensajeEspera, final Map<String, String> params,
			final Response.Listener<JSONObject> exito) {
		if (hasInternetConnection()) {
			if (pDialog == null) {
				pDialog = new ProgressDialog(this);
				// The user cannot dismiss the dialog, so the screen stays blocked until the
				// response or error listener hides it.
				pDialog.setCancelable(false);
			}
			// The dialog's message is set on every call, since one dialog serves different
			// requests.
			pDialog.setMessage(getResources().getString(mensajeEspera));
			pDialog.show();
			// The app-wide queue from AppController is used rather than a queue per activity.
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							pDialog.hide();
							try {
								JSONObject json = new JSONObject(response);
								// Android's JSONObject.getString also turns a JSON boolean into
								// text, so both "true" and true count as success.
								if (json.getString("success").equals("true")) {
									exito.onResponse(json);
								} else {
									showToastString(json.getString("mensaje"));
								}
							} catch (JSONException e) { }
							Log.d(getClass().getSimpleName(), response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pDialog.hide();
							showToast(R.string.msj_error_conexion);
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// Volley form-encodes this map as the POST body. The caller's map is sent as
					// it stands.
					return params;
				}
			};
			// Timeout is 45000 ms with one retry and a backoff multiplier of 1.0. The retry also
			// waits 45 s, so a dead server keeps the dialog up for about 90 s.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
			// Caching is turned off, so each POST reaches the server.
			stringRequest.setShouldCache(false);
			queue.add(stringRequest);
		} else {
			new Dialogs().dialogoSalir(this).show();
		}
	}

	/**
	 * Sirve para que la pantalla no se bloquee.
	 */
	protected void unLockScreenCPU() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. The lock is released
		// right away, so only the window flag above keeps the screen lit afterward.
		PowerManager.WakeLock wl = power.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_App");
		wl.acquire();
		wl.release();
	}
}
