package com.evvadex.d9000.event;

/**
 * Udp接收回调
 */

public interface UdpEvent {

    /**
     * @param Data 接收到的数据
     */
    void onReceiveData(byte[] Data);
}
