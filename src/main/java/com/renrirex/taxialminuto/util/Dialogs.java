/*
 * Helpers for the no-internet prompt. dialogoSalir builds a non-cancelable alert whose two buttons
 * open the system Wi-Fi or data-roaming settings screen, and hands the builder back for the caller
 * to show.
 */
package com.renrirex.taxialminuto.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

public class Dialogs {

	public AlertDialog.Builder dialogoSalir(final Context activity ) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Conexión a Internet");
		builder.setMessage("No se detectó conexión a internet, por favor revise su configuración");
		// Not cancelable, so Back and outside touches cannot dismiss it; only the two buttons
		// close it.
		builder.setCancelable(false);

		builder.setPositiveButton("Wi-Fi",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Configuración Wi-Fi
				activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});

		// The "Datos móviles" button opens the data-roaming settings screen.
		builder.setNegativeButton("Datos móviles",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Configuración datos móviles
				activity.startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
			}
		});

		// Returns the builder unshown; the caller must call show() or create() on it.
		return builder;

	}

    /**
     * Shows a short toast from a string resource.
     */
    protected void showToast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }

}
