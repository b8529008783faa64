/*
 * Base for the app tests. Each test class gets one stub server with the JVM proxies pointed at it,
 * plus helpers to wait on the main looper, post directly to the server and create a logged-in
 * particular client. Proxy settings go back to the server's after every test, so soloHttps only
 * lasts for the test that calls it.
 */
package com.renrirex.taxialminuto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrirex.taxialminuto.util.SPCliente;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Arranca el servidor de prueba y apunta los proxies de la JVM a él, como se hace
 * al probar la app a mano; las pruebas esperan las respuestas dejando correr
 * el hilo principal.
 */
public abstract class PruebaBase {

	/**
	 * Shared by all tests of one class: started before the first test and stopped after the last.
	 */
	protected static StubServer servidor;

	@BeforeClass
	public static void iniciarServidor() throws Exception {
		servidor = StubServer.iniciar(0);
		servidor.configurarJvm();
	}

	/** Apaga el proxy de HTTP plano: lo que la app envie en la prueba debe ir por HTTPS. */
	protected static void soloHttps() {
		// Port 1 sends plain HTTP traffic to a proxy that is not the stub server, so only requests
		// made over HTTPS reach it.
		System.setProperty("http.proxyPort", "1");
	}

	@After
	public void restaurarProxy() {
		// Undoes soloHttps and any other change a test made to the proxy properties.
		servidor.configurarJvm();
	}

	@AfterClass
	public static void detenerServidor() throws Exception {
		servidor.detener();
	}

	/** Deja correr el hilo principal hasta que se cumpla la condicion (10 s como maximo). */
	protected static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 10000;
		// The condition is checked before the deadline, so a condition already met never fails.
		// Each pass runs pending main-thread work, then sleeps 20 ms so background threads can
		// deliver their results.
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) {
				fail("la condicion no se cumplio a tiempo");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turns an interrupt into a test failure.
				throw new AssertionError(e);
			}
		}
	}

	/** POST directo al servidor de prueba (campo, valor, campo, valor...). */
	protected static JSONObject post(String servicio, String... campos) throws Exception {
		StringBuilder cuerpo = new StringBuilder();
		// Fields come in pairs, name then value. Only values are URL-encoded, and the body keeps a
		// trailing '&'. An odd count throws on the last name.
		for (int i = 0; i < campos.length; i += 2) {
			cuerpo.append(campos[i]).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8")).append('&');
		}
		// Goes straight to the server's port under /taxialminuto-v2/ws/, without using the app's
		// code.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + servidor.getPuerto()
				+ "/taxialminuto-v2/ws/" + servicio).openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			// The whole reply is parsed as one JSON object, so a reply that is not JSON throws.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registra un cliente particular en el servidor y guarda su sesion como lo hace el login. */
	protected static String sesionParticular(String usuario) throws Exception {
		// The user name is also used to build the email, so a test that passes its own name gets
		// its own account and its own reservations.
		post("ws_cli_registrarParticular.php", "nombres", "Ana", "apellidos", "Rojas", "correo", usuario + "@correo.pe",
				"celular", "987654321", "usuario", usuario, "clave", "clave1");
		JSONObject login = post("ws_cli_loginParticular.php", "usuario", usuario, "clave", "clave1");
		String idCliente = login.getString("idCliente");
		// Stores the same four values a successful login stores, with type "1" for a particular
		// client.
		SPCliente.setIdCliente(RuntimeEnvironment.getApplication(), idCliente);
		SPCliente.setTipoCliente(RuntimeEnvironment.getApplication(), "1");
		SPCliente.setTarifaValorCliente(RuntimeEnvironment.getApplication(), login.getString("tarifaValor"));
		SPCliente.setTarifaOperacionCliente(RuntimeEnvironment.getApplication(), login.getString("tarifaOperacion"));
		return idCliente;
	}
}
