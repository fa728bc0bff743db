/*
 * Builds a throttle packet that asks for a locomotive's status: it passes 8 bytes to the base
 * class and 6 to setPacketLength, then writes the long-address flag, then the address, then calls
 * VerifyData.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class LocoControlStatus extends BasePacket {
	public LocoControlStatus(int deviceAddress,boolean isLongAddress,int locoAddress)
	{
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_STATUS);
		setPacketLength(6);
		// The setter writes bit 7 of data[6], the byte both address methods read the flag from
		// data[6].
		setIsLongAddress(isLongAddress);
		// Follows the flag because setLocoAddress reads it to choose one or two bytes.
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
	    	// The flag bit is masked out of the high byte.
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public void setLocoAddress(int value) {
        if(this.getIsLongAddress()) {
            this.data[5] = (byte) (value % 256 & 0x00FF);
            // Writes the high byte plus the flag, e.g. 300 gives data[5]=0x2C and data[6]=0x81.
            this.data[6] = (byte) ((value / 256 & 0x00FF) | 0B10000000);
        }else {
            // The short form writes only data[5], so 300 becomes 44.
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }
    }

}
