/*
 * Converts between programmer bit-mode bytes and constants: 0 is the bit check mode and 1 the bit
 * write mode.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_PROGRAMMER_BIT_MODE {
    // 位检查模式
    T_BIT_CHECK_MODE((byte) 0),
    // 位写模式
    T_BIT_WRITE_MODE((byte)1),;

    public byte getValue() {
        return value;
    }

    public static _DXDCNET_PROGRAMMER_BIT_MODE getByType(byte t){
        // Masking and then casting back keeps t as it is, so any byte other than 0 or 1 returns
        // null.
        t = (byte) (t & 0xFF);
        switch (t ){
           case 0:
               return T_BIT_CHECK_MODE;
           case 1:
               return T_BIT_WRITE_MODE;
            default:
                return null;

        }

    }
    private final byte value;

    private _DXDCNET_PROGRAMMER_BIT_MODE(byte value) {
        this.value = value;
    }
}
