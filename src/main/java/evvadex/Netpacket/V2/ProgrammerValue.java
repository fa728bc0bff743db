/*
 * Reads and writes an 11-byte programmer result. Bytes 5 to 7 use the same layout as the
 * programmer command: the mode in the top 3 bits of byte 5, and a register, bit position, data
 * byte or bit mode and value depending on that mode. Byte 8 adds the device type and byte 9 the
 * device ID. The packet can be built empty or copied from a packet of exactly 11 bytes.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V2.base._DXDCNET_PROGRAMMER_MODE;

public class ProgrammerValue extends BasePacket {


    public ProgrammerValue()
    {
        super((11));

    }

    public ProgrammerValue(BasePacket other)
    {
        super((11));

        // Any other length leaves data as super(11) made it.
        if (other.data.length == 11)
            System.arraycopy(other.data, 0, data, 0, other.data.length);
    }




    public _DXDCNET_PROGRAMMER_MODE getProgrammer_Mode()
    {


        // Example: byte 5 = 0x65 gives 0x60 >> 5 = 3.
        int tmp = ((data[5] & 0xFF) & 0xe0) >> 5;

        return _DXDCNET_PROGRAMMER_MODE.getByType((byte) tmp);
    }



    public void setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE value) {
        byte tmp = (byte)(data[5] & 0xff);
        // Keeps the low 5 bits so the register or bit position survives a change of mode.
        byte tmp2 = (byte)(tmp & 0x1f);

        // The mode lives in the upper 3 bits
        tmp2 |= ((value.getValue() & 0x07) << 5);

        data[5] = tmp2;
    }


    public int getProgrammer_Register()
    {
        // The register layout depends on the stored mode, so the mode must already be in byte 5.
        // Page modes give 0 to 7, and other modes give up to 1023 from 2 bits of byte 5 plus byte
        // 6.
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

            // Page modes keep only the low 3 bits, so 12 is stored as 4, and 0xe3 preserves the
            // mode and the low 2 bits.
            byte tmp = (byte)(value & 0xff);
            tmp &= 0x07;
            tmp = (byte)(tmp << 2);
            tmp |= ((data[5] & 0xff) &  0xe3);
            data[5] = tmp;
        }
        else {
            // High part of the register goes into the lowest 2 bits.
            byte tmp = (byte) (value / 256);

            // Values over 1023 wrap: 1025 stores high 0 and low 1, which reads back as 1.
            tmp &= 0x03;

            tmp |= ((data[5] & 0xff) & 0xfc);
            data[5] = tmp;

            // Now get the second byte of it.

            data[6] = (byte)((value % 256) & 0xff);
        }

    }


    public int getProgrammer_Bit_Position()
    {

        // These bits overlap the page-mode register.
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

        // Returned signed, so 0xC8 reads as -56.
        return (byte)(data[7] & 0xff);

    }


    public void setProgrammer_Data(byte value)
    {
        // This overwrites the bit mode and bit value, which share byte 7.
        data[7] = (byte)((value) & 0xff);
    }




    public _DXDCNET_PROGRAMMER_BIT_MODE getProgrammer_Bit_Mode()
    {
        // Bit 1 of byte 7 is shifted down to 0 or 1 for getByType.
        int tmp = ((data[7] & 0xff) & 0x02) >> 1;
        return _DXDCNET_PROGRAMMER_BIT_MODE.getByType((byte) tmp);
    }


    public void setProgrammer_Bit_Mode(_DXDCNET_PROGRAMMER_BIT_MODE value)
    {

        byte tmp = (byte)(value.getValue() & 0xff);
        tmp = (byte)(tmp << 1);


        // Every bit of byte 7 except bit 1 is kept.
        tmp |= ((data[7] & 0xff) &  0xfd);
        data[7] = tmp;
    }




    public boolean getProgrammer_Bit_Value()
    {

        int tmp = (data[7] & 0xFF) & 0x01;

        return (tmp > 0);
    }




    public void setProgrammer_Bit_Value(boolean value)
    {

        if (value) {
            // Only bit 0 changes.
            data[7] = (byte) ((data[7] & 0xff) | 0x01);
        }
        else {
            data[7] = (byte) ((data[7] & 0xff) & 0xfe);
        }
    }



    public _DXDCNET_DEVICE_TYPE getProgrammer_Device()
    {
        // Byte 8 is mapped whole through getByType.
        return _DXDCNET_DEVICE_TYPE.getByType((byte) (data[8] & 0xFF));
    }


    public void setProgrammer_Device(_DXDCNET_DEVICE_TYPE value)
    {
        this.data[8] = (byte)(value.getValue() & 0xff);
    }





    public byte getProgrammer_Device_ID()
    {
        // Returned signed.
        return (byte)(data[9] & 0xff);
    }

    public void setProgrammer_Device_ID(byte value)
    {
        this.data[9] = (byte)(value & 0xff);
    }


}
