/*
 * Builds a 10-byte packet for one loco's speed. The long flag and address sit in bytes 5-6, the
 * direction in bit 7 of byte 7, the speed step in its low seven bits, and a speed mode in the low
 * three bits of byte 8. The constructor writes each field through its setter and calls VerifyData
 * last. Each setter changes only its own bits, so the getters read back what was set.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V1.base._LOCO_DIRECTION;
import evvadex.Netpacket.V1.base._LOCO_SPEED_MODE;

public class LocoControlSpeed extends BasePacket {

    public LocoControlSpeed(int ThrottleAddress, boolean LongAdress, int LocoAdress, _LOCO_DIRECTION Direction, int Speed, _LOCO_SPEED_MODE SpeedMode) {
        super(10);
        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(ThrottleAddress);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_SPEED);
        setPacketLength(8);
        // The flag must come before the address, because setLocoAddress branches on it.
        setIsLongAddress(LongAdress);
        setLocoAddress(LocoAdress);
        setDirection(Direction);
        // Direction and speed share byte 7, and each setter keeps the other's bits, so their order
        // is free.
        setLocoSpeed(Speed);
        setSpeedMode(SpeedMode);

        VerifyData();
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

            // With the flag set, a byte 5 of 0x84 and a byte 6 of 0xD2 give 4 * 256 + 210 = 1234.
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            return this.data[6] & 0xff;
        }
    }

    public void setLocoAddress(int LocoAddress) {
        if (getIsLongAddress()) {
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
            // Byte 5 holds the high address bits; bit 7 keeps the long flag set in the constructor.
            this.data[5] = (byte) ((LocoAddress / 256 & 0x7f) | 0b10000000);
        } else {
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        }
    }

    //byte 7
    public _LOCO_DIRECTION getDirection() {
        if ((this.data[7] & 0xff & 0b10000000) > 0) {
            // Bit 7 set returns the F value; bit 7 clear returns the R value.
            return _LOCO_DIRECTION.T_LOCO_DIRECTION_F;
        } else {
            return _LOCO_DIRECTION.T_LOCO_DIRECTION_R;
        }
    }

    public void setDirection(_LOCO_DIRECTION Direction) {
        if (Direction == _LOCO_DIRECTION.T_LOCO_DIRECTION_F) {
            this.data[7] = (byte) ((this.data[7] & 0xff) | (0b10000000 & 0xff));
        } else {
            this.data[7] = (byte) ((this.data[7] & 0xff) & (0b01111111 & 0xff));
        }
    }

    public int getLocoSpeed() {
        return this.data[7] & 0xff & 0b01111111;
    }

    public void setLocoSpeed(int SpeedStep) {
        // Steps above 127 are cut to seven bits, so 200 becomes 72.
        int val = SpeedStep & 0b01111111;
        val |= (this.data[7] & 0xff) & 0b10000000;
        this.data[7] = (byte) val;
    }

    //Byte 8
    public _LOCO_SPEED_MODE getSpeedMode() {
        // Values 3-7 in the low three bits match no mode and give null.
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

    public void setSpeedMode(_LOCO_SPEED_MODE SpeedMode) {
        // The top five bits of byte 8 are kept.
        int val = (this.data[8] & 0xff) & 0b11111000;
        val |= SpeedMode.getValue();
        this.data[8] = (byte) val;
    }

}
