/*
 * Names the configuration sub-commands and the byte each is sent as. getValue writes a constant
 * out and getByType reads a code back, so the two lists must agree code for code, from 0x00 to
 * 0x0A without gaps.
 */
package evvadex.Netpacket.V3.base;

/**
 * Device configuration sub-command, byte 5 of DeviceConfig. The values are this project's choice
 * (no device documentation known).
 */
public enum _DXDCNET_CONFIG_COMMAND {
    DEVICE_NORMAL((byte) 0x00),      // back to normal operation
    DEVICE_TRANS_START((byte) 0x01), // start of a configuration data transfer
    DEVICE_TRANS_END((byte) 0x02),   // end of a configuration data transfer
    DEVICE_WIFI_AP((byte) 0x03),     // apply the wifi access point settings
    DEVICE_WIFI_STA((byte) 0x04),    // install or remove the wifi station settings
    DEVICE_READ_AP((byte) 0x05),     // read the wifi access point settings
    DEVICE_READ_STA((byte) 0x06),    // read the wifi station settings
    DEVICE_FIREWALL((byte) 0x07),    // open or close the firewall
    DEVICE_UPDATE((byte) 0x08),      // update from a downloaded file
    DEVICE_UPDATE_SKIP((byte) 0x09), // skip a file in the update
    DEVICE_REBOOT_MCU((byte) 0x0A),  // reboot the controller
    ;

    public byte getValue() {
        return value;
    }

    /**
     * Returns null for any code above 0x0A.
     */
    public static _DXDCNET_CONFIG_COMMAND getByType(int value) {
        // The parameter is an int, not a byte. A caller passing a sign-extended byte above 0x7F,
        // or any negative value, falls to default and gets null.
        switch (value) {
            case 0x00:
                return DEVICE_NORMAL;
            case 0x01:
                return DEVICE_TRANS_START;
            case 0x02:
                return DEVICE_TRANS_END;
            case 0x03:
                return DEVICE_WIFI_AP;
            case 0x04:
                return DEVICE_WIFI_STA;
            case 0x05:
                return DEVICE_READ_AP;
            case 0x06:
                return DEVICE_READ_STA;
            case 0x07:
                return DEVICE_FIREWALL;
            case 0x08:
                return DEVICE_UPDATE;
            case 0x09:
                return DEVICE_UPDATE_SKIP;
            case 0x0A:
                return DEVICE_REBOOT_MCU;
            default:
                return null;
        }
    }

    /**
     * The wire code, fixed per constant. getByType hard-codes the same numbers, so changing one
     * here without the matching case there breaks the round trip from constant to byte and back.
     */
    private final byte value;

    private _DXDCNET_CONFIG_COMMAND(byte value) {
        this.value = value;
    }
}
