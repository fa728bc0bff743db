/*
 * Maps the booster output mode V_DCC and V_DC to byte codes 0 and 1; getByType returns null for
 * any other byte.
 */
package evvadex.Netpacket.V1.base;

public enum  _BOOSTER_OUTPUT_MODE {
    V_DCC((byte) 0x00),
    V_DC((byte) 0x01);

    public byte getValue() {
        return value;
    }

    private final byte value;

    public static _BOOSTER_OUTPUT_MODE getByType(byte value) {
        switch (value){
            case 0x00:
                return V_DCC;
            case 0x01:
                return V_DC;
            default:
                return null;
        }
    }

    _BOOSTER_OUTPUT_MODE(byte value) {
        this.value = value;
    }
}
