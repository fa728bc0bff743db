/*
 * Builds and reads the 9-byte device configuration acknowledgement. Byte 5 holds the
 * acknowledgement type and byte 6 the source. Byte 7 either carries a whole progress value or
 * packs the result in bit 7, the STA flag in bit 6, a code in bits 4-6 and a reason in bits 0-3.
 * For example, 0xA5 reads as result true, STA false, code 2 and reason 5.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKSOURCE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * @Summary 设备配置回复数据包 成功/失败等信息
 */
public class DeviceConfigAck extends BasePacket {

	public DeviceConfigAck(byte from, _DXDCNET_CONFIG_ACKSOURCE sourceType, byte process) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG_ACK);
		setDeviceAddress(from);
		setSourceType(sourceType);
		setProcess(process);
		VerifyData();
	}

	public DeviceConfigAck() {
		super(9);
	}

	public DeviceConfigAck(BasePacket pkt) {
		super(9);
		// A source packet whose length is not 9 is not copied.
		if (pkt.data.length == 9) {
			System.arraycopy(pkt.data, 0, this.data, 0, pkt.data.length);
		}
	}

	public _DXDCNET_CONFIG_ACKTYPE getAckType() {
		return _DXDCNET_CONFIG_ACKTYPE.getByType(this.data[5]);
	}

	public void setAckType(_DXDCNET_CONFIG_ACKTYPE type) {
		this.data[5] = type.getValue();
	}

	public _DXDCNET_CONFIG_ACKSOURCE getSourceType() {
		return _DXDCNET_CONFIG_ACKSOURCE.getByType(this.data[6]);
	}

	public void setSourceType(_DXDCNET_CONFIG_ACKSOURCE type) {
		this.data[6] = type.getValue();
	}

	public boolean getResult() {
		return (((this.data[7] & 0xff) & 0x80) == 0x80); // 1 OK
	}

	public boolean getSTA() {
		return (((this.data[7] & 0xff) & 0x40) == 0x40);
	}

	public byte getReason() {
		return (byte) ((this.data[7] & 0xff) & 0x0f);
	}

	public byte getCode() {
		// The mask 0x70 includes bit 6, so the code shares that bit with the STA flag.
		return (byte) (((this.data[7] & 0xff) & 0x70) >> 4);
	}

	public int getProcess() {
		return (this.data[7] & 0xff);
	}

	public void setProcess(int process) {
		// Writes the whole of byte 7, overwriting the result, STA, code and reason fields decoded
		// from that byte.
		this.data[7] = (byte) ((process) & 0xff);
	}
}
