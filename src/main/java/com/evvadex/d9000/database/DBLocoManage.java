/*
 * Keeps a user's locomotives, wagons and groups in a local SQLite store in step with a remote web
 * service. The first group of methods wraps single DxdcServiceLoco calls. The local methods read
 * and write the GroupData and LocoData tables through DataBase.connection. Local changes are
 * queued in LocoTemp as one row per localid holding an operation code (A, E or D for add, edit or
 * delete, plus 1 for loco or 2 for wagon). SyncLocoData replays that queue against the server,
 * then reconciles local and server lists by server id and loco_time.
 */
package com.evvadex.d9000.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.log.TraceLog;

import evvadex.libcrypt.B64;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcFormat;
import evvadex.webservice.DxdcServiceLoco;
import evvadex.webservice.DxdcServieReturn;
import evvadex.webservice.data.dbGroupData;
import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbLocoFunction;
import evvadex.webservice.data.dbTrainData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBLocoManage {
	
	

//for server only///////////////////////
	public static List<dbGroupData> GetGroupData(int userid){
		// Each server wrapper builds a fresh DxdcServiceLoco and returns its result unchanged;
		// SyncLocoData reads the returned strings against the DxdcServieReturn codes.
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.getGroupData(userid);
	}	
	
	
	/**
	 * SyncLocoData treats the reply as the new server id unless it is null or one of the
	 * ACCESS_DENIED, USER_NOTEXISTS or EXECUTE_FAILED codes.
	 */
	public static String AddLocoData(int userid,dbLocoData locodata){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.addLocoData(userid, locodata);
	}
	
	
	public static String EditLocoData(int userid, dbLocoData locodata){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.editLocoData(userid, locodata);
	}	
	
	
	public static String DeleteLocoData(int userid, int locoid){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.deleteLocoData(userid, locoid);
	}
	
	
	/**
	 * The reply is a Base64 string that callers decode with B64.decode; UpdateLocalLocoByServer
	 * and SyncLocoData treat null or "" as no server image.
	 */
	public static String getLocoImage(int userid, int locoid){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.getLocoImage(userid, locoid);
	}
	
	public static String editLocoImage(int userid, int locoid, String locoimage){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.editLocoImage(userid, locoid, locoimage);
	}
	
	
	public static List<dbLocoData> GetLocoData(int userid){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.getLocoData(userid);
	}
	
	
	
	
	
public static String AddWagonData(int userid,dbLocoData locodata){
		
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.addWagonData(userid, locodata);
	}
	
	
	public static String EditWagonData(int userid, dbLocoData locodata){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.editWagonData(userid, locodata);
	}	
	
	
	public static String DeleteWagonData(int userid, int locoid){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.deleteWagonData(userid, locoid);
	}
	
	public static List<dbLocoData> GetWagonData(int userid){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.getWagonData(userid);
	}

	
	
	
	public static List<dbLocoData> GetLocoDataGroup(int userid, int groupid){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.getLocoDataGroup(userid,groupid);
	}
	
	
	
	

	public static List<dbTrainData> GetTrainData(int userid){
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.getTrainData(userid);
	}
	
	
	
	
	
///for local system only////////
	
	public static List<dbGroupData> GetLocalGroup(int userid){
		
		// Gives null rather than an empty list when the user has no groups or a row can't be read,
		// so callers must check for null.
		String query = "select * from GroupData where userid = " + String.valueOf(userid);
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			List<dbGroupData> groups = new ArrayList<dbGroupData>();
			
			try{
				// moveToFirst above plus one moveToNext per pass visits each row once, for exactly
				// getCount passes.
				for(int i=0; i < cursor.getCount(); i++){
					dbGroupData gp = new dbGroupData();
					gp.groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
					gp.userid = cursor.getInt(cursor.getColumnIndex("userid"));
					gp.group_name = cursor.getString(cursor.getColumnIndex("group_name"));
					groups.add(gp);
					cursor.moveToNext();
				}
				return groups;
			} catch(Exception err){
				return null;
			}
		} else {
			return null;
		}
	}	
	
	/**
	 * True when a row with this _id belongs to the user and has loco_active 1; the loco_wagon flag
	 * is not checked, so a wagon row also counts. The order by has no effect on a count.
	 */
	public static boolean IsLocoActive(int userid, int localid){
		String query = "select * from LocoData where userid = " + 
						String.valueOf(userid) + 
						" and _id = " + String.valueOf(localid);
						
		
		query += " and loco_active = 1" ;
		query += " order by loco_sort";
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		
		if((cursor != null) && cursor.getCount() > 0){
			return true;
		} else {
			return false;
		}
	}
	
	

	
	/**
	 * Gives the _id of the active row with the lowest loco_sort, or 0 when the user has none.
	 * Locos and wagons are not told apart here.
	 */
	public static int GetFirstLocoID(int userid){
		//return first active loco
		String query = "select * from LocoData where userid = " + String.valueOf(userid);			
		query += " and loco_active = 1" ;
		query += " order by loco_sort";
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			return 	cursor.getInt(cursor.getColumnIndex("_id"));
		}
		return 0;
	}
	
	
	/**
	 * Shorthand for all of the user's locos, active or not.
	 */
	public static List<dbLocoData> GetLocalLoco(int userid){
		return GetLocalLoco(userid,false);
	}
	
	public static List<dbLocoData> GetLocalLoco(int userid, boolean activeonly){
		return GetLocalLocoWagon(userid,activeonly,false);
	}
	
	
	
