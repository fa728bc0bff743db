package evvadex.Netpacket.V2.base;

public enum _DXDCNET_DEVICE_TYPE {
    T_COMMAND_STATION (0),    // Command Station
    T_THROTTLE (1),           // throttle (mobile phone)
    T_SINGAL_CONTROL (2),       // Signal Control Box (turnout control)
    T_FEEDBACK (3),           // occupancy sense device (BLOCK BOX)
    T_RELAY (4),              // Relay module (accessory control)
    T_SWITCH_CONTROL (6),       // turnout control box(Point control)
    T_BOOSTER (7),            // Booster box
    T_WIRELESS_COMMAND_STATION (8), //wifi To CAN
    T_CAR_SIGNAL_CONTROLLER (0xC), //car signal control
    T_POWER_COMMUNICATION  (0xD),  //power communication device
    T_IR_SEND (0xE),             // IR line signal transmitter
    T_SPECIAL (0xF);             // Special function device

    private final int value;

    public int getValue(){
        return value;
    }

    /**
     * Unlike the other lookups, this never returns null: every unmapped code, including 5, 9 to
     * 0xB and anything above 0xF, becomes T_SPECIAL.
     */
    public static _DXDCNET_DEVICE_TYPE getByType(int type){
        _DXDCNET_DEVICE_TYPE deviceType = null;
        switch (type){
            case 0: deviceType = T_COMMAND_STATION;break;
            case 1: deviceType = T_THROTTLE;break;
            case 2: deviceType = T_SINGAL_CONTROL;break;
            case 3: deviceType = T_FEEDBACK;break;
            case 4: deviceType = T_RELAY;break;
            case 6: deviceType = T_SWITCH_CONTROL;break;
            case 7: deviceType = T_BOOSTER;break;
            case 8: deviceType = T_WIRELESS_COMMAND_STATION;break;
            case 0xC: deviceType = T_CAR_SIGNAL_CONTROLLER;break;
            case 0xD: deviceType = T_POWER_COMMUNICATION;break;
            case 0xE: deviceType = T_IR_SEND;break;
            default: deviceType = T_SPECIAL;break;
        }
        return deviceType;
    }

    _DXDCNET_DEVICE_TYPE(int value){
        this.value = value;
    }
}
