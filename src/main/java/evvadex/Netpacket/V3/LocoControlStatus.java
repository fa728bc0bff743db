package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * 8-byte request for a loco's status, addressed to a single loco.
 */
public class LocoControlStatus extends BasePacket {

	public LocoControlStatus(int deviceAddress, boolean isLongAddress, int locoAddress) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_STATUS);
		setPacketLength(6);
		// Here the flag is written to bit 7 of data[5], but getIsLongAddress reads bit 7 of
		// data[6].
		setIsLongAddress(isLongAddress);
		setLocoAddress(locoAddress);
		VerifyData();
	}
	
	public boolean getIsLongAddress() {
        int data6 = data[6] & 0xff;
        return (data6 & 0x80) > 0;
    }
	
    public void setIsLongAddress(boolean isLongAddress) {
        int data5 = data[5] & 0xFF;
        
        if (isLongAddress) {
        	data5 = data5 | 0x80;
        } else {
        	data5 = data5 & 0x7F;
        }
        
        data[5] = (byte) data5;
        
    }
	
    public int getLocoAddress() {
        int data5 = data[5] & 0xFF;
        int data6 = data[6] & 0xFF;

        if (getIsLongAddress()) {
            // All 8 bits of data[6] are used as the high byte, with no flag bit masked off.
            return data6 * 256 + data5;
        } else {
            return data5;
        }
    }
    
    public void setLocoAddress(int locoAddress) {
        if (getIsLongAddress()) {
            data[5] = (byte) (locoAddress % 256 & 0xFF);
            // Writes the high byte without setting bit 7.
            data[6] = (byte) (locoAddress / 256 & 0xFF);
     		
        } else {
            data[5] = (byte) (locoAddress % 256 & 0xFF);
        }
    }
	
}
