/*
 * Forwards equipment binding and version calls to DxdcServiceEquipment and keeps a per-user cache
 * in the local EquipmentData table. Each remote wrapper builds a new service object and returns
 * its result unchanged. updateLocalEquipments refreshes the cache by replacing all of a user's
 * rows with the server list. getLocalEquipments and getLocalEquipment read those rows back,
 * parsing equip_binddate with the same Env.DateFormat used when writing it.
 */
package com.evvadex.d9000.database;

import android.database.Cursor;

import com.evvadex.d9000.Env;

import evvadex.webservice.DxdcServiceEquipment;
import evvadex.webservice.data.dbEquipmentData;

import java.util.ArrayList;
import java.util.List;

public class DBEquipmentManage {

	/**
	 * These remote calls touch no local table, so EquipmentData changes only when
	 * updateLocalEquipments runs.
	 */
	public static String BindEquip(int userid, String bindcode){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.BindEquip(userid, bindcode);
	}
	
	public static String CheckBind(String bindcode){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.CheckBind(bindcode);
	}
	
	public static String CheckBindSelf(int userid,String bindcode){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.CheckBindSelf(userid,bindcode);
	}
	
	public static String UnbindEquip(int userid, int equipid){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.UnbindEquip(userid, equipid);
	}
	
	public static List<dbEquipmentData> GetEquipmentList(int userid){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.GetEquipmentList(userid);
	}
	
	public static boolean SetEquipmentVersionByMac(String mac, int hardware, int soft){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.SetEquipmentVersionByMac(mac, hardware, soft);
	}
	
	public static boolean SetEquipmentVersionByID(int id, int hardware, int soft){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.SetEquipmentVersionByID(id, hardware, soft);
	}

	public static String GetEquipPcb(int userid, int equipid){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.GetEquipPcbVersion(userid, equipid);
	}
	
	/**
	 * Unlike the other wrappers, this method and CheckDecoderID are instance methods, so callers
	 * need a DBEquipmentManage object.
	 */
	public String GetDecoderID(int userid, int equipid){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.GetDecoderID(userid, equipid);
	}
	
	public boolean CheckDecoderID(String id){
		DxdcServiceEquipment equipservice = new DxdcServiceEquipment();
		return equipservice.CheckDecoderID(id);
	}

	/**
	 * Returns true only if at least one row matched; non-positive ids skip the delete and return
	 * false.
	 */
	public static boolean deleteLocalEquipment(int EquipID, int UserID) {
		if(EquipID > 0 && UserID > 0){
			int ret = DataBase.connection.delete("EquipmentData", "equipid=? and userid=?", 
					new String[] {String.valueOf(EquipID),String.valueOf(UserID)});
			return ret > 0;
		}
		return false;
	}

	/**
	 * Returns null, not an empty list, when the user has no cached rows or when any row fails to
	 * read or parse, so callers must check for null.
	 */
	public static List<dbEquipmentData> getLocalEquipments(int userID) {
		String cursorSQL = "select * from EquipmentData where userid = " + String.valueOf(userID);
		Cursor cursor = DataBase.connection.rawQuery(cursorSQL, null);
		if (cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			List<dbEquipmentData> list = new ArrayList<dbEquipmentData>();
			try {
				for(int i=0;i<cursor.getCount();i++){
					dbEquipmentData equip = new dbEquipmentData();
					equip.equipid = cursor.getInt(cursor.getColumnIndex("equipid"));
					equip.userid = cursor.getInt(cursor.getColumnIndex("userid"));
					equip.equip_type = cursor.getString(cursor.getColumnIndex("equip_type"));
					equip.equip_hver = cursor.getInt(cursor.getColumnIndex("equip_hver"));
					equip.equip_sver = cursor.getInt(cursor.getColumnIndex("equip_sver"));
					equip.equip_mac = cursor.getString(cursor.getColumnIndex("equip_mac"));
					equip.equip_bindcode = cursor.getString(cursor.getColumnIndex("equip_bindcode"));
					equip.equip_binddate = Env.DateFormat.parse(cursor.getString(cursor.getColumnIndex("equip_binddate")));
					equip.equip_alias = cursor.getString(cursor.getColumnIndex("equip_alias"));
					equip.equip_productcode = cursor.getString(cursor.getColumnIndex("equip_productcode"));
					// A stored 1 means enabled; any other number reads as false.
					equip.equip_enabled = cursor.getInt(cursor.getColumnIndex("equip_enabled")) == 1;

					list.add(equip);
					// The loop runs getCount times, moving one row per pass from the moveToFirst
					// above.
					cursor.moveToNext();

				}
				cursor.close();
				return list;

			} catch (Exception e) {
				cursor.close();
				return null;
			}
		} 
		cursor.close();
		return null;
	}

