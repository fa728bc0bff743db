/*
 * Sends one SOAP 1.1 request over HTTP POST and returns the raw response body as text.
 * GetServiceString checks the service address and operation name, gets the envelope from
 * BuildSoapRequest, and posts it with a SOAPAction header built from the same namespace prefix. It
 * then reads the whole reply into memory. BuildSoapRequest puts a decrypted key into a
 * SecurityHeader and writes each name/value pair, with the value escaped by escapeXml, inside the
 * operation element. Validation, decryption and network failures all surface as a null return.
 */
package evvadex.webservice;

import android.util.Log;

import evvadex.libcrypt.Crypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** 提供Web Service的访问功能 */
public class DxdcSoap {
	/** SOAP命名空间及SOAPAction前缀 */
	private final String soapUrl;
	/** WebService 地址 */
	private final String serviceUrl;

	/**
	 * 初始化XML请求信息
	 * 
	 * @param serviceUrl
	 *            目标WebService地址
	 */
	public DxdcSoap(String serviceUrl) {
		// One namespace is used as xmlns of the header and operation elements and as the
		// SOAPAction prefix, which keeps the three consistent.
		this.soapUrl = "http://www.soap-host.example/service/";
		this.serviceUrl = serviceUrl;
	}

	/**
	 * 生成调用XML请求内容
	 * 
	 * @param methodName
	 *            WebService函数名
	 * @param namelist
	 *            参数名列表
	 * @param valuelist
	 *            参数值列表
	 * @return 生成后的XML请求内容，如生成失败NULL
	 */
	private String BuildSoapRequest(String methodName, ArrayList<String> namelist, ArrayList<String> valuelist) {
		String strsoap;

		try {
			// The header key is decrypted from a fixed literal on each call; if decryption throws,
			// no request is built and the caller gets null.
			strsoap = Crypt.Decrypt("OWhRiBkzjTD49ramRLJ/jRIECex8sOWh");
		} catch (Exception e) {
			return null;
		}

		String requeststring;

		// <soap:Header>
		String headerstring = "<soap:Header><SecurityHeader xmlns=\"" + soapUrl + "\">";
		headerstring += "<SecurityKey>";
		headerstring += strsoap;
		headerstring += "</SecurityKey>";
		headerstring += "</SecurityHeader>";
		headerstring += "</soap:Header>";

		requeststring = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";

		requeststring += headerstring;
		requeststring += "<soap:Body>";
		String parastring = "<" + methodName + " xmlns=\"" + soapUrl + "\">";
		// namelist drives the loop, so valuelist needs at least as many entries; names [userid,
		// mail] with values [5, x] give <userid>5</userid><mail>x</mail>.
		for (int i = 0; i < namelist.size(); i++) {
			String name = namelist.get(i);
			// Only values are escaped; names are inserted as they are. A null value stays null and
			// is concatenated as the text null.
			String value = escapeXml(valuelist.get(i));
			parastring = parastring + "<" + name + ">" + value + "</" + name + ">";
		}
		parastring = parastring + "</" + methodName + ">";
		requeststring += parastring;
		requeststring += "</soap:Body>";
		requeststring += "</soap:Envelope>";

		return requeststring;
	}

	/** 转义参数值中的XML特殊字符 */
	static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// & is replaced first; otherwise the & in an already produced &lt; would be escaped again,
		// turning "a<b" into "a&amp;lt;b" instead of "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * 调用服务器WebService 接口
	 * 
	 * @param methodName
	 *            服务函数名
	 * @param namelist
	 *            服务参数名列表
	 * @param valuelist
	 *            服务参数值列表
	 * @return 返回服务数据，如失败返回NULL
	 */
	public String GetServiceString(String methodName, ArrayList<String> namelist, ArrayList<String> valuelist) {
		String serviceString = null;

		if (this.serviceUrl == null || this.serviceUrl.equals("")) {
			return null;
		}

		if (methodName == null || methodName.equals("")) {
			return null;
		}

		// The SOAPAction header is the namespace plus the operation name, matching the operation
		// element's xmlns.
		String actionName = this.soapUrl + methodName;
		String requeststring = BuildSoapRequest(methodName, namelist, valuelist);

		if (requeststring == null || requeststring.equals("")) {
			return null;
		}

		HttpURLConnection connection = null; // 声明连接
		OutputStream out = null; // WEB服务提交信息
		InputStream in = null; // WEB服务返回信息

		try {
			URL url = new URL(this.serviceUrl);
			connection = (HttpURLConnection) url.openConnection(); // 获得网络链接
			byte[] bs = requeststring.getBytes();

			connection.setDoInput(true); // 允许输入流，即允许下载
			connection.setDoOutput(true); // 允许输出流，即允许上传
			connection.setUseCaches(false); // 不使用缓冲
			connection.setConnectTimeout(5000); // 5秒超时
			connection.setRequestMethod("POST"); // 使用POST方式

			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", actionName);
			// Content-Length is the byte count, which differs from the character count when the
			// text has multibyte characters.
			connection.setRequestProperty("Content-Length", "" + bs.length);

			out = connection.getOutputStream(); // 获取输出流
			out.write(bs); // 传入参数
			out.flush(); // 提交参数
			out.close(); // 关闭

			in = connection.getInputStream(); // 获取返回值

			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (true) {
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				// The bytes are collected first and decoded once, so a multi-byte character split
				// across two reads stays intact.
				builder.write(buffer, 0, count);
			}

			// An empty body yields an empty string, not null.
			serviceString = builder.toString();

		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null", so Log.e always
			// receives a string.
			Log.e("EVVADEX_D9000", String.valueOf(e.getMessage())); // 加入日志
			return null;
		}

		return serviceString;
	}
}
