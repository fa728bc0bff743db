/*
 * Two-state power flag stored with its wire byte. getValue encodes a constant, and getByType
 * decodes a received byte by exact match on its signed value.
 */
package evvadex.Netpacket.V3.base;

/**
 * Booster output power state, bit 7 of the booster status byte: 0 off, 1 on.
 */
public enum _DXDCNET_BOOSTER_POWER {
    OFF ((byte)0), //power off
    ON ((byte)1); //power on

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        return value;
    }

    /**
     * Any byte other than 0 or 1 returns null, so callers must check before use.
     */
    public static _DXDCNET_BOOSTER_POWER getByType(byte type){
        _DXDCNET_BOOSTER_POWER power = null;
        switch (type){
            case 0: power = OFF;break;
            case 1: power = ON;break;
        }
        return power;
    }

    _DXDCNET_BOOSTER_POWER(byte value){
        this.value = value;
    }
}
