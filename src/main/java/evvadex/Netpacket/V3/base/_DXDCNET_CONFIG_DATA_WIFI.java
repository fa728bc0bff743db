/*
 * Offers only one choice, so the byte 6 it supplies is always 0x01. There is no lookup from a byte
 * back to a constant.
 */
package evvadex.Netpacket.V3.base;

/**
 * Which wifi access point settings to apply, byte 6 of a DEVICE_WIFI_AP DeviceConfig. The value
 * is this project's choice (no device documentation known).
 */
public enum _DXDCNET_CONFIG_DATA_WIFI {
    ALL((byte) 0x01), // ssid and password
    ;

    public byte getValue() {
        return value;
    }

    private final byte value;

    private _DXDCNET_CONFIG_DATA_WIFI(byte value) {
        this.value = value;
    }
}
