/*
 * Base for the DAOs: the constructor opens the database through DatabaseAdapter and keeps it in
 * the protected db field, so subclasses can query as soon as super returns.
 */
package com.renrirex.taxialminuto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BeanDB {

	private Context context;
	protected SQLiteDatabase db;

	public BeanDB(Context context) {
		this.context = context;
		db = DatabaseAdapter.open(context);
	}

	public Context getContext() {
		return context;
	}
}
