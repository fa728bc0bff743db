/*
 * Converts between locomotive direction codes and constants: 0 is T_LOCO_DIRECTION_R, 1 is
 * T_LOCO_DIRECTION_F, and getByType returns null for any other int.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_LOCO_DIRECTION{
    T_LOCO_DIRECTION_R(0),
    T_LOCO_DIRECTION_F(1),;

    public int getValue() {
        return value;
    }

    public static _DXDCNET_LOCO_DIRECTION getByType(int value){
        switch (value){
            case 0:
                return T_LOCO_DIRECTION_R;
            case 1:
                return T_LOCO_DIRECTION_F;
            default:
                return null;
            }
    }

    private final int value;

    private _DXDCNET_LOCO_DIRECTION(int value) {
        this.value = value;
    }
}
