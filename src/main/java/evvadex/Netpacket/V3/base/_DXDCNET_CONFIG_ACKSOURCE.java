/*
 * Names the job a configuration reply refers to, each constant holding a reply byte from 0 to 6 in
 * declaration order. getValue yields the byte, and getByType maps a received byte back by switch.
 */
package evvadex.Netpacket.V3.base;

/**
 * Job a device configuration reply refers to, byte 6 of DeviceConfigAck. The values are this
 * project's choice (no device documentation known).
 */
public enum _DXDCNET_CONFIG_ACKSOURCE {
    CONFIG((byte) 0),               // configuration written
    CONFIG_READ((byte) 1),          // configuration read
    PROCESS_DOWNLOAD((byte) 2),     // file download
    PROCESS_UPDATE_CORE((byte) 3),  // core firmware update
    PROCESS_UPDATE_MAIN((byte) 4),  // main firmware update
    PROCESS_UPDATE_CHIP((byte) 5),  // decoder chip update
    PROCESS_UPDATE_SOUND((byte) 6), // sound file update
    /**
     * The lone semicolon ends the constant list, which lets the trailing comma after the last
     * constant stand.
     */
    ;

    public byte getValue() {
        return value;
    }

    /**
     * Returns null for any byte other than 0 to 6.
     */
    public static _DXDCNET_CONFIG_ACKSOURCE getByType(byte t) {
        // Each value also equals the constant's ordinal, but the switch matches on the byte
        // itself. Reordering the constants therefore leaves decoding unchanged.
        switch (t) {
            case 0:
                return CONFIG;
            case 1:
                return CONFIG_READ;
            case 2:
                return PROCESS_DOWNLOAD;
            case 3:
                return PROCESS_UPDATE_CORE;
            case 4:
                return PROCESS_UPDATE_MAIN;
            case 5:
                return PROCESS_UPDATE_CHIP;
            case 6:
                return PROCESS_UPDATE_SOUND;
            default:
                return null;
        }
    }

    private final byte value;

    private _DXDCNET_CONFIG_ACKSOURCE(byte value) {
        this.value = value;
    }
}
