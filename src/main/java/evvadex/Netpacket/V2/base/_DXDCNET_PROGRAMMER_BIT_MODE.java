/*
 * Maps the CV bit programming byte to check mode (0) or write mode (1), and back again through
 * getValue.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_PROGRAMMER_BIT_MODE {
    T_BIT_CHECK_MODE ((byte)0), //Check CV Bit's value
    T_BIT_WRITE_MODE ((byte)1); //Write CV Bit's value

    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        return value;
    }

    public static _DXDCNET_PROGRAMMER_BIT_MODE getByType(byte type){
        _DXDCNET_PROGRAMMER_BIT_MODE mode=null;
        // After masking to 0 to 255, any byte other than 0 or 1 leaves this null. For example,
        // (byte)-1 reads as 255 and gives null.
        switch (type&0b11111111){
            case 0:mode =T_BIT_CHECK_MODE ;break;
            case 1:mode = T_BIT_WRITE_MODE;break;
        }
        return mode;
    }

    _DXDCNET_PROGRAMMER_BIT_MODE(byte value){this.value = value;}
};
