/*
 * Maps the one-byte programmer reply codes to named constants and back; getValue gives the wire
 * byte and getByType turns a received byte into its constant.
 */
package evvadex.Netpacket.V1.base;

public enum _DXDCNET_PROGRAMMER_ACK_MODE {

	T_PROGRAMMER_BUSY((byte) 0x00), 
	T_PROGRAMMER_OVERLOAD((byte) 0x01), 
	T_PROGRAMMER_NOLOC((byte) 0x07),
	T_PROGRAMMER_NOACK((byte) 0x02), 
	T_PROGRAMMER_ACK((byte) 0x03);

	private final byte value;

	public byte getValue()
	{return (byte) (this.value&0xFF);}

	/**
	 * Compares the unsigned byte, so any code other than 0x00 to 0x03 and 0x07 yields null, and
	 * callers must check for it.
	 */
	public static _DXDCNET_PROGRAMMER_ACK_MODE getByType(byte type){
		switch(type&0xff){
		case 0x00:
			return T_PROGRAMMER_BUSY; 
		case 0x01:
			return T_PROGRAMMER_OVERLOAD; 
		case 0x02:
			return T_PROGRAMMER_NOACK;
		case 0x03:
			return T_PROGRAMMER_ACK; 
		case 0x07:
			return T_PROGRAMMER_NOLOC; 
		default: return null;
		}
	}

	_DXDCNET_PROGRAMMER_ACK_MODE(byte value) {
		this.value =(byte) (value&0xff);
	}


}
