/*
 * Builds a throttle's request for a target device's MAC address, with the target's type in data[5]
 * and its address in data[6]. The no-argument constructor writes no fields.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class MacRequest extends BasePacket {

	public MacRequest(byte deviceAddress, _DXDCNET_DEVICE_TYPE type, byte targetAddress) {
		super(8);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_MAC_REQUEST);
		setTargetDeviceType(type);
		setTargetAddress(targetAddress);
		VerifyData();
	}
	
	public MacRequest() {
		super(8);
	}

	// Keeps the upper nibble of data[5] and merges in the device type
    public void setTargetDeviceType(_DXDCNET_DEVICE_TYPE deviceType) {
        byte data5 = (byte)(data[5] & 0xFF);
        data5 = (byte) (data5 & 0xF0);
        // getValue() is ORed in without a mask, so it must fit the low nibble to leave the upper
        // one unchanged.
        data[5] = (byte) (data5 | deviceType.getValue());
    }
    
    public void setTargetAddress(byte address) {
        data[6] = address;
    }
	
}
