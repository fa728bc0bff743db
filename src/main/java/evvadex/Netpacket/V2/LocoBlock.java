/*
 * Reads a 13-byte locomotive status block by copying a received packet's bytes and decoding each
 * field from a fixed offset. Byte 5 packs the flags and the port index, bytes 6-7 the address,
 * byte 8 the direction and speed, byte 9 the temperature, and bytes 10-11 a second address.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_LOCO_DIRECTION;

public class LocoBlock extends BasePacket {
	
	public LocoBlock(BasePacket BasePacket)
	{
		super(13);
		// Bytes are copied only when the source holds exactly 13; any other length leaves this
		// packet's data as it was.
		if(BasePacket.data.length == 13 ) System.arraycopy(BasePacket.data, 0, this.data, 0, BasePacket.data.length);
	}
	
    public byte getPort_Index() {
       return (byte) (((short)(data[5] & 0xFF)) & 0B00001111);
    }

    public boolean getIs_Engross() {
        return ((short)(data[5] & 0xFF) & 0B10000000) > 0;
     }

    public boolean getIs_Short() {
        return ((short)(data[5] & 0xFF) & 0B01000000) > 0;
     }

    public boolean Is_Direction_Flag() {
        return ((short)(data[5] & 0xFF) & 0B00100000) > 0;
     }

  public boolean Is_Speed_Flag() {
        return ((short)(data[5] & 0xFF) & 0B00010000) > 0;
     }

  public _DXDCNET_LOCO_DIRECTION getLoco_Direction() {
	   return  ((short)(data[8] & 0xFF) & 0B10000000) > 0? _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F:_DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R; 
     }

  public byte getLoco_Speed() {
	   return (byte) (((short)(data[8] & 0xFF)) & 0B01111111); 
     }
  
  public byte getLoco_Temperature() {
	   // The value is cast back to byte, so raw values above 127 come out negative, e.g. 0xFA
	   // gives -6.
	   return (byte) (((short)(data[9] & 0xFF))); 
     }

  public  boolean getIs_LongAddress() {
      return ((short)(data[6] & 0xFF) & 0B10000000) > 0;
  }

  public int getLoco_Address() {
     // The high byte keeps seven bits and the low byte is used whole, e.g. data[7]=0x01 and
     // data[6]=0x2C give 1*256+44 = 300.
     return ((short)(data[7] & 0xFF) & 0x007F) * 256 + (short)(data[6] & 0xFF);
  }

  public int getLoco_Ack_Address() {
     return ((short)(data[11] & 0xFF) & 0x007F) * 256 + (short)(data[10] & 0xFF);
  }
}
