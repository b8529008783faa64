/*
 * Title-less dialog that shows fixed HTML text in a WebView and closes when its accept button is
 * pressed. onCreate sets the layout, finds the two views, loads the HTML and then wires the
 * button. The Tabs reference is stored but never read here.
 */
package com.renrirex.taxialminuto.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.cliente.Tabs;

public class DialogoInfo extends Dialog {

	private WebView     webContenidoInfoTS;
	private Button      btnAceptarInfo;
    Context context;
    Tabs mactivty;

    public DialogoInfo(Context context, Tabs activity) {
        super(context);
        this.context = context;
        mactivty = activity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects it once content has
        // been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.dialogo_informacion);

    	//MAPEANDO VARIABLES GLOBALES
        webContenidoInfoTS  = (WebView) findViewById(R.id.webContenidoInfoTS);
        btnAceptarInfo      = (Button) findViewById(R.id.btnAceptarInfo);

    	// Runs after findViewById so the WebView field is assigned.
    	cargarInformacion();

    	//BTN ACEPTAR
    	btnAceptarInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

    }

    /**
     * The HTML is built inline and loaded with an empty base URL and history URL, so the page
     * depends on no outside resource. It is read as UTF-8, and accents use HTML entities.
     */
    private void cargarInformacion() {
		//HTML
    	String html2= "<head><body>" +
    			"<p style='text-align: justify;'><span style='font-size:11px;'>El <strong>servicio Remisse </strong></span><span style='color: rgb(0, 0, 0); font-family: Arial, Helvetica, sans; font-size: 11px; line-height: 14px;'>lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.</span></p>" +
    			"<p style='text-align: justify;'><span style='font-size: 11px;'>El </span><strong style='font-size: 11px;'>servicio Estaci&oacute;n</strong><span style='font-size: 11px;'>&nbsp;</span><span style='color: rgb(0, 0, 0); font-family: Arial, Helvetica, sans; font-size: 11px; line-height: 14px;'>lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.</span></p>" +
    			"</body></head>";

    	//CARGAR HTML
    	webContenidoInfoTS.loadDataWithBaseURL("", html2, "text/html", "UTF-8", "");
	}

}
