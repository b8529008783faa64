/*
 * Registers a private client and then logs them in automatically. The button runs
 * validacionCampos, which checks the form and calls registrar to POST the new account. On success,
 * loginParticular POSTs the same username and password, stores the returned client id, client type
 * "1" and fare values through SPCliente, and opens Tabs in a fresh task. One progress dialog spans
 * both requests and is hidden at whichever stage fails or when login finishes.
 */
package com.renrirex.taxialminuto.cliente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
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

public class RegistroCliente extends AbstractBaseActivity {
	// CAMPOS
	private static final String TAG_SUCCESS = "success";
	/**
	 * Keys read from the server's JSON replies; idCliente and the two fare keys come only from the
	 * login reply.
	 */
	private static final String TAG_MENSAJE = "mensaje";
	private static final String TAG_ID_CLIENTE = "idCliente";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";

	private ProgressDialog pDialog;

	private EditText edtNombres;
	private EditText edtApellidos;
	private EditText edtCorreo;
	private EditText edtCelular;
	private EditText edtUsuario;
	private EditText edtContrasenha;
	private EditText edtConfirmarContrasenha;
	private Button btnRegistrar;

	private JSONObject jsonObjectResponse = null;
	private JSONObject jsonObjectResponseLogin = null;

	private String idCliente;
	private String tarifaValor;
	private String tarifaOperacion;

