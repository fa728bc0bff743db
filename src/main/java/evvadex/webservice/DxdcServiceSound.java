/*
 * Client for the sound service. Each public method packs its arguments into parallel name and
 * value lists and sends them through the private getSoapXMLData overload bound to SERVICE_SOUND.
 * The reply is then decoded with DxdcFormat. The name lookup goes through getStringFromXML, the
 * collect and download calls through getStringFromXMLDEC, and the listing and search calls through
 * getSoundDataFromXML into dbSoundData lists.
 */
package evvadex.webservice;

import evvadex.webservice.data.dbSoundData;

import java.util.ArrayList;
import java.util.List;

public class DxdcServiceSound extends DxdcService {
	
	public DxdcServiceSound() {}
	
	// Return: null 加入POST網路失敗, != null 聲音名稱字串
	public String getSoundName(int soundId) {
		// Only the sound id is sent, with no user id, and the reply is read with getStringFromXML
		// rather than the DEC variant the other string calls use.
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		String functionName = "getSoundName";
		key.clear();
		value.clear();
		key.add("soundid");
		value.add(String.valueOf(soundId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXML(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String collectSoundAdd(int userId, int soundId) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		String functionName = "collectSoundAdd";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("soundid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(soundId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String collectSoundDelete(int userId, int collectId) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		String functionName = "collectSoundDelete";
		key.clear();
		value.clear();
		key.add("userid");
		// Removal is keyed by collectid rather than the soundid that collectSoundAdd sends, so
		// callers pass the collectId argument here.
		key.add("collectid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(collectId));
		
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data,functionName);
	}

	// Return: == null 加入POST網路失敗, != null 解碼資料
	public String downloadSound(int userId, int soundId) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		String functionName = "downloadSound";
		key.clear();
		value.clear();
		key.add("userid");
		key.add("soundid");
		value.add(String.valueOf(userId));
		value.add(String.valueOf(soundId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getStringFromXMLDEC(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗,  != null DxdcSound資料 array
	public List<dbSoundData> getSoundAll(int userId) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		String functionName = "getSoundAll";
		key.clear();
		value.clear();
		key.add("userid");
		value.add(String.valueOf(userId));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getSoundDataFromXML(data, functionName);
	}
	
	// Return: == null 加入POST網路失敗, != null DxdcSound資料array
	public List<dbSoundData> getSoundSearch(int userId, String search, int factory, int loco, int model, int type, int page, int size) {
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		String functionName = "getSoundSearch";
		key.clear();
		value.clear();
		key.add("userid");
		// The free-text search string is sent under the name key, not search.
		key.add("key");
		key.add("factory");
		key.add("loco");
		key.add("model");
		key.add("type");
		key.add("page");
		key.add("size");
		// Values follow the eight names in the same order, and every filter and paging int becomes
		// its decimal text; e.g. page 2 and size 20 are sent as "2" and "20".
		value.add(String.valueOf(userId));
		value.add(search);
		value.add(String.valueOf(factory));
		value.add(String.valueOf(loco));
		value.add(String.valueOf(model));
		value.add(String.valueOf(type));
		value.add(String.valueOf(page));
		value.add(String.valueOf(size));
		String data = getSoapXMLData(functionName, key, value);
		return DxdcFormat.getSoundDataFromXML(data, functionName);
	}
	
	/**
	 * Fixes the service to SERVICE_SOUND for every call in this class.
	 */
	private String getSoapXMLData(String function, ArrayList<String> key, ArrayList<String> value) {
		return getSoapXMLData(SERVICE_SOUND, function, key, value);
	}

}
