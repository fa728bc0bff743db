/*
 * Carries a device's MAC address, with the address type in data[5] and the address in data[6] to
 * data[11]. One constructor writes a throttle header and the type. The no-argument one writes no
 * fields. The copying one takes a received packet only when it has exactly 13 bytes.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_MAC_ADDRESS_TYPE;

public class MacAddress extends BasePacket {

	public MacAddress(byte deviceAddress, _DXDCNET_MAC_ADDRESS_TYPE type) {
		super(13);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_MAC_ADDRESS);
		setAddressType(type);
		VerifyData();
	}
	
	public MacAddress() {
		super(13);
	}
	
	public MacAddress(BasePacket packet) {
        super(13);
        if (packet.data.length == 13) {
            System.arraycopy(packet.data, 0, data, 0, packet.data.length);
        }
    }
	
    /**
     * Only bit 0 of data[5] selects the type, while setAddressType writes the whole byte.
     */
    public _DXDCNET_MAC_ADDRESS_TYPE getAddressType() {
        int data5 = data[5] & 0xFF;
        return _DXDCNET_MAC_ADDRESS_TYPE.getByType(data5 & 0x01);
    }

    public void setAddressType(_DXDCNET_MAC_ADDRESS_TYPE macAddressType) {
        data[5] = (byte) (macAddressType.getValue() & 0xFF);
    }
    
    // The MAC is stored in data[6..11] in reverse byte order
    public byte[] getMAC() {
        byte[] buffer = new byte[6];
        buffer[ 5] = data[ 6];
        
        buffer[ 4] = data[ 7];
        
        buffer[ 3] = data[ 8];
        
        buffer[ 2] = data[ 9];
        
        buffer[ 1] = data[10];
        
        buffer[ 0] = data[11];
        
        return buffer;
    }
	
}
