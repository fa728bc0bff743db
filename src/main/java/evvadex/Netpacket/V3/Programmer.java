/*
 * Builds and reads programmer command frames sent from a throttle. Each constructor sizes the byte
 * frame (9 or 11 bytes) and stamps the throttle device type, the given device address and the
 * programmer command type. It then packs mode, op, register, data, bit or address fields into
 * bytes 5 to 9 and calls VerifyData last. Several fields share a byte, so each setter masks out
 * only its own bits and keeps the rest. The register setter reads the mode back from the frame, so
 * the mode must be written before the register.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_OP;

/**
 * DXDCNET ProgrammerData数据包
 */

public class Programmer extends BasePacket {

    public Programmer(int device_addr, _DXDCNET_PROGRAMMER_MODE mode, int register, int data)
    {

        // The mode is written before the register because setProgrammer_Register chooses its
        // layout from the mode already stored in byte 5.
        super(9);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(device_addr);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
        this.setProgrammer_Mode(mode);
        this.setProgrammer_Register(register);
        this.setProgrammer_Data(data);
        this.VerifyData();

    }


    public Programmer(int device_addr, _DXDCNET_PROGRAMMER_MODE mode, _DXDCNET_PROGRAMMER_OP op, int register, int data)
    {
        super(9);
        // Ops with a value up to 4 keep the 9-byte frame. Higher values swap in a zeroed 11-byte
        // array before any field is written, so the header lands in the larger frame; bytes 8 and
        // 9 stay zero here.
        if (op.getValue() <= 4) {
            this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
            this.setDeviceAddress(device_addr);
            this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
            this.setProgrammer_Mode(mode);
            this.setProgrammer_Op(op);
            this.setProgrammer_Register(register);
            this.setProgrammer_Data(data);
        } else {
            this.data = new byte[11];
            this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
            this.setDeviceAddress(device_addr);
            this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
            this.setProgrammer_Mode(mode);
            this.setProgrammer_Op(op);
            this.setProgrammer_Register(register);
            this.setProgrammer_Data(data);
        }
        this.VerifyData();
    }

