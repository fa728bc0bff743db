package com.evvadex.d9000.net;

/**
 * Wi-Fi and bind-mode connection callbacks, each triggered by one broadcast action in
 * dxdcBroadcastReciever.
 */
public interface BroadcastWifiCallActivity {

	void networkChange();
	
	void wifiConnect();

	void wifiConnectFailed();
	
	void wifiBindWifiConnect();

	void wifiBindLanConnect();

	void wifiBindStaConnect();

	void wifiBindStaSetup();
}
