/*
 * Holds the single shared Connection that every manager class uses and wraps a few of its calls.
 * CreateDataBase must run before any other member, because connection stays null until then. The
 * save, update and log helpers do nothing while the connection is null or not open, while IsInit
 * uses it without a check.
 */
package com.evvadex.d9000.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.evvadex.d9000.entity.Setting;

public class DataBase {
	
	/**
	 * Public and static, so manager classes call it directly without the open checks below.
	 */
	public static Connection connection;

	public static void CreateDataBase(Activity activity){
		connection = new Connection();
		connection.CreateDataBase(activity);
	}
	
	public static Setting getSetting(){
		Setting setting = new Setting();
		// Returns a new Setting on every call without reading the database.
		return setting;
	}
	
	public static boolean IsInit(){
		Cursor cursor = connection.rawQuery("select * from locos", null);
		// True when the locos table has at least one row.
		boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}
	
	/**
	 * 重置数据库
	 */
	public static void ResetDataBase(){
		if(connection!=null&&connection.IsOpen()){
			connection.ResetDataBase();
		}
	}

	/**
	 * 执行SQL语句
	 */
	public static void SaveToDataBase(String sql) {
		if(connection!=null&&connection.IsOpen()){
			connection.execSQL(sql);
		}
	}
	
	/**
	 * 保存到数据库
	 */
	public static void SaveToDataBase(String sql, Object[] objs) {
		if(connection!=null&&connection.IsOpen())
			connection.execSQL(sql, objs);
	}
	
	/**
	 * 按条件更新数据（与UpdateData相同）
	 */
	public static int InsertData(String table, ContentValues values,
			String whereClause, String[] whereArgs){
		// Stays 0 when the connection is absent or not open.
		int i = 0;
		if(connection!=null&&connection.IsOpen())
			i = connection.update(table, values, whereClause, whereArgs);
		return i;
	}
	
	/**
	 * 修改数据库中的数据
	 */
	public static int UpdateData(String table, ContentValues values,
			String whereClause, String[] whereArgs){
		int i = 0;
		if(connection!=null&&connection.IsOpen())
			i = connection.update(table, values, whereClause, whereArgs);
		return i;
	}

	/**
	 * 保存日志
	 */
	public static void Log(String log, String type) {
		// Only the message and type are bound; the first column gets NULL and the last gets
		// SQLite's local time from datetime('now', 'localtime').
		if(connection!=null&&connection.IsOpen())
			connection.execSQL("INSERT INTO log VALUES (NULL, ?, ?, datetime('now', 'localtime'))", 
					new Object[]{log,type });
	}
}
