/*
 * Builds a throttle's status query for one locomotive, whose body is only the address in data[5]
 * and data[6]. The header, the long flag and the address are written in that order, and VerifyData
 * is called last.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class LocoControlStatus extends BasePacket {

	public LocoControlStatus(int deviceAddress, boolean isLongAddress, int locoAddress) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_STATUS);
		setPacketLength(6);
		// The long flag must be set before setLocoAddress, which reads it.
		setIsLongAddress(isLongAddress);
		setLocoAddress(locoAddress);
		VerifyData();
	}
	
	public boolean getIsLongAddress() {
        int data6 = data[6] & 0xff;
        return (data6 & 0x80) > 0;
    }
	
    public void setIsLongAddress(boolean isLongAddress) {
        int data6 = data[6] & 0xFF;
        
        if (isLongAddress) {
        	data6 = data6 | 0x80;
        } else {
        	data6 = data6 & 0x7F;
        }
        
        data[6] = (byte) data6;
        
    }
	
    public int getLocoAddress() {
        int data5 = data[5] & 0xFF;
        int data6 = data[6] & 0xFF;

        if (getIsLongAddress()) {
            return (data6 & 0x7F) * 256 + data5;
        } else {
            return data5;
        }
    }
    
    /**
     * A long address is split into a low byte in data[5] and a high byte in data[6] with bit 7 set
     * again, so 300 gives 44 and 0x81. A short address keeps only its low 8 bits.
     */
    public void setLocoAddress(int locoAddress) {
        if (getIsLongAddress()) {
            data[5] = (byte) (locoAddress % 256 & 0xFF);
            data[6] = (byte) (locoAddress / 256 & 0xFF | 0x80);
     		
        } else {
            data[5] = (byte) (locoAddress % 256 & 0xFF);
        }
    }
	
}
