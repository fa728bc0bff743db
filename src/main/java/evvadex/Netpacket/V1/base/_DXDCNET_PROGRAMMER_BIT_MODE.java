/*
 * Two-way mapping between the bit-programming mode constants and their byte codes 0x00 and 0x01.
 */
package evvadex.Netpacket.V1.base;

public enum _DXDCNET_PROGRAMMER_BIT_MODE {
	T_BIT_CHECK_MODE((byte) 0x00), T_BIT_WRITE_MODE((byte) 0x01);

	private final byte value;

	public byte getValue()
	{return this.value;}

	/**
	 * Any other byte returns null.
	 */
	public static _DXDCNET_PROGRAMMER_BIT_MODE getByType(byte type){
		switch(type&0xff){
		case 0x00:return T_BIT_CHECK_MODE; 
		case 0x01:return T_BIT_WRITE_MODE; 
		default: return null;
		}
	}

	_DXDCNET_PROGRAMMER_BIT_MODE(byte value) {
		this.value = value;
	}
}
