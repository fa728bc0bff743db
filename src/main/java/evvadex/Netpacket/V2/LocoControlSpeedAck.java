/*
 * Wraps a received 10-byte speed acknowledgement and decodes it with the same layout as the speed
 * command: the address in data[5]-data[6], the direction and speed in data[7], and the mode in the
 * low bits of data[8].
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V2.base._DXDCNET_LOCO_SPEED_MODE;

public class LocoControlSpeedAck extends BasePacket {
	public LocoControlSpeedAck(BasePacket BasePacket)
	{
		super(10);
		// Bytes are copied only when the source is exactly 10 long.
		if(BasePacket.data.length == 10 ) System.arraycopy(BasePacket.data, 0, this.data, 0, BasePacket.data.length);
	}
	
    public boolean getIsLongAddress() {
        return (((short)(data[6] & 0xFF) & 0B10000000) > 0);
    }

    public int getLocoAddress() {
	    	// The flag bit is masked out, so a long address read here is below 0x8000
	    	// (32768).
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public _DXDCNET_LOCO_DIRECTION getDirection() {
    	 if(((short)(data[7] & 0xFF) & 0B10000000) > 0) {
    		 return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F;
    	 }else {
    		 return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R;
    	 }
    }
    
   public int getLocoSpeed() {
    	// Uses seven bits, so the range is 0 to 127, e.g. 0x85 gives 5 with forward direction.
    	return (int)(byte)(data[7] & 0x7F);
    }
    
    public _DXDCNET_LOCO_SPEED_MODE getSpeedMode() {
    	// Mode codes 3-7 fall through to null, so the result can be null.
    	if((short) (data[8] & 0xFF & 0B00000111) == 0x02) 
    	{
    		return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128;
    	}else if((short) (data[8] & 0xFF & 0B00000111) == 0x01) 
    	{
    		return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_28;
    	}else if((short) (data[8] & 0xFF & 0B00000111) == 0x00) 
    	{
    		return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_14;
    	}else {
    		return null;
    	}
    } 
}
