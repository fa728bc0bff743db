/*
 * Builds an 8-byte packet naming a throttle and a loco address, with the long-address flag in bit
 * 7 of byte 5 and the address in bytes 5-6. It calls VerifyData once all fields are set.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class LocoControlStatus extends BasePacket {

    public LocoControlStatus(int ThrottleAddress, boolean LongAdress, int LocoAdress) {
        super(8);

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(ThrottleAddress);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_STATUS);
        setPacketLength(6);
        // Setting the flag first lets setLocoAddress choose the two-byte layout.
        setIsLongAddress(LongAdress);
        setLocoAddress(LocoAdress);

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
            // A byte 5 of 0x81 and a byte 6 of 0x2C give 1 * 256 + 44 = 300.
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            return this.data[6] & 0xff;
        }
    }

    public void setLocoAddress(int LocoAddress) {
        if (getIsLongAddress()) {
            // Byte 5 keeps the flag bit; the high part of the address fills the rest.
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
            this.data[5] = (byte) ((LocoAddress / 256 & 0x7f) | 0x80);
        } else {
            // A short address keeps only its low byte, and byte 5 is left alone.
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        }
    }

}
