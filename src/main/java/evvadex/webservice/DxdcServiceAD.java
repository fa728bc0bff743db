/*
 * Fetches advertisement lists from the AD endpoint. Each method fills position-matched parameter
 * name and value lists, sends them through the private getSoapXMLData bound to SERVICE_AD, and
 * gives the reply together with the same method name to DxdcFormat.getADDataFromXML, which builds
 * the result array.
 */
package evvadex.webservice;

import evvadex.webservice.data.dbADData;

import java.util.ArrayList;

public class DxdcServiceAD extends DxdcService {

    // 取所有广告列表
    public dbADData[] getADItemList() {
        dbADData[] ret;

        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();

        // query
        final String xmlData = getSoapXMLData("getADItemList", service_params_name, service_params_value);
        ret = DxdcFormat.getADDataFromXML(xmlData, "getADItemList");

        return ret;
    }

    // 取某一栏广告列表
    public dbADData[] getADItemListByID(int idx) {
        dbADData[] ret;

        ArrayList<String> service_params_name = new ArrayList<>();
        ArrayList<String> service_params_value = new ArrayList<>();
        service_params_name.clear();
        service_params_value.clear();
        // parameters name
        service_params_name.add("id");
        // parameters value
        service_params_value.add(String.valueOf(idx));

        // query
        final String xmlData = getSoapXMLData("getADItemListByID", service_params_name, service_params_value);
        ret = DxdcFormat.getADDataFromXML(xmlData, "getADItemListByID");

        return ret;
    }

    /**
     * Has one parameter fewer than the inherited method, so it overloads rather than overrides it
     * and fixes every call here to SERVICE_AD.
     */
    private String getSoapXMLData(String service_method_name,
                                  ArrayList<String> service_params_name,
                                  ArrayList<String> service_params_value) {
        return getSoapXMLData(SERVICE_AD, service_method_name, service_params_name, service_params_value);
    }
}
