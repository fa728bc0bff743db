/*
 * Converts between the codes 0 and 1 and the low and high MAC address constants through getValue
 * and getByType.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_MAC_ADDRESS_TYPE {
    T_MAC_ADDRESS_LOW(0),
    T_MAC_ADDRESS_HIGH(1),;

    public int getValue() {
        return value;
    }

    /**
     * Any other int, such as 2 or -1, returns null.
     */
    public static _DXDCNET_MAC_ADDRESS_TYPE getByType(int value){
        switch (value){
            case 0:
                return T_MAC_ADDRESS_LOW;
            case 1:
                return T_MAC_ADDRESS_HIGH;
            default:
                return null;

        }

    }

    private final int value;

    private _DXDCNET_MAC_ADDRESS_TYPE(int value) {
        this.value = value;
    }
}
