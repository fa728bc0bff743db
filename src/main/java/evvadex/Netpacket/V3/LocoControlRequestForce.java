/*
 * Builds the forced variant of the 8-byte loco control request; it differs from LocoControlRequest
 * only in its command type. Its constructor keeps the same order: header fields, then the long
 * flag, then the address (since setLocoAddress reads the flag), then VerifyData.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRequestForce  extends BasePacket
{

    public LocoControlRequestForce(int DeviceAddress, boolean isLongAddress, int locoAddress)
    {
        super(8);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(DeviceAddress);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_REQUEST_FORCE);
        this.setIsLongAddress(isLongAddress);
        this.setLocoAddress(locoAddress);
        this.VerifyData();
    }

    public boolean getIsLongAddress()
    {
        return (data[6] & 0XFF & 0X80) > 0;
    }

    public void setIsLongAddress(boolean isLongAddress)
    {
        int temp = (data[6] & 0XFF);
        if (isLongAddress)
        {
            temp |= 0X80;
        }
        else
        {
            temp &= 0X7F;
        }

        data[6] = (byte) (temp);
    }

    public int getLocoAddress()
    {
        if (this.getIsLongAddress())
        {
            return (data[6] & 0X7F) * 256 + (data[5] & 0XFF);
        }
        else
        {
            return (data[5] & 0XFF);
        }
    }

    /**
     * In long form, address 3000 gives byte 6 = 11 | 0x80 = 0x8B and byte 5 = 184. The short form
     * writes byte 5 alone, so 300 stores 44.
     */
    public void setLocoAddress(int Address)
    {
        if (this.getIsLongAddress())
        {
            data[6] = (byte) (0XFF & (Address / 256) | 0X80);
            data[5] = (byte) (0XFF & (Address % 256));
        }
        else
        {
            data[5] = (byte) (0XFF & (Address % 256));
        }
    }

}
