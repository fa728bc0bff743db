/*
 * Builds and reads a 9-byte accessory control packet on top of BasePacket by packing fields into
 * bytes 5 to 7 of the inherited data array. Two layouts share those bytes: the Target_Address,
 * Is_Open and Is_Left accessors treat bytes 5–6 as a plain address and byte 7 bits 7 and 6 as
 * flags. The other accessors split byte 6 into a device flag (bit 7), a control flag (bit 6), an
 * address-width field (bits 3–5) and the high address bits. Each building constructor sets the
 * header through BasePacket, then the fields, then calls VerifyData last.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class AccessoryControl extends BasePacket {
	public AccessoryControl(byte DeviceType, int Target_Address,boolean Is_Open, boolean Is_Left) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		// super is used so that the override below, which writes bytes 5 and 6, is not reached
		// here.
		super.setDeviceAddress(DeviceType);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
		setPacketLength(7);
	
		setTarget_Address(Target_Address);
		setIs_Open(Is_Open);
		setIs_Left(Is_Left);
		VerifyData();
	}
	@Override
	public int getDeviceAddress() {
		if (Is9BitAddress()) {
			return (data[6] & 0x01) * 256 + (data[5] & 0xFF);
		} else {
			return (data[6] & 0x07) * 256 + (data[5] & 0xFF); //3Bit
																// Address
		}
	}
	public AccessoryControl(byte DeviceType, boolean Is9BitAddress,int Address, int Port, boolean IsLeftPort, boolean Open) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		super.setDeviceAddress(DeviceType);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
		setPacketLength(7);
	
		setIsDXDCDevice(true);
		// This must run before setDeviceAddress, which picks its mask by reading bits 3–5.
		setIs9BitAddress(Is9BitAddress);
		// Writes byte 5 and the low bits of byte 6.
		setDeviceAddress(Address);
		// Clearing bit 6 of byte 6 marks a control packet; the port-only constructor sets that bit
		// instead.
		setIsControl(true);
		setPort(Port);
		setIsLeftPort(IsLeftPort);
		setPortOpen(Open);

		VerifyData();
	}
	public AccessoryControl(byte DeviceType, boolean Is9BitAddress,int Address, int Port) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		super.setDeviceAddress(DeviceType);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
		setPacketLength(7);
	
		setIsDXDCDevice(true);
		setIs9BitAddress(Is9BitAddress);
		setDeviceAddress(Address);
		setIsControl(false);
		setPort(Port);

		VerifyData();
	}
	public AccessoryControl(BasePacket packet){
		super(9);
		// On any other length nothing is copied, and data keeps what super(9) put there.
		if (packet.data.length == 9){	
			System.arraycopy(packet.data, 0, data, 0, packet.data.length);
		}	
	
		
	}
	public int getTarget_Address() {
		// Bit 7 (the device flag) is masked off, but bits 0–6 all count, so byte 6 = 0x01 and byte
		// 5 = 0xF4 give 500.
		return (data[6] & 127) * 256 + (data[5] & 0xFF);
	}

	public boolean getIs_Open() {
		return ((data[7] & 0xFF) & 0x80) > 0 ? true : false;
	}

	public boolean getIs_Left() {
		return ((data[7] & 0xFF) & 0x40) > 0 ? true : false;
	}

	public void setTarget_Address(int Address) {
		// This overwrites all of byte 6, including the flag and width bits.
		this.data[5] = (byte) (Address % 256 & 0xff);
		this.data[6] = (byte) (Address / 256 & 0xff);
	}

	public void setIs_Open(boolean Is_Open) {
		int tempint = data[7] & 0xFF;
		data[7] = (byte) (Is_Open ? tempint | 0x80 & 0xff : tempint & 0x7f & 0xff);
	}

	public void setIs_Left(boolean IsLeft) {
		int tempint = data[7] & 0xFF;
		data[7] = (byte) (IsLeft ? tempint | 0x40 & 0xff : tempint & 0xbf & 0xff);
	}

	public boolean IsDXDCDevice() {
		if ((data[6] & 0x80) != 0)
			return true;
		else
			return false;
	}

	public void setIsDXDCDevice(boolean Is_DXDC) {
		if (Is_DXDC) {
			this.data[6] = (byte) (data[6] & 0xff | 0x80);
		} else {
			this.data[6] = (byte) (data[6] & 0xff & 0x7f);
		}
	}

	private void setIsControl(boolean IsControl) {
		if (IsControl) {
			this.data[6] = (byte) (this.data[6] & 0xFF & 0xbf);
		} else {
			this.data[6] = (byte) (this.data[6] & 0xFF | 0x40);
		}
	}

	public boolean Is9BitAddress() {
		// The mask 0x38 covers bits 3 to 5.
		if ((data[6] & 0x38) == 0) { // Prüft Bit 3 bis 5
			return true;
		} else {
			return false;
		}
	}

	private void setIs9BitAddress(boolean Is9BitAddress) {
		if (Is9BitAddress) {
			data[6] = (byte) (data[6] & 0xFF & 0xc7); // löscht Bit 3 bis 5
		} else {
			// Bits 3 and 4 are cleared and bit 5 set, so Is9BitAddress reads false afterwards.
			data[6] = (byte) (data[6] & 0xFF & 0xe7 | 0x20); // löscht Bit 3 und 4, setzt Bit 5
		}
	}

	@Override
	public void setDeviceAddress(int Address) {
		if (Is9BitAddress()) {
			this.data[5] = (byte) (Address % 256);
			// For 300, byte 5 becomes 44 and bit 0 of byte 6 becomes 1, leaving the other flags
			// intact.
			this.data[6] = (byte) ((data[6] & 0xfe) | (Address / 256) & 0x01);
		} else {
			this.data[5] = (byte) (Address % 256);
			// Bits 0 to 2 take the high part, as getDeviceAddress reads them.
			this.data[6] = (byte) ((data[6] & 0xf8) | (Address / 256) & 0x07);
		}
	}

	public int getPort() {
		return ((data[7] & 0xFF) & 0x03);
	}
	public void setPort(int Port) {
		// Out-of-range ports are ignored, and the previous port bits stay.
		if (Port >= 0 && Port <= 3) {
			this.data[7] = (byte) ((int) (data[7] & 0xFF & 0xfc) | (Port & 0x03));
		}
	}

	public boolean getIsLeftPort() {
		// True when bit 6 is clear, the opposite sense of getIs_Left on the same bit.
		return ((data[7] & 0xFF) & 0x40) == 0 ? true : false;
	}

	public void setIsLeftPort(boolean IsLeft) {
		if (IsLeft) {
			this.data[7] = (byte) (data[7] & 0xFF & 0xbf);
		} else {
			this.data[7] = (byte) (data[7] & 0xFF | 0x40);
		}
	}

	public boolean getPortOpen() {
		return ((data[7] & 0xFF) & 0x80) > 0 ? true : false;
	}

	public void setPortOpen(boolean Open) {
		if (Open) {
			// This is the same bit 7 of byte 7 that setIs_Open writes.
			this.data[7] = (byte) (data[7] & 0xFF | 0x80);
		} else {
			this.data[7] = (byte) (data[7] & 0xFF & 0x7f);
		}
	}

}
