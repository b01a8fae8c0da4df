/*
 * Opens the app's SQLite database file through SQLiteOpenHelper, which calls onCreate when the
 * file is new and onUpgrade when DATABASE_VERSION is higher than the stored version. The five
 * tables are built from SQL text kept in string resources, read through the stored context.
 */
package com.zenvilor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvilor.main.R;

public class DataBaseConnecter extends SQLiteOpenHelper
{
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String DATABASE_NAME = "zpgy_shh.db";
	/**
	 * Raising this number makes the next getWritableDatabase call run onUpgrade, which wipes all
	 * five tables.
	 */
	private static final int    DATABASE_VERSION = 1;

	// ===========================================================
	// Fields
	// ===========================================================
	private Context context;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	public DataBaseConnecter(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void onCreate(SQLiteDatabase db)
	{	
		// Runs when the database file does not exist yet, and from onUpgrade after the drops.
		createDB_Version1(db);
	}

	/**
	 * Drops the five tables that onCreate builds, so stored history, favorites and place data are
	 * discarded, then builds them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{	
		// The trailing space lets each table name be appended directly, and IF EXISTS keeps the
		// drop from failing on a table that was never created.
		String sql = " DROP TABLE IF EXISTS ";
		db.execSQL(sql + HouseHistoryDB.TABLE_NAME);
		db.execSQL(sql + HouseFavoriteDB.TABLE_NAME);
		db.execSQL(sql + CityDB.TABLE_NAME);
		db.execSQL(sql + AreaDB.TABLE_NAME);
		db.execSQL(sql + RoadDB.TABLE_NAME);
		onCreate(db);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	private void createDB_Version1(SQLiteDatabase db)
	{
		// These statements must create tables and columns with the names the DB classes use,
		// because their cursorToList methods throw on a missing column.
		db.execSQL(context.getString(R.string.sql_create_table_house_history));
		db.execSQL(context.getString(R.string.sql_create_table_house_favorite));
		db.execSQL(context.getString(R.string.sql_create_table_city));
		db.execSQL(context.getString(R.string.sql_create_table_area));
		db.execSQL(context.getString(R.string.sql_create_table_road));
	}
}
