/*
 * Reads the 13-byte status packet that a booster reports. The measurement getters first check that
 * the device-type nibble of byte 2 is T_BOOSTER and return 0 otherwise. They read raw counts from
 * bytes 5 to 9 and scale them through DeviceFeedbackFormula. Byte 10 is a status byte: bits 7 to 4
 * give power, output mode, DC polarity and auto report, and bits 2 to 0 flag input-voltage,
 * temperature and output alarms. The bit getters read byte 10 without the device-type check.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V1.base._BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V1.base._BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V1.base._BOOSTER_POWER;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class DeviceFeedback extends BasePacket
{	
	/**
	 * A blank packet: markers, length nibble 11, and zeros elsewhere, so the device-type check
	 * fails until data is written.
	 */
	public DeviceFeedback()
	{
        super(13);
	}
	
	public DeviceFeedback(BasePacket Data)
	{
		super(13);
		// Copies only a source of exactly 13 bytes.
		if (Data.GetPacketData().length==13) System.arraycopy(Data.GetPacketData(), 0, this.data, 0, Data.GetPacketData().length);
	}

	/**
	 * 获取电压设定值 (0-255)
	 * @return
	 */
	public byte getBoosterVoltageSet()
	{
		if (getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER)
		{
			return (byte)(data[5]&0xFF);
		}else return 0;		
	}
	/**
	 * 获取输出电压(V)
	 * @return
	 */
	public double getBoosterVoltageOut()
	{
		if (getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER)
		{
			// For example, raw 100 gives 100*0.1185 = 11.85 V.
			return DeviceFeedbackFormula.DataToVoltage((byte)(data[6]&0xFF));
		}else return 0;
	}
	
	/**
	 * 获取输入电压(V)
	 * @return
	 */
	public double getBoosterVoltageIn()
	{
		if (getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER)
		{
			return DeviceFeedbackFormula.DataToVoltage((byte)(data[7]&0xFF));
			
		}else return 0;
	}
	
	/**
	 * 获取输出电流 (A)
	 * @return
	 */
	public double getBoosterCurrentOut()
	{
		if (getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER)
		{
			// For example, raw 90 gives 90*0.0111 = 0.999 A.
			return DeviceFeedbackFormula.DataToAmp((byte)(data[8]&0xFF));
			
		}else return 0;
	}
	
	/**
	 * 获取温度
	 * @return
	 */
	public double getBoosterTemperature()
	{
		if (getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER)
		{
			return DeviceFeedbackFormula.DataToTemperature(data[9]);
		}else return 0;
	}
	
	/**
	 * 获取报警信息
	 * @return
	 */
	public byte getBoosterAlarm()
	{
		if (getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER)
		{
			// Returns the whole status byte, with the flag bits and alarm bits together.
			return (byte)(data[10]&0xFF);
		}else return 0;
	}
	
	/**
	 * 获取电源状态
	 * @return
	 */
	public _BOOSTER_POWER getBOOSTER_POWER()
	{
		if (((data[10]&0xFF)&0x80)==0x80)
		{
			return _BOOSTER_POWER.ON;
		}else{
			return _BOOSTER_POWER.OFF;
		}
	}

	/**
	 * 获取输出模式
	 * @return
	 */
	public _BOOSTER_OUTPUT_MODE getBOOSTER_OUTPUT_MODE()
	{
		// Bit 6 set means V_DC; clear means V_DCC.
		if (((data[10]&0xFF)&0x40)==0x40)
		{
			return _BOOSTER_OUTPUT_MODE.V_DC;
		}else{
			return _BOOSTER_OUTPUT_MODE.V_DCC;
		}
	}
	
	/**
	 * 获取直流运用直流直流极性信息
	 * @return
	 */
	public _BOOSTER_DC_DIRECTION getBOOSTER_DC_DIRECTION()
	{
		if (((data[10]&0xFF)&0x20)==0x20)
		{
			return _BOOSTER_DC_DIRECTION.POSITIVE;
		}else{
			return _BOOSTER_DC_DIRECTION.NEGATIVE;
		}
	}

	/**
	 * 获取自动报警开关
	 * @return
	 */
	public _BOOSTER_AUTO_REPORT getBOOSTER_AUTO_REPORT()
	{
		if (((data[10]&0xFF)&0x10)==0x10)
		{
			return _BOOSTER_AUTO_REPORT.ON;
		}else{
			return _BOOSTER_AUTO_REPORT.OFF;
		}
	}

	/**
	 * 获取输入电压报警信息
	 * @return
	 */
	public boolean getV_IN_ALARM()
	{
		return (((data[10]&0xFF) & 0x04)==0x04);
	}
	
	/**
	 * 获取温度报警信息
	 * @return
	 */
	public boolean getTEMP_ALARM()
	{
		return (((data[10]&0xFF) & 0x02)==0x02);
	}
	
	/**
	 * 获取输出报警信息
	 * @return
	 */
	public boolean getV_OUT_ALARM()
	{
		return (((data[10]&0xFF) & 0x01)==0x01);
	}
}
