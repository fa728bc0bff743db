/*
 * Two-way mapping between programmer mode constants and their byte codes; the codes are 0x00, 0x01
 * and 0x04 to 0x07, so 0x02 and 0x03 have no constant.
 */
package evvadex.Netpacket.V1.base;

public enum _DXDCNET_PROGRAMMER_MODE {

	T_PAGE_CHECK_MODE((byte) 0x00), T_PAGE_WRITE_MODE((byte) 0x01),

	T_DIRECT_BIT_MODE((byte) 0x06), T_DIRECT_CHECK_MODE((byte) 0x05), T_DIRECT_READ_MODE((byte) 0x04),

	T_DIRECT_WRITE_MODE((byte) 0x07);

	private final byte value;

	public byte getValue()
	{return (byte) (this.value&0xFF);}

	/**
	 * Masks to an unsigned value first; unlisted codes such as 0x02, or any byte above 0x07,
	 * return null.
	 */
	public static _DXDCNET_PROGRAMMER_MODE getByType(byte type){
		switch(type&0xff){
		case 0x00:return T_PAGE_CHECK_MODE; 
		case 0x01:return T_PAGE_WRITE_MODE;
		case 0x04:return T_DIRECT_READ_MODE; 
		case 0x05:return T_DIRECT_CHECK_MODE; 
		case 0x06:return T_DIRECT_BIT_MODE; 
		case 0x07:return T_DIRECT_WRITE_MODE;
		default: return null;
		}
	}

	_DXDCNET_PROGRAMMER_MODE(byte value) {
		this.value =(byte) (value&0xff);
	}
}
