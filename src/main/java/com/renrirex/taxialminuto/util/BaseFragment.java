/*
 * Base for fragments hosted by the Tabs activity. onCreate caches the host as mActivity for
 * subclasses. The class also provides a back-press hook that subclasses may override, short and
 * long toast helpers, and a connectivity check that passes the system ConnectivityManager to
 * ConnectionUtil.isOnline.
 */
package com.renrirex.taxialminuto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.renrirex.taxialminuto.cliente.Tabs;

public class BaseFragment extends Fragment {

    public Tabs mActivity;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a Tabs. mActivity stays
        // null until onCreate has run.
        this.mActivity = (Tabs) getActivity();
    }



    /**
	 * Permite que las actividades que heredan esta clase hagan algo cuando se
	 * presiona el botón físico para retroceder.
	 *
	 * @return <code>true</code> si el evento se manejó, <code>false</code> en
	 *         caso contrario.
	 */
	public boolean onBackPressed() {
		// Default is not handled; subclasses return true when they consume the back press
		// themselves.
		return false;
	}

	/**
	 * Muestra por un corto lapso de tiempo un mensaje.
	 *
	 * @param context
	 *            El <code>Context</code> dentro del cual creará el
	 *            <code>Toast</code>.
	 * @param resourceId
	 *            El ID del recurso con el mensaje a mostrar.
	 */
	protected void showToastShort(final Context context, final int resourceId) {
		Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Muestra por un largo lapso de tiempo un mensaje.
	 *
	 * @param context
	 *            El <code>Context</code> dentro del cual creará el
	 *            <code>Toast</code>.
	 * @param resourceId
	 *            El ID del recurso con el mensaje a mostrar.
	 */
	protected void showToastLong(final Context context, final int resourceId) {
		Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Muestra por un corto lapso de tiempo un mensaje.
	 *
	 * @param context
	 *            El <code>Context</code> dentro del cual creará el
	 *            <code>Toast</code>.
	 * @param message
	 *            El mensaje a mostrar.
	 */
	protected void showToastString(final Context context, final String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Informa si existe conexión a Internet o no.
	 *
	 * @return <code>true</code> si existe conexión a Internet,
	 *         <code>false</code> en caso contrario.
	 */
	protected boolean hasInternetConnection() {

            // getActivity() is null while the fragment is detached, so call this only while it is
            // attached.
            ConnectivityManager cm =
                    (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		return ConnectionUtil.isOnline(cm);
	}

}
