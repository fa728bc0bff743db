/*
 * Forwards sound lookup, collection, download and search requests to DxdcServiceSound, building a
 * new service object per call and returning its result unchanged. Nothing here reads or writes the
 * local database.
 */
package com.evvadex.d9000.database;

import evvadex.webservice.DxdcServiceSound;
import evvadex.webservice.data.dbSoundData;

import java.util.List;

public class DBSoundManage {

	public static String GetSoundName(int soundid){
		DxdcServiceSound soundservice = new DxdcServiceSound();
		return soundservice.getSoundName(soundid);
	}
	
	public static String CollectSoundAdd(int userid, int soundid){
		DxdcServiceSound soundservice = new DxdcServiceSound();
		return soundservice.collectSoundAdd(userid, soundid);
	}
	
	public static String CollectSoundDelete(int userid, int soundid){
		DxdcServiceSound soundservice = new DxdcServiceSound();
		return soundservice.collectSoundDelete(userid, soundid);
	}

	public static String DownloadSound(int userid, int soundid){
		DxdcServiceSound soundservice = new DxdcServiceSound();
		return soundservice.downloadSound(userid, soundid);
	}
	
	public static List<dbSoundData> GetSoundAll(int userid){
		DxdcServiceSound soundservice = new DxdcServiceSound();
		return soundservice.getSoundAll(userid);
	}
	
	/**
	 * None of the search, paging or time arguments is checked here before it is passed on.
	 */
	public static List<dbSoundData> GetSoundSearch(int userid, String sSearch, int nCategory, int nOrder, int nPageIndex, int nPageSize, int startTime, int endTime){
		DxdcServiceSound soundservice = new DxdcServiceSound();
		return soundservice.getSoundSearch(userid, sSearch, nCategory, nOrder, nPageIndex, nPageSize, startTime, endTime);
	}


}
