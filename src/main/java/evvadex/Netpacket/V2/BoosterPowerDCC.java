/*
 * Builds and parses the 9-byte booster power command with the output mode fixed to DCC. Byte 5
 * carries a 7-bit target address. Byte 6 packs power in bit 7, output mode in bit 6 and auto
 * report in bit 4. Byte 7 holds the output-voltage code.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_OUTPUT_V;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

// 功率器
public class BoosterPowerDCC extends BasePacket {
	public BoosterPowerDCC(int deviceAddress, int targetAddress,
                           _DXDCNET_BOOSTER_POWER booster_power, _DXDCNET_BOOSTER_AUTO_REPORT booster_auto_report, _DXDCNET_BOOSTER_OUTPUT_V booster_output_v) {
		super(9);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(deviceAddress);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER);
        this.setTargetAddress(targetAddress);
        this.setPOWER(booster_power);
        this.setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE.V_DCC);//必须是DCC
        this.setAUTO_REPORT(booster_auto_report);
        // Byte 7 is written only when power is ON; otherwise it stays 0 from the new array,
        // whatever booster_output_v was passed.
        if(booster_power == _DXDCNET_BOOSTER_POWER.ON){
        	this.setOUTPUT_V(booster_output_v);
        }
		this.VerifyData();
	}

	public BoosterPowerDCC(BasePacket packet) {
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
		// Stores the low seven bits and keeps bit 7, so 200 gives 72.
		int buf = (value & 0xff & 0x7f)| (data[5] & 0xff & 0x80);
		data[5] = (byte) buf;
	}
	
	// 功率器开关设置
	public _DXDCNET_BOOSTER_POWER getPOWER() {
        return _DXDCNET_BOOSTER_POWER.getByType((byte) ((data[6] & 0xff & 0x80) >> 7));
	}

	public void setPOWER(_DXDCNET_BOOSTER_POWER value) {
		int buf = (data[6] & 0xff & 0x7f);
		buf = buf | (value.getValue() << 7);
		data[6] = (byte) buf;
	}

	// 功率器OUTPUT_MODE获取
	public _DXDCNET_BOOSTER_OUTPUT_MODE getOUTPUT_MODE() {
        return _DXDCNET_BOOSTER_OUTPUT_MODE.getByType((byte) ((data[6] & 0xff & 0x40) >> 6));
	}

	// 功率器OUTPUT_MODE设置
	public void setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE value) {
		// 0xbf clears bit 6 alone, so the mode can be set after the power bit without losing it.
		int buf = (data[6] & 0xff & 0xbf);
		buf = buf | (value.getValue() << 6);
		data[6] = (byte) buf;
	}
	
	// 功率器AUTO_REPORT获取
	public _DXDCNET_BOOSTER_AUTO_REPORT getAUTO_REPORT() {
        return _DXDCNET_BOOSTER_AUTO_REPORT.getByType((byte) ((data[6] & 0xff & 0x10) >> 4));
	}

	// 功率器AUTO_REPORT设置
	public void setAUTO_REPORT(_DXDCNET_BOOSTER_AUTO_REPORT value) {
		// 0xef clears bit 4 only; bit 5 is left as it is, since this packet has no direction
		// setter.
		int buf = (data[6] & 0xff & 0xef);
		buf = buf | (value.getValue() << 4);
		data[6] = (byte) buf;
	}
	
	// 功率器OUTPUT_V获取
	public _DXDCNET_BOOSTER_OUTPUT_V getOUTPUT_V() {
        // Reads the whole of byte 7 as the code, so a packet built with power off reads code 0.
        return _DXDCNET_BOOSTER_OUTPUT_V.getByType((byte) (data[7] & 0xff));
	}

	// 功率器OUTPUT_V设置
	public void setOUTPUT_V(_DXDCNET_BOOSTER_OUTPUT_V value) {
		data[7] = (byte)(value.getValue() & 0xff);
	}
}
