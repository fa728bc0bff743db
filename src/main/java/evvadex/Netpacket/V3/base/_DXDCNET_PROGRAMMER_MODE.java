/*
 * Converts between programmer mode bytes and constants for the page and direct modes. The codes
 * are 0, 1 and 4 to 7, and 2 and 3 have no constant.
 */
package evvadex.Netpacket.V3.base;

public enum  _DXDCNET_PROGRAMMER_MODE {
    // 页检查模式
     T_PAGE_CHECK_MODE((byte) 0),
    // 页写入模式
     T_PAGE_WRITE_MODE((byte) 1),
    // 直接读信息模式
     T_DIRECT_READ_MODE((byte) 4),
    // 直接检查信息模式
     T_DIRECT_CHECK_MODE((byte) 5),
    // 直接操作bit模式
     T_DIRECT_BIT_MODE((byte) 6),
    // 直接写信息
     T_DIRECT_WRITE_MODE((byte) 7),;

    public byte getValue() {
        return (byte) (value & 0xFF);
    }

    public static _DXDCNET_PROGRAMMER_MODE getByType(byte t ){
        // The mask and cast give back the same byte, so 2, 3, 8 or any negative byte hits the
        // default and returns null. Callers must check for null.
        t = (byte) (t & 0xFF);
        switch (t){
            case 0:
                return T_PAGE_CHECK_MODE;
            case 1:
                return T_PAGE_WRITE_MODE;
            case 4:
                return T_DIRECT_READ_MODE;
            case 5:
                return T_DIRECT_CHECK_MODE;
            case 6:
                return T_DIRECT_BIT_MODE;
            case 7:
                return T_DIRECT_WRITE_MODE;
            default:
                return null;

        }

    }
    private final byte value;

    private _DXDCNET_PROGRAMMER_MODE(byte value) {
        this.value = (byte) (value & 0xFF);
    }
}
