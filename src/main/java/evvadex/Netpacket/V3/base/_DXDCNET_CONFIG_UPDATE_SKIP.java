/*
 * Has one constant with byte 0x01. There is no reverse lookup, so a received skip code cannot be
 * turned back into a constant here.
 */
package evvadex.Netpacket.V3.base;

/**
 * What to skip in an update, byte 6 of a DEVICE_UPDATE_SKIP DeviceConfig. The value is this
 * project's choice (no device documentation known).
 */
public enum _DXDCNET_CONFIG_UPDATE_SKIP {
    SOUND_FILEDATA((byte) 0x01), // sound file data
    ;

    public byte getValue() {
        return value;
    }

    private final byte value;

    private _DXDCNET_CONFIG_UPDATE_SKIP(byte value) {
        this.value = value;
    }
}
