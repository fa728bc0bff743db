/*
 * Converts between programmer operation bytes and constants; the codes are 0, 1, 3, 6 and 7.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_PROGRAMMER_OP {
    // 编程轨编程
     T_PROG_NORMAL((byte) 0),
    // 编程轨附件编程
     T_PORG_ACCE((byte) 1),
    // 解码器配对
     T_DECODER_MAC((byte) 3),
    // 车辆编程
     T_MAIN_LOCO_POM((byte) 6),
    // 附件解码器编程
     T_MAIN_ACCE_POM((byte) 7),;

    public byte getValue() {
        return (byte) (value & 0xFF);
    }

    public static _DXDCNET_PROGRAMMER_OP getByType(byte t ){
        // The byte passes through the mask unchanged, so 2, 4, 5 and any value above 7 or below 0
        // return null.
        t = (byte) (t & 0xFF);
        switch (t){
            case 0:
                return T_PROG_NORMAL;
            case 1:
                return T_PORG_ACCE;
            case 3:
                return T_DECODER_MAC;
            case 6:
                return T_MAIN_LOCO_POM;
            case 7:
                return T_MAIN_ACCE_POM;
            default:
                return null;

        }

    }
    private final byte value;

    private _DXDCNET_PROGRAMMER_OP(byte value) {
        this.value = (byte) (value & 0xFF);
    }
}
