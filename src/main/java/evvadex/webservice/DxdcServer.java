/*
 * Base address every endpoint is built from; DxdcService copies it once when loaded, so later
 * changes are ignored.
 */
package evvadex.webservice;

public class DxdcServer {

    public static String SERVICE_URL = "http://www.service-host.example/service/";
}
