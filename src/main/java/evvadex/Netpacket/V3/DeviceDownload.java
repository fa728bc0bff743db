/*
 * Builds the 16-byte resource download request. Byte 5 packs the auto-update flag in bit 7, the
 * file type in bits 4-6 and the region in the low bits; bytes 6-8 hold a 24-bit user ID, high byte
 * first; bytes 9-14 hold a 6-byte key. The second building constructor also sets the auto-update
 * flag, while the first leaves bit 7 as it is. Each setter masks only its own bits of byte 5, so
 * the order of the setter calls does not matter.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_FILE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * @Summary 设备资料库下载
 */
public class DeviceDownload extends BasePacket {

	/** 生成下载命令 */
	public DeviceDownload(byte from, _DXDCNET_CONFIG_FILE download, int userID, String key, int region) {
		super(16);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(from);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_DOWNLOAD);
		setRegion(region);
		setDownloadType(download);
		setUserID(userID);
		setKey(key);
		VerifyData();
	}

	public DeviceDownload(byte from, _DXDCNET_CONFIG_FILE download, int userID, String key, int region, boolean auto) {
		super(16);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(from);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_DOWNLOAD);
		setAutoUpdate(auto);
		setRegion(region);
		setDownloadType(download);
		setUserID(userID);
		setKey(key);
		VerifyData();
	}

	public DeviceDownload() {
		super(16);
	}

	public DeviceDownload(BasePacket pkt) {
		super(16);
		// A source packet of any length other than 16 is ignored.
		if (pkt.data.length == 16) {
			System.arraycopy(pkt.data, 0, this.data, 0, pkt.data.length);
		}
	}

	/** 设置下载文件类型 */
	public void setDownloadType(_DXDCNET_CONFIG_FILE type) {
		// The mask 0x8F clears only bits 4-6, so the type value must fit in 3 bits.
		int t = ((this.data[5] & 0xff) & 0x8F) | ((type.getValue() << 4));
		this.data[5] = (byte) t;
	}

	public _DXDCNET_CONFIG_FILE getDownloadType() {
		return _DXDCNET_CONFIG_FILE.getByType((byte) (((this.data[5]) & 0xff & 0x70) >> 4));
	}

	/** 设置是否自动更新 */
	public void setAutoUpdate(boolean auto) {
		int t = (this.data[5] & 0xff);
		if (auto) {
			t |= 0x80;
		} else {
			t &= 0x7F;
		}
		this.data[5] = (byte) t;
	}

	/** 设置远程服务器位置 0~7 */
	public void setRegion(int region) {
		// The region is reduced modulo 8, so 10 is stored as 2, and bits 4-7 are preserved.
		int t = ((this.data[5] & 0xff) & 0xf0) | (byte) ((region % 8) & 0x0f);
		this.data[5] = (byte) t;
	}

	/** 写入用户 id */
	public void setUserID(int id) {
		this.data[6] &= 0xff;
		this.data[7] &= 0xff;
		this.data[8] &= 0xff;
		// For example, 0x123456 is written as 0x12, 0x34, 0x56; bits above 24 are dropped by the
		// modulo.
		this.data[6] = (byte) ((id % 0x1000000) / 0x10000);
		this.data[7] = (byte) (((id % 0x10000) / 0x100));
		this.data[8] = (byte) ((id % 0x100));
	}

	/** 写入密钥 */
	public void setKey(String key) {
		// getBytes uses the platform default charset, and any key that does not encode to exactly
		// 6 bytes leaves bytes 9-14 unchanged.
		byte[] d = key.getBytes();
		if (d.length == 6) { // 固定格式长度
			this.data[9] = (byte) (d[0] & 0xff);
			this.data[10] = (byte) (d[1] & 0xff);
			this.data[11] = (byte) (d[2] & 0xff);
			this.data[12] = (byte) (d[3] & 0xff);
			this.data[13] = (byte) (d[4] & 0xff);
			this.data[14] = (byte) (d[5] & 0xff);
		}
	}

	public String getKey() {
		byte[] key = new byte[6];
		System.arraycopy(this.data, 9, key, 0, 6);
		// Decodes the 6 bytes with the platform default charset, the same one setKey uses to
		// encode them.
		String sKey = new String(key);
		return sKey;
	}
}
