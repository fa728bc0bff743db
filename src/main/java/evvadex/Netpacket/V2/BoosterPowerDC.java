/*
 * Builds and parses the 9-byte booster power command with the output mode fixed to DC. Byte 5
 * holds a 7-bit target address. Byte 6 packs four flags: power in bit 7, output mode in bit 6,
 * direction in bit 5 and auto report in bit 4. Byte 7 holds the voltage. Each flag setter clears
 * only its own bit and ORs in the new value, so the setters can run in any order.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

//功率器控制
public class BoosterPowerDC extends BasePacket {
	public BoosterPowerDC(int deviceAddress, int targetAddress,
                          _DXDCNET_BOOSTER_POWER booster_power, _DXDCNET_BOOSTER_DC_DIRECTION booster_dc_direction, _DXDCNET_BOOSTER_AUTO_REPORT booster_auto_report, int booster_voltage) {
		super(9);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(deviceAddress);
        // No setPacketLength call is needed here, because super(9) already wrote length 7.
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER);
        this.setTargetAddress(targetAddress);
        this.setPOWER(booster_power);
        this.setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE.V_DC);//必须是DC
        this.setDC_DIRECTION(booster_dc_direction);
        this.setAUTO_REPORT(booster_auto_report);
        this.setVoltage(booster_voltage);
		// Must come after every setter, since the checksum covers bytes 2 through 7.
		this.VerifyData();
	}

	public BoosterPowerDC(BasePacket packet) {
		super(9);
		if (packet.data.length == 9) {
			System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
		}
	}

	
	//发送给Booster的地址
	public int getTargetAddress() {
		return (data[5] & 0xff & 0x7f);
	}
	
	public void setTargetAddress(int value) {
		// Keeps bit 7 of byte 5 and stores only the low seven bits of the value, so 130 becomes 2.
		int buf = (value & 0xff & 0x7f)| (data[5] & 0xff & 0x80);
		data[5] = (byte) buf;
	}
	
	// 功率器开关设置
	public _DXDCNET_BOOSTER_POWER getPOWER() {
        return _DXDCNET_BOOSTER_POWER.getByType((byte) ((data[6] & 0xff & 0x80) >> 7));
	}

	public void setPOWER(_DXDCNET_BOOSTER_POWER value) {
		int buf = (data[6] & 0xff & 0x7f);
		// Byte 6 is first masked to its low seven bits; a code of 1 then sets bit 7, so 0x10
		// becomes 0x90.
		buf = buf | (value.getValue() << 7);
		data[6] = (byte) buf;
	}

	// 功率器OUTPUT_MODE获取
	public _DXDCNET_BOOSTER_OUTPUT_MODE getOUTPUT_MODE() {
		return _DXDCNET_BOOSTER_OUTPUT_MODE.getByType((byte) ((data[6] & 0xff & 0x40) >> 6));
	}

	// 功率器OUTPUT_MODE设置
	public void setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE value) {
		int buf = (data[6] & 0xff & 0xbf);
		buf = buf | (value.getValue() << 6);
		data[6] = (byte) buf;
	}
	
	// 功率器DC_DIRECTION获取
	public _DXDCNET_BOOSTER_DC_DIRECTION getDC_DIRECTION() {
		return _DXDCNET_BOOSTER_DC_DIRECTION.getByType((byte) ((data[6] & 0xff & 0x20) >> 5));
	}

	// 功率器DC_DIRECTION设置
	public void setDC_DIRECTION(_DXDCNET_BOOSTER_DC_DIRECTION value) {
		// 0xdf clears only bit 5, so the power, mode and auto-report bits survive.
		int buf = (data[6] & 0xff & 0xdf);
		buf = buf | (value.getValue() << 5);
		data[6] = (byte) buf;
	}
	
	// 功率器AUTO_REPORT获取
	public _DXDCNET_BOOSTER_AUTO_REPORT getAUTO_REPORT() {
		return _DXDCNET_BOOSTER_AUTO_REPORT.getByType((byte) ((data[6] & 0xff & 0x10) >> 4));
	}

	// 功率器AUTO_REPORT设置
	public void setAUTO_REPORT(_DXDCNET_BOOSTER_AUTO_REPORT value) {
		int buf = (data[6] & 0xff & 0xef);
		buf = buf | (value.getValue() << 4);
		data[6] = (byte) buf;
	}
	
	// 电压
	public int getVoltage() {
		return (int) (data[7] & 0xff);
	}
	
	public void setVoltage(int voltage) {
		// Only the low 8 bits are kept, so 300 is sent as 44.
		data[7] = (byte) (voltage & 0xff);// VOLTAGE
	}
}
