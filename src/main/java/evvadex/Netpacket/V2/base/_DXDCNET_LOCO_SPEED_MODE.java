/*
 * Maps speed mode codes to the 14, 28 or 128 step constants, and back again through getValue.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_LOCO_SPEED_MODE {
    T_SPEED_MODE_14 (0),
    T_SPEED_MODE_28 (1),
    T_SPEED_MODE_128 (2);

    private final int value;

    /**Getter for property value*/
    public int getValue(){
        return value;
    }

    public static _DXDCNET_LOCO_SPEED_MODE getByType(int type){
        // The codes are indexes, not step counts: 1 gives T_SPEED_MODE_28 and 2 gives
        // T_SPEED_MODE_128. Codes outside 0 to 2 leave this null.
        _DXDCNET_LOCO_SPEED_MODE SpeedMod=null;
        switch (type){
            case 0:SpeedMod =T_SPEED_MODE_14;break;
            case 1:SpeedMod =T_SPEED_MODE_28;break;
            case 2:SpeedMod = T_SPEED_MODE_128;break;
        }
        return SpeedMod;
    }

    _DXDCNET_LOCO_SPEED_MODE(int value){this.value = value;}

};
