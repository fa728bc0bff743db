/*
 * Maps the function group constants to the int codes 0, 1 and 2 and back.
 */
package evvadex.Netpacket.V1.base;

public enum _FUNCTION_GROUP {
	
	T_FUNCTION_GROUP_1(0x00), T_FUNCTION_GROUP_2(0x01), T_FUNCTION_GROUP_3(0x02);

	private final int value;

	public int getValue()
	{return this.value;}
	
	/**
	 * Any int other than 0, 1 or 2 returns null rather than throwing.
	 */
	public static _FUNCTION_GROUP getByType(int type){
		switch(type){
		case 0x00:return T_FUNCTION_GROUP_1;
		case 0x01:return T_FUNCTION_GROUP_2;
		case 0x02:return T_FUNCTION_GROUP_3;
		default: return null;
		}
	}
	
	_FUNCTION_GROUP(int value) {
		this.value = value;
	}
}
