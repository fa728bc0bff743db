/*
 * Builds and reads the 9-byte booster power command in DC mode. Byte 5 holds a 7-bit target
 * address, and byte 6 packs single-bit fields: power in bit 7, output mode in bit 6, DC direction
 * in bit 5 and auto report in bit 4. Byte 7 holds the raw voltage setting. The constructor relies
 * on super(9) for length 7, forces output mode V_DC and calls VerifyData after all fields; the
 * setters leave the checksum as it was.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V1.base._BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V1.base._BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V1.base._BOOSTER_POWER;
import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class BoosterPowerDC extends BasePacket
{	
	/**
	 * 定义输出电源指令(直流模式)
	 * @param DeviceAddress 设备地址
	 * @param TargetAddress 
	 * @param POWER
	 * @param DC_DIRECTION
	 * @param AUTO_REPORT
	 * @param Voltage
	 */
	public BoosterPowerDC(int DeviceAddress,int TargetAddress,_BOOSTER_POWER POWER, 
			_BOOSTER_DC_DIRECTION DC_DIRECTION,_BOOSTER_AUTO_REPORT AUTO_REPORT,int Voltage)
	{
        super(9);
        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(DeviceAddress); 
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER);
        setTargetAddress(TargetAddress);
        setPOWER(POWER);
        setOUTPUT_MODE(_BOOSTER_OUTPUT_MODE.V_DC);
        setDC_DIRECTION(DC_DIRECTION);
        setAUTO_REPORT(AUTO_REPORT);
        setVoltage(Voltage);
        VerifyData();
	}
	
	/**
	 * Copies only a 9-byte source; otherwise the packet stays blank with length 7.
	 */
	public BoosterPowerDC(BasePacket data)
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
		// Keeps bit 7 of byte 5 and stores only the low 7 bits of the address, so 200 is stored
		// and read back as 72.
		data[5]=(byte)(((TargetAddress&0xFF)&0x7F)|(data[5]&0xFF&0x80));
	}
	
	/**
	 * 获取电源输出状态
	 * @return
	 */
	public _BOOSTER_POWER getPOWER()
	{
		return _BOOSTER_POWER.getByType((byte)(((data[6] & 0xFF)&0x80)>>7));
	}
	
	/**
	 *  设置电源输出状态
	 * @param Value 请参照 _BOOSTER_POWER 的定义
	 */
	public void setPOWER(_BOOSTER_POWER Value)
	{
		// Clears bit 7, then ORs in the enum value shifted into place, leaving the other bits of
		// byte 6 as they were; the other flag setters follow the same pattern.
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
	 * 获取直流极模式
	 * @return
	 */
	public _BOOSTER_DC_DIRECTION getDC_DIRECTION()
	{
		return _BOOSTER_DC_DIRECTION.getByType((byte)(((data[6] & 0xFF)&0x20)>>5));
	}
	
	/**
	 * 设置直流极模式 请参照 _BOOSTER_DC_DIRECTION 的定义
	 * @param Value
	 */
	public void setDC_DIRECTION(_BOOSTER_DC_DIRECTION Value)
	{
		data[6]=(byte)(((data[6] & 0xFF)&(~0x20))| ((Value.getValue()<<5)&0xFF) );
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
	 * 获取电压设定值
	 * @return
	 */
	public int getVoltage()
	{
		return (int)(data[7] & 0xFF);
	}
	
	/**
	 * 设置电压值
	 * @param Value
	 */
	public void setVoltage(int Value)
	{
		// Only the low 8 bits are kept, so 300 becomes 44.
		data[7]=(byte) (Value & 0xFF);
	}
}
