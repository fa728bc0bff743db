/*
 * Builds an 8-byte throttle packet that releases control of a locomotive, writing the header
 * fields, the long-address flag and then the address before VerifyData. The address sits in
 * data[5], with the high byte and the flag in data[6] for the long form.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRelease extends BasePacket {
	
	public LocoControlRelease(int deviceAddress,boolean isLongAddress,short locoAddress)
	{
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_RELEASE);
		// The flag goes first because setLocoAddress reads it to choose the address form.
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
		// Bit 7 of data[6], the high address byte, holds the flag; setLocoAddress keeps it.
		this.data[6] = (byte) d6;
	}

    public int getLocoAddress() {
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public void setLocoAddress(int value) {
        if(this.getIsLongAddress()) {
            // Split into low and high bytes, e.g. 300 gives data[5]=0x2C and data[6]=0x81 with the flag.
            this.data[5] = (byte) (value % 256 & 0x00FF);
            this.data[6] = (byte) ((value / 256 & 0x007F) | 0B10000000);
        }else {
            // The short form keeps only the low byte, e.g. 300 becomes 44.
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }
    }
}
