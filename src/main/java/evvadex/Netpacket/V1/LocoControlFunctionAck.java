/*
 * Reads and edits the fields of a 10-byte packet copied from another one: a long-address flag in
 * bit 7 of byte 5, a loco address in bytes 5-6, a two-bit function group in bits 6-7 of byte 7,
 * and function bits in bytes 7 and 8. All accessors work directly on the inherited data array.
 * setFunctionValue is the one setter that rewrites bytes 7 and 8 whole.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._FUNCTION_GROUP;

public class LocoControlFunctionAck extends BasePacket {

    public LocoControlFunctionAck(BasePacket p) {
        super(10);
        // For any other source length nothing is copied.
        if (p.data.length == 10) {
            System.arraycopy(p.data, 0, this.data, 0, p.data.length);
        }
    }

    //byte 5
    public boolean getIsLongAddress() {
        return (((this.data[5] & 0xff) & 0b10000000) > 0);
    }

    public void setIsLongAddress(boolean longAddr) {
        byte data = (byte) (this.data[5] & 0xff);
        if (longAddr) {
            data |= 0b10000000;
        } else {
            data &= 0b01111111;
        }
        this.data[5] = data;
    }

    //byte 5+6
    public int getLocoAddress() {
        if (getIsLongAddress()) {
            // The high byte keeps the long-address flag in bit 7, so that bit is masked off; with
            // the flag set byte 5 = 0x80 and byte 6 = 0x03 give 3.
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            // With the flag clear only byte 6 counts, so addresses run from 0 to 255.
            return this.data[6] & 0xff;
        }
    }

    //byte 7
    public _FUNCTION_GROUP getFunctionGroup() {
        // A byte 7 of 0xC5 gives 0xC0 >> 6 = 3 as the group value.
        return _FUNCTION_GROUP.getByType(((this.data[7] & 0xff) & 0b11000000) >> 6);
    }

    public void setFunctionGroup(_FUNCTION_GROUP group) {
        byte val = (byte) ((byte) (this.data[7] & 0xff) & 0b00111111);
        val |= (byte) ((byte) (group.getValue() & 0xff) << 6);
        this.data[7] = val;
    }

    //Byte 7+8
    public short getFunctionValue() {
        // A byte 7 of 0x41 and a byte 8 of 0x05 give (1 << 8) + 5 = 261.
        return (short) (((((((this.data[7] & 0xff) & 0b00111111) << 8) + (this.data[8] & 0b00111111))) & 0xffff));
    }

    public void setFunctionValue(short value) {
        int tmp = value & 0xffff;
        this.data[7] = (byte) (tmp / 256);
        this.data[8] = (byte) (tmp % 256);
    }

    //Comfort methode
    public boolean[] getFunction() {
        // Entries 0-7 come from bits 0-7 of byte 8, and entries 8-12 come from bits 0-4 of byte 7.
        boolean[] function = new boolean[13];

        int data7 = (this.data[7] & 0xff);
        int data8 = (this.data[8] & 0xff);

        function[0] = (data8 & 0b00000001) > 0;
        function[1] = (data8 & 0b00000010) > 0;
        function[2] = (data8 & 0b00000100) > 0;
        function[3] = (data8 & 0b00001000) > 0;
        function[4] = (data8 & 0b00010000) > 0;
        function[5] = (data8 & 0b00100000) > 0;
        function[6] = (data8 & 0b01000000) > 0;
        function[7] = (data8 & 0b10000000) > 0;

        function[8] = (data7 & 0b00000001) > 0;
        function[9] = (data7 & 0b00000010) > 0;
        function[10] = (data7 & 0b00000100) > 0;
        function[11] = (data7 & 0b00001000) > 0;
        function[12] = (data7 & 0b00010000) > 0;

        return function;
    }

    public void setFunction(boolean[] function) {
        int data7 = (this.data[7] & 0xff);
        int data8 = (this.data[8] & 0xff);

        for (int i = 0; i < function.length; i++) {
            if (i < 8) {
                if (function[i]) {
                    data8 |= (0b00000001 << i);
                } else {
                    // Clearing XORs the one-bit mask with 0xff, so for i = 3 byte 8 is ANDed with
                    // 0xF7.
                    data8 &= ((0b00000001 << i) ^ 0xff);
                }
            } else {
                if (function[i]) {
                    // From index 8 on, entry i maps to bit i - 8 of byte 7; for example, index 10
                    // maps to bit 2.
                    data7 |= (0b00000001 << (i - 8));
                } else {
                    data7 &= ((0b00000001 << (i - 8)) ^ 0xff);
                }
            }
        }

        this.data[7] = (byte) data7;
        this.data[8] = (byte) data8;
    }
}
