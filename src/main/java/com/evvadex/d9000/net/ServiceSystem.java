package com.evvadex.d9000.net;

import evvadex.webservice.DxdcServiceSystem;

import java.util.Date;

/**
 * Thin static wrappers over the web service client. Each call builds a new client and passes its
 * result straight back, so no state is kept between calls.
 */
public class ServiceSystem {

	public static String[] GetVersionData(String deviceObjectId, int productType) {
		DxdcServiceSystem cWS = new DxdcServiceSystem();
		// productType is sent as its decimal string, e.g. 12 becomes "12".
		return cWS.getDeviceVersionData(deviceObjectId,
				String.valueOf(productType));
	}

	public static Date GetServerDate() {
		DxdcServiceSystem cWS = new DxdcServiceSystem();
		return cWS.getServerClock();
	}

	public static String getServiceUrl() {
		DxdcServiceSystem cWS = new DxdcServiceSystem();
		return cWS.getServiceUrl();
	}

	public static long getDecoderMac(int deviceProduct,
			int deviceHardVersion) {
		DxdcServiceSystem cWS = new DxdcServiceSystem();
		return cWS.getDecoderChipID(deviceProduct,
				deviceHardVersion);
	}
}
