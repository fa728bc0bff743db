/*
 * Two-way mapping of locomotive direction to int codes, 0 for R and 1 for F; getByType returns
 * null for any other value.
 */
package evvadex.Netpacket.V1.base;

public enum _LOCO_DIRECTION {

	T_LOCO_DIRECTION_R(0x00), T_LOCO_DIRECTION_F(0x01);

	private final int value;

	public int getValue()
	{return this.value;}
	
	public static _LOCO_DIRECTION getByType(int type){
		switch(type){
		case 0x00:return T_LOCO_DIRECTION_R;
		case 0x01:return T_LOCO_DIRECTION_F;
		default: return null;
		}
	}

	_LOCO_DIRECTION(int value) {
		this.value = value;
	}
}
