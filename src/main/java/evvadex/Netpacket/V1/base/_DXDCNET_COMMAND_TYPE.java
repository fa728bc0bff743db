/*
 * Lists the command codes that identify each packet kind on the network, with getValue giving a
 * constant's code and getCommandType turning a received code back into its constant. The switch
 * has a case for each of the 36 constants and no code is shared, so getCommandType(c.getValue())
 * returns c for every constant. A new constant needs both an entry here and a case in the switch,
 * or its code decodes to null.
 */
package evvadex.Netpacket.V1.base;

public enum _DXDCNET_COMMAND_TYPE {

    T_COMMAND_MAC_REQUEST(0x0b),
    T_COMMAND_MAC_ADDRESS(0x0c),
    T_COMMAND_PROGRAMMER(0x14),
    T_COMMAND_PROGRAMMER_ACK(0x15),
    T_COMMAND_PROGRAMMER_VALUE(0x17),
    T_COMMAND_BOOSTERPOWER(0x20),
    T_COMMAND_BOOSTERALARM(0x24),
    T_COMMAND_SIGNAL(0x30),
    T_COMMAND_SWITCH(0x31),
    T_COMMAND_FEEDBACK(0x70),
    T_COMMAND_UPDATE_REQUEST(0x80),
    T_COMMAND_UPDATE_DATA(0x81),
    T_COMMAND_UPDATE_RESET_NET_DEVICE(0x82),
    T_COMMAND_UPDATE_RESET_DEVICE(0x83),
    /**
     * VersionRequest writes 0x84 and VersionData writes 0x85 as their command codes.
     */
    T_COMMAND_VERSION_REQUEST(0x84),
    T_COMMAND_VERSION_DATA(0x85),
    /**
     * StatusRequest writes this code into the packets it builds.
     */
    T_COMMAND_STATUS_REQUEST(0x22),
    T_COMMAND_DEVICE_FEEDBACK(0x23),
    T_COMMAND_PARAMETER_CONFIG(0x40),
    T_COMMAND_PARAMETER_READ(0x41),
    T_COMMAND_PARAMETER_VALUE(0x42),
    T_COMMAND_ACCESSORY_CONTROL(0x12),
    /**
     * ThrottleIDAssign writes this code into the packets it builds.
     */
    T_COMMAND_THROTTLE_ID_ASSIGN(0x03),
    T_COMMAND_LOCO_BLOCK(0x1b),
    T_COMMAND_LOCO_CONTROL_REQUEST(0x04),
    T_COMMAND_LOCO_CONTROL_REQUEST_FORCE(0x05),
    T_COMMAND_LOCO_CONTROL_RELEASE(0x08),
    T_COMMAND_LOCO_CONTROL_REQUEST_ACK(0x07),
    T_COMMAND_LOCO_CONTROL_SPEED(0x10),
    T_COMMAND_LOCO_CONTROL_FUNCTION(0x11),
    T_COMMAND_LOCO_CONTROL_SPEED_ACK(0x18),
    T_COMMAND_LOCO_CONTROL_FUNCTION_ACK(0x19),
    T_COMMAND_LOCO_CONTROL_STATUS(0x2a),
    T_COMMAND_LOCO_CONTROL_STATUS_ACK(0x2b),
    T_COMMAND_CAR_CONTROL(0x16),
    T_COMMAND_CAR_FEEDBACK(0x1a);
    /**
     * The code is returned as an int from 0x03 to 0x85 rather than a byte, so codes of 0x80 and
     * above stay positive.
     */
    public int getValue() {
        return value;
    }
    private final int value;

    /**
     * Any unknown code decodes to null.
     */
    public static _DXDCNET_COMMAND_TYPE getCommandType(int value) {
        // The argument must be the unsigned code: a byte 0x85 passed without masking with 0xff
        // arrives as -123 and matches no case.
        switch (value){
            case 0x14:
                return T_COMMAND_PROGRAMMER;
            case 0x15:
                return T_COMMAND_PROGRAMMER_ACK;
            case 0x17:
                return T_COMMAND_PROGRAMMER_VALUE;
            case 0x20:
                return T_COMMAND_BOOSTERPOWER;
            case 0x24:
                return T_COMMAND_BOOSTERALARM;
            case 0x30:
                return T_COMMAND_SIGNAL;
            case 0x31:
                return T_COMMAND_SWITCH;
            case 0x70:
                return T_COMMAND_FEEDBACK;

            // The update and version commands are the only codes with the high bit set, so they
            // are the ones a signed byte would turn negative.
            case 0x80:
                return T_COMMAND_UPDATE_REQUEST;
            case 0x81:
                return T_COMMAND_UPDATE_DATA;
            case 0x82:
                return T_COMMAND_UPDATE_RESET_NET_DEVICE;
            case 0x83:
                return T_COMMAND_UPDATE_RESET_DEVICE;
            case 0x84:
                return T_COMMAND_VERSION_REQUEST;
            case 0x85:
                return T_COMMAND_VERSION_DATA;

            case 0x22:
                return T_COMMAND_STATUS_REQUEST;
            case 0x23:
                return T_COMMAND_DEVICE_FEEDBACK;

            case 0x40:
                return T_COMMAND_PARAMETER_CONFIG;
            case 0x41:
                return T_COMMAND_PARAMETER_READ;
            case 0x42:
                return T_COMMAND_PARAMETER_VALUE;
            case 0x12:
                return T_COMMAND_ACCESSORY_CONTROL;

            case 0x03:
                return T_COMMAND_THROTTLE_ID_ASSIGN;

            case 0x1b:
                return T_COMMAND_LOCO_BLOCK;
            case 0x04:
                return T_COMMAND_LOCO_CONTROL_REQUEST;
            case 0x05:
                return T_COMMAND_LOCO_CONTROL_REQUEST_FORCE;
            case 0x08:
                return T_COMMAND_LOCO_CONTROL_RELEASE;
            case 0x07:
                return T_COMMAND_LOCO_CONTROL_REQUEST_ACK;
            case 0x10:
                return T_COMMAND_LOCO_CONTROL_SPEED;
            case 0x11:
                return T_COMMAND_LOCO_CONTROL_FUNCTION;
            case 0x18:
                return T_COMMAND_LOCO_CONTROL_SPEED_ACK;
            case 0x19:
                return T_COMMAND_LOCO_CONTROL_FUNCTION_ACK;
            case 0x2a:
                return T_COMMAND_LOCO_CONTROL_STATUS;
            case 0x2b:
                return T_COMMAND_LOCO_CONTROL_STATUS_ACK;

            case 0x16:
                return T_COMMAND_CAR_CONTROL;
            case 0x1a:
                return T_COMMAND_CAR_FEEDBACK;

            case 0x0b:
                return T_COMMAND_MAC_REQUEST;
            case 0x0c:
                return T_COMMAND_MAC_ADDRESS;
            default:
                return null;
        }
    }

    _DXDCNET_COMMAND_TYPE(int value) {
        this.value = value;
    }
}
