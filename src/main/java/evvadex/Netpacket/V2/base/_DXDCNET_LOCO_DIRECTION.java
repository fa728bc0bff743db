/*
 * Maps the locomotive direction code to reverse (0) or forward (1), and back again through
 * getValue.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_LOCO_DIRECTION {
    T_LOCO_DIRECTION_R (0), // backward
    T_LOCO_DIRECTION_F (1); // Forwards

    private final int value;

    /**Getter for property value*/
    public int getValue(){
        return value;
    }

    public static _DXDCNET_LOCO_DIRECTION getByType(int type){
        // Stays null for any code other than 0 or 1, so a code such as 2 gives null.
        _DXDCNET_LOCO_DIRECTION direction=null;
        switch (type){
            case 0:direction  = T_LOCO_DIRECTION_R;break;
            case 1:direction = T_LOCO_DIRECTION_F;break;
        }
        return direction;
    }

    _DXDCNET_LOCO_DIRECTION(int direction){
        this.value = direction;
    }

};
