/*
 * Opens the app's local SQLite database of places and fares, with each table's create and drop
 * statements taken from its DAO class. Callers only get a writable database through open, which
 * creates the tables the first time it runs.
 */
package com.renrirex.taxialminuto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrirex.taxialminuto.dao.DaoLugares;
import com.renrirex.taxialminuto.dao.DaoTarifario;
import com.renrirex.taxialminuto.util.Constantes;

/**
 * Crea y abre la base de datos local de lugares y tarifas.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {

	private DatabaseAdapter(Context context) {
		super(context, Constantes.DATABASE_NAME, null, Constantes.DATABASE_VERSION);
	}

	public static SQLiteDatabase open(Context context) {
		// getWritableDatabase runs onCreate or onUpgrade as needed before it returns.
		return new DatabaseAdapter(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DaoLugares.TABLE_LUGARES);
		db.execSQL(DaoTarifario.TABLE_TARIFARIO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped and rebuilt empty, so all cached rows are lost whenever the
		// stored version is older than DATABASE_VERSION.
		db.execSQL(DaoLugares.DROP_TABLE);
		db.execSQL(DaoTarifario.DROP_TABLE);
		onCreate(db);
	}
}
