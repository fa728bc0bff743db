package com.evvadex.d9000.net;

/**
 * Called by dxdcBroadcastReciever when the fragment-load-complete broadcast arrives.
 */
public interface BroadcastLoadActivity {

	void onLoadComplete();
	
}
