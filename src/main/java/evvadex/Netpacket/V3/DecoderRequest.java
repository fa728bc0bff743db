/*
 * Builds and reads a 12-byte request for decoder information, with the decoder address packed over
 * bytes 5 and 6.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * 
 * @Summary 请求读取解码器信息查询
 */
public class DecoderRequest extends BasePacket {

	public DecoderRequest(byte from, int target) {
		super(12);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_DECODER_REQUEST);
		setDeviceAddress(from);
		setDecoderAddress(target);
		VerifyData();
	}

	public DecoderRequest(BasePacket pkt) {
		super(12);
		if (pkt.data.length == 12) {
			System.arraycopy(pkt.data, 0, this.data, 0, pkt.data.length);
		}
	}

	public int getDecoderAddress() {
		// The high part uses only the low 6 bits of byte 5; for example byte 5 = 11 and byte 6 =
		// 184 give 11*256+184 = 3000.
		return ((this.data[5] & 0xff) & 0x3f) * 256 + (this.data[6] & 0xff);
	}

	public void setDecoderAddress(int address) {
		// An address outside 1..9999 writes nothing and leaves bytes 5 and 6 as they were;
		// 9999/256 = 39 fits in 6 bits.
		if (address > 0 && address < 10000) {
			this.data[6] = (byte) ((address) % 256);
			this.data[5] = (byte) ((address) / 256);
		}
	}
}
