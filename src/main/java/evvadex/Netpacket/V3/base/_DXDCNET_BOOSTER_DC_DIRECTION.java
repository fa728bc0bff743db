/*
 * Two-valued polarity flag paired with its wire byte. getValue gives the byte for encoding, and
 * getByType turns a received byte back into a constant.
 */
package evvadex.Netpacket.V3.base;

/**
 * Booster DC output polarity, bit 5 of the booster status byte: 0 negative, 1 positive.
 */
public enum _DXDCNET_BOOSTER_DC_DIRECTION {
    NEGATIVE ((byte)0), //negative
    POSITIVE ((byte)1); //positive

    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        return value;
    }

    /**
     * Only 0 and 1 are mapped; every other byte gives null, unlike the enums here that fall back
     * to a default.
     */
    public static _DXDCNET_BOOSTER_DC_DIRECTION getByType(byte type){
        _DXDCNET_BOOSTER_DC_DIRECTION direction = null;
        // The switch compares the signed byte, so only an exact 0 or 1 matches. A byte of 0x81
        // arrives as -127 and matches neither case.
        switch (type){
            case 0: direction = NEGATIVE;break;
            case 1: direction = POSITIVE;break;
        }
        return direction;
    }

    _DXDCNET_BOOSTER_DC_DIRECTION(byte value){
        this.value = value;
    }

};
