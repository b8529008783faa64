package com.renrirex.taxialminuto.cliente;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrirex.taxialminuto.util.ConnectionUtil;

/**
 * Actividad base con los mensajes, la verificacion de conexion y el desbloqueo
 * de pantalla que usan las actividades del cliente.
 */
public abstract class AbstractBaseActivity extends Activity {

	/**
	 * Muestra por un corto lapso de tiempo un mensaje.
	 *
	 * @param resourceId
	 *            El ID del recurso con el mensaje a mostrar.
	 */
	protected void showToast(final int resourceId) {
		Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Muestra por un corto lapso de tiempo un mensaje.
	 *
	 * @param message
	 *            El mensaje a mostrar.
	 */
	protected void showToastString(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Informa si existe conexión a Internet o no.
	 *
	 * @return <code>true</code> si existe conexión a Internet,
	 *         <code>false</code> en caso contrario.
	 */
	protected boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return ConnectionUtil.isOnline(cm);
	}

	/**
	 * Sirve para que la pantalla no se bloquee.
	 */
	protected void unLockScreenCPU() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = power.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_App");
		wl.acquire();
		wl.release();
	}
}
