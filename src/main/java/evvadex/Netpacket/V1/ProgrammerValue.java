/*
 * Encodes and decodes an 11-byte programmer value packet whose fields are packed into bytes 5 to 9
 * of the inherited data array. Byte 5 holds the mode in its top three bits and, below them, either
 * a three-bit register or bit position or the top bits of a ten-bit register. Byte 6 holds the
 * register's low byte, byte 7 the data or the bit mode and bit value, and bytes 8 and 9 the device
 * type and ID. The register accessors read the mode first, so the mode must be stored before the
 * register.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_PROGRAMMER_BIT_MODE;
import evvadex.Netpacket.V1.base._DXDCNET_PROGRAMMER_MODE;

public class ProgrammerValue extends BasePacket {

    public ProgrammerValue(){
        super(11);
    }

    public ProgrammerValue(BasePacket packet){
        super(11);
        if(packet.data.length == this.data.length){
            System.arraycopy(packet.data,0,this.data,0,packet.data.length);
        }
    }

    public _DXDCNET_PROGRAMMER_MODE getProgrammer_Mode() {
        // The mode is bits 5 to 7 of byte 5 shifted down, so byte 0xA3 gives 0xA0 >> 5 = 5.
        return _DXDCNET_PROGRAMMER_MODE.getByType((byte) ((((int) this.data[5] & 0xff) & 0xE0)>>5));
    }

    public void setProgrammer_Mode(_DXDCNET_PROGRAMMER_MODE type) {
        byte temp = (byte)this.data[5];
        // Mask 0x1f keeps bits 0 to 4, so a register or bit position already stored survives a
        // mode change.
        byte mask = (byte) 0x1f;
        temp &= mask;
        temp |= (type.getValue() & 0xff);
        this.data[5] = (byte) (temp & 0xff);
    }

    public int getProgrammer_Register(){
        // In the two page modes the register is bits 2 to 4 of byte 5; otherwise it is ten bits,
        // so low bits 0b10 in byte 5 and 0x1F in byte 6 give 2 * 256 + 31 = 543.
        if (getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE ||
                getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE){
            return (((int)this.data[5] & 0xff) & 0x1c)>>2;
        }
        else return (((int)this.data[5] & 0xff) & 0x03)*256 + ((int)this.data[6] & 0xff);
    }

    public void setProgrammer_Register(int CV){
        // Branches on the mode already stored, so a register written before the mode lands in the
        // bits of whichever mode was there.
        if (getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_CHECK_MODE ||
                getProgrammer_Mode() == _DXDCNET_PROGRAMMER_MODE.T_PAGE_WRITE_MODE){
            byte temp = (byte)this.data[5];
            // Mask 0xe3 clears only bits 2 to 4; CV 5 becomes 0b101 << 2 = 0x14, and larger values
            // keep just their low three bits.
            byte mask = (byte) 0xe3;
            temp &= mask;
            temp |= ((byte)(CV & 0xff) & 0x07)<<2;
            this.data[5] = (byte) (temp & 0xff);
        }else {
            byte temp = (byte)this.data[5];
            byte mask = (byte) 0xfc;
            temp &= mask;
            // CV 543 stores 543 / 256 = 2 in bits 0 and 1 and 543 % 256 = 31 in byte 6; only 0 to
            // 1023 read back unchanged.
            temp |= (CV / 256) & 0x03;
            this.data[5] = (byte) (temp & 0xff);
            this.data[6] = (byte) ((CV % 256) & 0xff);
        }
    }

    /**
     * Uses the same bits 2 to 4 of byte 5 as the page-mode register, so the two setters overwrite
     * each other.
     */
    public int getProgrammer_Bit_Position(){
            return (((int)this.data[5] & 0xff) & 0x1c)>>2;
    }

    public void setProgrammer_Bit_Position(int Position){
            byte temp = (byte)this.data[5];
            byte mask = (byte) 0xe3;
            temp &= mask;
            temp |= ((byte)(Position & 0xff) & 0x07)<<2;
            this.data[5] = (byte) (temp & 0xff);
    }

    /**
     * Byte 7 also carries the bit mode in bit 1 and the bit value in bit 0, so setting the data
     * replaces both.
     */
    public byte getProgrammer_Data(){
        return (byte) ((this.data[7] & 0xff));
    }

    public void setProgrammer_Data(byte b){
        this.data[7] = (byte) (b & 0xff);
    }

    public _DXDCNET_PROGRAMMER_BIT_MODE getProgrammer_Bit_Mode() {
        return _DXDCNET_PROGRAMMER_BIT_MODE.getByType((byte) ((((int) this.data[7] & 0xff) & 0x02)>>1));
    }

    public void setProgrammer_Bit_Mode(_DXDCNET_PROGRAMMER_BIT_MODE type) {
        byte temp = (byte)this.data[7];
        byte mask = (byte) 0xfd;
        temp &= mask;
        // Mask 0xfd clears only bit 1, keeping the bit value in bit 0.
        temp |= (((byte)(type.getValue()&0xff))<<1);
        this.data[7] = (byte) (temp & 0xff);
    }

    public boolean getProgrammer_Bit_Value() {
        return (this.data[7] & 0x01) > 0;
    }

    public void setProgrammer_Bit_Value(boolean yes) {
        if (yes) this.data[7] = (byte) (this.data[7] | 0x01);
        else this.data[7] = (byte) (this.data[7] & 0xfe);
    }

    public _DXDCNET_DEVICE_TYPE getProgrammer_Device() {
        return _DXDCNET_DEVICE_TYPE.getByType((byte) ((this.data[8] & 0xff)));
    }

    public void setProgrammer_Device(_DXDCNET_DEVICE_TYPE command) {
        this.data[8] = (byte) ((command.getValue() & 0xff));
    }

    public byte getProgrammer_Device_ID() {
        return (byte) ((this.data[9] & 0xff));
    }

    public void setProgrammer_Device_ID(byte value){this.data[9] = (byte)((value & 0xff));}
}
