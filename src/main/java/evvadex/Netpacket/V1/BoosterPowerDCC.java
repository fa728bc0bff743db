/*
 * Builds and reads the 9-byte booster power command in DCC mode, using the same byte 5 address and
 * byte 6 flag layout as the DC command. Byte 7 carries the _BOOSTER_OUTPUT_V enum value rather
 * than a raw voltage. The constructor forces output mode V_DCC and never writes bit 5 of byte 6,
 * so a newly built packet has that bit clear. VerifyData runs last so the checksum covers every
 * field.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V1.base._BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V1.base._BOOSTER_OUTPUT_V;
import evvadex.Netpacket.V1.base._BOOSTER_POWER;
import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class BoosterPowerDCC extends BasePacket
{	
	/**
	 * 定义输出电源指令(DCC模式)
	 * @param DeviceAddress 设备地址
	 * @param TargetAddress 
	 * @param POWER 
	 * @param AUTO_REPORT
	 * @param OUTPUT_V
	 */
	public BoosterPowerDCC(int DeviceAddress,int TargetAddress,_BOOSTER_POWER POWER, 
					 _BOOSTER_AUTO_REPORT AUTO_REPORT,_BOOSTER_OUTPUT_V OUTPUT_V)
	{
        super(9);
        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(DeviceAddress); 
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER);
        setTargetAddress(TargetAddress);
        setPOWER(POWER);
        setOUTPUT_MODE(_BOOSTER_OUTPUT_MODE.V_DCC);
        setAUTO_REPORT(AUTO_REPORT);
        setOUTPUT_V(OUTPUT_V);
        VerifyData();
	}
	
	/**
	 * Copies only a 9-byte source; otherwise the packet stays blank with length 7.
	 */
	public BoosterPowerDCC(BasePacket data)
	{
		super(9);
		if (data.GetPacketData().length==9) System.arraycopy(data.GetPacketData(), 0, this.data, 0, data.GetPacketData().length);
	}

	/**
	 * 获取目标地址
	 * @return
	 */
	public int getTargetAddress()
	{
		return (data[5]&0xFF)&0x7F;
	}
	
	public void setTargetAddress(int TargetAddress)
	{
		// Keeps bit 7 of byte 5; only the address's low 7 bits are stored, so values range from 0
		// to 127.
		data[5]=(byte)(((TargetAddress&0xFF)&0x7F)|(data[5]&0xFF&0x80));
	}
	
	/**
	 * 获取电源开关状态
	 * @return
	 */
	public _BOOSTER_POWER getPOWER()
	{
		return _BOOSTER_POWER.getByType((byte)(((data[6] & 0xFF)&0x80)>>7));
	}
	
	/**
	 * 指令电源开关 请参照 _BOOSTER_POWER 的定义
	 * @param Value
	 */
	public void setPOWER(_BOOSTER_POWER Value)
	{
		data[6]=(byte)(((data[6] & 0xFF)&(~0x80))|((Value.getValue()<<7)&0xFF));
	}
	
	/**
	 * 获取输出模式
	 * @return
	 */
	public _BOOSTER_OUTPUT_MODE getOUTPUT_MODE()
	{
		return _BOOSTER_OUTPUT_MODE.getByType((byte)(((data[6] & 0xFF)&0x40)>>6));
	}
	
	/**
	 * 设置输出模式 请参照 _BOOSTER_OUTPUT_MODE 的定义
	 * @param Value
	 */
	public void setOUTPUT_MODE(_BOOSTER_OUTPUT_MODE Value)
	{
		data[6]=(byte)(((data[6] & 0xFF)&(~0x40))|((Value.getValue()<<6)&0xFF));
	}

	/**
	 * 获取自动报警开关
	 * @return
	 */
	public _BOOSTER_AUTO_REPORT getAUTO_REPORT()
	{
		return _BOOSTER_AUTO_REPORT.getByType((byte)(((data[6] & 0xFF)&0x10)>>4));
	}
	
	/**
	 * 设置自动报警开关 请参照 _BOOSTER_AUTO_REPORT 的定义
	 * @param Value
	 */
	public void setAUTO_REPORT(_BOOSTER_AUTO_REPORT Value)
	{
		data[6]=(byte)(((data[6] & 0xFF)&(~0x10))|((Value.getValue()<<4)&0xFF));
	}

	/**
	 * 获取电压级别
	 * @return
	 */
	public _BOOSTER_OUTPUT_V getOUTPUT_V()
	{
		// Passes the whole of byte 7 to _BOOSTER_OUTPUT_V.getByType.
		return _BOOSTER_OUTPUT_V.getByType((byte)(data[7] & 0xFF));
	}
	
	/**
	 * 设置电压级别
	 * @param Value
	 */
	public void setOUTPUT_V(_BOOSTER_OUTPUT_V Value)
	{
		data[7]=(byte) (Value.getValue() & 0xFF);
	}
}
