/*
 * Modal radio choice of service type for a reservation. On open it reads the current type from the
 * Tabs activity's reservaObjeto and checks the matching radio. On accept it writes "1" or "0" back
 * to that object and relabels the type button on TabReservaAgregarReserva. The same layout as the
 * service dialog is reused.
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
import com.renrirex.taxialminuto.cliente.TabReservaAgregarReserva;
import com.renrirex.taxialminuto.cliente.Tabs;

public class DialogoSE_Reserva extends Dialog {

	private RadioButton radio0;
	private RadioButton radio1;
	private Button      btnAceptarSE;

	Context context;
    Tabs mactivty;
    TabReservaAgregarReserva tReserva;

	public DialogoSE_Reserva(Context context, Tabs activity,TabReservaAgregarReserva treserva ) {
		super(context);
		this.context = context;
		mactivty = activity;
		this.tReserva = treserva;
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
                // State is written before dismissing, so both the model and the button label are
                // updated when the dialog closes.
                setEstados();
				dismiss();
			}
		});

	}

	private void getEstados() {
		// "1" checks radio0 and "0" checks radio1; any other value leaves the radios as the layout
		// sets them. The type must not be null.
		if(mactivty.reservaObjeto.getTipoServicio().equals("1"))
			radio0.setChecked(true);
		else
		if(mactivty.reservaObjeto.getTipoServicio().equals("0"))
			radio1.setChecked(true);
	}

	private void setEstados() {
		// If neither radio is checked, nothing is written and the label keeps its text.
		if(radio0.isChecked()){
			mactivty.reservaObjeto.setTipoServicio("1");
			tReserva.btnReservaTipoServicio.setText(R.string.lbl_servicio_estacion);
		}
		else
		if(radio1.isChecked()){
			mactivty.reservaObjeto.setTipoServicio("0");
			tReserva.btnReservaTipoServicio.setText(R.string.lbl_servicio_remisse);
		}
	}

}
