/*
 * Signs a client in. The button runs validarCampos, which rejects a blank user or password and
 * otherwise calls loginParticular to POST both trimmed values with Volley. A JSON reply whose
 * success field is the text "true" has its client id and fare values stored through SPCliente
 * together with tipoCliente, and then the Tabs screen starts as a fresh task; any other reply
 * shows the server's mensaje. The protected layoutLogin, urlLogin and tipoCliente fields are the
 * values a subclass changes; they are read in onCreate and when the request is sent.
 */
package com.renrirex.taxialminuto.cliente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.util.Dialogs;
import com.renrirex.taxialminuto.util.SPCliente;
import com.renrirex.taxialminuto.webservices.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParticular extends AbstractBaseActivity {

	private EditText edtUsuarioLoginPar;
	private EditText edtContrasenhaLoginPar;
	private Button btnIniciarSesionParticular;

	/**
	 * Replaced by every response and read only inside onResponse.
	 */
	private JSONObject jsonObjectResponse = null;

	private String idCliente;
	private String tarifaValor;
	private String tarifaOperacion;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";
	private static final String TAG_ID_CLIENTE = "idCliente";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";

	private ProgressDialog pDialog;
	
    private final String TAG = this.getClass().getSimpleName();

	// LoginEmpresarial cambia la pantalla, el servicio y el tipo de cliente
	protected int layoutLogin = R.layout.login_particular;
	protected String urlLogin = "https://api.example/taxialminuto-v2/ws/ws_cli_loginParticular.php";
	/**
	 * Stored with SPCliente.setTipoCliente on success; MapaServicio compares the stored value to
	 * "1" to choose its title.
	 */
	protected String tipoCliente = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layoutLogin is read here, so a subclass must set it in a field initializer or
		// constructor, which run before onCreate.
		setContentView(layoutLogin);

		// Progress dialog
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("...");
		// Not cancelable, so it stays up while a request is pending until hideProgressDialog
		// removes it.
		pDialog.setCancelable(false);

		edtUsuarioLoginPar = (EditText) findViewById(R.id.edtUsuarioLoginPar);
		edtContrasenhaLoginPar = (EditText) findViewById(R.id.edtContrasenhaLoginPar);
		btnIniciarSesionParticular = (Button) findViewById(R.id.btnIniciarSesionParticular);

		btnIniciarSesionParticular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validarCampos();
			}
		});
	}

	private void showProgressDialog() {
		pDialog.show();
	}

	private void hideProgressDialog() {
		if (pDialog.isShowing())
			pDialog.hide();
	}

	private void validarCampos() {
		// Both checks trim, so input made only of spaces counts as empty; getParams sends the same
		// trimmed values.
		if (edtUsuarioLoginPar.getText().toString().trim().equals("")) {
			showToast(R.string.msj_usuario_vacio);
		} else if (edtContrasenhaLoginPar.getText().toString().trim()
				.equals("")) {
			showToast(R.string.msj_contrasenha_vacio);
		} else {
			loginParticular();
		}
	}

	private void loginParticular() {
		hideSoftKeyboard();
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(
					R.string.dlg_iniciando_sesion));
			showProgressDialog();

			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					urlLogin,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								Log.d("TOKEN", "Entro al try");
								jsonObjectResponse = new JSONObject(response);

								// Any value other than the text "true" takes the failure branch
								// and shows mensaje.
								if (jsonObjectResponse.getString(TAG_SUCCESS)
										.equals("true")) {

									// A missing idCliente, tarifaValor or tarifaOperacion key
									// throws JSONException, so nothing is stored and the
									// connection-error toast is shown; the stores below run only
									// after all three reads succeed.
									idCliente = jsonObjectResponse
											.getString(TAG_ID_CLIENTE);
									tarifaValor = jsonObjectResponse
											.getString(TAG_TARIFA_VALOR);
									tarifaOperacion = jsonObjectResponse
											.getString(TAG_TARIFA_OPERACION);

									// GUARDAR ID CLIENTE EN SHARED PREFERENCE
									SPCliente.setIdCliente(
											getApplicationContext(), idCliente);
									
									// GUARDAR TIPO USUARIO EN SHARED PREFERENCE
									SPCliente.setTipoCliente(
											getApplicationContext(), tipoCliente);

									// GUARDAR TARIFA VALOR EN SHARED PREFERENCE
									SPCliente.setTarifaValorCliente(
											getApplicationContext(),
											tarifaValor);

									// GUARDAR TARIFA OPERACION EN SHARED
									// PREFERENCE
									SPCliente.setTarifaOperacionCliente(
											getApplicationContext(),
											tarifaOperacion);

									Intent intent = new Intent(
											getApplicationContext(), Tabs.class);
									// NEW_TASK with CLEAR_TASK removes this login screen from the
									// back stack, so Back from Tabs does not return here.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);

									Log.d(TAG, "Sesion iniciada");
								} else {
									String mensaje = jsonObjectResponse
											.getString(TAG_MENSAJE);
									showToastString(mensaje);
									Log.d(TAG, "Sesion no iniciada");
								}
								Log.d(TAG, response);
							} catch (JSONException e) {
								Log.d("TOKEN", "Entro al catch");
								showToast(R.string.msj_error_conexion);
							}
							// Reached after the success, failure and parse-error paths alike, so
							// the dialog closes once any reply arrives.
							hideProgressDialog();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgressDialog();
							showToast(R.string.msj_error_conexion);
						}

					}) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("usuario", edtUsuarioLoginPar.getText()
							.toString().trim());
					params.put("clave", edtContrasenhaLoginPar.getText()
							.toString().trim());

					Log.v("usuario",
							edtUsuarioLoginPar.getText().toString().trim());

					return params;
				}
			};

			// 45 s timeout and one retry; with multiplier 1.0 Volley adds 45 × 1.0 s for the
			// retry, so the second attempt waits up to 90 s before onErrorResponse.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(45000,
					1, 1.0f));
			// Caching is off, so every login reaches the server.
			stringRequest.setShouldCache(false);
			queue.add(stringRequest);
		} else {
			// Without a connection no request is sent and the dialog from Dialogs is shown
			// instead.
			AlertDialog.Builder builder = new Dialogs().dialogoSalir(this);
			builder.show();
		}
	}

	private void hideSoftKeyboard() {
		// With no focused view there is no window token to pass, so nothing is done.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
}
