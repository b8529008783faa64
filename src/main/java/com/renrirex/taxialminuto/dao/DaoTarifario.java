/*
 * Keeps fares in the local SQLite table "tarifa", one row per origin–destination pair with an
 * amount, a modification stamp and a state. DAOinsertarRegistros upserts a synced list in one
 * transaction. DAOverificarRegistro summarises the table as "count-highest stamp". DAOcargarTarifa
 * looks up the amount for a route, skipping rows whose state is '0'.
 */
package com.renrirex.taxialminuto.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrirex.taxialminuto.bean.TarifaBean;
import com.renrirex.taxialminuto.database.BeanDB;

import java.util.ArrayList;

public class DaoTarifario extends BeanDB{

	/** NOMBRE DE LA TABLA */
	private static final String DATABASE_TABLE = "tarifa";

	/** LLAVES DE LA TABLA */
	public static final String KEY_ROWID = "tar_id";
	public static final String KEY_ORIGEN = "tar_origen";
	public static final String KEY_DESTINO = "tar_destino";
	public static final String KEY_MONTO = "tar_monto";
	public static final String KEY_MOD = "tar_mod";
	public static final String KEY_ESTADO = "tar_estado";

	/** SENTENCIAS PARA CREAR Y ELIMINAR LA TABLA*/
	public static final String TABLE_TARIFARIO =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ("
					+ "  "+ KEY_ROWID + "  TEXT PRIMARY KEY,"
					+ "  "+ KEY_ORIGEN + " TEXT,"
					+ "  "+ KEY_DESTINO + " TEXT,"
					+ "  "+ KEY_MONTO + "  TEXT,"
					+ " "+ KEY_MOD + "  TEXT,"
					+ " "+ KEY_ESTADO + " TEXT"
					+");";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + DATABASE_TABLE;

	/** CONTRUCTOR DE LA CLASE */
	public DaoTarifario(Context context) { super(context); }

	/**
	 * Metodo para cargar tarifa de un origen y destino
	 * @param idorigen 	origen
	 * @param iddestino destino
	 * @return el valor de la tarifa
	 * */
	public String DAOcargarTarifa( String idorigen, String iddestino ){

		String valor = "";

		// Origin and destination are bound as parameters. Only estado '0' is excluded, so any
		// other state value counts as active.
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { KEY_MONTO },
				KEY_ORIGEN+ "= ? AND " + KEY_DESTINO + "= ? AND "
				+ KEY_ESTADO + " <> '0' ",
				new String[]{ idorigen, iddestino }, null, null, null);

		cursor.moveToFirst();

		// Gives an empty string when no row matches; if several rows match, the first row's amount
		// is returned.
		if ( cursor.getCount() >0 ) valor = cursor.getString(0);
		cursor.close();

		return valor;
	}

	/**
	 * Metodo para insertar registros
	 * @param  beans 	lista de TarifaBean
	 * */
	public void DAOinsertarRegistros( ArrayList<TarifaBean> beans ){

		// The batch is atomic: the finally block commits only when setTransactionSuccessful ran,
		// so any failing row rolls back every row.
		db.beginTransaction();
		try {

			// Rows are replaced by tar_id, so syncing the same fare again overwrites it.
			final String sql = "INSERT OR REPLACE INTO "
					+ DATABASE_TABLE
					+ " ("+KEY_ROWID + ", "
					+ KEY_ORIGEN + ", "
					+ KEY_DESTINO + ", "
					+ KEY_MONTO + ", "
					+ KEY_MOD + ", "
					+ KEY_ESTADO + ") VALUES (?,?,?,?,?,?)";
			final SQLiteStatement st = db.compileStatement(sql);

			for (int i = 0; i < beans.size() ; i++) {
				st.clearBindings();
				st.bindString (1, beans.get(i).getTar_id());
				st.bindString (2, beans.get(i).getTar_origen());
				st.bindString (3, beans.get(i).getTar_destino());
				st.bindString (4, beans.get(i).getTar_monto());
				st.bindString (5, beans.get(i).getTar_mod());
				st.bindString (6, beans.get(i).getTar_estado());
				st.execute();
			}
			st.close();
			db.setTransactionSuccessful();

		}catch (Exception e) {

		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Metodo que verifica la cantidad de registros y la ultima modificacion de datos
	 * @return el resultado de la operacion
	 * */
	public String DAOverificarRegistro(){

		String cant_registro = null;
		String resultado = null;
		String ult_mod = null;

		// Numeric CAST so stamps compare as numbers; with no rows max is NULL and count is 0.
		final Cursor cursor = db.rawQuery("select count(*), max( CAST( "+KEY_MOD+" AS NUMBER) ) FROM "+DATABASE_TABLE, null);
		cursor.moveToFirst();

		cant_registro = cursor.getString(0);
		ult_mod = cursor.getString(1);
		cursor.close();

		// For example, an empty table yields "0-0" and 40 fares with highest stamp 17 yield
		// "40-17".
		if(ult_mod == null) ult_mod = "0";

		resultado = cant_registro+"-"+ult_mod;

		return resultado;
	}
}
