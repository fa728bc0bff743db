/*
 * Decodes the 10-byte answer to a loco control request. It reuses the request's address layout,
 * bytes 5–6 with the long flag in bit 7 of byte 6. It adds the target device type from the low
 * nibble of byte 7 and a throttle address read unsigned from byte 8. Only an exactly 10-byte
 * source is copied in.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRequestAck extends BasePacket
{

    public LocoControlRequestAck(BasePacket bp)
    {
        super(10);
        if (bp.data.length == 10)
        {
            System.arraycopy(bp.data, 0, data, 0, bp.data.length);
        }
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

    public _DXDCNET_DEVICE_TYPE getTarget_Device()
    {
        // Bits 4–7 of byte 7 are ignored, so 0x23 looks up type 3.
        return _DXDCNET_DEVICE_TYPE.getByType((data[7] & 0XFF & 0XF));
    }

    public int getThrottleAddress()
    {
        return (data[8] & 0XFF);
    }

}
