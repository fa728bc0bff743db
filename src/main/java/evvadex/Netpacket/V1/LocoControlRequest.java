package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

/**
 * Request command that a throttle sends to take control of a loco.
 */
public class LocoControlRequest extends BasePacket {

    public LocoControlRequest(int ThrottleAddress, boolean LongAdress, int LocoAdress) {
        super(8);

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(ThrottleAddress);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_REQUEST);
        // Keep this order: setLocoAddress reads the long flag to decide whether it writes byte 5.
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
            // Bit 7 of byte 5 is the long flag and is masked off the high byte.
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            return this.data[6] & 0xff;
        }
    }

    public void setLocoAddress(int LocoAddress) {
        if (getIsLongAddress()) {
            // This store replaces the whole of byte 5, so the long flag is written back with the
            // high byte.
            this.data[5] = (byte) ((LocoAddress / 256 | 0b10000000) & 0xff);
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        } else {
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        }
    }

}
