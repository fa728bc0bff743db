/*
 * Builds an 8-byte status request from a throttle at deviceAddress. The target device type goes in
 * the low nibble of byte 5 and the target address in byte 6, then VerifyData runs.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class StatusRequest extends BasePacket{

    public StatusRequest(int deviceAddress,_DXDCNET_DEVICE_TYPE targetType,  int targetAddress)
    {
        super(8);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(deviceAddress);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_STATUS_REQUEST);

        this.setTarget_Device_Type(targetType);
        this.setTarget_Address(targetAddress);
        this.VerifyData();
    }

    public _DXDCNET_DEVICE_TYPE getTarget_Device_Type()
    {
        return _DXDCNET_DEVICE_TYPE.getByType( (this.data[5] & 0xff ) & 0x0F);
    }

    public void setTarget_Device_Type(_DXDCNET_DEVICE_TYPE type){
        int f = this.data[5] & 0xff;
        // Keeps the high nibble of byte 5 and ORs the type value in; the getter reads back only
        // the low nibble.
        f = f & 0xf0 | (type.getValue() & 0xff);
        this.data[5] = (byte)f;
    }

    public int getTarget_Address()
    {
        return this.data[6] & 0xff;
    }

    public void setTarget_Address(int address)
    {
        // Only the low 8 bits are stored; for example, 300 becomes 44.
        this.data[6] = (byte)(address & 0xff);
    }
}
