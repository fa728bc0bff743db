/*
 * Builds an 8-byte throttle packet that requests control of a locomotive under its own command
 * type; its fields, byte layout and order of setter calls match the ordinary request.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRequestForce extends BasePacket {
	public LocoControlRequestForce(int deviceAddress,boolean isLongAddress,int locoAddress)
	{
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_REQUEST_FORCE);
		// Written before the address, since setLocoAddress branches on it.
		setIsLongAddress(isLongAddress);
		setLocoAddress(locoAddress);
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
	    	// For example, data[6]=0x81 and data[5]=0x2C read as 1*256+44 = 300.
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public void setLocoAddress(int value) {
        if(this.getIsLongAddress()) {
            // Keeps bit 7 as the flag and writes the high byte into the low seven bits.
            this.data[6] = (byte) ((data[6] & 0x80) | (value / 256 & 0x7F));
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }else {
            // The short form keeps only the low byte of value.
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }
    }
}
