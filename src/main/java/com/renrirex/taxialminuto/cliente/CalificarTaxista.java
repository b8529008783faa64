package com.renrirex.taxialminuto.cliente;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.util.Constantes;
import com.renrirex.taxialminuto.util.Dialogs;
import com.renrirex.taxialminuto.util.SPCliente;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Al terminar el servicio el cliente califica al conductor y vuelve a Tabs.
 */
public class CalificarTaxista extends AbstractBaseActivity {

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MENSAJE = "mensaje";

	private String idConductor;
	private RatingBar rbCalificacion;
	private ProgressDialog pDialog;

	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calificar_taxista);

		idConductor = getIntent().getStringExtra("idConductor");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.msj_calificando));
		pDialog.setCancelable(false);

		rbCalificacion = (RatingBar) findViewById(R.id.rbCalificacion);
		findViewById(R.id.btnCalificar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calificar();
			}
		});
	}

	private void calificar() {
		if (hasInternetConnection()) {
			pDialog.show();
			RequestQueue queue = Volley.newRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Request.Method.POST, Constantes.CALIFICAR_TAXISTA,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							pDialog.hide();
							try {
								JSONObject json = new JSONObject(response);
								if (json.getString(TAG_SUCCESS).equals("true")) {
									Intent intent = new Intent(getApplicationContext(), Tabs.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									finish();
								} else {
									showToastString(json.getString(TAG_MENSAJE));
								}
							} catch (JSONException e) { }
							Log.d(TAG, response);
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
					Map<String, String> params = new HashMap<String, String>();
					params.put("idCliente", SPCliente.getIdCliente(getApplicationContext()));
					params.put("idConductor", idConductor);
					params.put("calificacion", String.valueOf(rbCalificacion.getRating()));
					return params;
				}
			};
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1.0f));
			stringRequest.setShouldCache(false);
			queue.add(stringRequest);
		} else {
			new Dialogs().dialogoSalir(this).show();
		}
	}
}
