package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * Same byte layout as AccessoryControl, with bit 7 of byte 6 set through setIsDCCDevice.
 */
public class AccessoryControlDcc extends BasePacket {
	public AccessoryControlDcc(byte DeviceType, int Target_Address,boolean Is_Open, boolean Is_Left) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		super.setDeviceAddress(DeviceType);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
		setPacketLength(7);
	
		// Target address and flags fill bytes 5 to 7 directly, without the device, width and
		// control bits.
		setTarget_Address(Target_Address);
		setIs_Open(Is_Open);
		setIs_Left(Is_Left);
		// Runs after every field is written, so it sees the final bytes.
		VerifyData();
	}

	public AccessoryControlDcc(byte DeviceType, boolean Is9BitAddress,int Address, int Port, boolean IsLeftPort, boolean Open) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		super.setDeviceAddress(DeviceType);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
		setPacketLength(7);
	
		// Sets bit 7 of byte 6 before the width and address bits are added, and the later setters
		// keep it.
		setIsDCCDevice(true);
		// Must come before setDeviceAddress(Address), whose mask depends on bits 3 to 5 of byte 6.
		setIs9BitAddress(Is9BitAddress);
		setDeviceAddress(Address);
		setIsControl(true);
		// Ports outside 0 to 3 leave the port bits unchanged.
		setPort(Port);
		setIsLeftPort(IsLeftPort);
		setPortOpen(Open);

		VerifyData();
	}
	public AccessoryControlDcc(byte DeviceType, boolean Is9BitAddress,int Address, int Port) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		super.setDeviceAddress(DeviceType);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
		setPacketLength(7);
	
		setIsDCCDevice(true);
		setIs9BitAddress(Is9BitAddress);
		setDeviceAddress(Address);
		// Status variant: bit 6 of byte 6 is set, and bits 6 and 7 of byte 7 stay as the fresh
		// buffer left them.
		setIsControl(false);
		setPort(Port);

		VerifyData();
	}
	public AccessoryControlDcc(BasePacket packet){
		super(9);
		// Only a nine-byte source is copied; otherwise data keeps the contents super(9) gave it.
		if (packet.data.length == 9){	
			System.arraycopy(packet.data, 0, data, 0, packet.data.length);
		}	
	}
	
	/**
	 * Adresse des Zubehörartikels aus Byte 5 und 6
	 * @return (int) Adresse
	 */
	public int getTarget_Address() {
		return (data[6] & 127) * 256 + (data[5] & 0xFF);
	}

	/**
	 * Gibt zurück ob der Zubehörartikel anzuziehen ist
	 * @return true wenn der Artikel anzuziehen ist, fals wenn der Artikel ab zu schalten ist
	 */
	public boolean getIs_Open() {
		return ((data[7] & 0xFF) & 0x80) > 0 ? true : false;
	}

	/**
	 * Gibt an ob der Artikel anzuziehen (links abzweig) oder ab zu schalten (rechts abzweig) ist 
	 * @return true = Zubehör Anziehen, false = Zubehör Ab-Schalten
	 */
	public boolean getIs_Left() {
		return ((data[7] & 0xFF) & 0x40) > 0 ? true : false;
	}

	/**
	 * Setzt die Adresse des Zubehörartikels in Byte 5 und 6
	 * @param Address (int) Adresse
	 */
	public void setTarget_Address(int Address) {
		// E.g. 300 gives byte 5 = 44 and byte 6 = 1. Byte 6 is replaced whole, so the DCC, control
		// and width bits are lost.
		this.data[5] = (byte) (Address % 256 & 0xff);
		this.data[6] = (byte) (Address / 256 & 0xff);
	}

	/**
	 * Setzt ob der Artikel anzuziehen ist
	 * @param Is_Open true = Anziehen, false = ab zu schalten
	 */
	public void setIs_Open(boolean Is_Open) {
		int tempint = data[7] & 0xFF;
		// Shares bit 7 of byte 7 with getPortOpen and setPortOpen.
		data[7] = (byte) (Is_Open ? tempint | 0x80 & 0xff : tempint & 0x7f & 0xff);
	}
	/**
	 * Setzt ob der Artikel nach Links(true) geschaltet wird oder ab zu schalten (false) ist
	 * @param IsLeft true = Abzweig links / Anziehen, false = Abzweig rechts, Abschalten
	 */
	public void setIs_Left(boolean IsLeft) {
		int tempint = data[7] & 0xFF;
		// Shares bit 6 of byte 7 with getIsLeftPort and setIsLeftPort.
		data[7] = (byte) (IsLeft ? tempint | 0x40 & 0xff : tempint & 0xbf & 0xff);
	}
	/**
	 * Gibt zurück ob das Paket von einem DCC Gerät kommt
	 * @return true wenn Bit 7 von Byte 6 gesetzt ist
	 */
	public boolean IsDCCDevice() {
		if ((data[6] & 0x80) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Setzt ob das Paket von einem DCC Gerät kommt
	 */
	public void setIsDCCDevice(boolean Is_DXDC) {
		if (Is_DXDC) {
			this.data[6] = (byte) (data[6] & 0xff | 0x80);
		} else {
			this.data[6] = (byte) (data[6] & 0xff & 0x7f);
		}
	}
	private void setIsControl(boolean IsControl) {
		if (IsControl) {
			// Control clears bit 6 of byte 6; the status constructor sets it.
			this.data[6] = (byte) (this.data[6] & 0xFF & 0xbf);
		} else {
			this.data[6] = (byte) (this.data[6] & 0xFF | 0x40);
		}
	}

	/**
	 * gibt zurück ob die Adresse mit 3 oder 9Bit ist
	 * @return true wenn Bit 3 bis 5 von Byte 6 nicht gesetzt sind (9Bit)
	 */
	public boolean Is9BitAddress() {
		if ((data[6] & 0x38) == 0) { // Prüft Bit 3 bis 5
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Setzt ob die Adresse mit 3 oder 9Bit ist
	 */
	private void setIs9BitAddress(boolean Is9BitAddress) {
		if (Is9BitAddress) {
			// After this, Is9BitAddress reads true.
			data[6] = (byte) (data[6] & 0xFF & 0xc7); // löscht Bit 3 bis 5
		} else {
			// Bits 3 and 4 are cleared and bit 5 set, so Is9BitAddress reads false afterwards.
			data[6] = (byte) (data[6] & 0xFF & 0xe7 | 0x20); // löscht Bit 3 und 4, setzt Bit 5
		}
	}
	@Override
	public int getDeviceAddress() {
		if (Is9BitAddress()) {
			return (data[6] & 0x01) * 256 + (data[5] & 0xFF);
		} else {
			return (data[6] & 0x07) * 256 + (data[5] & 0xFF); //3Bit	Address
		}
	}

	@Override
	public void setDeviceAddress(int Address) {
		if (Is9BitAddress()) {
			this.data[5] = (byte) (Address % 256);
			// Only bit 0 of byte 6 receives the high part, e.g. 300 gives byte 5 = 44 and bit 0 =
			// 1. The DCC, control and width bits are kept.
			this.data[6] = (byte) ((data[6] & 0xfe) | (Address / 256) & 0x01);
		} else {
			this.data[5] = (byte) (Address % 256);
			// Bits 0 to 2 take the high part, as getDeviceAddress reads them.
			this.data[6] = (byte) ((data[6] & 0xf8) | (Address / 256) & 0x07);
		}
	}
	/**
	 * Gibt den aktuell verwendeten Port des Zubehör Artikels zurück
	 * @return (int) 0 bis 3
	 */
	public int getPort() {
		return ((data[7] & 0xFF) & 0x03);
	}
	/**
	 * Setzt den zu verwendenden Port des Zubehörs
	 * @param Port  0 bis 3
	 */
	public void setPort(int Port) {
		// Out-of-range values are ignored without an error.
		if (Port >= 0 && Port <= 3) {
			// Keeps bits 2 to 7 of byte 7, e.g. Port 3 sets both low bits.
			this.data[7] = (byte) ((int) (data[7] & 0xFF & 0xfc) | (Port & 0x03));
		}
	}
	/**
	 * gibt zurück ob der Anschluss links abzweigt oder rechts
	 * @return true links abzweigend, false rechts abzweigend
	 */
	public boolean getIsLeftPort() {
		return ((data[7] & 0xFF) & 0x40) == 0 ? true : false;
	}
	/**
	 * Setzt ob der Anschlus links abzweig oder rechts
	 * @param IsLeft true der Port zweigt links ab
	 */
	public void setIsLeftPort(boolean IsLeft) {
		if (IsLeft) {
			this.data[7] = (byte) (data[7] & 0xFF & 0xbf);
		} else {
			this.data[7] = (byte) (data[7] & 0xFF | 0x40);
		}
	}
	/**
	 * Gibt zurück ob der Port einen Stromkreis bildet oder nicht
	 * @return true = Port bildet Stromkreis, false = Port schließt nicht
	 */
	public boolean getPortOpen() {
		return ((data[7] & 0xFF) & 0x80) > 0 ? true : false;
	}
	/**
	 * Setzt ob der Port einen Stromkreis bildet oder nicht
	 * @param Open true = Port schließt ( Stromkreis bilden )
	 */
	public void setPortOpen(boolean Open) {
		if (Open) {
			this.data[7] = (byte) (data[7] & 0xFF | 0x80);
		} else {
			this.data[7] = (byte) (data[7] & 0xFF & 0x7f);
		}
	}

}
