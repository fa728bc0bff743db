/*
 * Maps a raw byte to one of two states and back. Each constant stores its wire byte, getValue
 * returns it, and getByType matches a byte by switch.
 */
package evvadex.Netpacket.V3.base;

/**
 * Booster automatic status report, bit 4 of the booster status byte: 0 off, 1 on.
 */
public enum  _DXDCNET_BOOSTER_AUTO_REPORT {
    OFF ((byte)0), //auto report off
    ON ((byte)1); //auto report on

    /**
     * The byte each constant stands for; the cases in getByType must stay equal to these values.
     */
    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        return value;
    }

    /**
     * Returns null for any byte other than 0 or 1, so callers must check before calling getValue.
     */
    public static _DXDCNET_BOOSTER_AUTO_REPORT getByType(byte type){
        _DXDCNET_BOOSTER_AUTO_REPORT report = null;
        switch (type){
            case 0: report = OFF;break;
            case 1: report = ON;break;
        }
        return report;
    }

    _DXDCNET_BOOSTER_AUTO_REPORT(byte value){
        this.value = value;
    }
}
