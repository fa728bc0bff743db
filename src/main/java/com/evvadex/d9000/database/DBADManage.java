/*
 * Keeps the local ADData table in step with the ad list from DxdcServiceAD and picks one active ad
 * from it. loadADData updates rows whose adid already exists, inserts the rest, then deletes rows
 * missing from the remote list. getAdData reads the table back, parsing dates with the same
 * Env.DateFormat that InsertAd and updateAd use to write them.
 */
package com.evvadex.d9000.database;

import android.database.Cursor;

import com.evvadex.d9000.Env;

import evvadex.webservice.DxdcServiceAD;
import evvadex.webservice.data.dbADData;

import java.util.Random;

public class DBADManage {
	/**
	 * Returns the highest adid in ADData, or 0 when the cursor yields no row.
	 */
	private static int getADIndex()
	{
		Cursor c = DataBase.connection.rawQuery("select max(adid) from ADData", null);
		int id = 0;
		if(c.moveToFirst()){
			id = c.getInt(0);
		}
		c.close();
		return id;
	}

	
	/**
	 * Wraps every adid in bars, e.g. ids 3 and 12 give "|3||12|", so loadADData can test
	 * membership with a plain contains.
	 */
	private static String getADIDs()
	{
		Cursor c = DataBase.connection.rawQuery("select adid from ADData", null);
		String ids = "";
		
		if (c != null) {
			for (int i=0;i<c.getCount();i++) {
				c.moveToPosition(i);
				ids = ids+"|"+c.getInt(0)+"|";
			}
		}
		return ids;
	}
	
	public static void loadADData()
	{
		DxdcServiceAD adservice = new DxdcServiceAD();
		dbADData[] ads = adservice.getADItemList();
		if (ads != null) {
			
			int[] ids = new int[ads.length];
			String adids = getADIDs();
			for (int i=0;i<ads.length;i++) {
				// The bars keep an id of 1 from matching inside "|12|".
				if(adids.contains(String.valueOf("|"+ads[i].adid+"|"))){
					updateAd(ads[i]);
				}else{
					InsertAd(ads[i]);
				}
				ids[i] = ads[i].adid;
			}
			
			// An empty remote list leaves ids empty, so removeExceptdAd deletes nothing.
			removeExceptdAd(ids);
		} else {
			// With no list from the service, every row except one with adid 0 is deleted.
			removeExceptdAd(new int[]{0});
		}
	}
	
	public static dbADData getAdData()
	{
		String sql = "select * from Addata where ad_startdate <= datetime('now') and ad_enddate > datetime('now') order by ad_specified desc";
		dbADData ad = null;
		Cursor cur = DataBase.connection.rawQuery(sql, null);
		if (cur.getCount() > 0 ) {
			ad = new dbADData();
			cur.moveToFirst();
			// Rows are sorted by ad_specified descending, so a first row at or below 0 means no
			// active ad has a positive value. In that case a row is picked at random, e.g. 3 rows
			// give position 0, 1 or 2.
			if (cur.getInt(cur.getColumnIndex("ad_specified")) <= 0 )
				cur.moveToPosition(new Random().nextInt(cur.getCount()));
			
			try {
				ad.adid = cur.getInt(cur.getColumnIndex("adid"));
				ad.ad_name = cur.getString(cur.getColumnIndex("ad_name"));
				ad.ad_url = cur.getString(cur.getColumnIndex("ad_url"));
				ad.ad_startdate = Env.DateFormat.parse(cur.getString(cur.getColumnIndex("ad_startdate")));
				ad.ad_enddate = Env.DateFormat.parse(cur.getString(cur.getColumnIndex("ad_enddate")));
				ad.ad_clickurl = cur.getString(cur.getColumnIndex("ad_clickurl"));
				ad.ad_specified = cur.getInt(cur.getColumnIndex("ad_specified"));
				ad.ad_imagedata = cur.getBlob(cur.getColumnIndex("ad_imagedata"));

			} catch (Exception e) {
				// Any failed read or date parse yields null rather than a partly filled ad.
				ad = null;
			}
		} 
		
		cur.close();
		return ad;
	}
	
	private static void removeExceptdAd(int[] ids){
		if (ids != null && ids.length > 0) {
			String adids = "";
			for(int i=0;i<ids.length;i++){
				if(!adids.equals("")) adids = adids + ",";
				adids = adids + ids[i];
			}
			// Ids are joined as "3,7,9", giving "adid not in (3,7,9)".
			DataBase.connection.execSQL("delete from ADData where adid not in (" + adids + ")");
		}
	}


	private static void updateAd(dbADData ad){
		if( ad != null) {
			DataBase.connection.execSQL("update ADData set ad_name=?, ad_url=?,ad_startdate=?, ad_enddate=?, ad_clickurl=?, ad_specified=?, ad_imagedata=?  where adid=?",
	                new Object[] { ad.ad_name, ad.ad_url, Env.DateFormat.format(ad.ad_startdate), Env.DateFormat.format(ad.ad_enddate),
				ad.ad_clickurl, ad.ad_specified, ad.ad_imagedata, ad.adid });	
		}
	}

	private static void InsertAd(dbADData ad){	
		if( ad != null) {
			// The INSERT names no columns, so this order must match ADData's column order.
			Object[] objs =  new Object[]{ ad.adid , ad.ad_name, ad.ad_url, Env.DateFormat.format(ad.ad_startdate), Env.DateFormat.format(ad.ad_enddate),
							ad.ad_clickurl, ad.ad_specified, ad.ad_imagedata };
			DataBase.connection.execSQL("INSERT INTO AdData VALUES ( ?, ?, ?, ?, ?, ?, ?, ?)",objs);	
		}
	}

	private static void RemoveAd(int id){	
		DataBase.connection.execSQL("delete from ADData where adid=?",new Object[]{id});	
	}
	
}
