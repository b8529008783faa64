/*
 * Waits for a driver to accept a service request while counting down 91 seconds on screen. The
 * timer Runnable runs on the main Handler once per second, updating lblTimer and starting a
 * consultarEstadoTaxista task that asks the server for the driver's state off the main thread. An
 * "acepto" state opens MapaServicio with the same service data, "rechazo" closes the screen, and
 * running out of time closes it with a timeout toast. The cancel button posts a cancellation and
 * closes the screen on success; onDestroy stops the polling loop.
 */
package com.renrirex.taxialminuto.cliente;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.bean.TaxistaBean;
import com.renrirex.taxialminuto.util.SPCliente;
import com.renrirex.taxialminuto.webservices.AppController;
import com.renrirex.taxialminuto.webservices.WebServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioConfirmacion extends AbstractBaseActivity implements View.OnClickListener{

	// Etiquetas JSON
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ESTADO = "estado";

	private JSONObject jsonObjectResponse = null;

	private TextView lblTimer;
	private Button btnCancelarServicio;
	private Handler mHandler = new Handler();
	/**
	 * contadorSegundos counts timer ticks; respuestaWS turns true once an acceptance is handled so
	 * replies to later polls do not open MapaServicio again; segundosEspera sets the countdown
	 * length.
	 */
	int contadorSegundos = 0;
	boolean respuestaWS = false;
	private int segundosEspera = 91;

	// Id Servicio
	private String idServicio = null;
	/**
	 * Read from the Intent and passed on unchanged to MapaServicio on acceptance and to the
	 * cancellation request.
	 */
	private String latOrigen = null;
	private String lonOrigen = null;
	private TaxistaBean taxista;

	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Configuracion ventana de carga
	 * */
	public ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esperando_confirmacion);

		recibirDatosIntent();
		unLockScreenCPU();																	// Desbloquear la pantalla
		// Barra de progreso
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);

		lblTimer = (TextView)findViewById(R.id.lblTimer);
		btnCancelarServicio = (Button)findViewById(R.id.btnCancelarServicio);
		btnCancelarServicio.setOnClickListener(this);

		// A zero delay runs the first tick on the next pass of the main looper, so the first label
		// and poll come without a one-second wait.
		mHandler.postDelayed(timer, 0);
	}// onCreate

	@Override
	protected void onDestroy(){
		// Without this the Runnable would keep rescheduling itself and polling after the activity
		// is gone, for example after the cancel or rejection path calls finish.
		mHandler.removeCallbacks(timer);
		super.onDestroy();
	}

	/**
	 * Metodo recibir los datos enviados desde el Intent
	 */
	private void recibirDatosIntent(){
		idServicio = getIntent().getStringExtra("idServicio");
		latOrigen = getIntent().getStringExtra("latOrigen");
		lonOrigen = getIntent().getStringExtra("lonOrigen");
		taxista = (TaxistaBean) getIntent().getSerializableExtra("objetoTaxista");
	}




	/**
	 * A new instance is started on every timer tick; the server reply is handled on the main
	 * thread in onPostExecute.
	 */
	public class consultarEstadoTaxista extends AsyncTask<String, Void, String>{
		private String respuesta;

		@Override
		protected String doInBackground(String... params) {
			// The reply is kept in the field instead of being returned, so onPostExecute reads
			// respuesta and ignores result, which is always null.
			respuesta = consultarEstadoTaxistaWS();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null reply, from an I/O failure in consultarEstadoTaxistaWS, is ignored and the
			// next tick simply polls again.
			if(respuesta!=null){
				// isFinishing skips replies that arrive after timeout, rejection or cancellation
				// has already called finish.
				if(!respuestaWS && !isFinishing()){
					try {
						jsonObjectResponse = new JSONObject(respuesta);
						String resp = jsonObjectResponse.getString(TAG_SUCCESS);
						if (resp.equals("true")) {

							String estado = jsonObjectResponse.getString(TAG_ESTADO);
							if(estado.equals("acepto")){
								Log.d(TAG, "taxi acepto");
								respuestaWS = true;
								Intent objIndent = new Intent(getApplicationContext(), MapaServicio.class);
								objIndent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								objIndent.putExtra("idServicio", idServicio);
								objIndent.putExtra("latOrigen", latOrigen);
								objIndent.putExtra("lonOrigen", lonOrigen);
								objIndent.putExtra("objetoTaxista", taxista);
								startActivity(objIndent);

							}else if(estado.equals("rechazo")){
								Log.d(TAG, "Taxi rechazo");
								Toast.makeText(getApplicationContext(), "El conductor se encuentra ocupado.", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								// Any other state is only logged and the countdown keeps polling.
								Log.d(TAG, "taxi : " + estado);
							}

							Log.d(TAG, "Estado conductor recibido");

						} else if (resp.equals("false")) {
							Log.d(TAG, "Estado conductor no recibido");
						}

					} catch (JSONException e) { }
				}
				Log.d(TAG, respuesta);
			}
		}
	}

	private Runnable timer = (new Runnable() {
		@Override
		public void run() {
			// With remaining = segundosEspera - contadorSegundos, the first tick gives 91-1=90 and
			// "01:"+30 = "01:30"; 65 gives "01:05" through the 61 to 69 branch, 60 gives "01:00"
			// and 5 gives "00:05"; tick 91 shows "00:00" and polls one last time, and tick 92
			// takes the timeout branch.
			contadorSegundos++;
			if(contadorSegundos <= segundosEspera){
				if((segundosEspera)-contadorSegundos >60 && (segundosEspera)-contadorSegundos < 70){
					lblTimer.setText("01:0"+((segundosEspera)-contadorSegundos-60));

				}else if((segundosEspera)-contadorSegundos >60){
					lblTimer.setText("01:"+((segundosEspera)-contadorSegundos-60));

				}else if((segundosEspera)-contadorSegundos == 60){
					lblTimer.setText("01:00");

				}else if((segundosEspera)-contadorSegundos <10){
					lblTimer.setText("00:0"+((segundosEspera)-contadorSegundos));

				}else{
					lblTimer.setText("00:"+((segundosEspera)-contadorSegundos));
				}

				// Consultar el estado del taxi
				new consultarEstadoTaxista().execute("");

				// Clearing any pending copy before reposting keeps one scheduled tick, so the
				// count advances once per second.
				mHandler.removeCallbacks(timer);
				mHandler.postDelayed(this, 1000);
			}else{
				mHandler.removeCallbacks(timer);
				// mensaje de tiempo agotado
				showToast(R.string.lbl_tiempo_agotado);
				finish();
			}
		}
	});

	/**
	 * Metodo para consultar respuesta del taxista
	 * Parametros : Id Servicio (idServicio)
	 * Devuelve :atributos (success, estado)
	 * */
	private String consultarEstadoTaxistaWS(){
		String respuesta = null;
		// Runs on the AsyncTask's worker thread; protocol and I/O exceptions are printed and null
		// is returned, which onPostExecute ignores.
		String url = "http://api.example/taxialminuto-v2/ws/ws_cli_consultaRespuestaConductor.php";

		List<NameValuePair> parametros = new ArrayList<>(1);
		Log.v("Request Servicio ", "" + idServicio);

		parametros.add(new BasicNameValuePair("idServicio", idServicio));
		try {
			respuesta = WebServices.Servicio_http(url, parametros, null);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return respuesta;
	}

	// Deshabilita el boton ATRAS
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event of a press is consumed, keeping the user here until
		// acceptance, rejection, timeout or cancellation; repeated key events go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
			// Al presionar el boton atras no se hace nada.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Log.v("-------------Id cliente", ""+ SPCliente.getIdCliente(getApplicationContext()));
		Log.v("-------------Id cOnductor", ""+ taxista.getIdConductor());
		Log.v("-------------Id servicio", ""+ idServicio);
		Log.v("-------------LAtitud ", ""+ latOrigen);
		Log.v("-------------Longitud", ""+ lonOrigen);
		// The dialog stays up until the cancellation reply or error arrives, while the countdown
		// and polling keep running.
		pDialog.show();


	// Instantiate the RequestQueue.
		RequestQueue queue = AppController.getInstance().getRequestQueue();
		String url = "https://api.example/taxialminuto-v2/ws/ws_cli_cancelarServicio.php";

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							jsonObjectResponse = new JSONObject(response);
							String resp = jsonObjectResponse.getString(TAG_SUCCESS);

							if (resp.equals("true")) {
								// Success only closes the screen; polling stops once onDestroy
								// removes the timer.
								finish();

							} else {
								String mensaje = jsonObjectResponse.getString("mensaje");
								showToastString(mensaje);
							}

						} catch (JSONException e) {
							showToast(R.string.msj_error_conexion);
						}

						pDialog.dismiss();
						Log.d(TAG, response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.dismiss();
				showToast(R.string.msj_error_conexion);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				params.put("idCliente", SPCliente.getIdCliente(getApplicationContext()));
				// Concatenating with an empty string sends whatever getIdConductor returns as
				// text.
				params.put("idConductor", ""+ taxista.getIdConductor());
				params.put("idServicio", idServicio);
				params.put("latitud", latOrigen);
				params.put("longitud", lonOrigen);

				return params;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				45000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		stringRequest.setShouldCache(false);
		queue.add(stringRequest);
	}
}
