/*
 * Maps each reply kind to the single byte it carries on the wire and back again. getValue gives
 * the byte to write, and getByType turns a received byte into a constant.
 */
package evvadex.Netpacket.V3.base;

/**
 * Kind of device configuration reply, byte 5 of DeviceConfigAck. The values are this project's
 * choice (no device documentation known); PROCESS is 0 because the DeviceConfigAck constructor
 * leaves byte 5 unset while filling in a progress value.
 */
public enum _DXDCNET_CONFIG_ACKTYPE {
    PROCESS((byte) 0),  // progress in percent
    RESULT((byte) 1),   // final result
    HBEAT((byte) 2),    // heart beat
    NETCHECK((byte) 3), // network status
    ;

    public byte getValue() {
        return value;
    }

    /**
     * Returns null for any byte other than 0 to 3.
     */
    public static _DXDCNET_CONFIG_ACKTYPE getByType(byte t) {
        // The cases repeat the constructor bytes by hand. A new constant or a changed byte needs a
        // matching case here, or getByType returns null for it.
        switch (t) {
            case 0:
                return PROCESS;
            case 1:
                return RESULT;
            case 2:
                return HBEAT;
            case 3:
                return NETCHECK;
            default:
                return null;
        }
    }

    private final byte value;

    private _DXDCNET_CONFIG_ACKTYPE(byte value) {
        this.value = value;
    }
}