	public static dbEquipmentData getLocalEquipment(int userid, int equipid)
	{
		// Both ids are concatenated into the SQL, and only the first matching row becomes the
		// returned object.
		String cursorSQL = "select * from EquipmentData where userid = " + String.valueOf(userid) + " and equipid = " + String.valueOf(equipid);
		Cursor cursor = DataBase.connection.rawQuery(cursorSQL, null);
		if (cursor.getCount() > 0 ) {
			cursor.moveToFirst();
			try {
				dbEquipmentData equip = new dbEquipmentData();
				equip.equipid = cursor.getInt(cursor.getColumnIndex("equipid"));
				equip.userid = cursor.getInt(cursor.getColumnIndex("userid"));
				equip.equip_type = cursor.getString(cursor.getColumnIndex("equip_type"));
				equip.equip_hver = cursor.getInt(cursor.getColumnIndex("equip_hver"));
				equip.equip_sver = cursor.getInt(cursor.getColumnIndex("equip_sver"));
				equip.equip_mac = cursor.getString(cursor.getColumnIndex("equip_mac"));
				equip.equip_bindcode = cursor.getString(cursor.getColumnIndex("equip_bindcode"));
				equip.equip_binddate = Env.DateFormat.parse(cursor.getString(cursor.getColumnIndex("equip_binddate")));
				equip.equip_alias = cursor.getString(cursor.getColumnIndex("equip_alias"));
				equip.equip_productcode = cursor.getString(cursor.getColumnIndex("equip_productcode"));
				equip.equip_enabled = cursor.getInt(cursor.getColumnIndex("equip_enabled")) == 1;

				cursor.close();
				return equip;

			} catch (Exception e) {
				// A failed read or date parse gives null, the same result as no match.
				cursor.close();
				return null;
			}
		} 
		cursor.close();
		return null;
	}
	
	public static boolean updateLocalEquipments(int userID){
		// The server list comes first: a null result returns false and leaves the cached rows as
		// they are.
		List<dbEquipmentData> equips = GetEquipmentList(userID);
		if (equips == null)
			return false;
		
		
		// This condition holds for any non-null list, so the user's cached rows are cleared even
		// when the server returns none.
		if( equips.size() >= 0 ) {
			DataBase.connection.delete("EquipmentData", "userid=?", new String[]{String.valueOf(userID)});		
		}
			
		if( equips.size() > 0 ) {
			for( dbEquipmentData equip : equips ){
				// Positional INSERT: the eleven values must follow EquipmentData's column order,
				// and equip_enabled is stored as 1 or 0 to match how it is read back.
				Object[] objs =  new Object[]{ equip.equipid, equip.userid, equip.equip_type, equip.equip_hver, equip.equip_sver,
						                       equip.equip_mac, equip.equip_bindcode,Env.DateFormat.format(equip.equip_binddate),
											   equip.equip_alias, equip.equip_productcode, equip.equip_enabled?1:0 };
				DataBase.connection.execSQL("INSERT INTO EquipmentData VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",objs);
		  	}
		}
		return true;	
	}


}
