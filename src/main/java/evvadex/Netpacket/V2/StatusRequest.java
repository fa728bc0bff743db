/*
 * Builds an 8-byte status request sent as a throttle. The target device type sits in the low 4
 * bits of byte 5 and the target address in byte 6. The constructor fills the header first, then
 * the target fields, and then calls VerifyData.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class StatusRequest extends BasePacket {




    public StatusRequest(int address, _DXDCNET_DEVICE_TYPE target_device_type, int target_address)
    {
        super((8));


        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(address);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_STATUS_REQUEST);
        setTarget_Device_Type(target_device_type);
        setTarget_Address(target_address);

        VerifyData();
    }


    public _DXDCNET_DEVICE_TYPE getTarget_Device_Type()
    {

        // The device type is held in the lower 4 bits
        int tmp = ((data[5] & 0xff) & 0x0F);

        // The 4-bit value, 0 to 15, goes to getByType as an int.
        return _DXDCNET_DEVICE_TYPE.getByType(tmp);
    }


    /**
     * The upper four bits of byte 5 are kept and the type value is ORed into the lower bits.
     */
    public void setTarget_Device_Type(_DXDCNET_DEVICE_TYPE value)
    {

        // Zero out the lower 4 bits, then place the device type value in them

        data[5] = (byte)(((data[5] & 0xff) & 0xF0) | (value.getValue() & 0xff));

    }


    public int getTarget_Address()
    {
        return (data[6] & 0xff);
    }

    public void setTarget_Address(int value)
    {
        // Only 8 bits are kept, so 300 is stored as 44.
        data[6] = (byte)(value & 0xff);
    }
}
