/*
 * Wraps the equipment endpoint's SOAP methods: binding and unbinding devices by MAC address,
 * checking whether a MAC may be bound, listing a user's devices, recording hardware and software
 * versions, and fetching or checking decoder IDs. Every public method fills two position-matched
 * lists of server parameter names and string values and sends them through the private
 * getSoapXMLData, which fixes the endpoint to SERVICE_EQUIPMENT. It then passes the reply and the
 * same method name to a DxdcFormat parser. Text results go through getStringFromXMLDEC, yes/no
 * results through getStringFromXML compared with true, and the list through
 * getEquipmentDataFromXML.
 */
package evvadex.webservice;

import evvadex.webservice.data.dbEquipmentData;

import java.util.ArrayList;
import java.util.List;

public class DxdcServiceEquipment extends DxdcService {

    // 绑定循迹仪
    public String BindEquip(int userid, String mac) {
        // Names and values are matched by index, so each name needs its value at the same
        // position; here the server receives userid first, then mac.
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("userid");
        service_params_name.add("mac");
        // parameters value
        service_params_value.add(String.valueOf(userid));
        service_params_value.add(mac);
        // query
        final String xmlData = getSoapXMLData("BindEquip", service_params_name, service_params_value);
        // An empty reply from a failed call is still handed to the parser, so the result on
        // failure is whatever getStringFromXMLDEC returns for "".
        return DxdcFormat.getStringFromXMLDEC(xmlData, "BindEquip");
    }

    // 绑定循迹仪
    public String BindEquip2(int userid, String mac, String model) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("userid");
        service_params_name.add("mac");
        // The model argument travels under the server name code.
        service_params_name.add("code");
        // parameters value
        service_params_value.add(String.valueOf(userid));
        service_params_value.add(mac);
        service_params_value.add(model);
        // query
        final String xmlData = getSoapXMLData("BindEquip2", service_params_name, service_params_value);
        return DxdcFormat.getStringFromXMLDEC(xmlData, "BindEquip2");
    }

    // 是否可以绑定
    public String CheckBind(String mac) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("mac");
        // parameters value
        service_params_value.add(mac);
        // query
        final String xmlData = getSoapXMLData("CheckBind", service_params_name, service_params_value);
        return DxdcFormat.getStringFromXMLDEC(xmlData, "CheckBind");
    }

    // 是否可以绑定
    public String CheckBindSelf(int userid, String mac) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("userid");
        service_params_name.add("mac");
        // parameters value
        service_params_value.add(String.valueOf(userid));
        service_params_value.add(mac);
        // query
        final String xmlData = getSoapXMLData("CheckBindSelf", service_params_name, service_params_value);
        return DxdcFormat.getStringFromXMLDEC(xmlData, "CheckBindSelf");
    }

    // 设备列表
    public List<dbEquipmentData> GetEquipmentList(int userid) {
        List<dbEquipmentData> ret;

        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("userid");
        // parameters value
        service_params_value.add(String.valueOf(userid));

        // query
        final String xmlData = getSoapXMLData("GetEquipmentList", service_params_name, service_params_value);
        // Returns whatever list getEquipmentDataFromXML builds from the reply; userid 42 is sent
        // as "42".
        ret = DxdcFormat.getEquipmentDataFromXML(xmlData, "GetEquipmentList");

        return ret;
    }

    // 设置设备版本（按ID）
    public boolean SetEquipmentVersionByID(int equipmentid, int Hardware, int Software) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("eid");
        service_params_name.add("hver");
        service_params_name.add("sver");
        // parameters value
        service_params_value.add(String.valueOf(equipmentid));
        service_params_value.add(String.valueOf(Hardware));
        service_params_value.add(String.valueOf(Software));
        // query
        final String xmlData = getSoapXMLData("SetEquipmentVersionByID", service_params_name, service_params_value);
        final String r = DxdcFormat.getStringFromXML(xmlData, "SetEquipmentVersionByID");

        // True only when the parsed text equals true ignoring case, e.g. "True" gives true; null
        // or any other text gives false.
        return !(r == null) && r.toLowerCase().equals("true");
    }

    // 设置设备版本（按Mac）
    public boolean SetEquipmentVersionByMac(String MAC, int Hardware, int Software) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("mac");
        service_params_name.add("hver");
        service_params_name.add("sver");
        // parameters value
        service_params_value.add(MAC);
        service_params_value.add(String.valueOf(Hardware));
        service_params_value.add(String.valueOf(Software));
        // query
        final String xmlData = getSoapXMLData("SetEquipmentVersionByMac", service_params_name, service_params_value);
        final String r = DxdcFormat.getStringFromXML(xmlData, "SetEquipmentVersionByMac");

        // Same rule as the ID version: only a case-insensitive true counts as success.
        return !(r == null) && r.toLowerCase().equals("true");
    }

    // 取消绑定
    public String UnbindEquip(int equipmentid, int userid) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("equipid");
        service_params_name.add("userid");
        // parameters value
        service_params_value.add(String.valueOf(equipmentid));
        service_params_value.add(String.valueOf(userid));
        // query
        final String xmlData = getSoapXMLData("UnbindEquip", service_params_name, service_params_value);

        return DxdcFormat.getStringFromXMLDEC(xmlData, "UnbindEquip");
    }

    // 取硬件版本号
    public String GetEquipPcbVersion(int pcbmodel, int userid) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("equipid");
        service_params_name.add("userid");
        // parameters value
        service_params_value.add(String.valueOf(pcbmodel));
        service_params_value.add(String.valueOf(userid));
        // query
        final String xmlData = getSoapXMLData("GetEquipPcbVersion", service_params_name, service_params_value);

        return DxdcFormat.getStringFromXMLDEC(xmlData, "GetEquipPcbVersion");
    }

    // 取DecoderID
    public String GetDecoderID(int misr, int index) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("equipid");
        service_params_name.add("model");
        // parameters value
        service_params_value.add(String.valueOf(misr));
        service_params_value.add(String.valueOf(index));
        // query
        final String xmlData = getSoapXMLData("GetDecoderID", service_params_name, service_params_value);

        return DxdcFormat.getStringFromXMLDEC(xmlData, "GetDecoderID");
    }

    // 检查DecoderID
    public boolean CheckDecoderID(String id) {
        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("decoderid");
        // parameters value
        service_params_value.add(id);
        // query
        final String xmlData = getSoapXMLData("CheckDecoderID", service_params_name, service_params_value);
        final String r = DxdcFormat.getStringFromXML(xmlData, "CheckDecoderID");

        // Only a case-insensitive true counts; a null result or any other text gives false.
        return !(r == null) && r.toLowerCase().equals("true");
    }

    /**
     * Has one parameter fewer than the inherited method, so it overloads rather than overrides it
     * and fixes every call in this class to SERVICE_EQUIPMENT.
     */
    private String getSoapXMLData(String service_method_name,
                                  ArrayList<String> service_params_name,
                                  ArrayList<String> service_params_value) {
        return getSoapXMLData(SERVICE_EQUIPMENT, service_method_name, service_params_name, service_params_value);
    }
}
