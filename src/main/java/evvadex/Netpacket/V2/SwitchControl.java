package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class SwitchControl extends BasePacket {


    public SwitchControl(byte device_id, int address, boolean is_left)
    {
        super((9));

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(device_id);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_SWITCH_CONTROL);
        // The length field holds 7 while the buffer is 9 bytes.
        setPacketLength(7);
        setTarget_Address(address);
        // The open flag is always set on construction, whatever the direction.
        setIs_Open(true);
        setIs_Left(is_left);

        VerifyData();
    }




    public SwitchControl(BasePacket other)
    {
        super((9));

        // A source of any other length leaves the packet zeroed.
        if (other.data.length == 9)
            System.arraycopy(other.data, 0, data, 0, other.data.length);
    }


    /// <summary>
/// Gets the target address.
/// </summary>
/// <value>The target address.</value>
public int getTarget_Address()
    {

        // Bit 7 of byte 5 is a flag, so it is masked off; 0x81 and 0x2C give 1*256+44 = 300.
        return (((data[5] & 0xff) & 0x7F) * 256) + (data[6] & 0xff);
    }


        /// <summary>
        /// Gets a value indicating whether this <see cref="T:dxdcnetlib.Netpacket.V2.SwitchControl"/> is open.
        /// </summary>
        /// <value><c>true</c> if is open; otherwise, <c>false</c>.</value>
    public boolean getIs_Open()
    {
        // Bit 7 of byte 7 is the open flag and bit 6 is the left flag.
        int tmp = (data[7] & 0xff) & 0x80;

        return (tmp > 0);
    }



        /// <summary>
        /// Gets a value indicating whether this <see cref="T:dxdcnetlib.Netpacket.V2.SwitchControl"/> is left.
        /// </summary>
        /// <value><c>true</c> if is left; otherwise, <c>false</c>.</value>
    public boolean getIs_Left()
    {
        int tmp = (data[7] & 0xff) & 0x40;

        return (tmp > 0);
    }







        /// <summary>
        /// Sets the target address, with the highest bit of the high byte always set.
        /// </summary>
        /// <param name="value">Value.</param>
    public void setTarget_Address(int value)
    {

            // Only the highest bit is used as a flag,
            // so set the bit, even if we dont need it.

            // Low byte of target
            data[6] = (byte)(value % 256 & 0xff);

            // High byte of target, with the high bit set.
            data[5] = (byte)((value / 256 & 0xff) | 0x80);

    }


        /// <summary>
        /// Sets a value indicating whether this <see cref="T:dxdcnetlib.Netpacket.V2.SwitchControl"/> is open.
        /// </summary>
        /// <value>
        /// <c>true</c> if is open; otherwise, <c>false</c>.
        /// </value>
    public void setIs_Open(boolean value)
    {
        int tmp = (data[7] & 0xff);

        if (value) {
            tmp |= 0x80;
        }
        else {
            tmp &= 0x7F;
        }

        data[7] = (byte)(tmp & 0xff);
    }


        /// <summary>
        /// Sets a value indicating whether this <see cref="T:dxdcnetlib.Netpacket.V2.SwitchControl"/> is left.
        /// </summary>
        /// <value>
        /// <c>true</c> if is left; otherwise, <c>false</c>.
        /// </value>
    public void setIs_Left(boolean value)
    {
        int tmp = (data[7] & 0xff);


        if (value) {
            tmp |= 0x40;
        }
        else {
            // 0xBF clears only bit 6 and keeps the open flag.
            tmp &= 0xBF;
        }

        data[7] = (byte)(tmp & 0xff);
    }


}
