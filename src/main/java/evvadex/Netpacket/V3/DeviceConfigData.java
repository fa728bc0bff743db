/*
 * Builds and reads the 16-byte packet that writes configuration data keyed by a data type. Byte 5
 * holds the type; byte 6 packs the start position in the high nibble and the payload length in the
 * low nibble; bytes 7-14 carry up to 8 payload bytes. The constructor sets the length before the
 * payload because setConfigData copies only that many bytes.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * @Summary 写配置
 * @Desc 写入设备配置数据 以 type 为关键字
 */
public class DeviceConfigData extends BasePacket {

	public DeviceConfigData(byte from, _DXDCNET_CONFIG_DATA_TYPE type, byte startPos, byte length, byte[] data) {
		super(16);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG_DATA);
		setDeviceAddress(from);
		setConfigDataType(type);
		setStartPosition(startPos);
		setConfigDataLength(length);
		// A null or over-8-byte array is skipped entirely, and the payload bytes stay as they
		// were.
		if (data != null && data.length <= 8) {
			setConfigData(data);
		}
		VerifyData();
	}

	public DeviceConfigData() {
		super(16);
	}

	public DeviceConfigData(BasePacket pkt) {
		// Unlike the other packet types, this passes the source array straight to super with no
		// length check.
		super(pkt.data);
	}

	public _DXDCNET_CONFIG_DATA_TYPE getConfigDataType() {
		return _DXDCNET_CONFIG_DATA_TYPE.getByType(this.data[5]);
	}

	public void setConfigDataType(_DXDCNET_CONFIG_DATA_TYPE type) {
		this.data[5] = (byte) (type.getValue() & 0xff);
	}

	public byte getStartPosition() {
		return (byte) (((this.data[6] & 0xff) & 0xf0) >> 4);
	}

	public void setStartPosition(byte pos) {
		// 高四位为起始位置，低四位保留数据长度
		int t = (((pos & 0xff) << 4) & 0xf0) | ((this.data[6] & 0xff) & 0x0f);
		this.data[6] = (byte) t;
	}

	public byte getConfigDataLength() {
		return (byte) ((this.data[6] & 0xff) & 0x0f);
	}

	public void setConfigDataLength(byte size) {
		int t = ((this.data[6] & 0xff) & 0xf0);
		this.data[6] = (byte) ((size & 0xff) & 0x0f | t);
	}

	public byte[] getConfigData() {
		// Always returns 8 bytes, whatever the stored length.
		byte[] res = new byte[8];
		for (int i = 0; i < 8; i++) {
			res[i] = (byte) (this.data[i + 7] & 0xff);
		}
		return res;
	}

	public void setConfigData(byte[] data) {
		// Copies the smaller of the array length and the stored length, so a length of 0 copies
		// nothing.
		for (int i = 0; i < data.length && i < getConfigDataLength(); i++) {
			this.data[i + 7] = (byte) (data[i] & 0xff);
		}
	}
}
