/*
 * Maps the programmer's one-byte response code to busy, overload, no ACK, ACK or no loco.
 * getByType decodes a received byte and getValue gives the stored code.
 */
package evvadex.Netpacket.V2.base;

public enum _DXDCNET_PROGRAMMER_ACK_MODE {

    T_PROGRAMMER_BUSY ((byte)0),    //programmer is busy
    T_PROGRAMMER_OVERLOAD ((byte)1),  //overload
    T_PROGRAMMER_NOACK ((byte)2),     //no ACK
    T_PROGRAMMER_ACK ((byte)3),       //ACK
    T_PROGRAMMER_NOLOC ((byte)7);     //no loc

    private final byte value;

    /**Getter for property value*/
    public byte getValue(){
        // Masking with 0xFF and casting back to byte returns the same byte, since every code here
        // lies between 0 and 7.
        byte power = (byte)(value&0b11111111);
        return power;
    }

    public static _DXDCNET_PROGRAMMER_ACK_MODE getByType(byte type){
        _DXDCNET_PROGRAMMER_ACK_MODE ack=null;
        // The mask reads the byte as unsigned 0 to 255. Codes 4, 5 and 6, and any code above 7,
        // match no case and return null.
        switch (type&0b11111111){
            case 0:ack =T_PROGRAMMER_BUSY;break;
            case 1:ack =T_PROGRAMMER_OVERLOAD;break;
            case 2:ack = T_PROGRAMMER_NOACK;break;
            case 3:ack = T_PROGRAMMER_ACK;break;
            case 7:ack = T_PROGRAMMER_NOLOC;break;
        }
        return ack;
    }

    _DXDCNET_PROGRAMMER_ACK_MODE(byte value){this.value =(byte) (value&0b11111111);}
};
