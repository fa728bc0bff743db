/*
 * Maps the booster DC direction NEGATIVE and POSITIVE to byte codes 0 and 1, and getByType returns
 * null for any other byte.
 */
package evvadex.Netpacket.V1.base;

public enum _BOOSTER_DC_DIRECTION {
    NEGATIVE((byte) 0x00),
    POSITIVE((byte) 0x01);

    public byte getValue() {
        return value;
    }

    private final byte value;

    public static _BOOSTER_DC_DIRECTION getByType(byte value) {
        switch (value){
            case 0x00:
                return NEGATIVE;
            case 0x01:
                return POSITIVE;
            default:
                return null;
        }
    }

    _BOOSTER_DC_DIRECTION(byte value) {
        this.value = value;
    }
}
