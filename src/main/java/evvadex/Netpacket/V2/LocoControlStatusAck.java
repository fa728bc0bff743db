/*
 * Decodes a 13-byte locomotive status reply using fixed byte offsets. Bytes 5 and 6 hold the
 * address, and the top bit of byte 6 marks a long address. Byte 7 holds direction and speed, byte
 * 8 holds the speed mode and functions F0 to F4, and bytes 9 to 11 hold F5 to F28. The class only
 * reads fields, from bytes that the copy constructor takes from another packet.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V2.base._DXDCNET_LOCO_SPEED_MODE;

public class LocoControlStatusAck extends BasePacket {


    public LocoControlStatusAck(BasePacket other)
    {
        super((13));

        // A source of any other length copies nothing, so the getters read whatever super(13) left
        // in data.
        if (other.data.length == 13)
            System.arraycopy(other.data, 0, data, 0, other.data.length);
    }



    public boolean getIsLongAddress()
    {
        // Bit 7 of byte 6 is both the long-address flag and the top bit of the high address byte,
        // which getLocoAddress masks off.
        int tmp = (data[6] & 0xff) & 0x80;

        return (tmp) > 0;

    }



    /// <summary>
    /// Gets the loco address.
    /// </summary>
    /// <value>The loco address.</value>
    public int getLocoAddress()
    {
        if (getIsLongAddress()) {
            // The flag bit is masked off the high byte, so 0x80 high and 0x05 low gives 5.
            return ((data[6] & 0x7f) * 256) + (data[5] & 0xff);
        }
        else {
            // A short address uses byte 5 alone, giving 0 to 255, and byte 6 is ignored.
            return (data[5] & 0xff);
        }
    }



    public _DXDCNET_LOCO_DIRECTION getDirection()
    {
        // Bit 7 of byte 7 set gives F and clear gives R.
        int tmp = (data[7] & 0xff) & 0x80;

        if (tmp > 0) {
            return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F;
        }
        else {
            return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R;
        }
    }

    /// <summary>
    /// Gets the loco speed.
    /// </summary>
    /// <value>The loco speed.</value>
    public int getLocoSpeed()
    {

        // Speed takes the 7 low bits of the byte that also holds direction, so it ranges 0 to 127.
        return ((data[7] & 0xff) & 0x7f);
    }

    /// <summary>
    /// Gets the speed mode.
    /// </summary>
    /// <value>The speed mode.</value>
    public _DXDCNET_LOCO_SPEED_MODE getSpeedMode()
    {
        // 0x60 must be tested before 0x20, because a byte with both bits set also passes the 0x20
        // test. For example, 0x60 gives 128, 0x20 or 0xA0 gives 28, and 0x00 gives 14.
        if (((data[8] & 0xff & 0x60) == 0x60)) {
            return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128;
        }
        else if ((data[8] & 0xff & 0x20) == 0x20) {
            return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_28;
        }
        else if ((data[8] & 0xff & 0xe0) == 0) {
            return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_14;
        }

        // Reached when bit 0x20 is clear but 0x40 or 0x80 is set, such as 0x40 or 0x80, so callers
        // get null.
        return null;
    }



    public boolean[] getFunction()
    {
        // The index is the function number, F0 to F28.
        boolean[] tmp = new boolean[29];


        // F0 sits at bit 0x10 of byte 8, above F1 to F4 at bits 0x01 to 0x08, and it shares that
        // byte with the speed-mode bits 0x20 to 0x80.
        tmp[0] = (data[8] & 0x10) == 0x10;
        tmp[1] = (data[8] & 0x01) == 0x01;
        tmp[2] = (data[8] & 0x02) == 0x02;
        tmp[3] = (data[8] & 0x04) == 0x04;
        tmp[4] = (data[8] & 0x08) == 0x08;
        // Bytes 9, 10 and 11 each carry eight functions from bit 0x01 upward: F5 to F12, F13 to
        // F20 and F21 to F28.
        tmp[5] = (data[9] & 0x01) == 0x01;
        tmp[6] = (data[9] & 0x02) == 0x02;
        tmp[7] = (data[9] & 0x04) == 0x04;
        tmp[8] = (data[9] & 0x08) == 0x08;
        tmp[9] = (data[9] & 0x10) == 0x10;
        tmp[10] = (data[9] & 0x20) == 0x20;
        tmp[11] = (data[9] & 0x40) == 0x40;
        tmp[12] = (data[9] & 0x80) == 0x80;
        tmp[13] = (data[10] & 0x01) == 0x01;
        tmp[14] = (data[10] & 0x02) == 0x02;
        tmp[15] = (data[10] & 0x04) == 0x04;
        tmp[16] = (data[10] & 0x08) == 0x08;
        tmp[17] = (data[10] & 0x10) == 0x10;
        tmp[18] = (data[10] & 0x20) == 0x20;
        tmp[19] = (data[10] & 0x40) == 0x40;
        tmp[20] = (data[10] & 0x80) == 0x80;
        tmp[21] = (data[11] & 0x01) == 0x01;
        tmp[22] = (data[11] & 0x02) == 0x02;
        tmp[23] = (data[11] & 0x04) == 0x04;
        tmp[24] = (data[11] & 0x08) == 0x08;
        tmp[25] = (data[11] & 0x10) == 0x10;
        tmp[26] = (data[11] & 0x20) == 0x20;
        tmp[27] = (data[11] & 0x40) == 0x40;
        tmp[28] = (data[11] & 0x80) == 0x80;

        return tmp;
    }


}
