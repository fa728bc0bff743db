/*
 * Pairs four output levels with their wire bytes. getByType reads the byte as unsigned, so levels
 * above 127 decode, and unlike the two-state enums beside it, it never returns null.
 */
package evvadex.Netpacket.V3.base;

/**
 * DCC output voltage level per gauge, in tenths of a volt (120 is 12.0 V); 0 is power off.
 */
public enum _DXDCNET_BOOSTER_OUTPUT_V {
    V3_N ((byte)120),   //N-gauge
    /**
     * Stored as signed bytes: (byte)-96 is 160 unsigned and (byte)-66 is 190, which is why
     * getByType matches 160 and 190.
     */
    V3_HO  ((byte)-96),  //HO-gauge
    V3_G ((byte)-66),  //G-gauge
    V3_OFF ((byte)0);   //Power off

    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        return value;
    }

    public static _DXDCNET_BOOSTER_OUTPUT_V getByType(byte type){
        _DXDCNET_BOOSTER_OUTPUT_V v = V3_OFF;
        // Masking to 0..255 lets a signed byte such as -96 match case 160; without it HO and G
        // would never match. Unknown values fall back to V3_OFF.
        switch (type&0b11111111){
            case (int)0:   v = V3_OFF;break;
            case (int)120: v = V3_N;break;
            case (int)160: v = V3_HO;break;
            case (int)190: v = V3_G;break;
        }
        return v;
    }

    _DXDCNET_BOOSTER_OUTPUT_V(byte value){
        this.value = value;
    }

};
