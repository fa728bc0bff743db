/*
 * Base for the SOAP clients: it builds each endpoint address from the server base and provides
 * getSoapXMLData, which calls one named method on one endpoint through DxdcSoap with parallel
 * parameter name and value lists and returns the raw XML reply. Subclasses bind their own endpoint
 * and hand the reply to a DxdcFormat parser.
 */
package evvadex.webservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DxdcService implements IDxdcService {
    protected static final String SERVER = DxdcServer.SERVICE_URL;

    // 广告
    protected static final String SERVICE_AD = SERVER + "EvvadexAD.asmx";
    // 系统
    protected static final String SERVICE_SYSTEM = SERVER + "EvvadexSystem.asmx";
    // 日志
    protected static final String SERVICE_LOG = SERVER + "EvvadexLog.asmx";
    // 车头
    protected static final String SERVICE_LOCO = SERVER + "EvvadexLoco.asmx";
    // 音效
    protected static final String SERVICE_SOUND = SERVER + "EvvadexSound.asmx";
    // 用户信息
    protected static final String SERVICE_USERINFO = SERVER + "EvvadexUserInfo.asmx";
    // 设备
    protected static final String SERVICE_EQUIPMENT = SERVER + "EvvadexEquipment.asmx";

    public final static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    // 取服务器的返回值
    @Override
    public String getSoapXMLData(String service_url, String service_method_name,
                                 ArrayList<String> service_params_name,
                                 ArrayList<String> service_params_value) {
        String ResultXML;
        try {
            DxdcSoap soap = new DxdcSoap(service_url);
            ResultXML = soap.GetServiceString(service_method_name, service_params_name, service_params_value);
        } catch (Exception ex) {
            ResultXML = "";
        }

        return ResultXML;
    }
}
