/*
 * Builds a throttle request for one parameter of a target device, laid out like ParameterConfig in
 * data[5] to data[7] but without a value byte.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class ParameterRead extends BasePacket {
	
	public ParameterRead(int deviceAddress, _DXDCNET_DEVICE_TYPE targetType, byte targetAddress, byte paramterAddress) {
		super(9);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PARAMETER_READ);
		setTargetType(targetType);
		setTargetAddress(targetAddress);
		setParamterAddress(paramterAddress);
		VerifyData();
	}
	
	/**
	 * Both the type and the address are cut to their low nibble, while the parameter address in
	 * data[7] is kept whole.
	 */
	public void setTargetType(_DXDCNET_DEVICE_TYPE deviceType) {
        data[5] = (byte) (deviceType.getValue() & 0x0F);
    }
	
	public void setTargetAddress(byte address) {
        data[6] = (byte) (address & 0x0F);
    }
	
	public void setParamterAddress(byte paramAddress) {
        data[7] = (byte) (paramAddress & 0xFF);
    }
}
