/*
 * Handles account work by sending login, verification code, registration, password and profile
 * requests straight to DxdcServiceUserInfo, and caches the user's record in the local UserInfoData
 * table. The usual refresh path is refreshUserinfo, which fetches the server record through
 * getServerUserinfo and hands it to saveUserinfo. saveUserinfo updates or inserts the row, checks
 * that it now exists and then publishes the record as Env.UserInfo. getLocalUserinfo reads the
 * cached row back, parsing user_regdate with the same Env.DateFormat used when saving.
 */
package com.evvadex.d9000.database;

import android.database.Cursor;

import com.evvadex.d9000.Env;

import evvadex.webservice.DxdcServiceUserInfo;
import evvadex.webservice.data.dbUserinfo;

public class DBUserManage {

	/**
	 * Each remote wrapper from here on builds a new service object and returns the service's
	 * string result unchanged, leaving its meaning to the caller.
	 */
	public static String loginByPassword(String code,String tel,String password)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.loginByPhonePassword(code, tel, password);
	}

	/**
	 * Same argument shape as loginByPassword, with a message value sent in place of the password.
	 */
	public static String loginByMessage(String code,String tel,String message)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.loginByPhoneCode(code, tel, message);
	}

	/**
	 * Passes code and tel through to the service's WeChat login call as given.
	 */
	public static String loginByWechat(String code,String tel)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.loginByWechat(code, tel);
	}
	
	
	/**
	 * This and the four code requests that follow pass code and tel unchanged and differ only in
	 * which service method they call.
	 */
	public static String getRegisterCode(String code,String tel)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getPhoneRegisterCode(code, tel);
	}

	public static String getLoginCode(String code,String tel)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getPhoneLoginCode(code, tel);
	}
	
	public static String getForgetCode(String code,String tel)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getPhoneGetbackCode(code, tel);
	}

	public static String getBindCode(String code,String tel)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getPhoneBindCode(code, tel);
	}

	public static String getChangeCode(String code,String tel)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getPhoneChangePasswordCode(code, tel);
	}
	
	/**
	 * Sends the password and message together in one call; nothing is written to UserInfoData
	 * here.
	 */
	public static String registerUser(String code,String tel, String password,String message)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.registerByPhone(code, tel, password, message);
	}

	/**
	 * Never returns null: a missing record, or one whose userid differs from the one asked for, is
	 * replaced by a new dbUserinfo, so callers test userid instead.
	 */
	public static dbUserinfo getServerUserinfo(int userid)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		dbUserinfo userinfo = userservice.getUserInfo(userid);
		if (userinfo == null || userinfo.userid != userid)
			userinfo = new dbUserinfo();
		return userinfo;
	}
	
	public static String getBackPassword(String code,String tel,String password,String message)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getBackPassword(code, tel, password, message);
	}

	/**
	 * Sends the old and new password with tel and message, while editPasswordSimple below sends
	 * only the two passwords.
	 */
	public static String editPassword(int userid,String oldpassword,String newpassword,String tel, String message)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.editUserPassword(userid, oldpassword, newpassword, tel, message);
	}
	
	/**
	 * Only the server is changed, and the cached row picks up the new binding when refreshUserinfo
	 * reads it again.
	 */
	public static String bindPhone(int userid,String code, String tel, String password, String message)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.bindPhone(userid, code, tel, password, message);
	}
	
	public static String bindWechat(int userid,String bindid, String nick)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.bindWechat(userid, bindid, nick);
	}
	
	public static String loginByEmailPassword(String email,String password)
	{
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.loginByEmailPassword(email, password);
	}
	
	public static String getEMailRegisterCode(String email) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getEMailRegisterCode(email);
	}
	
	public static String getEMailGetbackCode(String email) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getEMailGetbackCode(email);
	}
	
	public static String getBackPasswordEmail(String email,String password,String message) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.getBackPasswordEmail(email, password, message);
	}
	
	public static String registerByEMail(String email,String password,String message) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.registerByEMail(email,password,message);
	}
	
	/**
	 * This and editUserHeadURL pass one data string per call, and neither updates user_head_data
	 * or user_head_url in the local table.
	 */
	public static String editUserHead(int userid, String data) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.editUserHead(userid, data);
	}
	
	public static String editUserHeadURL(int userid, String data) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.editUserHeadURL(userid, data);
	}
	
	/**
	 * The cached row and Env.UserInfo keep their old values until refreshUserinfo runs.
	 */
	public static String editUserInfo(int userid, String data) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.editUserInfo(userid, data);
	}

	public static String editPasswordSimple(int userid, String oldpassword,
			String newpassword) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.editUserPasswordSimple(userid, oldpassword, newpassword);
	}
	
	public static String markUserAndroid(int UserID,int Version) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.markUserAndroid(UserID, Version);
	}
	
	/**
	 * Only the server call is made, and any row cached in UserInfoData for this user stays in
	 * place.
	 */
	public static String DeleteUser(int UserID) {
		DxdcServiceUserInfo userservice = new DxdcServiceUserInfo();
		return userservice.DeleteUser(UserID);
	}
	
	/**
	 * True when at least one UserInfoData row has this userid; the id is concatenated into the
	 * SQL.
	 */
	public static boolean hasLocalUserinfo(int userid)
	{
		String cursorSQL = "select * from UserInfoData where userid = " + String.valueOf(userid);
		Cursor cursor = DataBase.connection.rawQuery(cursorSQL, null);
		if (cursor == null || cursor.getCount() <= 0 ) {
			return false;
		} else return true;
	}

	/**
	 * Returns null when no row matches or any column fails to read or parse, e.g. a user_regdate
	 * string that Env.DateFormat cannot parse; only the first matching row is used.
	 */
	public static dbUserinfo getLocalUserinfo(int userid)
	{
		String cursorSQL = "select * from UserInfoData where userid = " + String.valueOf(userid);
		Cursor cursor = DataBase.connection.rawQuery(cursorSQL, null);

		if (cursor.getCount() > 0 ) {
			dbUserinfo userinfo = new dbUserinfo();
			cursor.moveToFirst();

			try {
				userinfo.userid = cursor.getInt(cursor.getColumnIndex("userid"));
				userinfo.user_check_key = cursor.getString(cursor.getColumnIndex("user_check_key"));
				userinfo.user_wechat_num = cursor.getString(cursor.getColumnIndex("user_wechat_num"));
				userinfo.user_tel_areacode = cursor.getString(cursor.getColumnIndex("user_tel_areacode"));
				userinfo.user_tel_num = cursor.getString(cursor.getColumnIndex("user_tel_num"));
				userinfo.user_nick = cursor.getString(cursor.getColumnIndex("user_nick"));
				userinfo.user_password = cursor.getString(cursor.getColumnIndex("user_password"));
				userinfo.user_head_url = cursor.getString(cursor.getColumnIndex("user_head_url"));
				userinfo.user_head_data = cursor.getBlob(cursor.getColumnIndex("user_head_data"));
				userinfo.user_sex = cursor.getInt(cursor.getColumnIndex("user_sex"));
				userinfo.user_member_level = cursor.getInt(cursor.getColumnIndex("user_member_level"));
				userinfo.user_email = cursor.getString(cursor.getColumnIndex("user_email"));
				userinfo.user_regdate = Env.DateFormat.parse(cursor.getString(cursor.getColumnIndex("user_regdate")));
				// A stored 1 means enabled; any other number reads as false.
				userinfo.user_enable = cursor.getInt(cursor.getColumnIndex("user_enable")) == 1;

				userinfo.user_reserve1 = cursor.getString(cursor.getColumnIndex("user_reserve1"));
				userinfo.user_reserve2 = cursor.getString(cursor.getColumnIndex("user_reserve2"));
				userinfo.user_reserve3 = cursor.getString(cursor.getColumnIndex("user_reserve3"));
				userinfo.user_reserve4 = cursor.getString(cursor.getColumnIndex("user_reserve4"));
				userinfo.user_reserve5 = cursor.getString(cursor.getColumnIndex("user_reserve5"));
				userinfo.user_reserve6 = cursor.getString(cursor.getColumnIndex("user_reserve6"));
				userinfo.user_reserve7 = cursor.getString(cursor.getColumnIndex("user_reserve7"));
				userinfo.user_reserve8 = cursor.getString(cursor.getColumnIndex("user_reserve8"));
				userinfo.user_reserve9 = cursor.getString(cursor.getColumnIndex("user_reserve9"));
				userinfo.user_reserve10 = cursor.getString(cursor.getColumnIndex("user_reserve10"));
				return userinfo;
			
			} catch (Exception e) {
				return null;
			}
		} 
		return null;
	}
	
	public static boolean saveUserinfo(dbUserinfo userinfo)
	{
		// Null records and non-positive ids are refused before the database is touched.
		if (userinfo == null || userinfo.userid <= 0) return false;
		
		if (hasLocalUserinfo(userinfo.userid)){
			// The UPDATE takes the 23 data values first and userid last for the WHERE clause, so
			// this order must match the SET list.
			Object[] objs = new Object[]{userinfo.user_check_key, userinfo.user_wechat_num, userinfo.user_tel_areacode,
										userinfo.user_tel_num,userinfo.user_nick,userinfo.user_password,
										userinfo.user_head_url, userinfo.user_head_data, userinfo.user_sex,
										userinfo.user_member_level, userinfo.user_email, Env.DateFormat.format(userinfo.user_regdate),
										userinfo.user_enable, userinfo.user_reserve1,userinfo.user_reserve2,
										userinfo.user_reserve3, userinfo.user_reserve4,userinfo.user_reserve5,
										userinfo.user_reserve6, userinfo.user_reserve7, userinfo.user_reserve8,
										userinfo.user_reserve9, userinfo.user_reserve10, userinfo.userid};
			DataBase.connection.execSQL("UPDATE UserInfoData SET user_check_key=?, user_wechat_num=?, user_tel_areacode=?,user_tel_num=?,user_nick=?,user_password=?,user_head_url=?,"+
					                  "user_head_data=?,user_sex=?,user_member_level=?,user_email=?,user_regdate=?,user_enable=?,user_reserve1=?,"+
					                  "user_reserve2=?,user_reserve3=?,user_reserve4=?,user_reserve5=?,user_reserve6=?,user_reserve7=?,user_reserve8=?"+
							          ",user_reserve9=?,user_reserve10=? WHERE userid=?",objs);
		}else{
			// The INSERT names no columns, so these 24 values, userid first, must follow
			// UserInfoData's column order; user_enable is written as 1 or 0.
			Object[] objs = new Object[]{userinfo.userid,userinfo.user_check_key, userinfo.user_wechat_num, userinfo.user_tel_areacode,
										userinfo.user_tel_num,userinfo.user_nick,userinfo.user_password,
										userinfo.user_head_url, userinfo.user_head_data, userinfo.user_sex,
										userinfo.user_member_level, userinfo.user_email, Env.DateFormat.format(userinfo.user_regdate),
										userinfo.user_enable?1:0, userinfo.user_reserve1,userinfo.user_reserve2,
										userinfo.user_reserve3, userinfo.user_reserve4,userinfo.user_reserve5,
										userinfo.user_reserve6, userinfo.user_reserve7, userinfo.user_reserve8,
										userinfo.user_reserve9, userinfo.user_reserve10};
			DataBase.connection.execSQL("INSERT INTO UserInfoData VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",objs);

		}
		// Reading the table again confirms the write before the record becomes Env.UserInfo;
		// otherwise false is returned and Env.UserInfo is left unchanged.
		if (hasLocalUserinfo(userinfo.userid)) {
			Env.UserInfo = userinfo;
			return true;
		}
		return false;
	}
	
	public static boolean refreshUserinfo(int userid) throws Exception
	{
		dbUserinfo serveruser = getServerUserinfo(userid);
		// Only a server record with a positive userid is saved; anything else returns false
		// without touching the cache.
		if (serveruser.userid > 0 )
			return saveUserinfo(serveruser);
		else 
			return false;
	}
	
	public static boolean DeleteLocoUser(int userid) {
		return true;		
	}
	

}
