/*
 * Client for the loco service. Each public method turns its arguments into two parallel lists: one
 * of parameter names and one of string values. It sends them through the private getSoapXMLData
 * overload bound to SERVICE_LOCO, then hands the raw reply to a DxdcFormat decoder chosen to match
 * the return type. Groups, locos, wagons, shares and images go out as plain strings, or as loco
 * XML built by getXMLFromLocoData, while train records travel as JSON through the ...Json remote
 * functions. Status replies pass through getStringFromXMLDEC, lists through getGroupDataFromXML or
 * getLocoDataFromXML, and trains through getTrainDataFromJson. The class declares no fields, and
 * every method builds fresh local lists, so calls on one instance share no state of their own.
 */
package evvadex.webservice;

import evvadex.webservice.data.dbGroupData;
import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbTrainData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Declares no fields; the four-argument getSoapXMLData and the SERVICE_LOCO constant used below
 * are inherited.
 */
public class DxdcServiceLoco extends DxdcService {


	public DxdcServiceLoco() {}
	
	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String addGroup(int userId, String groupName) {
		// Names and values are appended in the same order, so position i in key names position i
		// in value; adding a parameter means adding to both lists at the same position.
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();
		
		String functionName = "addGroup";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("groupname");
		value.add(String.valueOf(userId));
		value.add(groupName);
		// functionName is passed both to the request and to the decoder, so the two must stay in
		// step when a remote function is renamed.
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String deleteGroup(int userId, int groupId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "deleteGroup";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("groupid");
		value.add(String.valueOf(userId));
		// Ids are sent as their decimal text, e.g. groupId 42 becomes "42".
		value.add(String.valueOf(groupId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String editGroup(int userId, int groupId, String groupName) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "editGroup";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("groupid");
		key.add("groupname");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(groupId));
		value.add(groupName);
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗,  != null DxdcGroup資料 array
	public List<dbGroupData> getGroupData(int userId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "getGroupData";
		key.clear();
		value.clear();
		key.add("userid");
		value.add(String.valueOf(userId));
		String data = getSoapXMLData(functionName, key, value);
		// The reply is parsed into a list of group records by getGroupDataFromXML rather than
		// decoded as a status string.
		return DxdcFormat.getGroupDataFromXML(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String addLocoData(int userId, dbLocoData loco) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "addLocoData";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("loco");
		value.add(String.valueOf(userId));
		// The whole loco record is serialised to one XML string by getXMLFromLocoData and sent as
		// the single value of the loco parameter.
		value.add(DxdcFormat.getXMLFromLocoData(loco));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String deleteLocoData(int userId, int locoId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "deleteLocoData";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("locoid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(locoId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String editLocoData(int userId, dbLocoData loco) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		// Sends the same userid/loco pair as addLocoData, so the two differ only in the remote
		// function name; any change to the loco XML affects both.
		String functionName = "editLocoData";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("loco");
		value.add(String.valueOf(userId));
		value.add(DxdcFormat.getXMLFromLocoData(loco));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null DxdcLoco資料 array
	public List<dbLocoData> getLocoData(int userId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "getLocoData";
		key.clear();
		value.clear();
		key.add("userid");
		value.add(String.valueOf(userId));
		String data = getSoapXMLData(functionName, key, value);
		// Decoded with getLocoDataFromXML, the same parser used below for wagons, group listings
		// and shared locos.
		return DxdcFormat.getLocoDataFromXML(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null '[FFD8FF..]'
	public String getLocoImage(int userId, int locoId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "getLocoImage";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("locoid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(locoId));
		String data = getSoapXMLData(functionName, key, value);
		// Unlike the status calls, this reply goes through getStringFromXML rather than
		// getStringFromXMLDEC, so the image text is returned as extracted.
		return DxdcFormat.getStringFromXML(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 回覆訊息
	public String editLocoImage(int userId, int locoId, String imageFile) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "editLocoImage";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("locoid");
		key.add("imagefile");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(locoId));
		// imageFile is sent as given, as the third value matching the imagefile key; no conversion
		// happens here.
		value.add(imageFile);
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String addWagonData(int userId, dbLocoData wagon) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "addWagonData";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("wagon");
		value.add(String.valueOf(userId));
		// Wagons reuse dbLocoData and the loco XML serialiser; only the parameter name wagon and
		// the remote function differ from addLocoData.
		value.add(DxdcFormat.getXMLFromLocoData(wagon));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String editWagonData(int userId, dbLocoData wagon) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "editWagonData";
		key.add("userid");
		key.add("wagon");
		value.add(String.valueOf(userId));
		value.add(DxdcFormat.getXMLFromLocoData(wagon));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String deleteWagonData(int userId, int wagonId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "deleteWagonData";
		key.clear();
		value.clear();
		key.add("userid");
		// The id goes under wagonid, not locoid, even though wagons are held in the same record
		// type as locos.
		key.add("wagonid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(wagonId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null DxdcLoco資料 array
	public List<dbLocoData> getWagonData(int userId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "getWagonData";
		key.clear();
		value.clear();
		key.add("userid");
		value.add(String.valueOf(userId));
		String data = getSoapXMLData(functionName, key, value);
		// Parsed with the loco list decoder, so wagons come back as dbLocoData entries.
		return DxdcFormat.getLocoDataFromXML(data, functionName);
	}

	// Return: == null 加入POST網路失敗,  != null DxdcLoocData資料 array
	public List<dbLocoData> getLocoDataGroup(int userId, int groupId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "getLocoDataGroup";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("groupid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(groupId));
		String data = getSoapXMLData(functionName, key, value);
		// The reply is decoded under the name getLocoData instead of functionName, so the decoder
		// receives the same name that getLocoData passes.
		return DxdcFormat.getLocoDataFromXML(data, "getLocoData");
	}

	// 尚未進行
	public Date getLocoTime(int userId, int locoId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "getLocoTime";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("locoid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(locoId));
		getSoapXMLData(functionName, key, value);
		return null;
	}
	
	// Return: == null 加入POST網路失敗,  != null DxdcLoocData資料 
	public dbLocoData getLocoShare(int userId, String code) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		String functionName = "getLocoShare";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("code");
		value.add(String.valueOf(userId));
		value.add(code);
		String data = getSoapXMLData(functionName, key, value);
		List<dbLocoData> locoList = DxdcFormat.getLocoDataFromXML(data, functionName);
		// Only a one-element list yields a record: a null list, an empty list, or a list of two or
		// more entries all fall through to null.
		if (locoList != null)
			if (locoList.size() == 1)
				return locoList.get(0);
		
		return null;
	}

	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String shareLocoData(int userId, int locoId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "shareLocoData";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("locoid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(locoId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String deleteLocoShare(int userId, int groupId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "deleteLocoShare";
		key.clear();
		value.clear();
		key.add("userid");
		// The second id is keyed groupid, not locoid as in shareLocoData, so callers pass a group
		// id here.
		key.add("groupid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(groupId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}

	// Return: == null 加入POST網路失敗, != null DxdcTrainData資料 array
	public List<dbTrainData> getTrainData(int userId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();

		// The remote function is getTrainDataJson. Its reply carries JSON text, which is first
		// pulled out as a plain string and then parsed into records.
		String functionName = "getTrainDataJson";
		key.clear();
		value.clear();
		key.add("userid");
		value.add(String.valueOf(userId));
		String data = getSoapXMLData(functionName, key, value);
		// A null from getStringFromXML is passed straight on to getTrainDataFromJson, whose
		// handling then decides the result.
		String json = DxdcFormat.getStringFromXML(data, functionName);
		return DxdcFormat.getTrainDataFromJson(json);
	}
	
	// Return: == null 加入POST網路失敗, != null 回覆訊息
	public String addTrainData(int userId, dbTrainData train) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "addTrainDataJson";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("data");
		value.add(String.valueOf(userId));
		// The train record is serialised to JSON, not XML, and sent under the generic key data to
		// addTrainDataJson.
		value.add(DxdcFormat.getJsonFromTrainData(train));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 回覆訊息
	public String deleteTrainData(int userId, int dataId) {
		ArrayList<String> key = new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		// Only an id is sent, so this uses the plain deleteTrainData function rather than a Json
		// variant.
		String functionName = "deleteTrainData";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("dataid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(dataId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 回覆訊息
	public String editTrainData(int userId, dbTrainData train) {
		ArrayList<String> key =new ArrayList<>();
		ArrayList<String> value = new ArrayList<>();
		
		String functionName = "editTrainDataJson";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("data");
		value.add(String.valueOf(userId));
		// Same payload shape as addTrainData; only the remote name editTrainDataJson differs.
		value.add(DxdcFormat.getJsonFromTrainData(train));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	/**
	 * Overloads the inherited four-argument getSoapXMLData with SERVICE_LOCO fixed, so every
	 * request in this class goes to the loco service; Java resolves the three-argument calls above
	 * to this form.
	 */
	private String getSoapXMLData(String function, ArrayList<String> key, ArrayList<String> value) {
		return getSoapXMLData(SERVICE_LOCO, function, key, value);
	}

}
