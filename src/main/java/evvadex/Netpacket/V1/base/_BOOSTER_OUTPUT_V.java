/*
 * Maps booster output voltage settings to byte codes; unlike the other booster enums, getByType
 * never returns null and falls back to V_NORMAL.
 */
package evvadex.Netpacket.V1.base;

public enum _BOOSTER_OUTPUT_V {
    V_OFF((byte) 0x0),
    /**
     * V_NORMAL shares code 0xf3 with V_16, so decoding 0xf3 yields V_16.
     */
    V_NORMAL((byte) 0xf3),
    V_12((byte) 0xe8),
    V_16((byte) 0xf3),
    V_18((byte) 0xf9);

    public byte getValue() {
        return value;
    }

    private final byte value;

    public static _BOOSTER_OUTPUT_V getByType(byte value) {
        // Widening to 0..255 is needed because the signed byte 0xf3 is -13 and would match no
        // case.
        int temp = value & 0xff;
        switch (temp){
            case 0x00:
                return V_OFF;
            case 0xf3:
                return V_16;
            case 0xe8:
                return V_12;
            case 0xf9:
                return V_18;
            default:
                return V_NORMAL;
        }
    }

    _BOOSTER_OUTPUT_V(byte value) {
        this.value = value;
    }
}
