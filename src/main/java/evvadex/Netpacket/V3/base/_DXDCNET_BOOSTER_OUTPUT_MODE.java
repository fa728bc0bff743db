/*
 * Pairs the two output modes with their wire bytes. getValue converts a constant to its byte, and
 * getByType converts a byte back to a constant.
 */
package evvadex.Netpacket.V3.base;

/**
 * Booster output mode, bit 6 of the booster status byte: 0 DCC, 1 DC.
 */
public enum _DXDCNET_BOOSTER_OUTPUT_MODE {
    V_DCC ((byte)0), //DCC
    V_DC  ((byte)1); //DC

    /**
     * Fixed per constant at construction; the cases in getByType must match it.
     */
    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        return value;
    }

    /**
     * Returns null for bytes other than 0 and 1; callers must handle null before reading the mode.
     */
    public static _DXDCNET_BOOSTER_OUTPUT_MODE getByType(byte type){
        _DXDCNET_BOOSTER_OUTPUT_MODE mode = null;
        switch (type){
            case 0: mode = V_DCC;break;
            case 1: mode = V_DC;break;
        }
        return mode;
    }

    _DXDCNET_BOOSTER_OUTPUT_MODE(byte value){
        this.value = value;
    }
};
