/*
 * Maps accessory switch status codes to enum constants. Each constant stores its numeric code,
 * which getValue returns, and getByType turns a code back into a constant.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_ACCESSORY_SWITCH_STATUS {
    /**left*/
    T_ACCESSORY_LEFT (0),
    /**right*/
    T_ACCESSORY_RIGHT (1),
    /**error*/
    T_ACCESSORY_ERROR (0xE),
    /**unknown*/
    T_ACCESSORY_UNKNOWN (0xF);

    private final int value;

    /**Getter for property value*/
    public int getValue(){
        return value;
    }

    public static _DXDCNET_ACCESSORY_SWITCH_STATUS getByType(int type){
        // Any code other than 0, 1, 0xE or 0xF keeps this default, so getByType never returns
        // null. For example, 5 gives T_ACCESSORY_UNKNOWN.
        _DXDCNET_ACCESSORY_SWITCH_STATUS status = T_ACCESSORY_UNKNOWN;
        switch (type){
            case 0:status = T_ACCESSORY_LEFT;break;
            case 1:status = T_ACCESSORY_RIGHT; break;
            case 0xE:status = T_ACCESSORY_ERROR; break;
            case 0xF:status = T_ACCESSORY_UNKNOWN;break;
        }
        return status;
    }

    _DXDCNET_ACCESSORY_SWITCH_STATUS(int value){
        this.value = value;
    }
};
