/*
 * Maps device-type codes to enum constants and back. getValue returns the int a constant was built
 * with, and getByType turns an int into a constant. The codes are not contiguous: 5 and 9 to 11
 * have no constant.
 */
package evvadex.Netpacket.V3.base;

public enum _DXDCNET_DEVICE_TYPE {
    T_COMMAND_STATION(0),
    T_THROTTLE(1),
    T_SINGAL_CONTROL(2),
    T_FEEDBACK(3),
    T_RELAY(4),
    T_SWITCH_CONTROL(6),
    T_BOOSTER(7),
    T_WIRELESS_COMMAND_STATION(8),
    T_CAR_SIGNAL_CONTROLLER(12),
    T_POWER_COMMUNICATION(13),
    T_IR_SEND(14),
    T_SPECIAL(15),;

    public int getValue() {
        return value;
    }

    /**
     * Any code without its own case, such as 5 or 99, falls through to T_SPECIAL. So
     * getByType(5).getValue() returns 15, not 5, and a caller cannot tell an unknown code from a
     * real 15.
     */
    public static _DXDCNET_DEVICE_TYPE getByType(int value){
        switch (value){
            case 0:
                return T_COMMAND_STATION;
            case 1:
                return T_THROTTLE;
            case 2:
                return T_SINGAL_CONTROL;
            case 3:
                return T_FEEDBACK;
            case 4:
                return T_RELAY;
            case 6:
                return T_SWITCH_CONTROL;
            case 7:
                return T_BOOSTER;
            case 8:
                return T_WIRELESS_COMMAND_STATION;
            case 12:
                return T_CAR_SIGNAL_CONTROLLER;
            case 13:
                return T_POWER_COMMUNICATION;
            case 14:
                return T_IR_SEND;
            case 15:
                return T_SPECIAL;
            default:
                return T_SPECIAL;

        }

    }

    private final int value;

    private _DXDCNET_DEVICE_TYPE(int value) {
        this.value = value;
    }
}
