/*
 * Pairs each file kind with a small code and maps codes back. Because the code shares byte 5 with
 * other bits, every getValue must stay within 0 to 7.
 */
package evvadex.Netpacket.V3.base;

/**
 * File kind to download or update with. DeviceDownload packs it into bits 6-4 of byte 5, so every
 * value must fit 3 bits. The values are this project's choice (no device documentation known).
 */
public enum _DXDCNET_CONFIG_FILE {
    CORE((byte) 0),  // core firmware
    MAIN((byte) 1),  // main firmware
    CHIP((byte) 2),  // decoder chip firmware
    SOUND((byte) 3), // sound data
    ;

    public byte getValue() {
        return value;
    }

    /**
     * Returns null for any byte other than 0 to 3.
     */
    public static _DXDCNET_CONFIG_FILE getByType(byte t) {
        // The cases mirror the constructor bytes. A new kind with code 4 would still fit the 3
        // bits, but it would come back null here until a case is added.
        switch (t) {
            case 0:
                return CORE;
            case 1:
                return MAIN;
            case 2:
                return CHIP;
            case 3:
                return SOUND;
            default:
                return null;
        }
    }

    private final byte value;

    private _DXDCNET_CONFIG_FILE(byte value) {
        this.value = value;
    }
}
