/*
 * Maps network device types to their codes, with getByType decoding a code back to its constant or
 * to null for an unlisted code such as 0x05, 0x09 or 0x0D. Every code is at most 0x0F, which lets
 * the request packets pack a type into the low nibble of a byte.
 */
package evvadex.Netpacket.V1.base;

public enum _DXDCNET_DEVICE_TYPE {
    T_COMMAND_STATION(0x00),
    T_THROTTLE(0x01),
    T_ACCESSORY(0x02),
    T_FEEDBACK(0x03),
    T_RELAY(0x04),
    T_BOOSTER(0x07),
    T_WIRELESS_COMMAND_STATION(0x08),
    T_CAR_SIGNAL_CONTROLLER(0x0C),
    T_IR_SEND(0x0E),
    T_SPECIAL(0x0F);

    public int getValue() {
        return value;
    }

    private final int value;

    public static _DXDCNET_DEVICE_TYPE getByType(int value) {
        // Each of the ten constants has a case, so getByType(t.getValue()) returns t for every
        // constant t.
        switch (value){
            case 0x00:
                return T_COMMAND_STATION;
            case 0x01:
                return T_THROTTLE;
            case 0x02:
                return T_ACCESSORY;
            case 0x03:
                return T_FEEDBACK;
            case 0x04:
                return T_RELAY;
            case 0x07:
                return T_BOOSTER;
            case 0x08:
                return T_WIRELESS_COMMAND_STATION;
            case 0x0C:
                return T_CAR_SIGNAL_CONTROLLER;
            case 0x0E:
                return T_IR_SEND;
            case 0x0F:
                return T_SPECIAL;
            default:
                return null;
        }
    }

    _DXDCNET_DEVICE_TYPE(int value) {
        this.value = value;
    }
}
