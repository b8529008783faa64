/*
 * Collects sign-up data for a new client account, with name, surname and e-mail arriving
 * pre-filled through the launching Intent and the e-mail also proposed as the user name. A button
 * press runs validacionCampos, which calls registrar only when every check passes. When the server
 * answers success "true", registrar goes straight on to loginParticular with the same usuario and
 * clave. A successful login stores the returned id and fare values through SPCliente and opens
 * Tabs as a fresh task. The single ProgressDialog is shown by registrar and hidden by whichever
 * response ends the chain.
 */
package com.renrirex.taxialminuto.cliente;

import android.app.Activity;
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

public class RegistroClienteDesdeFacebook extends AbstractBaseActivity{

	// Etiquetas JSON
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";

	// Etiquetas JSON para el inicio de sesion
	private static final String TAG_ID_CLIENTE = "idCliente";
	private static final String TAG_TARIFA_VALOR = "tarifaValor";
	private static final String TAG_TARIFA_OPERACION = "tarifaOperacion";

	/**
	 * Parsed bodies of the latest registration and login replies; each is replaced on every reply
	 * and read only inside its own listener.
	 */
	private JSONObject jsonObjectResponse = null;
	private JSONObject jsonObjectResponseLogin = null;

	private EditText edtNombres;
	private EditText edtApellidos;
	private EditText edtCorreo;
	private EditText edtCelular;
	private EditText edtUsuario;
	private EditText edtContrasenha;
	private EditText edtConfirmarContrasenha;

	private Button btnRegistrar;

	// Configuracion ventana de carga
	private ProgressDialog pDialog;

