/*
 * Keeps the client session as four strings in one private SharedPreferences file: client id,
 * client type, fare value and fare operation. Each getter reads one key with its own default, each
 * setter writes one key, and deleteSharedPreferences wipes the whole session.
 */
package com.renrirex.taxialminuto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sesion del cliente guardada en SharedPreferences.
 */
public class SPCliente {

	private static final String PREFERENCIAS = "SPCliente";
	private static final String ID_CLIENTE = "idCliente";
	private static final String TIPO_CLIENTE = "tipoCliente";
	private static final String TARIFA_VALOR = "tarifaValor";
	private static final String TARIFA_OPERACION = "tarifaOperacion";

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	private static void guardar(Context context, String clave, String valor) {
		// commit writes before it returns, so a getter called right after sees the new value.
		preferencias(context).edit().putString(clave, valor).commit();
	}

	public static String getIdCliente(Context context) {
		// Null means no client is saved.
		return preferencias(context).getString(ID_CLIENTE, null);
	}

	public static void setIdCliente(Context context, String idCliente) {
		guardar(context, ID_CLIENTE, idCliente);
	}

	public static String getTipoCliente(Context context) {
		return preferencias(context).getString(TIPO_CLIENTE, null);
	}

	public static void setTipoCliente(Context context, String tipoCliente) {
		guardar(context, TIPO_CLIENTE, tipoCliente);
	}

	public static String getTarifaValorCliente(Context context) {
		// With nothing saved, the fare value reads as "0".
		return preferencias(context).getString(TARIFA_VALOR, "0");
	}

	public static void setTarifaValorCliente(Context context, String tarifaValor) {
		guardar(context, TARIFA_VALOR, tarifaValor);
	}

	public static String getTarifaOperacionCliente(Context context) {
		// With nothing saved, the fare operation reads as "S".
		return preferencias(context).getString(TARIFA_OPERACION, "S");
	}

	public static void setTarifaOperacionCliente(Context context, String tarifaOperacion) {
		guardar(context, TARIFA_OPERACION, tarifaOperacion);
	}

	public static void deleteSharedPreferences(Context context) {
		// Removes every key, so afterwards the id and type read null and the fare fields fall back
		// to "0" and "S".
		preferencias(context).edit().clear().commit();
	}
}
