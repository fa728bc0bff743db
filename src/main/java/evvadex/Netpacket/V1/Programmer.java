/*
 * Builds and reads 9-byte programming packets. Byte 5 holds a mode in bits 5-7. Its low bits hold
 * either a three-bit register in bits 2-4 for the two page modes, or the top two bits of a 10-bit
 * register whose low byte is byte 6; a bit position also shares bits 2-4. Byte 7 is either a whole
 * data byte or, in bit form, a bit-mode flag in bit 1 and a bit value in bit 0. Register access
 * depends on the mode, so the mode must be written first.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V1.base._DXDCNET_PROGRAMMER_MODE;

public class Programmer extends BasePacket {

    public Programmer(int ThrottleAddress, _DXDCNET_PROGRAMMER_MODE PROGRAMMER_Mode, int Register, int data) {
        super(9);

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(ThrottleAddress);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
        setProgrammer_Mode(PROGRAMMER_Mode);
        setProgrammer_Register(Register);
        setProgrammer_Data(data);

        VerifyData();
    }

    /**
     * The bit form always uses T_DIRECT_BIT_MODE, so the register takes bits 0-1 and byte 6 and
     * leaves bits 2-4 free for the bit position.
     */
    public Programmer(byte ThrottleAddress, _DXDCNET_PROGRAMMER_BIT_MODE PROGRAMMER_Bit_Mode, int Register, byte Bit_Position, boolean Bit_Value) {
        super(9);

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(ThrottleAddress);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_PROGRAMMER);
        // The mode must be set before the register, because the register layout in byte 5
        // depends on it.
        setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE.T_DIRECT_BIT_MODE);
        setProgrammer_Bit_Mode(PROGRAMMER_Bit_Mode);
        setProgrammer_Register(Register);
        setProgrammer_Bit_Position(Bit_Position);
        setProgrammer_Bit_Value(Bit_Value);

        VerifyData();
    }

    /**
     * Leaves every field to the setters, so setProgrammer_Mode must be called before
     * setProgrammer_Register.
     */
    public Programmer() {
        super(9);
    }

    //byte5
    public _DXDCNET_PROGRAMMER_MODE getProgrammer_Mode() {
        // A byte 5 of 0x60 gives 0x60 >> 5 = 3 as the mode value.
        return _DXDCNET_PROGRAMMER_MODE.getByType((byte) ((this.data[5] & 0xff & 0b11100000) >> 5));
    }

    public void setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE PROGRAMMER_Mode) {
        byte val = (byte) ((byte) (this.data[5] & 0xff) & 0b00011111);
        val |= (byte) (((PROGRAMMER_Mode.getValue() & 0xff) & 0b00000111) << 5);
        // Only bits 5-7 of byte 5 are replaced; the register and position bits are kept.
        this.data[5] = val;
    }

    //Bit 0-4
    public int getProgrammer_Register() {
        if (getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE || getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE) {
            return (this.data[5] & 0xff & 0b00011100) >> 2;
        } else {
            // Register 1000 is stored as 3 in bits 0-1 and 232 in byte 6, and it reads back as 3 *
            // 256 + 232.
            return ((this.data[5] & 0xff & 0b00000011) * 256) + (this.data[6] & 0xff);
        }
    }

    public void setProgrammer_Register(int Register) {
        if (getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE || getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE) {
            byte val = (byte) ((this.data[5] & 0xff) & 0b11100011);
            // Only the low three bits count, so register 9 is stored as 1.
            val |= (byte) ((byte) (Register & 0xff) & 0b00000111) << 2;
            this.data[5] = val;
        } else {
            byte val = (byte) ((this.data[5] & 0xff) & 0b11111100);
            val |= (byte) ((Register / 256) & 0b00000011);
            this.data[5] = val;
            this.data[6] = (byte) (Register % 256 & 0xff);
        }
    }

    public int getProgrammer_Bit_Position() {
        // The bit position reads the same bits as a page-mode register.
        return (int) ((this.data[5] & 0xff & 0b00011100) >> 2);
    }

    public void setProgrammer_Bit_Position(int Bit_Position) {
        byte val = (byte) ((this.data[5] & 0xff) & 0b11100011);
        val |= (byte) ((byte) (Bit_Position & 0xff) & 0b00000111) << 2;
        this.data[5] = val;
    }

    //Data
    public byte getProgrammer_Data() {
        return (byte) (this.data[7] & 0xff);
    }

    public void setProgrammer_Data(int Data) {
        // Only the low eight bits are kept, and this also overwrites the bit-mode and bit-value
        // bits.
        this.data[7] = (byte) (Data & 0xff);
    }

    //Bit_Mode
    public _DXDCNET_PROGRAMMER_BIT_MODE getProgrammer_Bit_Mode() {
        // Bit 1 of byte 7 is shifted down to 0 or 1 for the lookup.
        return _DXDCNET_PROGRAMMER_BIT_MODE.getByType((byte) ((this.data[7] & 0xff & 0b00000010) >> 1));
    }

    public void setProgrammer_Bit_Mode(_DXDCNET_PROGRAMMER_BIT_MODE PROGRAMMER_Bit_Mode) {
        byte val = (byte) ((this.data[7] & 0xff) & 0b11111101);
        val |= (byte) ((byte) (PROGRAMMER_Bit_Mode.getValue() & 0xff) << 1);
        this.data[7] = val;
    }

    //Bit_Value
    public boolean getProgrammer_Bit_Value() {
        return (this.data[7] & 0x01) > 0;
    }

    public void setProgrammer_Bit_Value(boolean Bit_Value) {
        if (Bit_Value) {
            this.data[7] = (byte) (this.data[7] & 0xff | 0x01);
        } else {
            this.data[7] = (byte) (this.data[7] & 0xff & 0xfe);
        }
    }

}
