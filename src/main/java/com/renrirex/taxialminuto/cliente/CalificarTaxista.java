/*
 * Lets the client rate the driver of a finished service. The driver id arrives in the Intent. The
 * rating and the client id are POSTed through enviar. A successful reply restarts Tabs as a fresh
 * task.
 */
package com.renrirex.taxialminuto.cliente;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.android.volley.Response;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.util.Constantes;
import com.renrirex.taxialminuto.util.SPCliente;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Al terminar el servicio el cliente califica al conductor y vuelve a Tabs.
 */
public class CalificarTaxista extends AbstractBaseActivity {

	private String idConductor;
	private RatingBar rbCalificacion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calificar_taxista);

		// Read once at creation. If the extra is missing, this is null and is sent as the
		// parameter value.
		idConductor = getIntent().getStringExtra("idConductor");
		rbCalificacion = (RatingBar) findViewById(R.id.rbCalificacion);

		findViewById(R.id.btnCalificar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calificar();
			}
		});
	}

	private void calificar() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("idCliente", SPCliente.getIdCliente(getApplicationContext()));
		params.put("idConductor", idConductor);
		// RatingBar returns a float, so the value is sent as text such as "3.5" or "4.0".
		params.put("calificacion", String.valueOf(rbCalificacion.getRating()));

		enviar(Constantes.CALIFICAR_TAXISTA, R.string.msj_calificando, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Intent intent = new Intent(getApplicationContext(), Tabs.class);
						// NEW_TASK together with CLEAR_TASK removes every screen of the finished
						// service. Pressing back from Tabs cannot come back here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				});
	}
}
