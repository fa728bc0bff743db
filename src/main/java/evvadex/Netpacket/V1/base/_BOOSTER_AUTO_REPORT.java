/*
 * Maps the booster automatic report setting OFF and ON to byte codes 0 and 1; getByType returns
 * null for any other byte.
 */
package evvadex.Netpacket.V1.base;

public enum  _BOOSTER_AUTO_REPORT {
    OFF((byte) 0x00),
    ON((byte) 0x01);

    public byte getValue() {
        return value;
    }

    private final byte value;

    public static _BOOSTER_AUTO_REPORT getByType(byte value) {
        switch (value){
            case 0x00:
                return OFF;
            case 0x01:
                return ON;
            default:
                return null;
        }
    }

    _BOOSTER_AUTO_REPORT(byte value) {
        this.value = value;
    }
}
