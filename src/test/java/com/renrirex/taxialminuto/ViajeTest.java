/*
 * Plays a whole taxi order under Robolectric against the test server. servicio creates an order,
 * conductor posts the driver's answers and positions, and viaje reads a free driver and assigns it
 * before building the intent a trip screen expects. Each screen is then built directly from that
 * intent. esperarReloj and abre move the main looper's clock forward so the screens' polling
 * timers fire while the background calls finish. Results and started activities are read from
 * Robolectric shadows and passed on by hand.
 */
package com.renrirex.taxialminuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renrirex.taxialminuto.bean.TaxistaBean;
import com.renrirex.taxialminuto.cliente.CalificarTaxista;
import com.renrirex.taxialminuto.cliente.ListaTaxistas;
import com.renrirex.taxialminuto.cliente.MapaServicio;
import com.renrirex.taxialminuto.cliente.MapaTaxistas;
import com.renrirex.taxialminuto.cliente.ServicioConfirmacion;
import com.renrirex.taxialminuto.cliente.Tabs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Pedir un taxi y seguir el viaje hasta calificar (trabajos 8 a 11); el conductor
 * responde por el servicio del servidor de prueba. Cada prueba usa sus propios
 * servicios y deja libres a sus conductores: 1 y 2 la eleccion, 3 la espera,
 * 4 el viaje; se califica al 2.
 */
@RunWith(RobolectricTestRunner.class)
public class ViajeTest extends PruebaBase {

	/**
	 * Origin of every order and every driver listing; the trip test expects the origin marker to
	 * stay at exactly these coordinates.
	 */
	private static final String LAT = "-12.0464", LON = "-77.0300";
	private final Context app = RuntimeEnvironment.getApplication();
	private String idCliente;

	@Before
	public void sesion() throws Exception {
		idCliente = sesionParticular("viajero");
	}

	private String servicio() throws Exception {
		// Creates an order from the signed-in client at this origin with cost 12.50, and returns
		// the id from the server's answer.
		return post("ws_cli_guardarServicio.php", "idCliente", idCliente, "pasajero", "", "origen", "Miraflores",
				"refOrigen", "Parque", "latOrigen", LAT, "lonOrigen", LON, "destino", "San Isidro", "refDestino", "",
				"tipoServicio", "1", "costo", "12.50").getString("idServicio");
	}

	private static void conductor(String idServicio, String estado, String lat, String lon) throws Exception {
		// Asserts success, so a refused answer fails at the step that sent it rather than in a
		// later wait.
		assertEquals("true", post("ws_con_responderServicio.php", "idServicio", idServicio, "estado", estado,
				"latitud", lat, "longitud", lon).getString("success"));
	}

	/** El conductor libre tal como lo lista el servidor (null si esta ocupado). */
	private static JSONObject libre(String idConductor) throws Exception {
		// Compares ids as the strings the server sends and returns the first match.
		JSONArray t = post("ws_cli_listarConductoresDisponibles.php", "latOrigen", LAT, "lonOrigen", LON)
				.getJSONArray("taxistas");
		for (int i = 0; i < t.length(); i++) {
			if (t.getJSONObject(i).getString("idConductor").equals(idConductor)) return t.getJSONObject(i);
		}
		return null;
	}

	/** Intent de ServicioConfirmacion o MapaServicio con el servicio ya asignado al conductor. */
	private Intent viaje(Class<?> actividad, String idServicio, String idConductor) throws Exception {
		// Read before the assignment below, while libre still lists the driver. A driver left busy
		// by an earlier step gives null here, and the call fails.
		JSONObject j = libre(idConductor);
		TaxistaBean taxista = new TaxistaBean(0, j.getInt("idConductor"), j.getString("conductor"),
				j.getString("marcaTaxi"), j.getString("modeloTaxi"), j.getString("foto"), j.getString("servicio"),
				j.getString("placaTaxi"), j.getString("colorTaxi"), (float) j.getDouble("calificacion"),
				j.getDouble("latitud"), j.getDouble("longitud"), j.getDouble("distancia"), j.getInt("celular"));
		assertEquals("true", post("ws_cli_asignarServicioConductor.php", "idServicio", idServicio,
				"idConductor", idConductor).getString("success"));
		// One intent shape serves both screens: the order id, the origin strings and the
		// serialized driver bean.
		return new Intent(app, actividad).putExtra("idServicio", idServicio).putExtra("latOrigen", LAT)
				.putExtra("lonOrigen", LON).putExtra("objetoTaxista", taxista);
	}

	/** Como esperar(...), pero adelantando el reloj del hilo principal para los temporizadores. */
	private static void esperarReloj(int segundos, BooleanSupplier condicion) throws InterruptedException {
		// The limit is 10 s of real time, not looper time. Each round moves the main looper's
		// clock by segundos, which runs any timers that are due, then sleeps 30 ms so background
		// requests can answer. With 0 seconds, only tasks already due are run.
		long fin = System.currentTimeMillis() + 10000;
		while (!condicion.getAsBoolean()) {
			assertTrue("la condicion no se cumplio a tiempo", System.currentTimeMillis() < fin);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
			Thread.sleep(30);
		}
	}

