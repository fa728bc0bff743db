/*
 * Builds or reads a 9-byte switch control frame. The target address spans bytes 5-6, and the open
 * and left flags are bits 7 and 6 of byte 7. The constructor always sets the open flag and takes
 * the direction from is_left before VerifyData.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class SwitchControl extends BasePacket {

    public SwitchControl(byte device_addr, int address, boolean is_left)
    {
        super(9);

        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(device_addr);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_SWITCH_CONTROL);

        this.setPacketLength(7);
        this.setTarget_Address(address);
        this.setIs_Open(true);
        this.setIs_Left(is_left);
        this.VerifyData();

    }

    public SwitchControl(BasePacket packet)
    {
        super(9);
        // Packets of any other length leave a zero frame.
        if (packet.data.length == 9) {

            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
        }
    }


    public int getTarget_Address()
    {
        // The high bit of byte 5 is masked off, so addresses read back as 15 bits.
        return (this.data[5] & 0xFF & 0x7F) * 0x100 + (this.data[6] & 0XFF);
    }

    public boolean getIs_Open()
    {
        return (this.data[7] & 0xff & 0x80) > 0;
    }

    public boolean getIs_Left()
    {
        return (this.data[7] & 0xff & 0x40) > 0;
    }


    public void setTarget_Address(int address)
    {
        // For example, 300 puts 44 into byte 6 and 1|0x80 = 0x81 into byte 5. The getter returns
        // (0x81 & 0x7F)*256+44 = 300. Bit 7 of byte 5 is always set by this setter.
        this.data[6] = (byte)(address % 0x100 & 0xff);
        this.data[5] = (byte)(address / 0x100 & 0xff | 0x80);
    }

    public void setIs_Open(boolean f){
        int tmp = this.data[7] & 0xff;
        // The open flag is bit 7 of byte 7, and clearing it with 0x7F keeps the left flag.
        if(f)tmp |= 0x80;
        else
            tmp &= 0x7F;
        this.data[7] = (byte)(tmp & 0xFF);
    }

    public void setIs_Left(boolean f){
        int tmp = this.data[7] & 0xff;
        if(f)tmp |= 0x40;
        else
            tmp &= 0xBF;
        this.data[7] = (byte)(tmp & 0xFF);
    }

}
