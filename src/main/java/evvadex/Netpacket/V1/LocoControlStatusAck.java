/*
 * Wraps a 13-byte packet copied from another one and reads a loco's state from it. It finds the
 * address in bytes 5-6, the direction and speed step in byte 7, and a speed mode plus 29 function
 * flags packed into bytes 8 to 11. Byte 8 carries both the speed-mode bits 5-7 and function
 * entries 0-4 in bits 0-4. This differs from LocoControlSpeedAck, where the mode sits in the low
 * three bits.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._LOCO_DIRECTION;
import evvadex.Netpacket.V1.base._LOCO_SPEED_MODE;

public class LocoControlStatusAck extends BasePacket {

    public LocoControlStatusAck(BasePacket p) {
        super(13);
        // Any other length leaves the data uncopied.
        if (p.data.length == 13) {
            System.arraycopy(p.data, 0, this.data, 0, p.data.length);
        }
    }

    //byte 5
    public boolean getIsLongAddress() {
        return (((this.data[5] & 0xff) & 0b10000000) > 0);
    }

    //byte 5+6
    public int getLocoAddress() {
        if (getIsLongAddress()) {
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            return this.data[6] & 0xff;
        }
    }

    //byte 7
    public _LOCO_DIRECTION getDirection() {
        if ((this.data[7] & 0xff & 0b10000000) > 0) {
            return _LOCO_DIRECTION.T_LOCO_DIRECTION_F;
        } else {
            return _LOCO_DIRECTION.T_LOCO_DIRECTION_R;
        }
    }

    public int getLocoSpeed() {
        return this.data[7] & 0xff & 0b01111111;
    }

    //Byte 8
    public _LOCO_SPEED_MODE getSpeedMode() {
        // Bits 5 and 6 both set give 128 steps; for example, 0x70 & 0x60 = 0x60.
        if ((this.data[8] & 0xff & 0b01100000) == 0b01100000) {
            return _LOCO_SPEED_MODE.T_SPEED_MODE_128;
        } else if ((this.data[8] & 0xff & 0b00100000) == 0b00100000) {
            return _LOCO_SPEED_MODE.T_SPEED_MODE_28;
        } else if ((this.data[8] & 0xff & 0b11100000) == 0b00000000) {
            return _LOCO_SPEED_MODE.T_SPEED_MODE_14;
        } else {
            return null;
        }
    }

    public boolean[] getFunction() {
        boolean[] function = new boolean[29];

        // Entry 0 comes from bit 4 of byte 8, and entries 1-4 come from bits 0-3.
        function[0] = (this.data[8] & 0x10) == 0x10;

        function[1] = (this.data[8] & 0x01) == 0x01;
        function[2] = (this.data[8] & 0x02) == 0x02;
        function[3] = (this.data[8] & 0x04) == 0x04;
        function[4] = (this.data[8] & 0x08) == 0x08;

        // Bytes 9, 10 and 11 each give eight entries in bit order: 5-12, 13-20 and 21-28.
        function[5] = (this.data[9] & 0x01) == 0x01;
        function[6] = (this.data[9] & 0x02) == 0x02;
        function[7] = (this.data[9] & 0x04) == 0x04;
        function[8] = (this.data[9] & 0x08) == 0x08;
        function[9] = (this.data[9] & 0x10) == 0x10;
        function[10] = (this.data[9] & 0x20) == 0x20;
        function[11] = (this.data[9] & 0x40) == 0x40;
        function[12] = (this.data[9] & 0x80) == 0x80;

        function[13] = (this.data[10] & 0x01) == 0x01;
        function[14] = (this.data[10] & 0x02) == 0x02;
        function[15] = (this.data[10] & 0x04) == 0x04;
        function[16] = (this.data[10] & 0x08) == 0x08;
        function[17] = (this.data[10] & 0x10) == 0x10;
        function[18] = (this.data[10] & 0x20) == 0x20;
        function[19] = (this.data[10] & 0x40) == 0x40;
        function[20] = (this.data[10] & 0x80) == 0x80;

        function[21] = (this.data[11] & 0x01) == 0x01;
        function[22] = (this.data[11] & 0x02) == 0x02;
        function[23] = (this.data[11] & 0x04) == 0x04;
        function[24] = (this.data[11] & 0x08) == 0x08;
        function[25] = (this.data[11] & 0x10) == 0x10;
        function[26] = (this.data[11] & 0x20) == 0x20;
        function[27] = (this.data[11] & 0x40) == 0x40;
        function[28] = (this.data[11] & 0x80) == 0x80;

        return function;
    }

}
