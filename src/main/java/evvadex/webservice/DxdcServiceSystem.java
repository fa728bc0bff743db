/*
 * Client for the system service, covering an access check, phone number validation, the server
 * clock, firmware version lookups and a decoder chip id. Each request goes through the private
 * getSoapXMLData overload bound to SERVICE_SYSTEM. Unlike the loco and sound clients, most methods
 * here convert the extracted reply text into a typed value. Failures become a fixed fallback:
 * false for checkPhoneNo, null for the clock and the version data array, 0 for the version and -1
 * for the chip id. getServiceUrl alone makes no request.
 */
package evvadex.webservice;

import java.util.ArrayList;
import java.util.Date;

public class DxdcServiceSystem extends DxdcService {
	
	public DxdcServiceSystem() {}
	
	// 測試連線存取
	// Return: null 加入POST網路失敗, != null 上次更新時間
	public String checkAccess() {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		String functionName = "checkAccess ";
		key.clear();
		value.clear();
		// No parameters are sent; both lists stay empty.
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXML(data, "checkAccess");
	}

	// 取得服務網址串字串
	public String getServiceUrl() {
		// Returns the inherited SERVER constant without any network call.
		return SERVER;
	}

	// 確認電話號碼
	public boolean checkPhoneNo(String area, String phone) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		
		// 用於確認行動電話號碼是否正確，連線成功才有意義
		// Return: 回覆為 "true" 時 true, 否則 false
		String functionName = "checkPhoneNo ";
		key.clear();
		value.clear();
		key.add("area");
		key.add("phone");
		value.add(area);
		value.add(phone);
		String data = getSoapXMLData(functionName, key, value);
		try {
			String text = DxdcFormat.getStringFromXML(data, "checkPhoneNo");
			// The comparison ignores case, so "TRUE" or "True" give true, while "yes", an empty
			// string or null give false.
			return ((text != null && text.toLowerCase().equals("true")) ? true : false);
		} catch (NullPointerException e) {
			// A NullPointerException raised while extracting the text is printed and treated as
			// false.
			e.printStackTrace();
			return false;
		}
	}

	// 伺服器當前時間
	public Date getServerClock() {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		// Return: null 加入POST網路失敗, != null 伺服器當前時間
		String functionName = "getServerClock";
		key.clear();
		value.clear();
		String data = getSoapXMLData(functionName, key, value);
		try {
			String text = DxdcFormat.getStringFromXML(data, "getServerClock");
			// A null or empty text falls through to the final return null; a text DateFormat
			// cannot parse throws, is caught below and also gives null.
			if (text != null && !text.equals(""))
				return DxdcService.DateFormat.parse(text);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	// 取得設備韌體最新版本
	public int getDeviceVersion(String deviceType, String hardVersion) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		
		// Return: 韌體版本, 0 加入POST網路失敗
		String functionName = "getDeviceVersion ";
		key.clear();
		value.clear();
		key.add("type");
		key.add("hardversion");
		value.add(deviceType);
		value.add(hardVersion);
		String data = getSoapXMLData(functionName, key, value);
		try {
			String text = DxdcFormat.getStringFromXML(data, "getDeviceVersion");
			// A null text maps to 0. Text that is not a whole number, e.g. "1.2", throws
			// NumberFormatException and also gives 0, so callers cannot tell these cases apart
			// from a reported version of 0.
			return (text != null ? Integer.parseInt(text) : 0);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// 列出控制請晶片ID號碼
	public long getDecoderChipID(int userId, int chipModel) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		
		// Return: -1 加入POST網路失敗, 否則 晶片ID號碼
		String functionName = "getDecoderChipID ";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("chip_model");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(chipModel));
		String data = getSoapXMLData(functionName, key, value);
		try {
			String text = DxdcFormat.getStringFromXML(data, "getDecoderChipID");
			// Parsed as a long, so ids beyond the int range still fit; a null or unparsable text
			// yields -1.
			return (text != null ? Long.parseLong(text) : -1);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	// 設備型號韌體資料
	public String[] getDeviceVersionData(String deviceType, String hardVersion) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		
		// Return: array(0) 程式編號, array(1) 軟體版本. 否則 null.
		String functionName = "getDeviceVersionData ";
		key.clear();
		value.clear();
		key.add("type");
		key.add("hardversion");
		value.add(deviceType);
		value.add(hardVersion);
		String data = getSoapXMLData(functionName, key, value);
		try {
			// The array is returned as the decoder builds it; any exception during decoding is
			// printed and turned into null.
			return DxdcFormat.getStringArrayFromXML(data, "getDeviceVersionData");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fixes the service to SERVICE_SYSTEM for every call in this class.
	 */
	private String getSoapXMLData(String function, ArrayList<String> key, ArrayList<String> value) {
		return getSoapXMLData(SERVICE_SYSTEM, function, key, value);
	}

}
