/*
 * Maps block occupancy codes 0 to 2 to enum constants. getValue gives a constant's code, and
 * getByType turns a code back into a constant.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_BLOCK_STATUS {
    T_BLOCK_EMPTY (0), //Free occupancy
    T_BLOCK_SHORT (1), //short circuit (reserved)
    T_BLOCK_ENGROSS (2); //Locomotive occupancy

    private final int value;

    /**Getter for property value*/
    public int getValue(){
        return value;
    }

    public static _DXDCNET_BLOCK_STATUS getByType(int type){
        // Unmatched codes keep this default, so a code such as 7 reads as T_BLOCK_EMPTY rather
        // than null.
        _DXDCNET_BLOCK_STATUS status = T_BLOCK_EMPTY;
        switch (type){
            case 0:status = T_BLOCK_EMPTY;break;
            case 1:status = T_BLOCK_SHORT; break;
            case 2:status = T_BLOCK_ENGROSS; break;
        }
        return status;
    }

    _DXDCNET_BLOCK_STATUS(int value){
        this.value = value;
    }
};
