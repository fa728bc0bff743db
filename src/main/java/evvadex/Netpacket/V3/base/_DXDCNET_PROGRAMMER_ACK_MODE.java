/*
 * Converts between programming-track acknowledgement bytes and constants, whose codes are 0 to 4
 * and 7. Values are held and passed as byte.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_PROGRAMMER_ACK_MODE {
    // 编程轨忙
    T_PROGRAMMER_BUSY((byte)0),
    // 编程轨过电流
    T_PROGRAMMER_OVERLOAD((byte)1),
    // 编程轨无应答
    T_PROGRAMMER_NOACK((byte)2),
    // 编程轨有应答
    T_PROGRAMMER_ACK((byte)3),
    // 编程轨无电
    T_PROGRAMMER_NOPOWER((byte)4),
    // 编程轨无运行车辆
    T_PROGRAMMER_NOLOC((byte)7),;

    public byte getValue() {
        return (byte) (value & 0xFF);
    }

    public static _DXDCNET_PROGRAMMER_ACK_MODE getByType(byte t){
        // Masking and then casting back to byte leaves t unchanged. For example, (byte)0x83
        // becomes 131 and then -125 again, matches no case and returns null.
        t = (byte) (t & 0xFF);
        switch (t){
            case 0:
                return T_PROGRAMMER_BUSY;
            case 1:
                return T_PROGRAMMER_OVERLOAD;
            case 2:
                return T_PROGRAMMER_NOACK;
            case 3:
                return T_PROGRAMMER_ACK;
            case 4:
                return T_PROGRAMMER_NOPOWER;
            case 7:
                return T_PROGRAMMER_NOLOC;
            default:
                return null;


        }

    }
    private final byte value;

    private _DXDCNET_PROGRAMMER_ACK_MODE(byte value) {
        // The mask and cast store the byte as given, so getValue returns exactly the declared
        // code.
        this.value = (byte) (value & 0xFF);
    }
}
