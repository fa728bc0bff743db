/*
 * Builds an 8-byte version request sent as a throttle. The target device type sits in the low 4
 * bits of byte 5 and the target ID or address in byte 6. The constructor writes the header, then
 * the target, then calls VerifyData.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class VersionRequest extends BasePacket {




    public VersionRequest(int address, _DXDCNET_DEVICE_TYPE target_device_type, byte target_device_id_or_address)
    {


        super((8));

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(address);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_VERSION_REQUEST);
        setTarget_Device_Type(target_device_type);
        setTarget_Address(target_device_id_or_address);

        VerifyData();
    }


    public VersionRequest()
    {
        super((8));

    }



    public _DXDCNET_DEVICE_TYPE getTarget_Device_Type()
    {

        // The device type is held in the lower 4 bits
        int tmp = ((data[5] & 0xFF) & 0x0F);

        // The 4-bit value, 0 to 15, goes to getByType as an int.
        return _DXDCNET_DEVICE_TYPE.getByType(tmp);
    }


    /**
     * Clears the low four bits of byte 5, keeps the upper four, and ORs in getValue without
     * masking it.
     */
    public void setTarget_Device_Type(_DXDCNET_DEVICE_TYPE value)
    {

        // Zero out the lower 4 bits, then place the device type value in them

        data[5] = (byte)(((data[5] & 0xFF) & 0xF0) | value.getValue());

    }







    public byte getTarget_Address()
    {
        // Returned signed, so 0x90 reads as -112.
        return (byte)(data[6] & 0xFF);
    }

    public void setTarget_Address(byte value)
    {
        this.data[6] = (byte)(value & 0xFF);
    }



}
