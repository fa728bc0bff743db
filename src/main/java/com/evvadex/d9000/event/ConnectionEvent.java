/*
 * Callback contract for connection events. Fifteen methods hand the listener a received
 * BasePacket, while TabSoundSearch takes its fields already split into a string and five ints.
 * sendData takes raw bytes, and SetCheckTime takes no arguments.
 */
package com.evvadex.d9000.event;

import evvadex.Netpacket.V3.BasePacket;

public interface ConnectionEvent {
    //定义回调接口
    void TabDeviceConfig(BasePacket Pack);

    void TabDeviceConfigAck(BasePacket Pack);

    void TabDeviceConfigData(BasePacket Pack);

    void TabParameterValue(BasePacket Pack);

    /**
     * This is the only callback that gets unpacked values rather than the packet, so the caller
     * must split the fields first.
     */
    void TabSoundSearch(String HID, int FT, int LID1, int LID2, int SID1, int SID2);

    void TabLocoSpeedAck(BasePacket Pack);

    void TabLocoStatusAck(BasePacket Pack);

    void TabLocoRequestAck(BasePacket Pack);

    void TabLocoFunctionAck(BasePacket Pack);

    void TabProgram(BasePacket Pack);

    void TabSettingVersion(BasePacket Pack);

    void TabUserDeviceMac(BasePacket Pack);

    void TabUserDeviceMacData(BasePacket Pack);

    void TabUserGetData(BasePacket Pack);

    void MainThrottleIDAssign(BasePacket Pack);

    void MainNetDeviceFeedback(BasePacket Pack);

    /**
     * Outgoing data goes out here as a raw byte array, not as a BasePacket.
     */
    void sendData(byte[] Data);

    void SetCheckTime();
}
