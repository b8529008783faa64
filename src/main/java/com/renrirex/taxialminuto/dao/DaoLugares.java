/*
 * Keeps places in the local SQLite table "lugares" using the db handle opened by BeanDB. Synced
 * lists are upserted in one batch. DAOverificarRegistro reports "count-highest modification stamp"
 * as a summary of what is stored. DAOcargarLugares returns only the active places, sorted by
 * description.
 */
package com.renrirex.taxialminuto.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.renrirex.taxialminuto.bean.LugaresBean;
import com.renrirex.taxialminuto.database.BeanDB;

import java.util.ArrayList;

public class DaoLugares extends BeanDB{

	/** NOMBRE DE LA TABLA */
	private static final String DATABASE_TABLE = "lugares";

	/** LLAVES DE LA TABLA */
	public static final String KEY_ID = "lug_id";
	public static final String KEY_DESCRIPCION = "lug_descripcion";
	public static final String KEY_MOD = "lug_mod";
	public static final String KEY_ESTADO = "lug_estado";

	/** SENTENCIAS PARA CREAR Y ELIMINAR LA TABLA*/
	public static final String TABLE_LUGARES =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + " ("
					+ KEY_ID + " TEXT PRIMARY KEY, "
					+ KEY_DESCRIPCION + "  TEXT,"
					+ KEY_MOD + " TEXT, "
					+ KEY_ESTADO + " TEXT"
					+");";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + DATABASE_TABLE;

	/** CONTRUCTOR DE LA CLASE */
	public DaoLugares(Context context) { super(context); }

	/**
	 * Metodo para insertar registros
	 * @param  beans 	lista de LugaresBean
	 * */
	public void DAOinsertarRegistros( ArrayList<LugaresBean> beans ){

		// All rows run in one transaction. endTransaction in the finally block commits only if
		// setTransactionSuccessful was reached, so an exception on any row rolls back the whole
		// batch.
		db.beginTransaction();
		try {
			// INSERT OR REPLACE keyed on lug_id makes a repeated sync overwrite an existing place
			// rather than duplicate it.
			final String sql = "INSERT OR REPLACE INTO "
					+ DATABASE_TABLE
					+ " ("+KEY_ID + ", "
					+ KEY_DESCRIPCION + ", "
					+ KEY_MOD + ", "
					+ KEY_ESTADO + ") VALUES (?,?,?,?)";
			final SQLiteStatement st = db.compileStatement(sql);

			for (int i = 0; i < beans.size() ; i++) {
				// One compiled statement is reused for every row, and the previous row's bindings
				// are cleared before the new ones are bound.
				st.clearBindings();
				st.bindString (1, beans.get(i).getLug_id());
				st.bindString (2, beans.get(i).getLug_descripcion());
				st.bindString (3, beans.get(i).getLug_mod());
				st.bindString (4, beans.get(i).getLug_estado());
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

		// The CAST makes max compare numerically, so "12" beats "9". On an empty table count is 0
		// and max is NULL.
		final Cursor cursor = db.rawQuery("select count(*), max( CAST ("+KEY_MOD+" AS NUMBER)) FROM "+DATABASE_TABLE, null);
		cursor.moveToFirst();

		cant_registro = cursor.getString(0);
		ult_mod = cursor.getString(1);
		cursor.close();

		// An empty table gives "0-0"; three rows with mod values 5, 12 and 9 give "3-12".
		if(ult_mod == null) ult_mod = "0";

		resultado = cant_registro+"-"+ult_mod;

		return resultado;
	}

	/**
	 * Metodo para cargar los lugares activos
	 * @return la lista de lugares cargados
	 * */
	public ArrayList<LugaresBean> DAOcargarLugares( ){

		LugaresBean lugar;
		ArrayList<LugaresBean> beans = new ArrayList<LugaresBean>();

		// Only rows whose estado is exactly '1' are returned, ordered by description.
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { KEY_ID,  KEY_DESCRIPCION, KEY_MOD, KEY_ESTADO },
				KEY_ESTADO + " = '1' ", null, null, null, KEY_DESCRIPCION );

		while ( cursor.moveToNext() ) {

			lugar = new LugaresBean();
			Log.v("Lugar id ", cursor.getString(0));

			lugar.setLug_id(cursor.getString(0));
			lugar.setLug_descripcion(cursor.getString(1));
			lugar.setLug_mod(cursor.getString(2));
			lugar.setLug_estado(cursor.getString(3));
			beans.add(lugar);
		}
		cursor.close();
		return beans;
	}

}
