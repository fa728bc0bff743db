/*
 * Builds and reads the 9-byte booster power command that drives an output in DC mode. The
 * constructor fills the header through the BasePacket setters, then puts the target address in
 * byte 5, the power, output mode, direction and auto-report flags in bits 7, 6, 5 and 4 of byte 6,
 * and the voltage in byte 7. VerifyData is called only after every field is written. Each bit
 * setter clears only its own bit before OR-ing in the new value, so fields that share byte 6 can
 * be set in any order.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * 
 * @Summary 控制输出端口电压 DC 模式
 */
public class BoosterPowerDC extends BasePacket {

	public BoosterPowerDC(int from, int target, _DXDCNET_BOOSTER_POWER power, _DXDCNET_BOOSTER_DC_DIRECTION direction,
			_DXDCNET_BOOSTER_AUTO_REPORT autoReport, int V) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(from);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER);// BOOSTERPOWER 命令
		setTargetAddress(target); // 设置目标设备
		setPOWER(power);// 设置输出电源状态
		setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE.V_DC); // 设置输出控制模式为 DC
		setDC_DIRECTION(direction);
		setAUTO_REPORT(autoReport);
		setVoltage(V);
		VerifyData();
	}

	public BoosterPowerDC(BasePacket pkt) {
		super(9);
		// A source packet of any other length is ignored, and this packet keeps the buffer created
		// by super(9).
		if (pkt.data.length == 9) {
			System.arraycopy(pkt.data, 0, this.data, 0, pkt.data.length);
		}
	}

	public int getTargetAddress() {
		return ((this.data[5] & 0xff) & 0x7f);
	}

	public void setTargetAddress(int address) {
		// Only the low 7 bits of the address are kept and bit 7 of byte 5 is preserved, so
		// setTargetAddress(200) stores 72.
		int t = ((address & 0xff) & 0x7f) | ((this.data[5] & 0xff) & 0x80); // 确保高位不影响 其他属性
		this.data[5] = (byte) t;
	}

	public _DXDCNET_BOOSTER_POWER getPOWER() {
		return _DXDCNET_BOOSTER_POWER
				.getByType((byte) (((this.data[6] & 0xff) & 0x80) >> 7));
	}

	public void setPOWER(_DXDCNET_BOOSTER_POWER pwr) {
		// The enum value is expected to be 0 or 1, because only bit 7 is cleared before the OR;
		// the same holds for the shifts in the other flag setters.
		int t = ((this.data[6] & 0xff) & 0x7f) | ((pwr.getValue() << 7)); // 确保低位不影响 其他属性
		this.data[6] = (byte) t;
	}

	public _DXDCNET_BOOSTER_OUTPUT_MODE getOUTPUT_MODE() {
		return _DXDCNET_BOOSTER_OUTPUT_MODE
				.getByType((byte) (((this.data[6] & 0xff) & 0x40) >> 6));
	}

	public void setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE mode) {
		int t = ((this.data[6] & 0xff) & 0xbf) | ((mode.getValue() << 6)); // 确保低位不影响 其他属性
		this.data[6] = (byte) t;
	}

	public _DXDCNET_BOOSTER_DC_DIRECTION getDC_DIRECTION() {
		return _DXDCNET_BOOSTER_DC_DIRECTION
				.getByType((byte) (((this.data[6] & 0xff) & 0x20) >> 5));
	}

	public void setDC_DIRECTION(_DXDCNET_BOOSTER_DC_DIRECTION direction) {
		int t = ((this.data[6] & 0xff) & 0xdf) | ((direction.getValue() << 5)); // 确保低位不影响 其他属性
		this.data[6] = (byte) t;
	}

	public _DXDCNET_BOOSTER_AUTO_REPORT getAUTO_REPORT() {
		return _DXDCNET_BOOSTER_AUTO_REPORT
				.getByType((byte) (((this.data[6] & 0xff) & 0x10) >> 4));
	}

	public void setAUTO_REPORT(_DXDCNET_BOOSTER_AUTO_REPORT rpt) {
		int t = ((this.data[6] & 0xff) & 0xef) | ((rpt.getValue() << 4)); // 确保低位不影响 其他属性
		this.data[6] = (byte) t;
	}

	public int getVoltage() {
		// Read as unsigned 0..255.
		return (this.data[7] & 0xff);
	}

	public void setVoltage(int v) {
		// Only the low byte is kept, so 300 is stored as 44.
		this.data[7] = (byte) (v & 0xff);
	}
}