	private final String TAG = this.getClass().getSimpleName();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrar_cliente);
        

		// Not cancelable, so the user cannot dismiss it while a request is in flight.
		pDialog = new ProgressDialog(RegistroCliente.this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);

		edtNombres = (EditText) findViewById(R.id.edtNombres);
		edtApellidos = (EditText) findViewById(R.id.edtApellidos);
		edtCorreo = (EditText) findViewById(R.id.edtCorreo);
		edtCelular = (EditText) findViewById(R.id.edtCelular);
		edtUsuario = (EditText) findViewById(R.id.edtUsuario);
		edtContrasenha = (EditText) findViewById(R.id.edtContrasenha);
		edtConfirmarContrasenha = (EditText) findViewById(R.id.edtConfirmarContrasenha);
		btnRegistrar = (Button) findViewById(R.id.btnRegistrar);
		
		btnRegistrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validacionCampos();
			}
		});
    }
    
    private void showProgressDialog() {
		pDialog.show();
	}

	/**
	 * Hides rather than dismisses the dialog, keeping it available for reuse across the two
	 * requests.
	 */
	private void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.hide();
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted: empty fields (names untrimmed,
	 * the rest trimmed), email pattern, matching passwords after trim, then phone length.
	 */
	private void validacionCampos() {

		if (!edtNombres.getText().toString().equals("")
				&& !edtApellidos.getText().toString().equals("")
				&& !edtCorreo.getText().toString().trim().equals("")
				&& !edtCelular.getText().toString().trim().equals("")
				&& !edtUsuario.getText().toString().trim().equals("")
				&& !edtContrasenha.getText().toString().trim().equals("")
				&& !edtConfirmarContrasenha.getText().toString().trim()
						.equals("")) {

			boolean isEmailFormat = Patterns.EMAIL_ADDRESS.matcher(
					edtCorreo.getText().toString().trim()).matches();
			if (isEmailFormat) {
				if (edtContrasenha.getText().toString().trim()
						.equals(edtConfirmarContrasenha.getText().toString()
								.trim())) {
					// More than eight characters are required: "98765432" is rejected, while
					// "987654321" passes.
					if (edtCelular.getText().toString().trim().length() > 8) {
						registrar();
					} else {
						showToast(R.string.msj_celular_incorrecto);
					}
				} else {
					showToast(R.string.msj_contrasenhas);
				}
			} else {
				showToast(R.string.msj_email_incorrecto);
			}
		} else {
			showToast(R.string.msj_campo_vacio);
		}

	}
	
	/**
	 * Without a connection, an exit dialog from Dialogs is shown instead of sending anything.
	 */
	private void registrar() {
		hideSoftKeyboard();
		if (hasInternetConnection()) {
			pDialog.setMessage(getResources().getString(R.string.dlg_registrando));
			showProgressDialog();
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://taxis.example/taxialminuto-v2/ws/ws_cli_registrarParticular.php",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								jsonObjectResponse = new JSONObject(response);
								// Success is the string "true" in the success field; anything else
								// shows the server's mensaje text.
								if (jsonObjectResponse.getString(TAG_SUCCESS).equals(
										"true")) {
									// The progress dialog stays open on purpose; loginParticular
									// only changes its message and hides it when login completes.
									loginParticular();
									Log.d(TAG, "Cliente registrado");
								} else {
									String mensaje = jsonObjectResponse.getString(TAG_MENSAJE);
									showToastString(mensaje);
									hideProgressDialog();
									Log.d(TAG, "Cliente no registrado");
								}
								Log.d(TAG, response);
							} catch (JSONException e) {
								hideProgressDialog();
								showToast(R.string.msj_error_conexion);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure only closes the dialog, without a message.
							hideProgressDialog();
						}
					}) {
				// Volley calls this when it builds the request body, so field values are read at
				// send time; the password is trimmed here just as in validation.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("nombres", edtNombres.getText().toString());
					params.put("apellidos", edtApellidos.getText().toString());
					params.put("correo", edtCorreo.getText().toString().trim());
					params.put("celular", edtCelular.getText().toString().trim());
					params.put("usuario", edtUsuario.getText().toString().trim());
					params.put("clave", edtContrasenha.getText().toString().trim());
					return params;
				}
			};
			// 45 second timeout, one retry, default backoff multiplier; caching is disabled
			// because each registration is a one-off POST.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
	                45000, 
	                1, 
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			stringRequest.setShouldCache(false);
			queue.add(stringRequest);
		} else {
			AlertDialog.Builder alertDialog = new Dialogs().dialogoSalir(this);
			alertDialog.show();
		}
	}

	private void loginParticular() {
		hideSoftKeyboard();
		if (hasInternetConnection()) {
			// The dialog is not shown again here, since it is still open from registrar.
			pDialog.setMessage(getResources().getString(R.string.dlg_iniciando_sesion));
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"https://taxis.example/taxialminuto-v2/ws/ws_cli_loginParticular.php",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								jsonObjectResponseLogin = new JSONObject(response);
								if (jsonObjectResponseLogin.getString(TAG_SUCCESS).equals("true")) {
									idCliente = jsonObjectResponseLogin.getString(TAG_ID_CLIENTE);
									tarifaValor = jsonObjectResponseLogin.getString(TAG_TARIFA_VALOR);
									tarifaOperacion = jsonObjectResponseLogin.getString(TAG_TARIFA_OPERACION);

									SPCliente.setIdCliente(getApplicationContext(), idCliente);
									SPCliente.setTipoCliente(getApplicationContext(), "1");
									SPCliente.setTarifaValorCliente(getApplicationContext(), tarifaValor);
									SPCliente.setTarifaOperacionCliente(getApplicationContext(), tarifaOperacion);
									
									Intent intento = new Intent(getApplicationContext(),Tabs.class);
									// NEW_TASK with CLEAR_TASK empties the back stack, so back
									// from Tabs does not return to registration or the menu.
									intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intento);
									Log.d(TAG, "Sesion iniciada");
								} else {
									String mensaje = jsonObjectResponseLogin.getString(TAG_MENSAJE);
									showToastString(mensaje);
									Log.d(TAG, "Sesion no iniciada");
								}
								Log.d(TAG, response);
							} catch (JSONException e) {
								showToast(R.string.msj_error_conexion);
							}
							// Runs after success, refusal and parse failure alike, closing the
							// dialog opened in registrar.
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
					params.put("usuario", edtUsuario.getText().toString().trim());
					params.put("clave", edtContrasenha.getText().toString().trim());
					return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
	                45000, 
	                1, 
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			stringRequest.setShouldCache(false);
			queue.add(stringRequest);

		} else {
			AlertDialog.Builder alertDialog = new Dialogs()
					.dialogoSalir(RegistroCliente.this);
			alertDialog.show();
		}
	}
	
	/**
	 * getCurrentFocus is null when no view has focus, so the keyboard is hidden only if a focused
	 * window token exists.
	 */
	private void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

}
