/*
 * Tests the Reservas tab of Tabs from start to finish. A particular session is created on the stub
 * server and Tabs waits for places and fares to sync. The test then fills in a reservation through
 * the place dialogs, the date and time pickers and the map screen. Saved reservations are read
 * back both from the server and from the tab's list. Map requests go through
 * startActivityForResult, so tocarMapa runs ElegirPosicion by hand and passes its result to Tabs.
 */
package com.renrirex.taxialminuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renrirex.taxialminuto.bean.LugaresBean;
import com.renrirex.taxialminuto.cliente.ElegirPosicion;
import com.renrirex.taxialminuto.cliente.Tabs;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReservasTest extends PruebaBase {

	/**
	 * A new one is built in each test by abrirReservas.
	 */
	private Tabs tabs;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texto(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The adapter stays null until the tab has loaded its list; callers wait for that.
	 */
	private ListAdapter lista() {
		return ((ListView) tabs.findViewById(R.id.listaReservas)).getAdapter();
	}

	/**
	 * Reads the client's reservations directly from the server, whatever the app shows.
	 */
	private static JSONArray reservasEnServidor(String idCliente) throws Exception {
		return post("ws_cli_listarReservas.php", "idCliente", idCliente).getJSONArray("reservas");
	}

	/** Tabs con lugares y tarifas sincronizados, en la pestanha Reservas con su lista ya cargada. */
	private void abrirReservas() {
		tabs = Robolectric.setupActivity(Tabs.class);
		// Four places plus a fare from place 1 to place 2 mean the sync has finished, so the trip
		// below can be priced.
		esperar(() -> tabs.mlugares.size() == 4 && !tabs.dbtarifa.DAOcargarTarifa("1", "2").isEmpty());
		tabs.findViewById(R.id.btnTabReservas).performClick();
		idle();
		// Switching tabs loads the list asynchronously, so the test waits for its adapter.
		esperar(() -> lista() != null);
	}

	/** Nueva reserva de Miraflores a San Isidro, con la referencia del origen escrita. */
	private void nuevaReserva() {
		tabs.findViewById(R.id.btnAgregarReserva).performClick();
		idle();
		elegirLugar(R.id.btnReservaOrigen, "Miraflores");
		// The toast reports the chosen place's id, which is 1 for Miraflores.
		assertEquals("LUGAR OK : 1", ShadowToast.getTextOfLatestToast());
		elegirLugar(R.id.btnReservaDestino, "San Isidro");
		((EditText) tabs.findViewById(R.id.edtReservaOrigenReferencia)).setText("Parque Kennedy");
	}

	/**
	 * Opens the place dialog from the given button, clicks the row whose description matches, and
	 * checks that the dialog closed and the button now shows the name. An unknown name fails the
	 * test.
	 */
	private void elegirLugar(int boton, String nombre) {
		tabs.findViewById(boton).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		ListView lugares = (ListView) dialogo.findViewById(R.id.listaUbicacion);
		for (int i = 0; i < lugares.getCount(); i++) {
			if (((LugaresBean) lugares.getItemAtPosition(i)).getLug_descripcion().equals(nombre)) {
				// performItemClick needs a row view, so the adapter builds one for that position.
				lugares.performItemClick(lugares.getAdapter().getView(i, null, lugares), i, i);
				idle();
				assertFalse(dialogo.isShowing());
				assertEquals(nombre, ((Button) tabs.findViewById(boton)).getText().toString());
				return;
			}
		}
		throw new AssertionError("no esta el lugar " + nombre);
	}

	private void elegirFecha(Calendar dia) {
		tabs.findViewById(R.id.btnReservaFecha).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
		// Pressing the positive button is what hands the date to the app's check.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void elegirHora(int hora, int minuto) {
		tabs.findViewById(R.id.btnReservaHora).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(hora, minuto);
		// Pressing the positive button is what hands the time to the app.
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** La app pidio ElegirPosicion; se toca el mapa y su resultado vuelve a Tabs. */
	private void tocarMapa(String pedir, int resultadoEsperado) {
		ShadowActivity.IntentForResult pedido = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(ElegirPosicion.class.getName(), pedido.intent.getComponent().getClassName());
		assertEquals(pedir, pedido.intent.getStringExtra("pedir"));
		ElegirPosicion mapa = Robolectric.buildActivity(ElegirPosicion.class, pedido.intent).setup().get();
		((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.mapElegir)).getMap()
				.click(new LatLng(-12.1219, -77.0297));
		assertTrue(mapa.isFinishing());
		assertEquals(resultadoEsperado, shadowOf(mapa).getResultCode());
		shadowOf(tabs).receiveResult(pedido.intent, shadowOf(mapa).getResultCode(), shadowOf(mapa).getResultIntent());
		idle();
	}

	/** Sin punto de origen, Solicitar pasa por el mapa y la reserva sigue, se guarda y se lista. */
	@Test
	public void reservaPideElPuntoAlSolicitarSeGuardaYSeLista() throws Exception {
		// The reservation must go through HTTPS.
		soloHttps();
		String id = sesionParticular("reserva1");
		abrirReservas();
		// A new client starts with an empty list.
		assertEquals(0, lista().getCount());
		nuevaReserva();
		Calendar manhana = Calendar.getInstance();
		manhana.add(Calendar.DAY_OF_MONTH, 1);
		elegirFecha(manhana);
		elegirHora(10, 30);
		// Calendar months count from 0, hence the +1, and nothing is zero-padded: day 5 of month
		// index 2 reads "5/3/" followed by the year.
		String fecha = manhana.get(Calendar.DAY_OF_MONTH) + "/" + (manhana.get(Calendar.MONTH) + 1) + "/"
				+ manhana.get(Calendar.YEAR);
		assertEquals(fecha, ((Button) tabs.findViewById(R.id.btnReservaFecha)).getText().toString());
		assertEquals("10:30", ((Button) tabs.findViewById(R.id.btnReservaHora)).getText().toString());

		tabs.findViewById(R.id.btnSolicitarReserva).performClick();
		// Without an origin point, Solicitar shows this toast and asks for the map with pedir "1";
		// nothing has been saved yet.
		assertEquals(texto(R.string.msj_punto_origen_click), ShadowToast.getTextOfLatestToast());
		assertEquals(0, reservasEnServidor(id).length());

		// Here the map answers -2, and the reservation then goes on to the server without another
		// click.
		tocarMapa("1", -2);
		// The null checks keep the wait going while the list view or its adapter is not there yet.
		esperar(() -> tabs.findViewById(R.id.listaReservas) != null && lista() != null && lista().getCount() == 1);

		JSONObject guardada = reservasEnServidor(id).getJSONObject(0);
		assertEquals(fecha, guardada.getString("fecha"));
		assertEquals("10:30", guardada.getString("hora"));
		assertEquals("Miraflores", guardada.getString("origen"));
		assertEquals("San Isidro", guardada.getString("destino"));
		assertEquals("Parque Kennedy", guardada.getString("refOrigen"));
		assertEquals("1", guardada.getString("tipoServicio"));
		// Compared as a number with a tolerance of 0.001, so both "12.5" and "12.50" pass.
		assertEquals(12.5, Double.parseDouble(guardada.getString("costo")), 0.001);
		// Each row shows date and time, then origin - destination, then the cost after "S/. ".
		assertEquals(fecha + " 10:30\nMiraflores - San Isidro\nS/. " + guardada.getString("costo"),
				lista().getItem(0).toString());
	}

	/** Una fecha anterior a hoy y una hora a menos de una hora se rechazan. */
	@Test
	public void fechaPasadaYHoraCercanaSeRechazan() throws Exception {
		String id = sesionParticular("reserva2");
		abrirReservas();
		nuevaReserva();
		// Setting the origin on the map first, with pedir "0" and result -1 (Activity.RESULT_OK),
		// means Solicitar does not send the user to the map later.
		tabs.findViewById(R.id.btnReservaOrigenMapa).performClick();
		tocarMapa("0", -1);

		Calendar ayer = Calendar.getInstance();
		ayer.add(Calendar.DAY_OF_MONTH, -1);
		elegirFecha(ayer);
		// A past date is refused at once, and the date button goes back to its default label.
		assertEquals(texto(R.string.lbl_diferencia_fecha), ShadowToast.getTextOfLatestToast());
		assertEquals(texto(R.string.btn_fecha), ((Button) tabs.findViewById(R.id.btnReservaFecha)).getText().toString());

		Calendar pronto = Calendar.getInstance();
		// 50 minutes ahead passes the date check but is under the one-hour minimum that is checked
		// when Solicitar is pressed.
		pronto.add(Calendar.MINUTE, 50);
		elegirFecha(pronto);
		elegirHora(pronto.get(Calendar.HOUR_OF_DAY), pronto.get(Calendar.MINUTE));
		tabs.findViewById(R.id.btnSolicitarReserva).performClick();
		idle();
		assertEquals(texto(R.string.lbl_diferencia_hora), ShadowToast.getTextOfLatestToast());
		// The rejection neither opens the map nor saves anything.
		assertNull(shadowOf(tabs).getNextStartedActivityForResult());
		assertEquals(0, reservasEnServidor(id).length());
	}

	/** La lista trae solo las reservas del cliente de la sesion. */
	@Test
	public void laListaMuestraSoloLasReservasDelCliente() throws Exception {
		String otro = sesionParticular("reserva3otro");
		// The second session overwrites the first in SPCliente, so the app shows this client. The
		// first id is still used for the direct post.
		String id = sesionParticular("reserva3");
		// Reservations are posted directly to the server for both clients, dated far in the
		// future.
		post("ws_cli_guardarReserva.php", "idCliente", otro, "origen", "Barranco", "destino", "San Isidro",
				"fecha", "1/1/2099", "hora", "08:00", "costo", "15.0");
		post("ws_cli_guardarReserva.php", "idCliente", id, "origen", "Miraflores", "destino", "Barranco",
				"fecha", "2/1/2099", "hora", "09:15", "costo", "10.0");
		abrirReservas();
		assertEquals(1, lista().getCount());
		// The cost appears as the server stored it, "10.0".
		assertEquals("2/1/2099 09:15\nMiraflores - Barranco\nS/. 10.0", lista().getItem(0).toString());
	}
}
