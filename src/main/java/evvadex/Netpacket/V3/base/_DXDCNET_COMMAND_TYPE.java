/*
 * Lists the command codes of the packet protocol, each constant holding its code as an int.
 * getValue turns a constant into the code to send, and getCommandType turns a received code back
 * into a constant. Related requests and their responses are declared side by side, for example
 * MAC_REQUEST 0x0B with MAC_ADDRESS 0x0C and VERSION_REQUEST 0x84 with VERSION_DATA 0x85. The int
 * type keeps codes above 0x7F positive, so they match their cases as written.
 */
package evvadex.Netpacket.V3.base;

/**
 * Command codes are not kept in numeric order, and each must be unique and mirrored in
 * getCommandType for decoding to work.
 */
public enum _DXDCNET_COMMAND_TYPE {
    T_COMMAND_THROTTLE_ID_ASSIGN  (0x03),    //Handle ID number assignment
    T_COMMAND_MAC_REQUEST         (0x0B),    // hardware address request
    T_COMMAND_MAC_ADDRESS         (0x0C),    // hardware address response

    /**
     * 0x16 is not assigned to any constant in the programmer group, so getCommandType(0x16)
     * returns null.
     */
    T_COMMAND_PROGRAMMER          (0x14),    //Programming device order
    T_COMMAND_PROGRAMMER_ACK      (0x15),    //Programming device response
    T_COMMAND_PROGRAMMER_VALUE    (0x17),    //Read CV values in service mode

    /**
     * The booster codes 0x20 and 0x24 are not adjacent; 0x22 and 0x23 between them belong to the
     * status pair further down.
     */
    T_COMMAND_BOOSTERPOWER        (0x20),    // booster ON & OFF
    T_COMMAND_BOOSTERALARM        (0x24),    // booster alarm

    T_COMMAND_VERSION_REQUEST     (0x84),    // Request DXDCNET device version
    T_COMMAND_VERSION_DATA        (0x85),    // DXDCNET device version data

    T_COMMAND_STATUS_REQUEST      (0x22),    // request device status
    T_COMMAND_NET_DEVICE_STATUS   (0x23),    // network Device status

    T_COMMAND_PARAMETER_CONFIG    (0x40),    // Set configuration parameters
    T_COMMAND_PARAMETER_READ      (0x41),    // Read configuration parameters
    T_COMMAND_PARAMETER_VALUE     (0x42),    // configuration parameters value

    T_COMMAND_ACCESSORY_CONTROL   (0x12),    // Accessories and function module control instructions
    T_COMMAND_SWITCH_CONTROL      (0x13),    // Turnout control instructions

    T_COMMAND_LOCO_BLOCK          (0x1B),    // Loco block
    T_COMMAND_LOCO_CONTROL_STATUS (0x2A),    // locomotive control status
    T_COMMAND_LOCO_CONTROL_STATUS_ACK(0x2B),    //locomotive control status response

    /**
     * Request, forced request and request ack use 0x04, 0x05 and 0x07; no constant holds 0x06.
     */
    T_COMMAND_LOCO_CONTROL_REQUEST  (0x04),    //control  engine request
    T_COMMAND_LOCO_CONTROL_REQUEST_FORCE (0x05),    //Forced control  engine request
    T_COMMAND_LOCO_CONTROL_REQUEST_ACK   (0x07),    //  engine control request response
    T_COMMAND_LOCO_CONTROL_RELEASE    (0x08),    //Release control  engine
    /**
     * The speed and function commands at 0x10 and 0x11 have their acks at 0x18 and 0x19, eight
     * codes higher.
     */
    T_COMMAND_LOCO_CONTROL_SPEED  (0x10),    // Engine speed command
    T_COMMAND_LOCO_CONTROL_FUNCTION   (0x11),    // Engine function command
    T_COMMAND_LOCO_CONTROL_SPEED_ACK     (0x18),    // Engine speed response command
    T_COMMAND_LOCO_CONTROL_FUNCTION_ACK  (0x19),    // Engine function response command

    // The codes 0x90 to 0x96 below are this project's choice: no device documentation for these
    // commands is known, they were only picked to be unused by any other command.
    T_COMMAND_NET_DEVICE_MAC      (0x90),    // network Device hardware address
    T_COMMAND_DEVICE_CONFIG       (0x91),    // Device configuration command
    T_COMMAND_DEVICE_CONFIG_ACK   (0x92),    // Device configuration response
    T_COMMAND_DEVICE_CONFIG_DATA  (0x93),    // Device configuration data
    T_COMMAND_DEVICE_DOWNLOAD     (0x94),    // Device file download
    T_COMMAND_DECODER_REQUEST     (0x95),    // Decoder information request
    T_COMMAND_RAILCOM_DATA        (0x96);    // RailCom feedback data


