/*
 * Holds one database helper per instance and remembers the database that open() last returned, so
 * close() closes that one. open() must come before close(), since close() on a fresh instance
 * dereferences a null field.
 */
package com.zenvilor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDB 
{
	// ===========================================================
	// Fields
	// ===========================================================
	private DataBaseConnecter connecter;
	private SQLiteDatabase db;

	// ===========================================================
	// Constructors
	// ===========================================================
	public BaseDB(Context context)
	{
		connecter = new DataBaseConnecter(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public SQLiteDatabase open()
	{
		db = connecter.getWritableDatabase();
		return db;
	}
	
	public void close()
	{
		db.close();
	}
}
