/*
 * Builds and reads the 7-byte booster alarm packet: the header from BasePacket, the alarm code in
 * byte 5, and the XOR checksum in byte 6, which the constructor writes last.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class BoosterAlarm extends BasePacket
{	
	/**
	 * 发出报警指令
	 * @param DeviceAddress 地址
	 * @param Alarm 报警代码
	 */
	public BoosterAlarm(byte DeviceAddress,byte Alarm)
	{
        super(7);
        setDeviceType(_DXDCNET_DEVICE_TYPE.T_FEEDBACK);
        setDeviceAddress(DeviceAddress); 
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERALARM);
        setPacketLength(5);
        setAlarm(Alarm);
        VerifyData();
	}
	
	/**
	 * Copies only a source of exactly 7 bytes; otherwise the packet stays blank apart from the
	 * markers and length nibble 5.
	 */
	public BoosterAlarm(BasePacket data)
	{
		super(7);
		if (data.GetPacketData().length==7) System.arraycopy(data.GetPacketData(), 0, this.data, 0, data.GetPacketData().length);
	}

	/**
	 * 获取报警的代码表
	 * @return
	 */
	public byte getAlarm()
	{
		return (byte)(data[5] & 0xFF);
	}
	
	/**
	 * 设定报警代码
	 * @param Alarm
	 */
	public void setAlarm(byte Alarm)
	{
		data[5]=(byte)(Alarm & 0xFF);
	}
}