	/**
	 * Log tag taken from the runtime class's simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();


	// Parametros para el inicio de sesion
	private String idCliente;
	private String tarifaValor;
	private String tarifaOperacion;

	/**
	 * Filled by recibirValores from Intent extras; a missing extra leaves the field null, and
	 * setText(null) then shows an empty EditText.
	 */
	private String nombres;
	private String apPaterno;
	private String correo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registrar_cliente);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("...");
		pDialog.setCancelable(false);

		// Must run before llenarValores, which copies these strings into the views.
		recibirValores();

		edtNombres = (EditText)findViewById(R.id.edtNombres);
		edtApellidos = (EditText)findViewById(R.id.edtApellidos);
		edtCorreo = (EditText)findViewById(R.id.edtCorreo);
		edtCelular = (EditText)findViewById(R.id.edtCelular);
		edtUsuario = (EditText)findViewById(R.id.edtUsuario);
		edtContrasenha = (EditText)findViewById(R.id.edtContrasenha);
		edtConfirmarContrasenha = (EditText)findViewById(R.id.edtConfirmarContrasenha);

		// Placed after the findViewById block because it writes into those EditText fields, which
		// are still null before it.
		llenarValores();

		btnRegistrar = (Button)findViewById(R.id.btnRegistrar);
		btnRegistrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validacionCampos();
			}
		});
	}

	//-- FUNCIONES
	private void showProgressDialog(){
		pDialog.show();
	}

	/**
	 * Guarded so every response path can call it, even when the dialog is already hidden.
	 */
	private void hideProgressDialog(){
		if(pDialog.isShowing()){
			pDialog.hide();
		}
	}

	private void recibirValores(){
		nombres = getIntent().getStringExtra("nombres");
		apPaterno = getIntent().getStringExtra("apPaterno");
		correo = getIntent().getStringExtra("correo");
	}

	private void llenarValores(){
		edtNombres.setText(nombres);
		edtApellidos.setText(apPaterno);
		edtCorreo.setText(correo);
		// The e-mail doubles as the proposed user name, which the user may still edit before
		// submitting.
		edtUsuario.setText(correo);

		showToast(R.string.msj_completar_datos);
	}

	private void validacionCampos(){
		// Nombres and apellidos are compared untrimmed, so a value of only spaces passes here,
		// while the other five fields must be non-blank after trimming; any empty field shows
		// msj_campo_vacio and stops.
		if(!edtNombres.getText().toString().equals("") && !edtApellidos.getText().toString().equals("")
				&& !edtCorreo.getText().toString().trim().equals("") && !edtCelular.getText().toString().trim().equals("")
				&& !edtUsuario.getText().toString().trim().equals("") && !edtContrasenha.getText().toString().trim().equals("")
				&& !edtConfirmarContrasenha.getText().toString().trim().equals("")){

			// Checks the trimmed e-mail against Android's stock address pattern; the checks then
			// run in the order e-mail, password match, phone length, and the first failing one
			// picks the toast.
			boolean isEmailFormat = Patterns.EMAIL_ADDRESS.matcher(edtCorreo.getText().toString().trim()).matches();

			if(isEmailFormat){
				if(edtContrasenha.getText().toString().trim().equals(edtConfirmarContrasenha.getText().toString().trim())){
					// Requires at least 9 characters after trimming: "987654321" (9) passes,
					// "98765432" (8) shows msj_celular_incorrecto.
					if(edtCelular.getText().toString().trim().length() > 8){

						registrar();

					}else{
						showToast(R.string.msj_celular_incorrecto);
					}
				}else{
					showToast(R.string.msj_contrasenhas);
				}

			}else{
				showToast(R.string.msj_email_incorrecto);
			}
		}else{
			showToast(R.string.msj_campo_vacio);
		}
	}

	/**
	 * Metodo para registrar un cliente
	 * */
	private void registrar() {
		hideSoftKeyboard();                                                     // Oculta el teclado
		// Without a connection no request is queued and the dialog built by Dialogs.dialogoSalir
		// is shown instead.
		if(hasInternetConnection()) {                                           // Verifica la conexion a internet
			pDialog.setMessage(getResources().getString(R.string.dlg_registrando));
			showProgressDialog();

			// Instantiate the RequestQueue.
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			String url = "https://api.example/taxialminuto-v2/ws/ws_cli_registrarParticular.php";

			// Request a string response from the provided URL.
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								jsonObjectResponse = new JSONObject(response);
								String resp = jsonObjectResponse.getString(TAG_SUCCESS);

								// On success the progress dialog stays up and loginParticular
								// takes over, hiding it when the login reply arrives; only the
								// failure and parse-error paths hide it here.
								if (resp.equals("true")) {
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
					// A network failure or timeout on registration only hides the dialog; no
					// message is shown on this path.
					hideProgressDialog();
				}
			}) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();

					params.put("nombres", edtNombres.getText().toString());
					params.put("apellidos", edtApellidos.getText().toString());
					params.put("correo", edtCorreo.getText().toString().trim());
					params.put("celular", edtCelular.getText().toString().trim());
					params.put("usuario", edtUsuario.getText().toString().trim());
					params.put("clave", edtContrasenha.getText().toString().trim());

					return params;
				}
			};

			// Allows 45000 ms per attempt with Volley's default retry count and backoff
			// multiplier; caching is turned off below so every registration reaches the server.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
					45000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			stringRequest.setShouldCache(false);
			queue.add(stringRequest);

		}else{
			Dialogs dialogs = new Dialogs();
			AlertDialog.Builder alert = dialogs.dialogoSalir(this);
			alert.show();
		}
	}

	/**
	 * Metodo para el inicio de sesion
	 * envio de parametros al servidor
	 * */
	private void loginParticular() {
		hideSoftKeyboard();
		if(hasInternetConnection()){
			// Reuses the dialog that registrar already showed, changing only its text; it is not
			// shown again here.
			pDialog.setMessage(getResources().getString(R.string.dlg_iniciando_sesion));

			// Instantiate the RequestQueue.
			RequestQueue queue = AppController.getInstance().getRequestQueue();
			String url = "https://api.example/taxialminuto-v2/ws/ws_cli_loginParticular.php";

			// Request a string response from the provided URL.
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							try {
								jsonObjectResponseLogin = new JSONObject(response);
								String resp = jsonObjectResponseLogin.getString(TAG_SUCCESS);
								if (resp.equals("true")) {
									// All three keys must be present, or getString throws before
									// any SPCliente write and the catch shows msj_error_conexion
									// with nothing stored.
									idCliente = jsonObjectResponseLogin.getString(TAG_ID_CLIENTE);
									tarifaValor = jsonObjectResponseLogin.getString(TAG_TARIFA_VALOR);
									tarifaOperacion = jsonObjectResponseLogin.getString(TAG_TARIFA_OPERACION);

									// Datos del cliente
									SPCliente.setIdCliente(getApplicationContext(), idCliente);
									// Tipo "1" is written for every client that signs up through
									// this screen.
									SPCliente.setTipoCliente(getApplicationContext(), "1");
									SPCliente.setTarifaValorCliente(getApplicationContext(), tarifaValor);
									SPCliente.setTarifaOperacionCliente(getApplicationContext(), tarifaOperacion);

									Intent objIndent = new Intent(getApplicationContext(), Tabs.class);
									// NEW_TASK with CLEAR_TASK drops this form and every earlier
									// activity of the task, so pressing back from Tabs does not
									// return here.
									objIndent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(objIndent);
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

							// Runs after the success branch, the failure branch and a parse error
							// alike, closing the dialog opened in registrar.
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
					Map<String, String> params = new HashMap<>();

					// Sends the same user name and password that registration just posted, read
					// again from the views.
					params.put("usuario", edtUsuario.getText().toString().trim());
					params.put("clave", edtContrasenha.getText().toString().trim());

					return params;
				}
			};

			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
					45000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			stringRequest.setShouldCache(false);
			queue.add(stringRequest);

		}else{
			Dialogs dialogs = new Dialogs();
			AlertDialog.Builder alert = dialogs.dialogoSalir(this);
			alert.show();
		}
	}


	private void hideSoftKeyboard() {
		// getCurrentFocus is null when no view holds focus, and getWindowToken would then throw.
		if(getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
