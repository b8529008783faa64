/*
 * Covers the client menu: its buttons, staying put when there is no session, going straight to
 * Tabs when a client is saved, registering through Facebook, and the no-connection dialog on the
 * particular login. Session and network state are set before the activity is built or the button
 * is clicked.
 */
package com.renrirex.taxialminuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;

import com.renrirex.taxialminuto.cliente.LoginParticular;
import com.renrirex.taxialminuto.cliente.MenuCliente;
import com.renrirex.taxialminuto.cliente.RegistroClienteDesdeFacebook;
import com.renrirex.taxialminuto.cliente.Tabs;
import com.renrirex.taxialminuto.util.SPCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuClienteTest extends PruebaBase {

	@Test
	public void muestraLosCuatroBotones() {
		MenuCliente menu = Robolectric.setupActivity(MenuCliente.class);
		for (int id : new int[] { R.id.btnFacebook, R.id.btnLoginParticular, R.id.btnLoginEmpresarial, R.id.btnRegistrar }) {
			assertFalse(((Button) menu.findViewById(id)).getText().toString().isEmpty());
		}
		// With no saved client, the menu starts nothing by itself.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void conClienteGuardadoVaATabs() {
		// A stored client id is enough for the menu to open Tabs and finish itself during setup.
		SPCliente.setIdCliente(RuntimeEnvironment.getApplication(), "7");
		MenuCliente menu = Robolectric.setupActivity(MenuCliente.class);
		Intent siguiente = shadowOf(menu).getNextStartedActivity();
		assertEquals(Tabs.class.getName(), siguiente.getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void registroDesdeFacebook() {
		soloHttps();
		// These properties hold the profile that the Facebook path is expected to fill in; the
		// finally block removes them so later tests see none.
		System.setProperty("facebook.nombres", "Rosa");
		System.setProperty("facebook.apellidos", "Quispe");
		System.setProperty("facebook.correo", "rosa@correo.pe");
		try {
			MenuCliente menu = Robolectric.setupActivity(MenuCliente.class);
			menu.findViewById(R.id.btnFacebook).performClick();
			Intent[] siguiente = new Intent[1];
			// The registration screen is started after the click, so the test waits for its intent
			// and builds the screen from that intent, extras included.
			esperar(() -> (siguiente[0] = shadowOf(menu).getNextStartedActivity()) != null);

			RegistroClienteDesdeFacebook registro = Robolectric
					.buildActivity(RegistroClienteDesdeFacebook.class, siguiente[0]).setup().get();
			assertEquals("Rosa", ((EditText) registro.findViewById(R.id.edtNombres)).getText().toString());
			assertEquals("Quispe", ((EditText) registro.findViewById(R.id.edtApellidos)).getText().toString());
			// The profile's email goes into the user field.
			assertEquals("rosa@correo.pe", ((EditText) registro.findViewById(R.id.edtUsuario)).getText().toString());

			((EditText) registro.findViewById(R.id.edtCelular)).setText("912345678");
			((EditText) registro.findViewById(R.id.edtContrasenha)).setText("clave1");
			((EditText) registro.findViewById(R.id.edtConfirmarContrasenha)).setText("clave1");
			registro.findViewById(R.id.btnRegistrar).performClick();
			// Registration is sent to the server over HTTPS only, so the test waits for Tabs
			// instead of checking at once.
			esperar(() -> (siguiente[0] = shadowOf(registro).getNextStartedActivity()) != null);
			assertEquals(Tabs.class.getName(), siguiente[0].getComponent().getClassName());
			// Registering this way leaves a particular client session, type "1".
			assertEquals("1", SPCliente.getTipoCliente(registro));
		} finally {
			System.clearProperty("facebook.nombres");
			System.clearProperty("facebook.apellidos");
			System.clearProperty("facebook.correo");
		}
	}

	@Test
	public void sinConexionOfreceWifiODatos() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes the device offline before the activity starts, and the
		// login click must then show a dialog instead of logging in.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginParticular login = Robolectric.setupActivity(LoginParticular.class);
		((EditText) login.findViewById(R.id.edtUsuarioLoginPar)).setText("ana");
		((EditText) login.findViewById(R.id.edtContrasenhaLoginPar)).setText("clave");
		login.findViewById(R.id.btnIniciarSesionParticular).performClick();

		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogo.isShowing());
		// The positive button opens Wi-Fi settings and the negative one opens data roaming
		// settings; the looper runs after each click so the click handler's activity start is
		// recorded.
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
		dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
	}
}