    public Programmer(int device_addr, _DXDCNET_PROGRAMMER_BIT_MODE mode, int register, byte position, boolean isWrite, boolean data)
    {
        super(9);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(device_addr);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
        // The mode is always forced to direct bit mode, and the mode argument becomes the bit
        // sub-mode in byte 7. The bit position goes into bits 5-7 of byte 7.
        this.setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE.T_DIRECT_BIT_MODE);
        this.setProgrammer_Bit_Mode(mode);
        this.setProgrammer_Register(register);
        this.setProgrammer_Bit_Position(position);
        this.setProgrammer_Bit_Write(isWrite);
        this.setProgrammer_Bit_Value(data);
        this.VerifyData();
    }

    public Programmer(int device_addr, _DXDCNET_PROGRAMMER_OP op, _DXDCNET_PROGRAMMER_MODE mode, int pomAddress, int register, int data)
    {
        super(11);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(device_addr);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);

        // Only the two POM ops fill the programmer fields. Any other op leaves bytes 5 to 9 zero,
        // with just the header and VerifyData applied.
        if (op == _DXDCNET_PROGRAMMER_OP.T_MAIN_LOCO_POM || op == _DXDCNET_PROGRAMMER_OP.T_MAIN_ACCE_POM) {
            this.setProgrammer_Op(op);
            this.setProgrammer_Mode(mode);
            // The register is clamped to 0-1023, the 10-bit range spread over bytes 5 and 6; for
            // example, 1500 becomes 1023 and -3 becomes 0.
            if (register > 1023) register = 1023;
            else if (register < 0) register = 0;
            this.setProgrammer_Register(register);
            // The POM address is clamped to 1-9999 before being split across bytes 8 and 9; for
            // example, 0 becomes 1 and 12000 becomes 9999.
            if (pomAddress > 9999) pomAddress = 9999;
            else if (pomAddress < 1) pomAddress = 1;
            this.setProgrammer_POMAddress(pomAddress);
            this.setProgrammer_Data(data);
        }
        this.VerifyData();
    }

    /**
     * Builds an 11-byte decoder MAC frame with op T_DECODER_MAC and the address written big-endian
     * into bytes 6 to 9. The mode bits stay zero.
     */
    public Programmer(int device_addr, long address)
    {
        super(11);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(device_addr);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
        this.setProgrammer_Op(_DXDCNET_PROGRAMMER_OP.T_DECODER_MAC);
        this.setProgrammer_Address(address);
        this.VerifyData();
    }

    /**
     * Gives an all-zero 9-byte frame for filling through the setters.
     */
    public Programmer()
    {
        super(9);
    }

    public Programmer(BasePacket packet)
    {
        // The frame length follows the source packet. Only 9- or 11-byte sources are copied; any
        // other length gives a zero-filled frame of that length. The bytes are copied, so later
        // changes to the source do not reach this frame.
        super(packet.data.length);
        if (packet.data.length == 9 || packet.data.length == 11) {
            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
        }
    }

    public _DXDCNET_PROGRAMMER_MODE getProgrammer_Mode()
    {
        // The mode is the top three bits of byte 5; for example, byte 0x65 gives (0x65 & 0xE0) >>
        // 5 = 3.
        return _DXDCNET_PROGRAMMER_MODE.getByType((byte) ((this.data[5] & 0xff & 0xE0) >> 5));
    }

    public void setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE mode)
    {
        // Keeps the low five bits and replaces the top three. A mode value above 7 would shift
        // past bit 7, and the byte cast would drop those bits.
        this.data[5] = (byte) ((this.data[5] & 0xff & 0x1F) | ((mode.getValue() & 0xFF) << 5));
    }

    public _DXDCNET_PROGRAMMER_OP getProgrammer_Op()
    {
        // The op occupies bits 2-4 of byte 5, the same bits that hold the register in the page
        // modes.
        return _DXDCNET_PROGRAMMER_OP.getByType((byte) ((this.data[5] & 0xff & 0x1C) >> 2));
    }

    public void setProgrammer_Op(_DXDCNET_PROGRAMMER_OP op)
    {
        // The mask 0xE3 keeps the mode bits (5-7) and the two high register bits (0-1) while the
        // op is replaced.
        this.data[5] = (byte) ((this.data[5] & 0xff & 0xE3) | ((op.getValue() & 0xFF) << 2));
    }

    public int getProgrammer_Register()
    {
        // In page check and page write modes the register is a 3-bit value (0-7) in bits 2-4.
        // Other modes give a 10-bit number, with the low two bits of byte 5 as the high part and
        // byte 6 as the low part; for example, 1 and 44 give 1*256+44 = 300.
        if (this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE || this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE) {
            return (this.data[5] & 0xff & 0x1C) >> 2;
        } else {
            return (this.data[5] & 0xff & 0x03) * 0x0100 + (this.data[6] & 0xff);
        }
    }

    public void setProgrammer_Register(int register)
    {
        if (this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE || this.getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE) {
            // Page modes keep only the low three bits of the register, so 9 is stored as 1.
            data[5] = (byte) (((byte) (data[5] & 0xFF & 0xE3)) | ((((byte) (register & 0xFF)) & 0x07) << 2));
        } else {
            // For example, 300 puts 300/256 = 1 into bits 0-1 of byte 5 and 300%256 = 44 into byte
            // 6. Values above 1023 lose their high bits.
            data[5] = (byte) (((register / 0x0100) & 0x03) | (data[5] & 0xff & 0xFC));
            data[6] = (byte) ((register % 0x0100) & 0xFF);
        }
    }

    public int getProgrammer_Bit_Position()
    {
        // The bit position occupies bits 5-7 of byte 7, range 0-7.
        return (this.data[7] & 0xff & 0xE0) >> 5;
    }

    public void setProgrammer_Bit_Position(int position)
    {
        this.data[7] = (byte) (((byte) (this.data[7] & 0xFF & 0x1F)) | ((((byte) (position & 0xFF)) & 0x07) << 5));
    }


    public byte getProgrammer_Data()
    {
        // Byte 7 holds the whole data byte. In bit mode the same byte carries position, bit mode,
        // write flag and value, so this returns them all packed together.
        return (byte) (this.data[7] & 0xFF);
    }

    public void setProgrammer_Data(int data)
    {
        // Only the low 8 bits are kept; for example, 0x1FF is stored as 0xFF.
        this.data[7] = (byte) (data & 0xFF);
    }

    public _DXDCNET_PROGRAMMER_BIT_MODE getProgrammer_Bit_Mode()
    {
        // The bit mode is bit 1 of byte 7, so only the values 0 and 1 can be read back.
        return _DXDCNET_PROGRAMMER_BIT_MODE.getByType((byte) ((this.data[7] & 0xff & 0x02) >> 1));
    }

    public void setProgrammer_Bit_Mode(_DXDCNET_PROGRAMMER_BIT_MODE mode)
    {
        data[7] = (byte) (((byte) (this.data[7] & 0xFF & 0xFD)) | (((byte) (mode.getValue() & 0xFF)) << 1));
    }

    public boolean getProgrammer_Bit_Value()
    {
        // The bit value is bit 0 of byte 7; the setter changes just that bit.
        return (this.data[7] & 0x01) > 0;
    }

    public void setProgrammer_Bit_Value(boolean data)
    {
        if (data)
            this.data[7] = (byte) ((this.data[7] & 0xFF) | 0x01);
        else
            this.data[7] = (byte) ((this.data[7] & 0xFF) & 0xFE);
    }

    public boolean getProgrammer_Bit_Write()
    {
        // The write flag is read through mask 0x02 on byte 7.
        return (this.data[7] & 0x02) > 0;
    }

    public void setProgrammer_Bit_Write(boolean w)
    {
        if (w)
            this.data[7] = (byte) ((this.data[7] & 0xFF) | 0x02);
        else
            this.data[7] = (byte) ((this.data[7] & 0xFF) & 0xFD);
    }

    public void setProgrammer_POMAddress(int address)
    {
        // The POM address exists only in 11-byte frames. On a 9-byte frame the setter does nothing
        // and the getter returns 0. VerifyData runs again after the bytes change.
        if (this.data.length == 11) {
            // The high byte goes to byte 9 and the low byte to byte 8; for example, 1234 gives 4
            // and 210.
            this.data[9] = (byte) ((address >> 8) % 0x0100);
            this.data[8] = (byte) (address % 0x0100);
            this.VerifyData();
        }
    }

    public int getProgrammer_POMAddress()
    {
        if (this.data.length == 11) {
            // Reassembles the two bytes, for example 4*256+210 = 1234; masking with 0xff keeps
            // byte values above 127 positive.
            return (this.data[9] & 0xff) * 0x0100 + (this.data[8] & 0xff);
        }
        return 0;
    }


    public void setProgrammer_Address(long address)
    {
        // Works only on 11-byte frames. The value is written big-endian into bytes 6-9, which
        // overwrites the register low byte and the data byte; for example, 0x12345678 gives 0x12,
        // 0x34, 0x56, 0x78. Bits above 32 are dropped.
        if (this.data.length == 11) {
            this.data[6] = (byte) ((address >> 24) & 0xffL);
            this.data[7] = (byte) ((address >> 16) & 0xffL);
            this.data[8] = (byte) ((address >> 8) & 0xffL);
            this.data[9] = (byte) (address & 0xffL);
            this.VerifyData();
        }
    }

}
