/*
 * Builds an 8-byte throttle packet that asks for control of a locomotive; the byte layout and the
 * order of setter calls match the release packet.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRequest extends BasePacket {
	public LocoControlRequest(int deviceAddress,boolean isLongAddress,int locoAddress)
	{
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_REQUEST);
		setIsLongAddress(isLongAddress);
		// Reads the flag back through getIsLongAddress, which tests data[6] where the setter
		// writes it.
		setLocoAddress(locoAddress);
		VerifyData();
	}
	
    public boolean getIsLongAddress() {
        return (((short)(data[6] & 0xFF) & 0B10000000) > 0);
    }

    public void setIsLongAddress(boolean value) {
      	int d5 = (short)(data[6] & 0xFF);
		d5 = value?d5 | 0B10000000:d5 & 0B01111111;
		this.data[6] = (byte) d5;
	}

    public int getLocoAddress() {
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0xFF) & 0x007F) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public void setLocoAddress(int value) {
        if(this.getIsLongAddress()) {
            // Keeps the existing flag bit and ORs in the high byte, e.g. 300 gives data[6]=0x81
            // and data[5]=0x2C.
            this.data[6] = (byte) ((data[6] & 0x80) | (value / 256 & 0x00FF));
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }else {
            // The short form writes only data[5], so 300 becomes 44.
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }
    }

}
