/*
 * Reads and fills programmer result frames of 11 or 13 bytes. Mode and register are packed in
 * bytes 5-6 as in the command frame, and byte 7 holds the data or bit result. The reporting device
 * type and id are in bytes 8-9, and the 13-byte form adds a POM address in bytes 10-11. Unlike the
 * command frame, the bit position sits in bits 2-4 of byte 5. Only setProgrammer_POMAddress calls
 * VerifyData.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_MODE;

public class ProgrammerValue extends BasePacket {

    public ProgrammerValue()
    {
        // A new empty value frame is 13 bytes, the size that has room for a POM address.
        super(13);
    }

    public ProgrammerValue(BasePacket packet)
    {
        // Starts at 11 bytes. A 13-byte source replaces the array before copying, and any other
        // length leaves 11 zero bytes.
        super(11);
        if (packet.data.length == 11) {
            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
        } else if (packet.data.length == 13) {
            this.data = new byte[13];
            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
        }
    }

    public _DXDCNET_PROGRAMMER_MODE getProgrammer_Mode()
    {
        return _DXDCNET_PROGRAMMER_MODE.getByType((byte) ((this.data[5] & 0xff & 0xE0) >> 5));
    }

    public void setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE mode)
    {
        this.data[5] = (byte) ((this.data[5] & 0xff & 0x1F) | ((mode.getValue() & 0xFF) << 5));
    }

    public int getProgrammer_Register()
    {
        // Page modes read a 3-bit register from bits 2-4 of byte 5. Other modes read 10 bits, the
        // low two bits of byte 5 times 256 plus byte 6.
        if (this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE || this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE) {
            return (this.data[5] & 0xff & 0x1C) >> 2;
        } else {
            return (this.data[5] & 0xff & 0x03) * 0x0100 + (this.data[6] & 0xff);
        }
    }

    public void setProgrammer_Register(int register)
    {
        // The branch depends on the stored mode, so setProgrammer_Mode must run first.
        if (this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE || this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE) {
            data[5] = (byte) (((byte) (data[5] & 0xFF & 0xE3)) | ((((byte) (register & 0xFF)) & 0x07) << 2));
        } else {
            data[5] = (byte) (((register / 0x0100) & 0x03) | (data[5] & 0xff & 0xFC));
            data[6] = (byte) ((register % 0x0100) & 0xFF);
        }
    }

    public int getProgrammer_Bit_Position()
    {
        // The bit position shares bits 2-4 of byte 5 with the page-mode register, range 0-7.
        return (data[5] & 0xff & 0x1C) >> 2;
    }

    public void setProgrammer_Bit_Position(int position)
    {
        data[5] = (byte) (((byte) (data[5] & 0xFF & 0xE3)) | ((((byte) (position & 0xFF)) & 0x07) << 2));
    }


    public byte getProgrammer_Data()
    {
        // Byte 7 is the whole result byte; the bit-mode getters below read single bits of it.
        return (byte) (data[7] & 0xFF);
    }

    public void setProgrammer_Data(byte v)
    {
        data[7] = (byte) (v & 0xFF);
    }

    public _DXDCNET_PROGRAMMER_BIT_MODE getProgrammer_Bit_Mode()
    {
        return _DXDCNET_PROGRAMMER_BIT_MODE.getByType((byte) ((data[7] & 0xff & 0x02) >> 1));
    }

    public void setProgrammer_Bit_Mode(_DXDCNET_PROGRAMMER_BIT_MODE m){
        this.data[7] = (byte)(((byte)(this.data[7] & 0xff & 0xFD)) | (((byte)(m.getValue() & 0xFF)) << 1));
    }

    public boolean getProgrammer_Bit_Value() {
        return (this.data[7] & 0x01) > 0;
    }

    public void setProgrammer_Bit_Value(boolean v) {
        if (v)
            data[7] = (byte)((data[7] & 0xFF) | 0x01);
        else
            data[7] = (byte)((data[7] & 0xFF) & 0xFE);
    }

    public _DXDCNET_DEVICE_TYPE getProgrammer_Device()
    {
        // The device type is byte 8 and the device id is byte 9.
        return _DXDCNET_DEVICE_TYPE.getByType((byte)(this.data[8] & 0xff));
    }

    public void setProgrammer_Device(_DXDCNET_DEVICE_TYPE type)
    {
        this.data[8] = (byte)(type.getValue() & 0xFF);
    }

    public byte getProgrammer_Device_ID()
    {
        return (byte) (data[9] & 0xFF);
    }

    public void setProgrammer_Device_ID(byte id)
    {
        data[9] = (byte) (id & 0xFF);
    }

    public void setProgrammer_POMAddress(int address)
    {
        // Works only on 13-byte frames, with the low byte in byte 10 and the high byte in byte 11;
        // for example, 513 gives 1 and 2. The getter returns 0 on 11-byte frames.
        if (this.data.length == 13) {
            this.data[11] = (byte) ((address >> 8) % 0x0100);
            this.data[10] = (byte) (address % 0x0100);
            this.VerifyData();
        }
    }

    public int getProgrammer_POMAddress()
    {
        if (this.data.length == 13) {
            return (this.data[11] & 0xff) * 0x0100 + (this.data[10] & 0xff);
        }
        return 0;
    }

}