/**
 * Shorthand for all of the user's wagons, active or not.
 */
public static List<dbLocoData> GetLocalWagon(int userid){
		
	return GetLocalWagon(userid,false);
		
	}
	
	public static List<dbLocoData> GetLocalWagon(int userid, boolean activeonly){
		return GetLocalLocoWagon(userid,activeonly,true);
	}
	
	/**
	 * Reads loco rows (iswagon false) or wagon rows (iswagon true) in loco_sort order, optionally
	 * only active ones. Gives null when nothing matches or when any row fails to read, for example
	 * when loco_time can't be parsed.
	 */
	public static List<dbLocoData> GetLocalLocoWagon(int userid, boolean activeonly, boolean iswagon){
		String query = "select * from LocoData where userid = " + String.valueOf(userid) ;
		
		if(iswagon)
			query += " and loco_wagon = 1 ";
		else
			query += " and loco_wagon = 0 " ;
		
		if(activeonly)
			query += " and loco_active = 1" ;
		
		query += " order by loco_sort";
		
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			List<dbLocoData> locos = new ArrayList<dbLocoData>();
			
			try{
				
				for(int i=0; i < cursor.getCount(); i++){
					dbLocoData loco = new dbLocoData();
					loco._id = cursor.getInt(cursor.getColumnIndex("_id"));
					loco.locoid = cursor.getInt(cursor.getColumnIndex("locoid"));
					loco.groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
					loco.userid = cursor.getInt(cursor.getColumnIndex("userid"));
					// group_name and shareid are not stored in LocoData, so they are always set to
					// "" and 0 here.
					loco.group_name = "";
					loco.loco_address = cursor.getInt(cursor.getColumnIndex("loco_address"));
					loco.loco_name  = cursor.getString(cursor.getColumnIndex("loco_name"));
					loco.loco_type = cursor.getInt(cursor.getColumnIndex("loco_type"));
					loco.loco_imageurl = cursor.getString(cursor.getColumnIndex("loco_imageurl"));
					loco.loco_imagedata = cursor.getBlob(cursor.getColumnIndex("loco_imagedata"));
					loco.loco_function = cursor.getString(cursor.getColumnIndex("loco_function"));
					loco.shareid = 0;
					// Boolean columns are written with ContentValues booleans and read back by
					// comparing the integer with 1.
					loco.loco_active = cursor.getInt(cursor.getColumnIndex("loco_active"))==1;
					loco.loco_sort = cursor.getInt(cursor.getColumnIndex("loco_sort"));
					// A ParseException here drops to the catch below, so one bad loco_time makes
					// the whole list null.
					loco.loco_time = Env.DateFormat.parse(cursor.getString(cursor.getColumnIndex("loco_time")));
					loco.loco_wagon = cursor.getInt(cursor.getColumnIndex("loco_wagon")) == 1;
					loco.loco_wagon_motor = cursor.getInt(cursor.getColumnIndex("loco_wagon_motor")) == 1;
					locos.add(loco);
					cursor.moveToNext();
				}
				return locos;
			} catch(Exception err){
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Prints only the first matching row, and only its locoid and loco_name.
	 */
	private static void printLocalLocoWagon(int userid)
	{
		String query = "select * from LocoData where userid = " + String.valueOf(userid) ;
		
		Cursor c = DataBase.connection.rawQuery(query, null);
		if(c.getCount() > 0){
			c.moveToFirst();			
			
				try{
					
					System.out.println("Read loco/wagon : " + c.getInt(c.getColumnIndex("locoid")) + " || " + c.getString(c.getColumnIndex("loco_name")));
					
				}
				catch(Exception err)
				{
					System.out.println("Error Reading!");
				}
		}
	}
	
	/**
	 * Reads one row by local _id. Returns null when it is missing or unreadable. LocoData has no
	 * loco_railcomid column, so neither reader fills it.
	 */
	public static dbLocoData GetLocalLocoWagon(int userid, int localid)	{
		
		String query = "select * from LocoData where userid = " + String.valueOf(userid);
		query += " and _id = " + String.valueOf(localid);
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();			
			
			try{
				
				dbLocoData loco = new dbLocoData();				
				// _id is taken from the argument rather than the cursor; it is the same value
				// because the query filters on it.
				loco._id = localid;
				loco.locoid = cursor.getInt(cursor.getColumnIndex("locoid"));
				loco.groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
				loco.userid = cursor.getInt(cursor.getColumnIndex("userid"));
				loco.group_name = "";
				loco.loco_address = cursor.getInt(cursor.getColumnIndex("loco_address"));
				loco.loco_name  = cursor.getString(cursor.getColumnIndex("loco_name"));
				loco.loco_type = cursor.getInt(cursor.getColumnIndex("loco_type"));
				loco.loco_imageurl = cursor.getString(cursor.getColumnIndex("loco_imageurl"));
				loco.loco_imagedata = cursor.getBlob(cursor.getColumnIndex("loco_imagedata"));
				loco.loco_function = cursor.getString(cursor.getColumnIndex("loco_function"));
				loco.shareid = 0;
				loco.loco_active = cursor.getInt(cursor.getColumnIndex("loco_active"))==1;
				loco.loco_sort = cursor.getInt(cursor.getColumnIndex("loco_sort"));
				loco.loco_time = Env.DateFormat.parse(cursor.getString(cursor.getColumnIndex("loco_time")));
				loco.loco_wagon = cursor.getInt(cursor.getColumnIndex("loco_wagon")) == 1;
				loco.loco_wagon_motor = cursor.getInt(cursor.getColumnIndex("loco_wagon_motor")) == 1;
				
				return loco;
				
			} catch(Exception err){
				return null;
			}
		} else {
			return null;
		}		
	}
	
	/**
	 * Queues a loco add (A1) for a newly inserted local row.
	 */
	public static boolean MarkNewLoco(int localid)
	{
		return MarkNew(localid,true);
	}
	
	/**
	 * Queues a wagon add (A2) for a newly inserted local row.
	 */
	public static boolean MarkNewWagon(int localid)
	{
		return MarkNew(localid,false);
	}
	
	public static boolean MarkNew(int localid, boolean loco)
	{
		String op = "";
		if(loco)
			op = "A1";
		else
			op = "A2";
		
		String query = "select * from LocoTemp where localid=" + String.valueOf(localid);
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		
		// already queued for sync
		if((cursor != null) && cursor.getCount() > 0)
		{
			// Any queued row for this localid, whatever its operation, leaves the queue unchanged.
			return true;
		}
		
		
		ContentValues mark = new ContentValues();
		mark.put("localid", localid);
		// serverid is 0 because the row is not on the server yet; the A1/A2 branch of SyncLocoData
		// uses only localid and reads the current local row.
		mark.put("serverid", 0);
		mark.put("operation", op);
		
		// insert
		if(DataBase.connection.insert("LocoTemp", null, mark) <= 0)
			return false;
		
		return true;
	}
	
	
	public static boolean MarkEditLoco(int localid, int serverid)
	{
		return MarkEdit(localid,serverid,true);
	}
	
	public static boolean MarkEditWagon(int localid, int serverid)
	{
		return MarkEdit(localid,serverid,false);
	}
	
	
	/**
	 * A row that already has a server id is queued as an edit (E1/E2). Otherwise it is queued as
	 * an add (A1/A2), because the server has nothing to edit yet. For example, serverid 0 with
	 * loco true gives A1, and serverid 17 with loco true gives E1.
	 */
	private static boolean MarkEdit(int localid, int serverid, boolean loco)
	{
		String op = "";
		if(loco)
			op = "E1";
		else
			op = "E2";
		
		
		String op2 = "";
		if(loco)
			op2 = "A1";
		else
			op2 = "A2";
		
		
		// check if exist?!
		String query = "select * from LocoTemp where localid=" + String.valueOf(localid);
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		if((cursor != null) && cursor.getCount() > 0)
		{
			// A pending row is kept as it is. A pending A1 still uploads the latest data, since
			// SyncLocoData reads the current LocoData row when it sends it.
			return true;
		}
		
		ContentValues mark = new ContentValues();
		mark.put("localid", localid);
		mark.put("serverid", serverid);
		if(serverid > 0)
			mark.put("operation", op);
		else
			mark.put("operation", op2);
		
		// insert
		if(DataBase.connection.insert("LocoTemp", null, mark) <= 0)
			return false;
		
		return true;
	}
	
	
	public static boolean MarkDeleteLoco(int localid, int serverid)
	{
		return MarkDelete(localid, serverid, true);
	}
	
	public static boolean MarkDeleteWagon(int localid, int serverid)
	{
		return MarkDelete(localid, serverid, false);
	}
	
	
	/**
	 * Three cases. A queued row with a server id is turned into a D1/D2 in place. A queued row
	 * without a server id is removed, since that record never reached the server. An unqueued row
	 * with a server id gets a new D1/D2 row.
	 */
	private static boolean MarkDelete(int localid, int serverid, boolean loco)
	{
		String op = "";
		if(loco)
			op = "D1";
		else
			op = "D2";		
		
		String query = "select * from LocoTemp where localid=" + String.valueOf(localid);
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		
		ContentValues mark = new ContentValues();		
		
		// check if is in LocoTemp Table
		if((cursor != null) && cursor.getCount() > 0)
		{
			// known on server: update loco/wagon operation
			if(serverid > 0)
			{				
				// Overwrites any pending E or A code, so the server only receives the delete.
				mark.put("operation", op);
				String sWhere = "localid=?";
				String[] sArg = new String[]{String.valueOf(localid)};
				if(DataBase.connection.update("LocoTemp", mark, sWhere, sArg) > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			// localid not exists on server (no * add * operation)
			// remove it from LocoTemp
			{
				String sWhere = "localid=?";
				String[] sArg = new String[]{String.valueOf(localid)};
				if(DataBase.connection.delete("LocoTemp", sWhere, sArg) > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		else
		{
			// When the row is not queued and serverid is 0 or less, there is nothing to tell the
			// server; nothing is inserted and the method falls through to return true.
			ContentValues markdel = new ContentValues();
			if(serverid > 0)
			{
				// LocoTemp not exist. insert a row
				markdel.put("localid", localid);
				markdel.put("serverid", serverid);
				markdel.put("operation", op);
				
				if(DataBase.connection.insert("LocoTemp", null, markdel) > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}		
		
		return true;
	}
	
	
	/**
	 * Returns false when no queue row existed for this localid, as well as on failure.
	 */
	public static boolean MarkRemove(int localid)
	{
		String sWhere = "localid=?";
    	String[] sArg = new String[]{String.valueOf(localid)};
    
    	// remove from LocoTemp Table
		if(DataBase.connection.delete("LocoTemp", sWhere, sArg) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
    	
	}
	
	
	
	
	/**
	 * Train wrappers go straight to the server; train data has no local table or queue in this
	 * class.
	 */
	public static String AddTrainData(int userid, dbTrainData train)
	{
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.addTrainData(userid, train);
	}
	
	public static String EditTrainData(int userid,dbTrainData train)
	{
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.editTrainData(userid, train);		
	}
	
	public static String DeleteTrainData(int userid, int trainid)
	{
		DxdcServiceLoco service = new DxdcServiceLoco();
		return service.deleteTrainData(userid, trainid);
	}
	
	
	/**
	 * Stores the group under the groupid given in the object, so local and server group ids match.
	 */
	public static boolean AddLocalGroup(int userid, dbGroupData group){
		
		ContentValues loco_value = new ContentValues();		
		
		loco_value.put("groupid", group.groupid);
		loco_value.put("userid", userid);
		loco_value.put("group_name", group.group_name);
		
		if(DataBase.connection.insert("GroupData", null, loco_value) > 0)
			return true;
		else
			return false;
	}	
	
	
	/**
	 * Only group_name changes; the row is matched by both groupid and userid.
	 */
	public static boolean EditLocalGroup(int userid, dbGroupData group){
		
		ContentValues values = new ContentValues();
		values.put("group_name", group.group_name);
		
		String sWhere = "groupid=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(group.groupid),String.valueOf(userid)};
    	if(DataBase.connection.update("GroupData", values, sWhere, sArg) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	
	public static boolean DeleteLocalGroup(int userid, int groupid){
		
		String sWhere = "groupid=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(groupid),String.valueOf(userid)};
    	if(DataBase.connection.delete("GroupData", sWhere, sArg) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	
	/**
	 * Gives one more than the highest loco_sort among Env.UserID's rows, counting locos and wagons
	 * together. For example, a highest sort of 4 gives 5. It uses Env.UserID, not a userid
	 * argument.
	 */
	private static int GetMaxSort()
	{
		Cursor c = DataBase.connection.rawQuery("select max(loco_sort) from locoData where userid=" + Env.UserID, null);
		if ((c != null) && c.moveToFirst())
			return c.getInt(0) + 1;
		else
			return 0;
	}
	
	
	/**
	 * Loco or wagon is decided by the object's loco_wagon field, not by which of these two entry
	 * points is called; both pass checkSort true.
	 */
	public static long AddLocalLoco(int userid, dbLocoData loco){
		
		return AddLocalLocoWagon(userid,loco,true);
	}
	
	public static long AddLocalWagon(int userid, dbLocoData wagon){
		
		return AddLocalLocoWagon(userid,wagon,true);
	}
	
	/**
	 * Inserts a LocoData row and returns its new row id, or 0 when the insert fails. The locoid is
	 * copied as given, so 0 marks a record not yet on the server.
	 */
	public static long AddLocalLocoWagon(int userid, dbLocoData loco, boolean checkSort)
	{
		// check sort ------------------------
		if(checkSort)
		{
            // A sort of 0 or less is replaced so that new rows go to the end. For example, with
            // existing sorts 1 to 4, a new row gets 5.
            if (loco.loco_sort <= 0)
                loco.loco_sort = GetMaxSort();
		}
		
		ContentValues loco_value = new ContentValues();
		
		loco_value.put("locoid", loco.locoid);
	    loco_value.put("userid", userid);
	    loco_value.put("groupid", loco.groupid);		    
	    loco_value.put("loco_address", loco.loco_address);
	    loco_value.put("loco_name", loco.loco_name);
	    loco_value.put("loco_type", loco.loco_type);
	    loco_value.put("loco_imageurl", loco.loco_imageurl);
	    loco_value.put("loco_imagedata", loco.loco_imagedata);
	    loco_value.put("loco_function", loco.loco_function);
	    loco_value.put("loco_active", loco.loco_active);	
	    loco_value.put("loco_time", Env.DateFormat.format(loco.loco_time));
	    loco_value.put("loco_sort", loco.loco_sort);
	    loco_value.put("loco_wagon", loco.loco_wagon);
	    loco_value.put("loco_wagon_motor", loco.loco_wagon_motor);
		
		long ret = DataBase.connection.insert("LocoData", null, loco_value);
		if(ret > 0)
			return ret;
		else
			return 0;
	}
	
	/**
	 * Overwrites every column of the row matched by loco._id and userid. loco_time is written as
	 * given, not refreshed, and SyncLocoData compares it against the server's time.
	 */
	public static boolean EditLocalLocoWagon(int userid, dbLocoData loco){
		
		ContentValues loco_value = new ContentValues();
		
		loco_value.put("locoid", loco.locoid);
	    loco_value.put("userid", userid);
	    loco_value.put("groupid", loco.groupid);		    
	    loco_value.put("loco_address", loco.loco_address);
	    loco_value.put("loco_name", loco.loco_name);
	    loco_value.put("loco_type", loco.loco_type);
	    loco_value.put("loco_imageurl", loco.loco_imageurl);
	    loco_value.put("loco_imagedata", loco.loco_imagedata);
	    loco_value.put("loco_function", loco.loco_function);
	    loco_value.put("loco_active", loco.loco_active);
	    loco_value.put("loco_time", Env.DateFormat.format(loco.loco_time));
	    loco_value.put("loco_sort", loco.loco_sort);
	    loco_value.put("loco_wagon", loco.loco_wagon);
	    loco_value.put("loco_wagon_motor", loco.loco_wagon_motor);
		
		String sWhere = "_id=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(loco._id),String.valueOf(userid)};
    	if(DataBase.connection.update("LocoData", loco_value, sWhere, sArg) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
		
	}
	
	
	/**
	 * Stamps loco_time with now and queues the change through MarkEditLoco, as E1 when serverid >
	 * 0 or else A1. The && short-circuits, so nothing is queued when no row was updated. The
	 * result is true only if both steps succeed.
	 */
	public static boolean EditLocoActive(int userid, int localid, int serverid, boolean active){
		
		ContentValues values = new ContentValues();
		values.put("loco_active", active);
		values.put("loco_time", Env.DateFormat.format(new Date()));
		
		String sWhere = "_id=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(localid),String.valueOf(userid)};
    	if(DataBase.connection.update("LocoData", values, sWhere, sArg) > 0 && MarkEditLoco(localid,serverid))
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	
/**
 * Same flow as EditLocoActive, but for loco_sort. It also queues through the loco variant of
 * MarkEdit.
 */
public static boolean EditLocoSort(int userid, int localid, int serverid, int sort){
		
		ContentValues values = new ContentValues();
		values.put("loco_sort", sort);
		values.put("loco_time", Env.DateFormat.format(new Date()));
		
		String sWhere = "_id=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(localid),String.valueOf(userid)};
    	if(DataBase.connection.update("LocoData", values, sWhere, sArg) > 0 && MarkEditLoco(localid,serverid))
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
		
	/**
	 * Deletes only the LocoData row; queuing a server-side delete is left to MarkDeleteLoco.
	 */
	public static boolean DeleteLocalLoco(int userid, int localid) {
		
		String sWhere = " _id=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(localid),String.valueOf(userid)};
    	if(DataBase.connection.delete("LocoData", sWhere, sArg) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}		
		
	}
	
	
	/**
	 * Same statement as DeleteLocalLoco; the wagon flag is not checked.
	 */
	public static boolean DeleteLocalWagon(int userid, int localid){
		
		String sWhere = " _id=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(localid),String.valueOf(userid)};
    	if(DataBase.connection.delete("LocoData", sWhere, sArg) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	
	/**
	 * Stores the id string returned by the server as locoid. For example, "42" sets locoid 42. A
	 * string that is not a number throws NumberFormatException, which is caught here and gives
	 * false.
	 */
	public static boolean UpdateLocalServerID(int userid, int localid, String serverid){
		
		boolean ok = false;
		try {
			ContentValues values = new ContentValues();
			values.put("locoid", Integer.parseInt(serverid));
			String sWhere = "_id=? and userid=?";
			String[] sArg = new String[]{String.valueOf(localid),String.valueOf(userid)};
			if(DataBase.connection.update("LocoData", values, sWhere, sArg) > 0)
				ok = true;
		} catch (Exception err){
			ok = false;
		}
		
		return ok;
	}
	
	
	
	/*
	 * Overwrite the local loco/wagon row with the server values
	 */
	public static boolean UpdateLocalLocoByServer(int userid, int localid, dbLocoData loco)
	{
		// Overwrites the matched row with the server values. The image bytes come from a separate
		// getLocoImage request and fall back to loco.loco_imagedata when that reply is empty or
		// the call fails.
		ContentValues loco_value = new ContentValues();
		
		loco_value.put("locoid", loco.locoid);
	    loco_value.put("userid", userid);
	    loco_value.put("groupid", loco.groupid);		    
	    loco_value.put("loco_address", loco.loco_address);
	    loco_value.put("loco_name", loco.loco_name);
	    loco_value.put("loco_type", loco.loco_type);
	    loco_value.put("loco_imageurl", loco.loco_imageurl);
	    // get loco image from server > if server image is empty then set local data image
	    try{
			// This is a network call made in the middle of building the update values.
			String image = DBLocoManage.getLocoImage(userid, loco.locoid);
			if(image == null || (image != null && image.equals("")))
				loco_value.put("loco_imagedata", loco.loco_imagedata);
			else
				loco_value.put("loco_imagedata", B64.decode(image));
		}catch(Exception e)
		{
			e.printStackTrace();
			loco_value.put("loco_imagedata", loco.loco_imagedata);
		}
	    
	    loco_value.put("loco_function", loco.loco_function);
	    loco_value.put("loco_active", loco.loco_active);	
	    loco_value.put("loco_sort", loco.loco_sort);
	    loco_value.put("loco_wagon", loco.loco_wagon);
	    loco_value.put("loco_wagon_motor", loco.loco_wagon_motor);	    
	    // update loco_time when update loco data by server
	    loco_value.put("loco_time", Env.DateFormat.format(loco.loco_time));
		
		String sWhere = "_id=? and userid=?";
    	String[] sArg = new String[]{String.valueOf(localid),String.valueOf(userid)};
    	if(DataBase.connection.update("LocoData", loco_value, sWhere, sArg) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
		
	}
	
	
	/**
	 * True when any of the user's rows, loco or wagon, already carries this server id.
	 * SyncLocoData uses it to avoid adding a server record twice.
	 */
	public static boolean HasServerID(int userid,int serverid)
	{
		String query = "select * from LocoData where userid = " + String.valueOf(userid);
		query +=" and locoid = " + String.valueOf(serverid);
		Cursor cursor = DataBase.connection.rawQuery(query, null);
		if((cursor != null) && cursor.getCount() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	// ENC = Encrypt
	public static String GetFunctionStringENC(List<dbLocoFunction> function)
	{
		// A null or empty list gives null rather than an encrypted empty document.
		if(function == null || (function != null && function.size() == 0))
			return null;
		
		String func = "";
		
		try {
			// The function list is turned into XML by DxdcFormat and then encrypted. Any exception
			// gives null.
			func = Crypt.Encrypt(GetFunctionString(function));
		} catch (Exception e) {
			
			func = null;
		}
		
		return func;
	}
	
	
	
	public static String GetFunctionString(List<dbLocoFunction> function)
	{
		return DxdcFormat.getXMLFromFunctionData(function);
	}
	
	
	/**
	 * Inverse of GetFunctionString: parses the function XML back into a list.
	 */
	public static List<dbLocoFunction> GetFunction(String xml)
	{		
		return DxdcFormat.getLocoFunctionFromXML(xml);		
	}
	// DEC = Decrypt
	public static List<dbLocoFunction> GetFunctionDEC(String xml)
	{
		// Decrypts first and then parses. A failure in either step gives null.
		try {
			xml = Crypt.Decrypt(xml);
			return GetFunction(xml);
		} catch (Exception e) {			
			return null;
		}		
	}
	
	
	// this method reloads all groups and locos from server
	// and clears the pending sync queue
	public static void ReloadLocalLoco(int userid)
	{
		// Both lists are fetched before anything is deleted, so a failed request (null) leaves
		// local data untouched.
		List<dbGroupData> groups = GetGroupData(userid);
		List<dbLocoData> locos = GetLocoData(userid);
		if(!(groups == null || locos == null))
		{
			// remove all locos and groups
			DataBase.connection.delete("GroupData", "userid=?", new String[]{String.valueOf(userid)});
			DataBase.connection.delete("LocoData", "userid=?", new String[]{String.valueOf(userid)});
			// LocoTemp is cleared with no where clause, so queued changes of every user are
			// dropped, not just this user's.
			DataBase.connection.delete("LocoTemp", null, null);
			
			// Only groups and locos from GetLocoData are re-added; wagons are not fetched here.
			for(dbGroupData gr : groups)
			{
				AddLocalGroup(userid, gr);
			}
			
			for(dbLocoData c : locos)
			{				
				// AddLocalLoco passes checkSort true, so server rows with loco_sort 0 or less get
				// the next sort number.
				AddLocalLoco(userid, c);
			}
		}
	}
	
	
	
	/**
	 * Runs in two stages. First each LocoTemp row is pushed to the server, and the row is removed
	 * only on success, so failures are retried next time. Then locos and then wagons are
	 * reconciled against the server lists. The TrainDataSyncResult counters record each action
	 * taken.
	 */
	public static TrainDataSyncResult SyncLocoData(int userid){
		
		TrainDataSyncResult result = new TrainDataSyncResult();
		
		//check temp table ------------------------------------
		Cursor cursor = DataBase.connection.rawQuery("select * from LocoTemp", null);
		
		// Prepare Sync data ----------------------------------
		
		if(cursor.getCount() > 0){
			// The cursor starts before the first row, so moveToNext visits every queued row once.
			while(cursor.moveToNext()){	
				// Each row has its own try, so one failing row is logged and the loop moves on.
				try {					
					
					int localid = cursor.getInt(cursor.getColumnIndex("localid"));
					int serverid = cursor.getInt(cursor.getColumnIndex("serverid"));
					String op = cursor.getString(cursor.getColumnIndex("operation"));
					
					
					System.out.println("Local : " + localid + " ^ Server : " + serverid + " ^ Operation : " + op);
					
					/*
					 * Locomotive Add
					 */
					if(op.equals("A1") && localid > 0)					
					{
						// add locodata to server
						String id = AddLocoData(userid, GetLocalLocoWagon(userid, localid));
						// Any reply other than null or the three error codes is taken as the new
						// server id. If UpdateLocalServerID can't store it, the queue row stays.
						if(id != null && !id.equals(DxdcServieReturn.ACCESS_DENIED) && !id.equals(DxdcServieReturn.USER_NOTEXISTS) &&
						   !id.equals(DxdcServieReturn.EXECUTE_FAILED))
						{
							// update local loco with serverid
							if(UpdateLocalServerID(userid, localid, id))
							{
								// remove from sync queue
								MarkRemove(localid);
								result.Up_LocomotiveAdd++;								
							}
						}						
					}
					
					
					/*
					 * Wagon Add
					 */
					if(op.equals("A2") && localid > 0)
					{
						// add wagon data to server
						String id = AddWagonData(userid, GetLocalLocoWagon(userid, localid));
						if(id != null && !id.equals(DxdcServieReturn.ACCESS_DENIED) && !id.equals(DxdcServieReturn.USER_NOTEXISTS) &&
						   !id.equals(DxdcServieReturn.EXECUTE_FAILED))
						{
							// update local wagon with server wagonid
							if(UpdateLocalServerID(userid,localid, id))
							{
								// remove from sync queue
								MarkRemove(localid);
								result.Up_WagonAdd++;
							}
						}
					}					
					
					
					/*
					 * Locomotive Edit
					 */
					if(op.equals("E1") && (localid > 0 && serverid > 0))
					{
						// Edits need both ids; an E1 with serverid 0 is skipped and stays queued.
						dbLocoData loco = GetLocalLocoWagon(userid, localid);
						if(loco != null)
						{
							// edit locodata on server
							String ret = EditLocoData(userid, loco);
							// Only EXECUTE_SUCESS clears the queue row; any other reply keeps it
							// for the next run.
							if(ret != null && ret.equals(DxdcServieReturn.EXECUTE_SUCESS))
							{
								// remove from sync queue
								MarkRemove(localid);
								result.Up_LocomotiveEdit++;								
							}
						}
						else
						{
							// remove loco from sync queue
							// not found loco by localid
							MarkRemove(localid);
						}						
					}
					/*
					 * Wagon Edit
					 */
					if(op.equals("E2") && (localid > 0 && serverid > 0))
					{
						dbLocoData wagon = GetLocalLocoWagon(userid, localid);
						if(wagon != null)
						{
							// edit wagondata on server
							String ret = EditWagonData(userid, wagon);
							if(ret != null && ret.equals(DxdcServieReturn.EXECUTE_SUCESS))
							{
								// remove from sync queue
								MarkRemove(localid);
								result.Up_WagonEdit++;								
							}
						}
						else
						{
							// remove wagon from sync queue
							// not found wagon by localid
							MarkRemove(localid);
						}
					}
					
					
					/*
					 * Locomotive Delete
					 */
					if(op.equals("D1") && serverid > 0)
					{
						// delete from server
						String ret = DeleteLocoData(userid, serverid);
						// Unlike edits, any non-null reply counts as done and removes the queue
						// row.
						if(ret != null)
						{
							// remove from sync queue
							MarkRemove(localid);
							result.Up_LocomotiveDelete++;							
						}
					}					
					
					/*
					 * Wagon Delete
					 */
					if(op.equals("D2") && serverid > 0)
					{
						// delete from server
						String ret = DeleteWagonData(userid, serverid);
						if(ret != null)
						{
							// remove from sync queue
							MarkRemove(localid);
							result.Up_WagonDelete++;							
						}
					}
				} catch (Exception err){
					TraceLog.Print(err.getMessage());
				}								
			}
		}
		
		
		// end of prepare data
		
		List<dbLocoData> locoServer = GetLocoData(userid);
		// The reconcile stage compares local locos with server locos by server id (locoid).
		List<dbLocoData> locoLocal = GetLocalLoco(userid);
		dbLocoData lo;
		
		// The null check on locoServer is needed: checkExist returns null for a null list, so
		// without it every synced local loco would be deleted below.
		if(locoLocal != null && locoLocal.size() > 0 && locoServer != null)
		{
			for(dbLocoData local : locoLocal)
			{
				lo = checkExist(local.locoid, locoServer);
				if(lo == null)
				{
					// A locoid above 0 means the record was on the server and is now gone there,
					// so it is deleted locally. A locoid of 0 means it was never uploaded, so it
					// is added to the server now.
					if(local.locoid > 0)
					{
						// delete local loco
						DeleteLocalLoco(userid,local._id);						
						result.Down_LocoDelete++;
					}
					else
					{												
						// add locomotive to server
						String id = AddLocoData(userid, local);
						if(id != null && !id.equals(DxdcServieReturn.ACCESS_DENIED) && !id.equals(DxdcServieReturn.USER_NOTEXISTS) &&
						   !id.equals(DxdcServieReturn.EXECUTE_FAILED))
						{
							if(UpdateLocalServerID(userid, local._id, id))
							{
								// remove from sync queue
								MarkRemove(local._id);
								result.Reload_Loco++;
							}
						}
					}
				}
				else
				{
					// The newer server time wins. When the times are equal or the local copy is
					// newer, the local row is kept, since local changes go up through the queue.
					if(local.loco_time.before(lo.loco_time))
					{
						UpdateLocalLocoByServer(userid, local._id, lo);
						result.Down_LocoEdit++;
					}
				}
			}
		}
		// Adds server locos that no local row carries yet. HasServerID reads the table itself, so
		// rows given ids in the stage above count as present.
		if(locoServer != null && locoServer.size() > 0)
		{
			for(dbLocoData serv : locoServer)
			{
				if(!HasServerID(userid,serv.locoid))
				{
					// create new locomotive from server, with its image fetched from server
					try{
						String image = DBLocoManage.getLocoImage(userid, serv.locoid);
						if(!(image == null || (image != null && image.equals(""))))
							serv.loco_imagedata = B64.decode(image);
					}catch(Exception e){
						e.printStackTrace();
					}					
					// checkSort false keeps the server's loco_sort as it is, even when it is 0 or
					// less.
					AddLocalLocoWagon(userid, serv, false);					
					
					result.Down_LocoAdd++;
				}
			}
		}
		
		// The wagon stage repeats the loco stage with the wagon lists and counters.
		List<dbLocoData> wagonServer = GetWagonData(userid);
		List<dbLocoData> wagonLocal = GetLocalWagon(userid);
		dbLocoData wa;
		
		if(wagonLocal != null && wagonLocal.size() > 0 && wagonServer != null)
		{
			for(dbLocoData local : wagonLocal)
			{
				wa = checkExist(local.locoid, wagonServer);
				if(wa == null)
				{
					if(local.locoid > 0)
					{
						// delete local wagon
						DeleteLocalWagon(userid,local._id);
						result.Down_WagonDelete++;
					}
					else
					{
						// add wagon to server
						String id = AddWagonData(userid, local);
						if(id != null && !id.equals(DxdcServieReturn.ACCESS_DENIED) && !id.equals(DxdcServieReturn.USER_NOTEXISTS) &&
						   !id.equals(DxdcServieReturn.EXECUTE_FAILED))
						{
							if(UpdateLocalServerID(userid, local._id, id))
							{
								// remove from sync queue
								MarkRemove(local._id);
								result.Reload_Wagon++;
							}
						}
					}
				}
				else
				{
					// As with locos, a wagon is overwritten only when its server loco_time is
					// strictly later.
					if(local.loco_time.before(wa.loco_time))
					{
						UpdateLocalLocoByServer(userid, local._id, wa);
						result.Down_WagonEdit++;
					}
				}
			}
		}
		
		
		if(wagonServer != null && wagonServer.size() > 0)
		{
			for(dbLocoData serv : wagonServer)
			{
				// Server wagons with no local row are inserted with the image fetched from the
				// server when one exists.
				if(!HasServerID(userid,serv.locoid))
				{
					// create new wagon from server, with its image fetched from server
					try{
						String image = DBLocoManage.getLocoImage(userid, serv.locoid);
						if(!(image == null || (image != null && image.equals(""))))
							serv.loco_imagedata = B64.decode(image);
					}catch(Exception e){
						e.printStackTrace();
					}
					AddLocalLocoWagon(userid, serv, false);					
					
					result.Down_WagonAdd++;
				}
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Linear scan that gives the first list entry with this server id, or null when there is none
	 * or the list is null or empty.
	 */
	private static dbLocoData checkExist(int locoid, List<dbLocoData> list){		
				
		if(list != null && list.size() > 0){
			for(dbLocoData loc : list){
				if(loc.locoid == locoid)
					return loc;
				}
			}
		return null;
		}
	
}
