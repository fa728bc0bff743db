/*
 * Pairs each field kind with its wire byte. getValue gives the byte to write, and getByType turns
 * a received byte back into the constant.
 */
package evvadex.Netpacket.V3.base;

/**
 * Field a DeviceConfigData packet carries, byte 5. The values are this project's choice (no
 * device documentation known).
 */
public enum _DXDCNET_CONFIG_DATA_TYPE {
    WIFI_SSID((byte) 0),     // wifi access point name
    WIFI_PASSWORD((byte) 1), // wifi access point password
    STA_SSID((byte) 2),      // wifi station name
    STA_PASSWORD((byte) 3),  // wifi station password
    ;

    public byte getValue() {
        return value;
    }

    /**
     * Returns null for any byte other than 0 to 3.
     */
    public static _DXDCNET_CONFIG_DATA_TYPE getByType(byte t) {
        // The cases copy the constructor bytes. A new field kind needs a case here too, or reading
        // its byte back gives null.
        switch (t) {
            case 0:
                return WIFI_SSID;
            case 1:
                return WIFI_PASSWORD;
            case 2:
                return STA_SSID;
            case 3:
                return STA_PASSWORD;
            default:
                return null;
        }
    }

    private final byte value;

    private _DXDCNET_CONFIG_DATA_TYPE(byte value) {
        this.value = value;
    }
}
