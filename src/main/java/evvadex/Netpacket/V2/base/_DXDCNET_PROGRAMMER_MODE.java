/*
 * Maps the programming mode byte to page modes (codes 0 and 1) or direct modes (codes 4 to 7).
 * getByType decodes a byte, and getValue returns a constant's code.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_PROGRAMMER_MODE {
    T_PAGE_CHECK_MODE ((byte)0), //Page mode
    T_PAGE_WRITE_MODE ((byte)1),

    T_DIRECT_READ_MODE ((byte)4),  //Direct read mode
    T_DIRECT_CHECK_MODE ((byte)5),
    T_DIRECT_BIT_MODE ((byte)6),
    T_DIRECT_WRITE_MODE ((byte)7);


    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        // Masking with 0xFF and casting back to byte gives the same byte, because all codes here
        // fit in 0 to 7.
        byte power = (byte)(value&0b11111111);
        return power;
    }

    public static _DXDCNET_PROGRAMMER_MODE getByType(byte type){
        _DXDCNET_PROGRAMMER_MODE mode=null;
        // Codes 2 and 3, and any unsigned value above 7, match no case. For example,
        // getByType((byte)3) returns null, so callers must check the result.
        switch (type&0b11111111){
            case 0:mode =T_PAGE_CHECK_MODE ;break;
            case 1:mode = T_PAGE_WRITE_MODE;break;
            case 4:mode =T_DIRECT_READ_MODE  ;break;
            case 5:mode =T_DIRECT_CHECK_MODE ;break;
            case 6:mode = T_DIRECT_BIT_MODE;break;
            case 7:mode = T_DIRECT_WRITE_MODE;break;
        }
        return mode;
    }

    _DXDCNET_PROGRAMMER_MODE(byte value){this.value = (byte)(value&0b11111111);}
};
