/*
 * Builds an 8-byte packet for a throttle address and a loco address. It writes the device type,
 * command type, long-address flag and address in that order and calls VerifyData last.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRequestForce extends BasePacket {

    public LocoControlRequestForce(int ThrottleAddress, boolean LongAdress, int LocoAdress) {
        super(8);

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(ThrottleAddress);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_REQUEST_FORCE);
        // setLocoAddress checks the flag, so the flag must already be in place here.
        setIsLongAddress(LongAdress);
        setLocoAddress(LocoAdress);

        VerifyData();
    }

    //byte 5
    public boolean getIsLongAddress() {
        // Bit 7 of byte 5 is the flag, so a byte 5 of 0x84 reads as long.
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
            // The long flag in bit 7 of byte 5 is masked off the high byte of the result.
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            // A short address is byte 6 alone, from 0 to 255.
            return this.data[6] & 0xff;
        }
    }

    public void setLocoAddress(int LocoAddress) {
        if (getIsLongAddress()) {
            // Byte 5 is rewritten here with the flag bit kept set.
            this.data[5] = (byte) ((LocoAddress / 256 & 0xff) | 0b10000000);
            // 1234 % 256 = 210 is the low byte, while 1234 / 256 = 4 went into byte 5.
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        } else {
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        }
    }
}
