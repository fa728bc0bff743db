package com.evvadex.d9000.net;

/**
 * Callbacks for network changes and the auth-token broadcast, called by dxdcBroadcastReciever.
 */
public interface BroadcastBaseCallActivity {

	void onNetworkChange();
	void onGetWechatToken();
	
}
