/*
 * Wraps a 10-byte packet copied from another one and only reads it. It takes the loco address from
 * bytes 5-6, the direction and speed step from byte 7, and the speed mode from the low three bits
 * of byte 8. This is the same layout that LocoControlSpeed writes.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._LOCO_DIRECTION;
import evvadex.Netpacket.V1.base._LOCO_SPEED_MODE;

public class LocoControlSpeedAck extends BasePacket {

    public LocoControlSpeedAck(BasePacket p) {
        super(10);
        // Other source lengths leave the data uncopied.
        if (p.data.length == 10) {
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
            // The long flag in bit 7 of byte 5 is masked out of the returned high byte.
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
        // Bit 7 holds the direction, so the step runs from 0 to 127.
        return this.data[7] & 0xff & 0b01111111;
    }

    //Byte 8
    public _LOCO_SPEED_MODE getSpeedMode() {
        // Low-bit values 2, 1 and 0 map to the 128, 28 and 14 step modes, and values 3-7 give
        // null.
        if ((this.data[8] & 0xff & 0b00000111) == 0x02) {
            return _LOCO_SPEED_MODE.T_SPEED_MODE_128;
        } else if ((this.data[8] & 0xff & 0b00000111) == 0x01) {
            return _LOCO_SPEED_MODE.T_SPEED_MODE_28;
        } else if ((this.data[8] & 0xff & 0b00000111) == 0x00) {
            return _LOCO_SPEED_MODE.T_SPEED_MODE_14;
        } else {
            return null;
        }
    }

}
