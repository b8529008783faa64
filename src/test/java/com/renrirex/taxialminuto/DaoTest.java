/*
 * Checks the two DAOs against a real SQLite database under Robolectric, which gives each test a
 * fresh application and therefore empty tables. Rows are built with the lugar and tarifa helpers
 * and written with DAOinsertarRegistros. They are then read back three ways: the count-and-mod
 * stamp from DAOverificarRegistro, the list of active places and the fare lookup between two
 * places.
 */
package com.renrirex.taxialminuto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renrirex.taxialminuto.bean.LugaresBean;
import com.renrirex.taxialminuto.bean.TarifaBean;
import com.renrirex.taxialminuto.dao.DaoLugares;
import com.renrirex.taxialminuto.dao.DaoTarifario;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/**
	 * Field initialisers run for every test instance, so each test gets DAOs bound to its own new
	 * application.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final DaoLugares lugares = new DaoLugares(app);
	private final DaoTarifario tarifas = new DaoTarifario(app);

	private static LugaresBean lugar(String id, String descripcion, String mod, String estado) {
		LugaresBean l = new LugaresBean();
		l.setLug_id(id);
		l.setLug_descripcion(descripcion);
		l.setLug_mod(mod);
		l.setLug_estado(estado);
		return l;
	}

	private static TarifaBean tarifa(String id, String origen, String destino, String monto, String mod, String estado) {
		TarifaBean t = new TarifaBean();
		t.setTar_id(id);
		t.setTar_origen(origen);
		t.setTar_destino(destino);
		t.setTar_monto(monto);
		t.setTar_mod(mod);
		t.setTar_estado(estado);
		return t;
	}

	/**
	 * Joins the descriptions with a trailing ';' so that order and count are checked in one string
	 * comparison.
	 */
	private static String descripciones(ArrayList<LugaresBean> lista) {
		StringBuilder s = new StringBuilder();
		for (LugaresBean l : lista) {
			s.append(l.getLug_descripcion()).append(';');
		}
		return s.toString();
	}

	@Test
	public void insertarElMismoIdReemplazaLaFila() {
		lugares.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(lugar("1", "Miraflores", "3", "1"))));
		lugares.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(lugar("1", "Miraflores Centro", "4", "1"))));
		// The stamp is the row count, a dash, then the highest mod: one row remains after the
		// second insert, and its mod is 4.
		assertEquals("1-4", lugares.DAOverificarRegistro());
		assertEquals("Miraflores Centro;", descripciones(lugares.DAOcargarLugares()));

		tarifas.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(tarifa("1", "1", "2", "12.50", "2", "1"))));
		tarifas.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(tarifa("1", "1", "2", "13.00", "3", "1"))));
		assertEquals("1-3", tarifas.DAOverificarRegistro());
		// The fare lookup returns the amount from the row that replaced the first one.
		assertEquals("13.00", tarifas.DAOcargarTarifa("1", "2"));
	}

	@Test
	public void elSelloEsCantidadYModMaximaComoNumero() {
		// Empty tables give "0-0".
		assertEquals("0-0", lugares.DAOverificarRegistro());
		assertEquals("0-0", tarifas.DAOverificarRegistro());

		lugares.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(
				lugar("1", "Miraflores", "9", "1"), lugar("2", "San Isidro", "10", "0"))));
		tarifas.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(
				tarifa("1", "1", "2", "12.50", "10", "1"), tarifa("2", "2", "1", "12.50", "9", "1"))));
		// Mods "9" and "10" give a maximum of 10, so mod is compared as a number; compared as
		// text, "9" would win.
		assertEquals("2-10", lugares.DAOverificarRegistro());
		assertEquals("2-10", tarifas.DAOverificarRegistro());
	}

	@Test
	public void cargarLugaresDaSoloLosActivosPorDescripcion() {
		lugares.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(lugar("2", "San Isidro", "5", "1"),
				lugar("3", "Barranco", "2", "1"), lugar("5", "Cercado", "6", "0"), lugar("1", "Miraflores", "3", "1"))));
		// The row with estado "0" is left out, and the rest come back sorted by description rather
		// than by id or by insertion order.
		assertEquals("Barranco;Miraflores;San Isidro;", descripciones(lugares.DAOcargarLugares()));
	}

	@Test
	public void cargarTarifaSaltaLasInactivasYDaVacioSinTarifa() {
		tarifas.DAOinsertarRegistros(new ArrayList<>(Arrays.asList(
				tarifa("1", "1", "2", "12.50", "2", "1"), tarifa("6", "2", "4", "40.00", "6", "0"))));
		assertEquals("12.50", tarifas.DAOcargarTarifa("1", "2"));
		// An inactive fare reads as an empty string, the same as a missing one.
		assertEquals("", tarifas.DAOcargarTarifa("2", "4"));
		// Fares are directional: only 1 to 2 exists, so 2 to 1 finds nothing.
		assertEquals("", tarifas.DAOcargarTarifa("2", "1"));
	}
}
