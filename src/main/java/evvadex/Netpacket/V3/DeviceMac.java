/*
 * Wraps a 13-byte packet carrying a device MAC in bytes 6–11, stored last octet first; getMAC
 * returns a new 6-byte array in reversed order, so data[11] becomes the first octet.
 */
package evvadex.Netpacket.V3;

public class DeviceMac extends BasePacket
{

    public DeviceMac()
    {
        super(13);
    }

    public DeviceMac(BasePacket bp)
    {
        super(13);

        if (bp.data.length == 13)
        {
            System.arraycopy(bp.data, 0, data, 0, bp.data.length);
        }
    }

    public byte[] getMAC()
    {
        byte[] mac = new byte[6];
        mac[5] = data[6];
        mac[4] = data[7];
        mac[3] = data[8];
        mac[2] = data[9];
        mac[1] = data[10];
        mac[0] = data[11];
        return mac;
    }
}
