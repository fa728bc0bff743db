/*
 * Builds a throttle command that sets one parameter on a target device. The target type and
 * address go in data[5] and data[6], the parameter address and value in data[7] and data[8], and
 * VerifyData runs after all of them.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class ParameterConfig extends BasePacket {
	
	public ParameterConfig(int deviceAddress, _DXDCNET_DEVICE_TYPE targetType, byte targetAddress, byte paramterAddress, byte paramterValue) {
		super(10);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PARAMETER_CONFIG);
		setTargetType(targetType);
		setTargetAddress(targetAddress);
		setParamterAddress(paramterAddress);
		setParamterValue(paramterValue);
		VerifyData();
	}

	public void setTargetType(_DXDCNET_DEVICE_TYPE deviceType) {
        data[5] = (byte) (deviceType.getValue() & 0x0F);
    }
	
	public void setTargetAddress(byte address) {
        // Only the low nibble is kept, so a target address of 0x13 is sent as 3.
        data[6] = (byte) (address & 0x0F);
    }
	
	public void setParamterAddress(byte paramAddress) {
        data[7] = (byte) (paramAddress & 0xFF);
    }
	
	public void setParamterValue(byte value) {
        data[8] = (byte) (value & 0xFF);
    }
}
