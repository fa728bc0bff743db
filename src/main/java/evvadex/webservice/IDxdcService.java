package evvadex.webservice;

import java.util.ArrayList;

/***
 * 服务调用类
 * */
public interface IDxdcService {
	// region for interface methods

	/**
	 * 格式化请求参数，得到服务器返回的数据内容
	 * 
	 * @param servicename
	 *            服务名
	 * @param methodname
	 *            调用方法名
	 * @param namelist
	 *            参数名表
	 * @param valuelist
	 *            参数值表
	 * @return 服务器返回的数据内容
	 */
	String getSoapXMLData(String servicename, String methodname, ArrayList<String> namelist, ArrayList<String> valuelist);

	// endregion for interface methods
}