    /**
     * Held as an int rather than a byte, so a code such as 0x96 is stored as 150, not -106.
     */
    private final int value;

    /**Getter for property value*/
    public int getValue(){
        return value;
    }

    /**
     * Decodes a command code by explicit switch, not by ordinal; an unlisted code returns null. A
     * new constant needs a matching case here, or it can be sent but never decoded.
     */
    public static _DXDCNET_COMMAND_TYPE getCommandType(int type){

        // Starting from null is what gives unmatched codes their result; 0x06 and 0x16, for
        // example, come back null and must be checked by the caller.
        _DXDCNET_COMMAND_TYPE commandType = null;

        // Each case literal must equal the value of the constant it returns. Nothing checks the
        // two against each other, so a mismatch would decode a code into the wrong constant
        // without any error.
        switch (type){
            case 0x03: commandType = T_COMMAND_THROTTLE_ID_ASSIGN ;break;
            case 0x0B: commandType = T_COMMAND_MAC_REQUEST ;break;
            case 0x0C: commandType =T_COMMAND_MAC_ADDRESS  ;break;

            case 0x14: commandType = T_COMMAND_PROGRAMMER ;break;
            case 0x15: commandType = T_COMMAND_PROGRAMMER_ACK ;break;
            case 0x17: commandType = T_COMMAND_PROGRAMMER_VALUE ;break;

            case 0x20: commandType = T_COMMAND_BOOSTERPOWER ;break;
            case 0x24: commandType = T_COMMAND_BOOSTERALARM ;break;

            // Because type is an int, 0x84 matches only when the caller passes 132. A raw byte
            // widened without & 0xFF arrives as -124 and falls through to null.
            case  0x84: commandType = T_COMMAND_VERSION_REQUEST  ;break;
            case  0x85: commandType = T_COMMAND_VERSION_DATA  ;break;

            case 0x22: commandType = T_COMMAND_STATUS_REQUEST ;break;
            case 0x23: commandType = T_COMMAND_NET_DEVICE_STATUS ;break;

            case 0x40: commandType = T_COMMAND_PARAMETER_CONFIG ;break;
            case 0x41: commandType = T_COMMAND_PARAMETER_READ ;break;
            case 0x42: commandType = T_COMMAND_PARAMETER_VALUE ;break;

            case 0x12: commandType = T_COMMAND_ACCESSORY_CONTROL  ;break;
            case 0x13: commandType = T_COMMAND_SWITCH_CONTROL  ;break;

            case 0x1B: commandType = T_COMMAND_LOCO_BLOCK  ;break;
            case 0x2A: commandType = T_COMMAND_LOCO_CONTROL_STATUS  ;break;

            case 0x2B: commandType = T_COMMAND_LOCO_CONTROL_STATUS_ACK ;break;
            case 0x04: commandType =T_COMMAND_LOCO_CONTROL_REQUEST ;break;
            case 0x05: commandType =T_COMMAND_LOCO_CONTROL_REQUEST_FORCE ;break;

            case 0x07:commandType =T_COMMAND_LOCO_CONTROL_REQUEST_ACK  ;break;
            case 0x08:commandType =T_COMMAND_LOCO_CONTROL_RELEASE    ;break;
            case 0x10:commandType =T_COMMAND_LOCO_CONTROL_SPEED ;break;

            case 0x11:commandType = T_COMMAND_LOCO_CONTROL_FUNCTION  ;break;
            case 0x18:commandType =T_COMMAND_LOCO_CONTROL_SPEED_ACK  ;break;
            case 0x19:commandType =T_COMMAND_LOCO_CONTROL_FUNCTION_ACK  ;break;

            // The 0x90 to 0x96 run is consecutive, so getCommandType(0x93) returns
            // T_COMMAND_DEVICE_CONFIG_DATA.
            case 0x90: commandType = T_COMMAND_NET_DEVICE_MAC ;break;
            case 0x91: commandType = T_COMMAND_DEVICE_CONFIG ;break;
            case 0x92: commandType = T_COMMAND_DEVICE_CONFIG_ACK ;break;
            case 0x93: commandType = T_COMMAND_DEVICE_CONFIG_DATA ;break;
            case 0x94: commandType = T_COMMAND_DEVICE_DOWNLOAD ;break;
            case 0x95: commandType = T_COMMAND_DECODER_REQUEST ;break;
            case 0x96: commandType = T_COMMAND_RAILCOM_DATA ;break;
        }
        return commandType;
    }

    _DXDCNET_COMMAND_TYPE(int value){
        this.value = value;
    }

};