	/** Espera a que la actividad abra otra de esa clase y devuelve su intent. */
	private static Intent abre(int segundos, Activity a, Class<?> clase) throws InterruptedException {
		// The holder keeps a match once found, even though later polls return null. Started
		// activities of other classes are consumed and lost.
		Intent[] abierta = new Intent[1];
		esperarReloj(segundos, () -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(clase.getName())) abierta[0] = i;
			return abierta[0] != null;
		});
		return abierta[0];
	}

	private static int idConductor(Intent confirmacion) {
		return ((TaxistaBean) confirmacion.getSerializableExtra("objetoTaxista")).getIdConductor();
	}

	private static GoogleMap mapa(FragmentActivity a, int id) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	private static boolean muestra(View v, int id, String texto) {
		// Checks every view in the tree that has this id, where findViewById would stop at the
		// first. The text must match exactly.
		if (v.getId() == id && v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup g) {
			for (int i = 0; i < g.getChildCount(); i++) {
				if (muestra(g.getChildAt(i), id, texto)) return true;
			}
		}
		return false;
	}

	private ListaTaxistas listaCargada(String idServicio) {
		Intent i = new Intent(app, ListaTaxistas.class).putExtra("idServicio", idServicio)
				.putExtra("latOrigen", LAT).putExtra("lonOrigen", LON);
		ListaTaxistas lista = Robolectric.buildActivity(ListaTaxistas.class, i).setup().get();
		// Rows appear after setup returns, so the test waits for the first driver row.
		esperar(() -> ((LinearLayout) lista.findViewById(R.id.listaConductores)).getChildCount() > 0);
		return lista;
	}

	@Test
	public void eligeAlMasCercanoEnLaLista() throws Exception {
		String id = servicio();
		// Counted straight from the server with the same origin, so the screen must show one row
		// per free driver.
		int libres = post("ws_cli_listarConductoresDisponibles.php", "latOrigen", LAT, "lonOrigen", LON)
				.getJSONArray("taxistas").length();
		ListaTaxistas lista = listaCargada(id);
		LinearLayout filas = lista.findViewById(R.id.listaConductores);
		assertEquals(libres, filas.getChildCount());
		// The first row must be driver 1, the driver the click below then confirms.
		assertEquals("Juan Pérez Quispe", ((TextView) filas.getChildAt(0).findViewById(R.id.lblChofer)).getText().toString());

		filas.getChildAt(0).performClick();
		Intent confirmacion = abre(0, lista, ServicioConfirmacion.class);
		assertEquals(1, idConductor(confirmacion));
		assertEquals(id, confirmacion.getStringExtra("idServicio"));
		post("ws_cli_cancelarServicio.php", "idServicio", id);
	}

	@Test
	public void eligeEnElMapa() throws Exception {
		String id = servicio();
		ListaTaxistas lista = listaCargada(id);
		lista.findViewById(R.id.btnVerMapa).performClick();
		IntentForResult pedido = shadowOf(lista).getNextStartedActivityForResult();
		assertEquals(MapaTaxistas.class.getName(), pedido.intent.getComponent().getClassName());

		MapaTaxistas mapa = Robolectric.buildActivity(MapaTaxistas.class, pedido.intent).setup().get();
		for (Marker m : mapa(mapa, R.id.mapTaxistas).getMarkers()) {
			// Selects driver 2's marker by its "Conductor" title and a snippet starting with "2/".
			// clickMarker runs the activity's marker listener, which fills the driver panel read
			// next.
			if ("Conductor".equals(m.getTitle()) && m.getSnippet().startsWith("2/")) mapa(mapa, R.id.mapTaxistas).clickMarker(m);
		}
		assertEquals("Rosa Huamán Flores", ((TextView) mapa.findViewById(R.id.lblChofer)).getText().toString());
		mapa.findViewById(R.id.linearTaxista).performClick();
		assertTrue(mapa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
		assertEquals("2", shadowOf(mapa).getResultIntent().getStringExtra("idConductor"));

		// Handed over by hand because the two activities are built separately. ListaTaxistas must
		// then open the confirmation with driver 2.
		shadowOf(lista).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(mapa).getResultIntent());
		assertEquals(2, idConductor(abre(0, lista, ServicioConfirmacion.class)));
		post("ws_cli_cancelarServicio.php", "idServicio", id);
	}

	@Test
	public void esperaLaRespuestaDelConductor() throws Exception {
		// acepta: se abre el mapa del servicio
		String acepta = servicio();
		ServicioConfirmacion espera = Robolectric.buildActivity(ServicioConfirmacion.class,
				viaje(ServicioConfirmacion.class, acepta, "3")).setup().get();
		// The answer is posted after setup, so the screen only sees it on a later poll. abre moves
		// the clock 1 s per round until MapaServicio starts.
		conductor(acepta, "acepto", "-12.0700", "-77.0450");
		assertEquals(acepta, abre(1, espera, MapaServicio.class).getStringExtra("idServicio"));
		// Finishing this order frees driver 3, who the next two cases assign again through viaje.
		// Without it, libre("3") would give null.
		conductor(acepta, "finalizo", "-12.0700", "-77.0450");

		// rechaza: vuelve con el aviso
		String rechaza = servicio();
		ServicioConfirmacion espera2 = Robolectric.buildActivity(ServicioConfirmacion.class,
				viaje(ServicioConfirmacion.class, rechaza, "3")).setup().get();
		conductor(rechaza, "rechazo", "-12.0800", "-77.0500");
		// The rejection reaches the screen through its timer, so the clock is moved forward until
		// the screen closes and the busy toast shows.
		esperarReloj(1, espera2::isFinishing);
		assertEquals("El conductor se encuentra ocupado.", ShadowToast.getTextOfLatestToast());

		// el cliente cancela
		String cancela = servicio();
		ServicioConfirmacion espera3 = Robolectric.buildActivity(ServicioConfirmacion.class,
				viaje(ServicioConfirmacion.class, cancela, "3")).setup().get();
		espera3.findViewById(R.id.btnCancelarServicio).performClick();
		// Waits without moving the clock. The server must then report the order as cancelado.
		esperar(espera3::isFinishing);
		assertEquals("cancelado", post("ws_cli_consultaRespuestaConductor.php", "idServicio", cancela).getString("estado"));
	}

	@Test
	public void sigueElViajeHastaCalificar() throws Exception {
		String id = servicio();
		MapaServicio viaje = Robolectric.buildActivity(MapaServicio.class, viaje(MapaServicio.class, id, "4"))
				.setup().get();
		Marker taxi = null;
		for (Marker m : mapa(viaje, R.id.mapServicio).getMarkers()) {
			// Found by the localized title, then kept in a final local so that the lambdas below
			// can read it.
			if (app.getString(R.string.lbl_taxista).equals(m.getTitle())) taxi = m;
		}
		assertNotNull(taxi);
		Marker marcador = taxi;
		View decor = viaje.getWindow().getDecorView();
		String llego = app.getString(R.string.lbl_chofer_llego);

		conductor(id, "acepto", "-12.0600", "-77.0350");
		// The first position is about 1.6 km from the origin (0.0136° of latitude ≈ 1.5 km, plus
		// 0.005° of longitude ≈ 0.5 km). The marker must move there, and the arrived label must
		// stay hidden.
		esperarReloj(12, () -> new LatLng(-12.0600, -77.0350).equals(marcador.getPosition()));
		assertFalse(muestra(decor, R.id.lblEstadoTaxista, llego));

		conductor(id, "acepto", "-12.0470", "-77.0305"); // a unos 85 m del origen
		// The state is the same acepto, only nearer, so the label change comes from the position
		// alone.
		esperarReloj(12, () -> muestra(decor, R.id.lblEstadoTaxista, llego));

		conductor(id, "inicio", "-12.0500", "-77.0350");
		TextView estado = viaje.findViewById(R.id.lblEstadoServicio);
		String enServicio = app.getString(R.string.lbl_estado_servicio_en_servicio);
		// After inicio, the status shows the in-service text. Any marker titled "0" must still sit
		// at the origin, since -12.0464/-77.0300 are LAT/LON.
		esperarReloj(12, () -> enServicio.equals(estado.getText().toString()));
		for (Marker m : mapa(viaje, R.id.mapServicio).getMarkers()) {
			if ("0".equals(m.getTitle())) assertEquals(new LatLng(-12.0464, -77.0300), m.getPosition());
		}

		conductor(id, "finalizo", "-12.0900", "-77.0360");
		// finalizo must bring up the rating screen for driver 4, with the id passed as a string.
		assertEquals("4", abre(12, viaje, CalificarTaxista.class).getStringExtra("idConductor"));
	}

	@Test
	public void calificaAlConductor() throws Exception {
		// A rating of 2 on a driver listed at 4.0 must leave 3.0, which is (4.0 + 2) / 2. abre
		// waits until CalificarTaxista opens Tabs before the new value is read.
		assertEquals("4.0", libre("2").getString("calificacion"));
		CalificarTaxista calificar = Robolectric.buildActivity(CalificarTaxista.class,
				new Intent(app, CalificarTaxista.class).putExtra("idConductor", "2")).setup().get();
		((RatingBar) calificar.findViewById(R.id.rbCalificacion)).setRating(2f);
		calificar.findViewById(R.id.btnCalificar).performClick();
		abre(0, calificar, Tabs.class);
		assertEquals("3.0", libre("2").getString("calificacion"));
	}
}
