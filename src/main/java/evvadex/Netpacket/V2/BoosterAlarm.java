/*
 * Builds and parses the 7-byte booster alarm packet, which carries one alarm byte at index 5,
 * after the shared header and before the checksum.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

// 功率器
public class BoosterAlarm extends BasePacket {
	public BoosterAlarm(byte address,byte booster_alarm) {
		super(7);
		this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_FEEDBACK);
		this.setDeviceAddress(address);
		this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERALARM);
		this.setPacketLength(5);
		this.setAlarm(booster_alarm);
		this.VerifyData();
	}

	public BoosterAlarm(BasePacket packet) {
		super(7);
		// Other lengths are not copied and leave only the header from super(7).
		if (packet.data.length == 7) {
			System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
		}
	}

	// 报警
	public byte getAlarm() {
		return (byte) (data[5] & 0xff);
	}
	
	public void setAlarm(byte alarm) {
		data[5] = (byte) (alarm & 0xff);// ALARM
	}
}
