/*
 * Builds an 8-byte version request from a throttle. The target device type goes in the low nibble
 * of byte 5 and the target address in byte 6. The no-argument constructor gives an empty frame for
 * the setters.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class VersionRequest extends BasePacket {

    public VersionRequest(int deviceAddress, _DXDCNET_DEVICE_TYPE targetType, byte targetAddress)
    {
        super(8);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(deviceAddress);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_VERSION_REQUEST);

        this.setTarget_Device_Type(targetType);
        this.setTarget_Address(targetAddress);
        this.VerifyData();
    }

    public VersionRequest()
    {
        super(8);
    }

    public _DXDCNET_DEVICE_TYPE getTarget_Device_Type()
    {
        return _DXDCNET_DEVICE_TYPE.getByType( (this.data[5] & 0xff ) & 0x0F);
    }

    public void setTarget_Device_Type(_DXDCNET_DEVICE_TYPE type){
        int f = this.data[5] & 0xff;
        // The high nibble of byte 5 is preserved while the type is ORed into the low bits.
        f = f & 0xf0 | (type.getValue() & 0xff);
        this.data[5] = (byte)f;
    }

    public byte getTarget_Address()
    {
        // Returned as a signed byte, so addresses 128-255 come back negative unless the caller
        // masks with 0xff.
        return (byte) (this.data[6] & 0xff);
    }

    public void setTarget_Address(byte address)
    {
        this.data[6] = (byte)(address & 0xff);
    }
}
