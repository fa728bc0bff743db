/*
 * Holds one SQLiteDatabase handle for the app. CreateDataBase must run first: every other method
 * except IsOpen dereferences db and throws NullPointerException until then. After that, the query
 * and write methods forward their arguments unchanged and return what SQLiteDatabase returns.
 */
package com.evvadex.d9000.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvadex.d9000.base.DEFAULT_TABLE_SQL;

/**
 * The app's SQLite database. CreateDataBase opens it and creates any missing table of
 * DEFAULT_TABLE_SQL; the other methods pass straight through to SQLiteDatabase.
 */
public class Connection {

	private static final String DATABASE_NAME = "d9000.db";

	private SQLiteDatabase db;

	/**
	 * Opens (or creates) the database file and runs every create statement. They all use IF NOT
	 * EXISTS, so running them on each start only adds the tables that are missing.
	 */
	public void CreateDataBase(Activity activity) {
		// openOrCreateDatabase creates the file on the first run and opens the existing file
		// afterwards. MODE_PRIVATE keeps it in app-private storage.
		db = activity.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

		// These statements run on every call, one after another. If one throws, the tables after
		// it in this list are not created.
		db.execSQL(DEFAULT_TABLE_SQL.CreateLocoData);
		db.execSQL(DEFAULT_TABLE_SQL.CreateTrainData);
		db.execSQL(DEFAULT_TABLE_SQL.CreateGroupData);
		db.execSQL(DEFAULT_TABLE_SQL.CreateLocoImage);
		db.execSQL(DEFAULT_TABLE_SQL.CreateLocoTemp);
		db.execSQL(DEFAULT_TABLE_SQL.CreateEquipmentData);
		db.execSQL(DEFAULT_TABLE_SQL.CreateMacDeviceData);
		db.execSQL(DEFAULT_TABLE_SQL.CreateAdData);
		db.execSQL(DEFAULT_TABLE_SQL.CreateUserinfo);
		db.execSQL(DEFAULT_TABLE_SQL.TB_SETTINGS);
		db.execSQL(DEFAULT_TABLE_SQL.TB_LOCOS);
		db.execSQL(DEFAULT_TABLE_SQL.TB_FUNCTIONS);
		db.execSQL(DEFAULT_TABLE_SQL.TB_SANDTABLE);
		db.execSQL(DEFAULT_TABLE_SQL.TB_LOG);
	}

	/**
	 * False before CreateDataBase has run and after the handle has been closed.
	 */
	public boolean IsOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * Recreates the tables CreateLoco fills (locos, functions and locogroup) and seeds them
	 * again with the default group and sample locos. The other tables are left as they are.
	 */
	public void ResetDataBase() {
		// All three drops run before any create, and CreateLoco.CreateLocos runs only after the
		// three tables exist again.
		db.execSQL(DEFAULT_TABLE_SQL.TB_LOCOS_DROP);
		db.execSQL(DEFAULT_TABLE_SQL.TB_FUNCTIONS_DROP);
		db.execSQL(DEFAULT_TABLE_SQL.TB_SANDTABLE_DROP);
		db.execSQL(DEFAULT_TABLE_SQL.TB_LOCOS);
		db.execSQL(DEFAULT_TABLE_SQL.TB_FUNCTIONS);
		db.execSQL(DEFAULT_TABLE_SQL.TB_SANDTABLE);

		CreateLoco.CreateLocos();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does; update and delete
	 * return the number of rows they affected.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
}
