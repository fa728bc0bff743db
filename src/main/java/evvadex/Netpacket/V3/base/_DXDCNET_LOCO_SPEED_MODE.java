/*
 * Converts between speed-mode codes 0, 1 and 2 and the constants T_SPEED_MODE_14, T_SPEED_MODE_28
 * and T_SPEED_MODE_128 through getValue and getByType.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_LOCO_SPEED_MODE {
    T_SPEED_MODE_14(0),
    T_SPEED_MODE_28(1),
    T_SPEED_MODE_128(2),;

    public int getValue() {
        return value;
    }

    /**
     * Codes outside 0 to 2 give null.
     */
    public static _DXDCNET_LOCO_SPEED_MODE getByType(int value){
        switch (value){
            case 0:
                return T_SPEED_MODE_14;
            case 1:
                return T_SPEED_MODE_28;
            case 2:
                return T_SPEED_MODE_128;
            default:
                return null;
        }
    }

    private final int value;

    private _DXDCNET_LOCO_SPEED_MODE(int value) {
        this.value = value;
    }
}
