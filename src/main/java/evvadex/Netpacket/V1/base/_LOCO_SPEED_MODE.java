/*
 * Maps the 14, 28 and 128 speed-step modes to the codes 0, 1 and 2 and back.
 */
package evvadex.Netpacket.V1.base;

public enum _LOCO_SPEED_MODE {

	T_SPEED_MODE_14(0x00), T_SPEED_MODE_28(0x01), T_SPEED_MODE_128(0x02);

	private final int value;

	public int getValue()
	{return this.value;}
	
	/**
	 * Unknown codes, such as 3 or a negative value, return null.
	 */
	public static _LOCO_SPEED_MODE getByType(int type){
		switch(type){
		case 0x00:return T_SPEED_MODE_14;
		case 0x01:return T_SPEED_MODE_28;
		case 0x02:return T_SPEED_MODE_128;
		default: return null;
		}
	}
	
	_LOCO_SPEED_MODE(int value) {
		this.value = value;
	}

}
