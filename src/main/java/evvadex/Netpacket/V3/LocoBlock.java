/*
 * Decodes a 13-byte loco block report. Byte 5 packs a 4-bit port index with four flags: bit 7
 * occupied, bit 6 short, bit 5 direction present and bit 4 speed present. Byte 8 packs the
 * direction in bit 7 and a 7-bit speed, and byte 9 is the temperature. The loco address sits in
 * bytes 6–7 and an acknowledge address in bytes 10–11, low byte first, with bit 7 of each high
 * byte masked away. The copying constructor copies only a 13-byte source.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;

public class LocoBlock extends BasePacket
{

    public LocoBlock(BasePacket bp)
    {
        super(13);

        if (bp.data.length == 13)
        {
            System.arraycopy(bp.data, 0, data, 0, bp.data.length);
        }
    }

    /**
     * @return 端口地址
     */
    public byte getPort_Index()
    {
        return (byte) (data[5] & 0XFF & 0XF);
    }

    /**
     * @return 是否已被占用
     */
    public boolean getIs_Engross()
    {
        return (data[5] & 0XFF & 0X80) > 0;
    }

    /**
     * @return 是否短路
     */
    public boolean getIs_Short()
    {
        return (data[5] & 0XFF & 0X40) > 0;
    }

    /**
     * @return 是否包含方向信息
     */
    public boolean Is_Direction_Flag()
    {
        return (data[5] & 0XFF & 0X20) > 0;
    }

    /**
     * @return 是否包含速度信息
     */
    public boolean Is_Speed_Flag()
    {
        return (data[5] & 0XFF & 0X10) > 0;
    }

    /**
     * @return 方向
     */
    public _DXDCNET_LOCO_DIRECTION getLoco_Direction()
    {
        return (data[8] & 0XFF & 0X80) > 0 ? _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F : _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R;
    }

    /**
     * @return 速度
     */
    public byte getLoco_Speed()
    {
        // Example: byte 8 = 0x9E gives forward direction and speed 30.
        return (byte) (data[8] & 0XFF & 0X7F);
    }

    /**
     * @return 温度
     */
    public byte getLoco_Temperature()
    {
        return (byte) (data[9] & 0XFF);
    }

    /**
     * @return 是否为长地址
     */
    public boolean getIs_LongAddress()
    {
        // The long-address flag is bit 7 of byte 7, which getLoco_Address masks off from the
        // high byte.
        return (data[7] & 0XFF & 0X80) > 0;
    }

    /**
     * @return 机车地址
     */
    public int getLoco_Address()
    {
        // Example: byte 7 = 0x84 and byte 6 = 0xD2 give 4*256 + 210 = 1234, with the long flag
        // set.
        return (data[7] & 0XFF & 0X7F) * 256 + (data[6] & 0XFF);
    }
    
    public int getLoco_Ack_Address()
    {
        return (data[11] & 0XFF & 0X7F) * 256 + (data[10] & 0XFF);
    }
}
