/*
 * Modal radio choice of service type for an immediate service. It mirrors the reservation dialog
 * but reads and writes the Tabs activity's servicioObjeto and relabels the type button on
 * TabServicio. The mapping is radio0 to "1" and radio1 to "0".
 */
package com.renrirex.taxialminuto.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.cliente.TabServicio;
import com.renrirex.taxialminuto.cliente.Tabs;

public class DialogoSE_Servicio extends Dialog {

	private RadioButton radio0;
	private RadioButton radio1;
	private Button      btnAceptarSE;

	Context context;
    Tabs mactivty;
    TabServicio tServicio;

	public DialogoSE_Servicio(Context context, Tabs activity, TabServicio tservicio ) {
		super(context);
		this.context = context;
		mactivty = activity;
        this.tServicio = tservicio;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabs_tab_servicio_se);

		//MAPEANDO VARIABLES GLOBALES
		radio0          = (RadioButton) findViewById(R.id.radio0);
		radio1          = (RadioButton) findViewById(R.id.radio1);
		btnAceptarSE    = (Button) findViewById(R.id.btnAceptarSE);

		getEstados();

		//BTN ACEPTAR TIPO DE SERVICIO
		btnAceptarSE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Applies the choice before dismissing, so the service object and button label
                // already reflect it when the dialog closes.
                setEstados();
				dismiss();
			}
		});

	}

	private void getEstados() {
		// Preselects the radio matching the current type; values other than "1" or "0" preselect
		// nothing. A null type would throw here.
		if(mactivty.servicioObjeto.getTipoServicio().equals("1"))
			radio0.setChecked(true);
		else
		if(mactivty.servicioObjeto.getTipoServicio().equals("0"))
			radio1.setChecked(true);
	}

	private void setEstados() {
		// With no radio checked, the service type and button label are left unchanged.
		if(radio0.isChecked()){
			mactivty.servicioObjeto.setTipoServicio("1");
            tServicio.btnServicioTipoServicio.setText(R.string.lbl_servicio_estacion);
		}
		else
		if(radio1.isChecked()){
			mactivty.servicioObjeto.setTipoServicio("0");
            tServicio.btnServicioTipoServicio.setText(R.string.lbl_servicio_remisse);
		}
	}

}
