/*
 * Drives the client's Tabs screen under Robolectric against the test server. abrirTabs signs in
 * through sesionParticular, seeds an old fare factor and waits for the activity's sync; the
 * helpers then open a place dialog, pick a place by its description and read the computed cost.
 * The tests cover the place list and its filter, the add and multiply cost arithmetic, the order
 * flow through ElegirPosicion to ListaTaxistas, and logout. Results between activities are
 * delivered by hand, because each activity is built separately.
 */
package com.renrirex.taxialminuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renrirex.taxialminuto.bean.LugaresBean;
import com.renrirex.taxialminuto.cliente.ElegirPosicion;
import com.renrirex.taxialminuto.cliente.ListaTaxistas;
import com.renrirex.taxialminuto.cliente.MenuCliente;
import com.renrirex.taxialminuto.cliente.Tabs;
import com.renrirex.taxialminuto.dao.DaoLugares;
import com.renrirex.taxialminuto.dao.DaoTarifario;
import com.renrirex.taxialminuto.util.SPCliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends PruebaBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Abre Tabs con un factor viejo guardado y espera que sincronice lugares, tarifas y factor. */
	private Tabs abrirTabs(String usuario) throws Exception {
		sesionParticular(usuario);
		// The values "3" and "M" are seeded before Tabs is set up, so the wait below can only pass
		// once the activity has replaced them with the synced "0" and "S".
		SPCliente.setTarifaValorCliente(app, "3");
		SPCliente.setTarifaOperacionCliente(app, "M");
		Tabs tabs = Robolectric.setupActivity(Tabs.class);
		// Polls through esperar until both DAO checks return the expected strings and the
		// activity's public tarifa fields have changed, so callers start with places, fares and
		// factor all loaded.
		esperar(() -> "5-8".equals(new DaoLugares(app).DAOverificarRegistro())
				&& "7-7".equals(new DaoTarifario(app).DAOverificarRegistro())
				&& "0".equals(tabs.tarifaValor) && "S".equals(tabs.tarifaOperacion));
		return tabs;
	}

	private static ListView abrirLista(Tabs tabs, int boton) {
		// The dialog is taken as the latest one right after the click, so this relies on the click
		// showing it at once.
		tabs.findViewById(boton).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		return (ListView) dialogo.findViewById(R.id.listaUbicacion);
	}

	private static void elegir(Tabs tabs, int boton, String descripcion) {
		ListView lista = abrirLista(tabs, boton);
		// Picks the first item whose description matches exactly, and passes the position as the
		// id too. A missing place throws, so the test fails instead of keeping an earlier choice.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			if (((LugaresBean) lista.getAdapter().getItem(i)).getLug_descripcion().equals(descripcion)) {
				lista.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no esta en la lista: " + descripcion);
	}

	private static String costo(Tabs tabs) {
		return ((TextView) tabs.findViewById(R.id.edtServicioCosto)).getText().toString();
	}

	@Test
	public void sincronizaYListaSoloLugaresActivos() throws Exception {
		Tabs tabs = abrirTabs("sincro");
		ListView lista = abrirLista(tabs, R.id.btnServicioOrigen);
		StringBuilder nombres = new StringBuilder();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			nombres.append(((LugaresBean) lista.getAdapter().getItem(i)).getLug_descripcion()).append(';');
		}
		// The whole text is compared, so both the set of places and their order are fixed.
		assertEquals("Aeropuerto Jorge Chávez;Barranco;Miraflores;San Isidro;", nombres.toString());

		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCriterio)).setText("isid");
		// The filter result is waited for rather than read at once. "isid" matching "San Isidro"
		// shows that the filter ignores case and matches inside the text, not only at its start.
		esperar(() -> lista.getAdapter().getCount() == 1);
		assertEquals("San Isidro", ((LugaresBean) lista.getAdapter().getItem(0)).getLug_descripcion());
	}

	@Test
	public void pideUnTaxiConElPuntoDelMapa() throws Exception {
		soloHttps();
		Tabs tabs = abrirTabs("pedir");
		elegir(tabs, R.id.btnServicioOrigen, "Miraflores");
		elegir(tabs, R.id.btnServicioDestino, "San Isidro");
		// With the synced factor "0" and operation "S", the cost is the base fare plus nothing:
		// 12.50.
		assertEquals("S/. 12.50", costo(tabs));
		((EditText) tabs.findViewById(R.id.edtServicioOrigenReferencia)).setText("Parque Kennedy");

		tabs.findViewById(R.id.btnSolicitarServicio).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(ElegirPosicion.class.getName(), pedido.intent.getComponent().getClassName());
		assertEquals("1", pedido.intent.getStringExtra("pedir"));

		ElegirPosicion mapa = Robolectric.buildActivity(ElegirPosicion.class, pedido.intent).setup().get();
		((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.mapElegir)).getMap()
				.click(new LatLng(-12.1211, -77.0297));
		assertTrue(mapa.isFinishing());
		assertEquals(-2, shadowOf(mapa).getResultCode());
		Intent datos = shadowOf(mapa).getResultIntent();
		assertEquals("-12.1211", datos.getStringExtra("latOrigen"));
		assertEquals("-77.0297", datos.getStringExtra("lonOrigen"));

		// Robolectric does not pass results between activities that were built separately, so the
		// map's result is handed to Tabs with the same request intent and code.
		shadowOf(tabs).receiveResult(pedido.intent, -2, datos);
		tabs.findViewById(R.id.btnTabReservas).performClick(); // deja la pestanha antes de la respuesta
		Intent[] lista = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so any other started activity is
		// dropped while waiting. The one-slot array lets the lambda hand the match out.
		esperar(() -> (lista[0] = shadowOf(tabs).getNextStartedActivity()) != null
				&& ListaTaxistas.class.getName().equals(lista[0].getComponent().getClassName()));
		String idServicio = lista[0].getStringExtra("idServicio");
		assertEquals("true", post("ws_cli_consultaRespuestaConductor.php", "idServicio", idServicio).getString("success"));
	}

	@Test
	public void laTarifaSumaOMultiplicaElFactorYAvisaSinTarifa() throws Exception {
		Tabs tabs = abrirTabs("tarifa");
		// Overwrites the synced factor on the activity's fields. The cost uses them when a place
		// is chosen: sum gives 12.50 + 2 = 14.50.
		tabs.tarifaValor = "2";
		tabs.tarifaOperacion = "S";
		elegir(tabs, R.id.btnServicioOrigen, "Miraflores");
		elegir(tabs, R.id.btnServicioDestino, "San Isidro");
		assertEquals("S/. 14.50", costo(tabs));

		tabs.tarifaOperacion = "M";
		// Choosing the destination again is what makes the cost be worked out with the new
		// operation: 12.50 × 2 = 25.00.
		elegir(tabs, R.id.btnServicioDestino, "San Isidro");
		assertEquals("S/. 25.00", costo(tabs));

		elegir(tabs, R.id.btnServicioOrigen, "San Isidro");
		elegir(tabs, R.id.btnServicioDestino, "Aeropuerto Jorge Chávez");
		// No fare exists for this pair, so the cost field shows the no-record label instead of an
		// amount.
		assertEquals(app.getString(R.string.lbl_no_registro), costo(tabs));
	}

	@Test
	public void cerrarSesionBorraLaSesionYVuelveAlMenu() throws Exception {
		// No factor is seeded and no sync is awaited; only the logout path is checked.
		sesionParticular("salir");
		Tabs tabs = Robolectric.setupActivity(Tabs.class);
		tabs.findViewById(R.id.imgCerrarSesion).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the confirm button posted to the main looper, before the session and
		// the started activity are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(SPCliente.getIdCliente(app));
		assertEquals(MenuCliente.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
