/*
 * Drives the particular and enterprise login screens and client registration against the stub
 * server. It checks the validation toasts, the session saved in SPCliente and the move to Tabs.
 * Validation errors show their toast at once, while server replies are awaited with esperar from
 * PruebaBase.
 */
package com.renrirex.taxialminuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.taxialminuto.cliente.LoginEmpresarial;
import com.renrirex.taxialminuto.cliente.LoginParticular;
import com.renrirex.taxialminuto.cliente.RegistroCliente;
import com.renrirex.taxialminuto.cliente.Tabs;
import com.renrirex.taxialminuto.util.SPCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PruebaBase {

	private final Context app = RuntimeEnvironment.getApplication();

	private static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/**
	 * Runs the main looper until the activity has recorded a started activity, then requires that
	 * activity to be Tabs.
	 */
	private static Intent esperarTabs(Activity a) {
		// The one-element array lets the lambda keep the intent it found.
		final Intent[] siguiente = new Intent[1];
		esperar(() -> (siguiente[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Tabs.class.getName(), siguiente[0].getComponent().getClassName());
		return siguiente[0];
	}

	@Test
	public void loginParticular() throws Exception {
		// The plain HTTP proxy is switched off, so the login only succeeds if the app goes through
		// HTTPS.
		soloHttps();
		// The account is created directly on the stub server, so the logins below have a user to
		// match.
		post("ws_cli_registrarParticular.php", "nombres", "Ana", "apellidos", "Rojas", "correo", "ana@correo.pe",
				"celular", "987654321", "usuario", "ana", "clave", "secreta");
		LoginParticular login = Robolectric.setupActivity(LoginParticular.class);

		login.findViewById(R.id.btnIniciarSesionParticular).performClick();
		// With empty fields the toast appears synchronously, before any request is sent.
		assertEquals(app.getString(R.string.msj_usuario_vacio), ShadowToast.getTextOfLatestToast());

		escribir(login, R.id.edtUsuarioLoginPar, "ana");
		escribir(login, R.id.edtContrasenhaLoginPar, "otra");
		login.findViewById(R.id.btnIniciarSesionParticular).performClick();
		// The server answers a wrong password, so the test waits for a toast other than the
		// empty-field one.
		esperar(() -> ShadowToast.getTextOfLatestToast() != null
				&& !ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.msj_usuario_vacio)));
		// A failed login stores no client id.
		assertNull(SPCliente.getIdCliente(app));

		escribir(login, R.id.edtContrasenhaLoginPar, "secreta");
		login.findViewById(R.id.btnIniciarSesionParticular).performClick();
		esperarTabs(login);
		// A particular client is saved as type "1" with fare operation "S".
		assertEquals("1", SPCliente.getTipoCliente(app));
		assertEquals("S", SPCliente.getTarifaOperacionCliente(app));
	}

	@Test
	public void loginEmpresarialMuestraElPasajero() {
		// The enterprise screen uses the same field and button ids as the particular one. This
		// test does not call soloHttps, so the proxies stay as configurarJvm left them.
		LoginEmpresarial login = Robolectric.setupActivity(LoginEmpresarial.class);
		escribir(login, R.id.edtUsuarioLoginPar, "empresa");
		escribir(login, R.id.edtContrasenhaLoginPar, "empresa123");
		login.findViewById(R.id.btnIniciarSesionParticular).performClick();
		esperarTabs(login);
		// An enterprise client is saved as type "2" with fare operation "M".
		assertEquals("2", SPCliente.getTipoCliente(app));
		assertEquals("M", SPCliente.getTarifaOperacionCliente(app));

		Tabs tabs = Robolectric.setupActivity(Tabs.class);
		// Running the looper lets Tabs finish the work it posted while starting.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With an enterprise session, Tabs shows the enterprise service heading and the passenger
		// name field.
		assertEquals(app.getString(R.string.lbl_servicio_empresarial),
				((TextView) tabs.findViewById(R.id.lblServicioRotulo)).getText().toString());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.edtServicioNombreCliente).getVisibility());
	}

	@Test
	public void registroValidaLosCamposYEntra() {
		// Each invalid case below is rejected locally with a toast before any request is made. The
		// checks run in order: email format first, then the password match, then the phone number.
		soloHttps();
		RegistroCliente registro = Robolectric.setupActivity(RegistroCliente.class);
		escribir(registro, R.id.edtNombres, "Luis");
		escribir(registro, R.id.edtApellidos, "Soto");
		escribir(registro, R.id.edtCorreo, "no-es-correo");
		// Five digits fail the phone check, and the nine digits entered later pass it.
		escribir(registro, R.id.edtCelular, "98765");
		escribir(registro, R.id.edtUsuario, "luis");
		escribir(registro, R.id.edtContrasenha, "clave1");
		escribir(registro, R.id.edtConfirmarContrasenha, "clave2");
		registro.findViewById(R.id.btnRegistrar).performClick();
		assertEquals(app.getString(R.string.msj_email_incorrecto), ShadowToast.getTextOfLatestToast());

		escribir(registro, R.id.edtCorreo, "luis@correo.pe");
		registro.findViewById(R.id.btnRegistrar).performClick();
		assertEquals(app.getString(R.string.msj_contrasenhas), ShadowToast.getTextOfLatestToast());

		escribir(registro, R.id.edtConfirmarContrasenha, "clave1");
		registro.findViewById(R.id.btnRegistrar).performClick();
		assertEquals(app.getString(R.string.msj_celular_incorrecto), ShadowToast.getTextOfLatestToast());

		escribir(registro, R.id.edtCelular, "987654321");
		registro.findViewById(R.id.btnRegistrar).performClick();
		esperarTabs(registro);
		assertEquals("1", SPCliente.getTipoCliente(app));
	}
}
