package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/**
 * 8-byte throttle command releasing a loco; the long flag is bit 7 of byte 6, the address high byte.
 */
public class LocoControlRelease extends BasePacket
{

    public LocoControlRelease(int DeviceAddress, boolean isLongAddress, short locoAddress)
    {
        super(8);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(DeviceAddress);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_RELEASE);
        // Flag first, since setLocoAddress branches on it.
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
            return (data[6] & 0XFF & 0X7F) * 256 + (data[5] & 0XFF);
        }
        else
        {
            return (data[5] & 0XFF);
        }
    }

    public void setLocoAddress(int Address)
    {
        if (this.getIsLongAddress())
        {
            data[5] = (byte) (0XFF & (Address % 256));
            // 0x80 keeps the long flag in the high byte, as in the request packets.
            data[6] = (byte) (0XFF & (Address / 256) | 0X80);
        }
        else
        {
            data[5] = (byte) (0XFF & (Address % 256));
        }
    }

}
