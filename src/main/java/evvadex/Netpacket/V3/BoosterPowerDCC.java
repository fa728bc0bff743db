/*
 * Builds and reads the 9-byte booster power command in DCC mode, with the same byte 5 target
 * address and byte 6 flag layout as the DC packet but without a direction bit. Bit 5 of byte 6 is
 * never written here. The two building constructors differ only in how byte 7, the output voltage,
 * is filled: from a _DXDCNET_BOOSTER_OUTPUT_V value or from a raw byte. Both call VerifyData last,
 * after every field is set.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_V;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * 
 * @Summary 控制输出端口电压 DCC 模式
 */
public class BoosterPowerDCC extends BasePacket {

	public BoosterPowerDCC(int from, int target, _DXDCNET_BOOSTER_POWER power,
			_DXDCNET_BOOSTER_AUTO_REPORT autoReport, _DXDCNET_BOOSTER_OUTPUT_V V) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(from);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER);// BOOSTERPOWER 命令
		setTargetAddress(target); // 设置目标设备
		setPOWER(power);// 设置电源
		setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE.V_DCC); // 设置输出控制模式为 DCC
		setAUTO_REPORT(autoReport);
		setOUTPUT_V(V);
		VerifyData();
	}

	/**
	 * Same as the enum constructor, except byte 7 takes a raw byte for a voltage that the enum
	 * does not list.
	 */
	public BoosterPowerDCC(int from, int target, _DXDCNET_BOOSTER_POWER power,
			_DXDCNET_BOOSTER_AUTO_REPORT autoReport, byte extV) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(from);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER);// BOOSTERPOWER 命令
		setTargetAddress(target); // 设置目标设备
		setPOWER(power);// 设置输出电源状态
		setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE.V_DCC); // 设置输出控制模式为 DCC
		setAUTO_REPORT(autoReport);
		setOUTPUT_VB(extV);
		VerifyData();
	}

	public BoosterPowerDCC(BasePacket pkt) {
		super(9);
		// A source packet whose length is not 9 is not copied, and this packet keeps its own
		// buffer.
		if (pkt.data.length == 9) {
			System.arraycopy(pkt.data, 0, this.data, 0, pkt.data.length);
		}
	}

	public int getTargetAddress() {
		return ((this.data[5] & 0xff) & 0x7f);
	}

	public void setTargetAddress(int address) {
		// Bit 7 of byte 5 is preserved and the address is cut to 7 bits, so 130 is stored as 2.
		int t = ((address & 0xff) & 0x7f) | ((this.data[5] & 0xff) & 0x80); // 确保高位不影响 其他属性
		this.data[5] = (byte) t;
	}

	public _DXDCNET_BOOSTER_POWER getPOWER() {
		return _DXDCNET_BOOSTER_POWER
				.getByType((byte) (((this.data[6] & 0xff) & 0x80) >> 7));
	}

	public void setPOWER(_DXDCNET_BOOSTER_POWER pwr) {
		// Power uses bit 7 of byte 6 and is expected to be 0 or 1, since only that bit is cleared.
		int t = ((this.data[6] & 0xff) & 0x7f) | ((pwr.getValue() << 7)); // 确保低位不影响 其他属性
		this.data[6] = (byte) t;
	}

	public _DXDCNET_BOOSTER_OUTPUT_MODE getOUTPUT_MODE() {
		return _DXDCNET_BOOSTER_OUTPUT_MODE
				.getByType((byte) (((this.data[6] & 0xff) & 0x40) >> 6));
	}

	public void setOUTPUT_MODE(_DXDCNET_BOOSTER_OUTPUT_MODE mode) {
		// Mode uses bit 6 of byte 6; the DCC constructors always write V_DCC here.
		int t = ((this.data[6] & 0xff) & 0xbf) | ((mode.getValue() << 6)); // 确保低位不影响 其他属性
		this.data[6] = (byte) t;
	}

	public _DXDCNET_BOOSTER_AUTO_REPORT getAUTO_REPORT() {
		return _DXDCNET_BOOSTER_AUTO_REPORT
				.getByType((byte) (((this.data[6] & 0xff) & 0x10) >> 4));
	}

	public void setAUTO_REPORT(_DXDCNET_BOOSTER_AUTO_REPORT rpt) {
		// Auto-report uses bit 4 of byte 6, so it does not touch the power and mode bits.
		int t = ((this.data[6] & 0xff) & 0xef) | ((rpt.getValue() << 4)); // 确保低位不影响 其他属性
		this.data[6] = (byte) t;
	}

	public _DXDCNET_BOOSTER_OUTPUT_V getOUTPUT_V() {
		// The whole of byte 7 is handed to getByType, so any raw value written through
		// setOUTPUT_VB is also looked up here.
		return _DXDCNET_BOOSTER_OUTPUT_V.getByType((byte) (this.data[7] & 0xff));
	}

	public void setOUTPUT_V(_DXDCNET_BOOSTER_OUTPUT_V v) {
		this.data[7] = (byte) (v.getValue() & 0xff);
	}

	public byte getOUTPUT_VB() {
		// Masking and casting back returns the same signed byte, so a stored 0xC8 reads as -56.
		return (byte) (this.data[7] & 0xff);
	}

	public void setOUTPUT_VB(byte extV) {
		this.data[7] = (byte) (extV & 0xff);
	}
}
