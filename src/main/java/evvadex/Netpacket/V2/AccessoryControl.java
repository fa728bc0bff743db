/*
 * Builds and parses the 9-byte accessory control packet. The header comes from BasePacket, bytes 5
 * and 6 hold the target address low byte first, and byte 7 carries the open flag in bit 7 and the
 * left flag in bit 6.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

//附件控制数据包
public class AccessoryControl extends BasePacket{
	public AccessoryControl(byte address, int targetAddress,boolean isOpen,boolean isLeft){
		super(9);
		this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		this.setDeviceAddress(address);
		this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
		this.setPacketLength(7);
		
		this.setTarget_Address(targetAddress);
		this.setIs_Open(isOpen);
		this.setIs_Left(isLeft);
		// Runs last so the checksum covers every field written above.
		this.VerifyData();
	}
	public AccessoryControl(BasePacket packet) {
		super(9);
		// A packet of any other length is not copied, leaving only the FF FF start and length 7
		// from super(9).
		if (packet.data.length == 9) {
			System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
		}
	}

	public int getTarget_Address() {
		// Worked example: address 300 is stored as data[5]=44 and data[6]=1, and reads back as
		// 1*256+44=300.
		return ((data[6] & 0xff & 0x7f) * 256) + (data[5] & 0xff);
	}
	
	public boolean getIs_Open() {
		return ((data[7] & 0xff & 0x80) > 0);
	}
	
	public boolean getIs_Left() {
		return ((data[7] & 0xff & 0x40) > 0);
	}

	public void setTarget_Address(int value) {// 地址也要取低7位，最高有效位最好置0
		data[5] = (byte) ((value % 256) & 0xff);
		data[6] = (byte) ((value / 256) & 0xff);
	}
	
	public void setIs_Open(boolean value) {
		int buf = (data[7] & 0xff);
		if (value) {
			buf = buf | 0x80;
		} else {
			buf = buf & 0x7f;
		}
		data[7] = (byte)(buf&0xff);
	}
	
	public void setIs_Left(boolean value) {
		int buf = (data[7] & 0xff);
		if (value) {
			buf = buf | 0x40;
		} else {
			buf = buf & 0xbf;
		}
		data[7] = (byte)(buf&0xff);
	}
}
