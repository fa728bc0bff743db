/*
 * Builds and edits a 9-byte programmer command sent as a throttle. Byte 5 is shared: the top 3
 * bits hold the mode, bits 0x1c hold either a page-mode register or a bit position, and the low 2
 * bits hold the high part of a wider register whose low part is byte 6. Byte 7 holds either a
 * whole data byte or, in bit mode, the bit mode at 0x02 and the bit value at 0x01. The mode must
 * be written before the register, because the register setter reads the mode to pick its layout.
 * The no-argument constructor leaves every field for the caller to set.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V2.base._DXDCNET_PROGRAMMER_MODE;

public class Programmer extends BasePacket {




    public Programmer(int address, _DXDCNET_PROGRAMMER_MODE mode, int register, int data)
    {
        super((9));


        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(address);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
        // The mode must come before the register, since setProgrammer_Register branches on
        // getProgrammer_Mode.
        setProgrammer_Mode(mode);
        setProgrammer_Register(register);
        setProgrammer_Data(data);

        VerifyData();
    }


    public Programmer(byte device_id, _DXDCNET_PROGRAMMER_BIT_MODE mode, int register, byte position, boolean data)
    {
        super((9));


        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(device_id);

        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
        // Direct bit mode is forced whatever the bit-mode argument is. The register therefore
        // takes the 10-bit layout, leaving bits 0x1c free for the position.
        setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE.T_DIRECT_BIT_MODE);
        setProgrammer_Bit_Mode(mode);
        setProgrammer_Register(register);
        setProgrammer_Bit_Position(position);
        setProgrammer_Bit_Value(data);

        VerifyData();
    }




    public Programmer()
    {
        super((9));
    }




    public _DXDCNET_PROGRAMMER_MODE getProgrammer_Mode()
    {
        // Example: byte 5 = 0xA7 gives 0xA0 >> 5 = 5.
        int tmp = ((data[5] & 0xff) & 0xe0) >> 5;

        return _DXDCNET_PROGRAMMER_MODE.getByType((byte) tmp);
    }


    public void setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE value)
    {

        byte tmp = (byte)(data[5] & 0xff);
        // Keeps the low 5 bits, which hold the register or position, so changing the mode leaves
        // them intact.
        byte tmp2 = (byte)(tmp & 0x1f);

        // The mode lives in the upper 3 bits
        tmp2 |= ((value.getValue() & 0x07) << 5);

        data[5] = tmp2;

    }



    public int getProgrammer_Register()
    {
        // Page modes give a 3-bit register, 0 to 7. Other modes give 10 bits, for example low bits
        // 0x02 and byte 6 = 0x05 give 2*256+5 = 517.
        if ((getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE) || (getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE)) {
            int tmp = data[5] & 0xff;
            tmp &= 0x1c;
            tmp = tmp >> 2;

            return tmp;
        }
        else {

            return ((data[5] & 0xff & 0x03) * 256) + (data[6] & 0xff);
        }

    }

    public void setProgrammer_Register(int value)
    {
        if ((getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE) || (getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE)) {

            // Only the low 3 bits survive, so 9 is stored as 1. The mask 0xe3 keeps the mode and
            // the low 2 bits of byte 5.
            byte tmp = (byte)(value & 0xff);
            tmp &= 0x07;
            tmp = (byte)(tmp << 2);
            tmp |= ((data[5] & 0xff) &  0xe3);
            data[5] = tmp;
        }
        else {
            // High part of the register goes into the lowest 2 bits.
            byte tmp = (byte) (value / 256);

            // Anything above 1023 loses its high bits: 1030 gives 1030/256 = 4, then 4 & 3 = 0, so
            // it reads back as 6.
            tmp &= 0x03;

            tmp |= ((data[5] & 0xff) & 0xfc);
            data[5] = tmp;

            // Now get the second byte of it.

            data[6] = (byte)((value % 256) & 0xff);
        }

    }




    public int getProgrammer_Bit_Position()
    {
        // These are the same bits a page-mode register uses, so position and page register
        // overwrite each other; the range is 0 to 7.
        return (((data[5] & 0xff) & 0x1c) >> 2);
    }


    public void setProgrammer_Bit_Position(int value)
    {
        byte tmp = (byte)(value & 0xff);
        tmp &= 0x07;
        tmp = (byte)(tmp << 2);

        tmp |= ((data[5] & 0xff) &  0xe3);
        data[5] = tmp;
    }




    public byte getProgrammer_Data()
    {

        // Java bytes are signed, so a stored 0xFF comes back as -1.
        return (byte)(data[7] & 0xff);

    }



    public void setProgrammer_Data(int value)
    {
        // This writes the whole of byte 7, which also holds the bit mode and bit value.
        data[7] = (byte)(value & 0xff);
    }




    public _DXDCNET_PROGRAMMER_BIT_MODE getProgrammer_Bit_Mode()
    {
        int tmp = ((data[7] & 0xff) & 0x02) >> 1;

        return _DXDCNET_PROGRAMMER_BIT_MODE.getByType((byte) tmp);
    }


    public void setProgrammer_Bit_Mode(_DXDCNET_PROGRAMMER_BIT_MODE value)
    {
        byte tmp = (byte)(value.getValue() & 0xff);
        tmp = (byte)(tmp << 1);


        // The mask 0xfd keeps every bit of byte 7 except bit 1.
        tmp |= ((data[7] & 0xff) &  0xfd);
        data[7] = tmp;
    }





    public boolean getProgrammer_Bit_Value()
    {
        int tmp = (data[7] & 0xff) & 0x01;

        return (tmp > 0);
    }



    public void setProgrammer_Bit_Value(boolean value)
    {
        if (value) {
            // Only bit 0 is set or cleared, and the bit-mode bit is untouched.
            data[7] = (byte) ((data[7] & 0xff) | 0x01);
        }
        else {
            data[7] = (byte) ((data[7] & 0xff) & 0xfe);
        }
    }






}
