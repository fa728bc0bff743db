/*
 * Builds a 10-byte throttle packet that sets a locomotive's speed, direction and speed-step mode.
 * The constructor writes the header fields, the packet length, the long-address flag before the
 * address, then the direction, speed and mode, and calls VerifyData last. data[7] packs the
 * direction in bit 7 and the speed in bits 0-6, and the low three bits of data[8] hold the mode.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V2.base._DXDCNET_LOCO_SPEED_MODE;

public class LocoControlSpeed extends BasePacket {
	public LocoControlSpeed(int deviceAddress,boolean isLongAddress,int locoAddress,_DXDCNET_LOCO_DIRECTION locoDirection,int locoSpeed,_DXDCNET_LOCO_SPEED_MODE speedMode)
	{
		super(10);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_SPEED);
		setPacketLength(8);
		// The flag comes before the address because setLocoAddress reads it to choose the form.
		setIsLongAddress(isLongAddress);
		setLocoAddress(locoAddress);
		// Direction and speed share data[7], but each setter keeps the other's bits, so their
		// order does not matter.
		setDirection(locoDirection);
		setLocoSpeed(locoSpeed);
		setSpeedMode(speedMode);
		VerifyData();
	}
	
    public boolean getIsLongAddress() {
        return (((short)(data[6] & 0xFF) & 0B10000000) > 0);
    }

    public void setIsLongAddress(boolean value) {
      	int d6 = (short)(data[6] & 0xFF);
		d6 = value?d6 | 0B10000000:d6 & 0B01111111;
		this.data[6] = (byte) d6;
	}

    public int getLocoAddress() {
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public void setLocoAddress(int value) {
        if(this.getIsLongAddress()) {
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
            // The high byte is written into the low seven bits, keeping the long-address flag
            // in bit 7.
            this.data[6] = (byte) ((value / 256 & 0x007F) | 0B10000000);
        }else {
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }
    }
    
    public _DXDCNET_LOCO_DIRECTION getDirection() {
    	 if(((short)(data[7] & 0xFF) & 0B10000000) > 0) {
    		 return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F;
    	 }else {
    		 return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R;
    	 }
    }
    
    public void setDirection(_DXDCNET_LOCO_DIRECTION value) {
    	if(value == _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F) {
    		this.data[7] = (byte) ((short)(data[7] & 0xFF) | 0B10000000);
    	}else {
    		this.data[7] = (byte) ((short)(data[7] & 0xFF) & 0B01111111);
    	}
    }
    
    public int getLocoSpeed() {
    	// Masking to seven bits keeps the result between 0 and 127.
    	return (int)(byte)(data[7] & 0x7F);
    }
    
    public void setLocoSpeed(int value) {
    	// Speeds above 127 wrap to their low seven bits, e.g. 130 gives 2.
    	this.data[7] = (byte) ((value & 0B01111111) | (data[7] & 0B10000000));
    } 
    
    public _DXDCNET_LOCO_SPEED_MODE getSpeedMode() {
    	// The low three bits map 2, 1 and 0 to 128, 28 and 14 steps; any other code from 3 to 7
    	// returns null.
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
    
    public void setSpeedMode(_DXDCNET_LOCO_SPEED_MODE value) {
    	// Keeps the upper five bits and ORs in the mode's value without masking it; a null mode
    	// throws NullPointerException.
    	this.data[8] = (byte) ((short)(data[8] & 0xFF & 0B11111000) | value.getValue());
    } 
}
