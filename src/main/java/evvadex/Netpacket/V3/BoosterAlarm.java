/*
 * Builds or wraps a seven-byte booster alarm frame: feedback device type, the alarm code in the
 * address byte, the value at index 5, then the XOR check byte.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class BoosterAlarm extends BasePacket {

	public BoosterAlarm(byte alarm, byte Value) {
		super(0x07);

		this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_FEEDBACK);
		this.setDeviceAddress(alarm);

		this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERALARM);

		this.setPacketLength(5);

		this.setAlarm(Value);

		VerifyData();
	}
	
	public BoosterAlarm(BasePacket packet)
	{
		super(7);
		// A packet of any other length is ignored, leaving the blank frame.
		if (packet.data.length == 7) {

			System.arraycopy(packet.data, 0, data, 0, packet.data.length);
		}
	}
	
	public byte getAlarm()
	{
		
		return (byte)(data[5] & 0xFF );
	}
	public void setAlarm(byte alarm)
	{
		data[5] = (byte)(alarm & 0xFF );
	}

}
