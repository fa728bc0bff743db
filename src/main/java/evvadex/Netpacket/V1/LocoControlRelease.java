/*
 * Builds an 8-byte packet from a device address, a long-address flag and a loco address. It writes
 * the device type and command type first and calls VerifyData once every field is set.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRelease extends BasePacket {

    public LocoControlRelease(int DeviceAddress, boolean ExtermAddress, short LocoAddress) {
        super(8);
        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(DeviceAddress);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_RELEASE);
        // The flag has to be set before the address, because setLocoAddress picks its layout from
        // it.
        setIsLongAddress(ExtermAddress);
        setLocoAddress(LocoAddress);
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
            // The long flag in bit 7 of the high byte is masked off.
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            return this.data[6] & 0xff;
        }
    }

    public void setLocoAddress(int LocoAddress) {
        if (getIsLongAddress()) {
            // Address 1234 gives byte 6 = 210 and byte 5 = 4 | 0x80 = 0x84.
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
            // Writing the high byte keeps the long flag in bit 7 of byte 5.
            this.data[5] = (byte) ((LocoAddress / 256 & 0x7f) | 0b10000000);
        } else {
            // Only the low byte is kept, so 300 is stored as 44.
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        }
    }
}
