package com.evvadex.d9000.net;

/**
 * Program-mode callbacks for CV value replies and ACKs, called by dxdcBroadcastReciever.
 */
public interface BroadcastProgramCallActivity {
	void getProgramAck();
	void getProgramValue();
}
