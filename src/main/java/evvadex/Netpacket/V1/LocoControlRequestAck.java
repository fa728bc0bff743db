/*
 * Wraps a 10-byte packet copied from another one. It reads a loco address from bytes 5-6, a device
 * type from the low four bits of byte 7 and a throttle address from byte 8.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRequestAck extends BasePacket {

    public LocoControlRequestAck(BasePacket p) {
        super(10);
        // Any other source length leaves the data uncopied.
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
            // The long flag held in bit 7 of byte 5 is masked off.
            return ((this.data[5] & 0x7f) * 256) + (this.data[6] & 0xff);
        } else {
            // With the flag clear the address is byte 6 alone.
            return this.data[6] & 0xff;
        }
    }

    public void setLocoAddress(int LocoAddress) {
        if (getIsLongAddress()) {
            this.data[5] = (byte) (LocoAddress / 256 & 0xff);
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        } else {
            this.data[6] = (byte) (LocoAddress % 256 & 0xff);
        }

    }

    //Byte 7
    public _DXDCNET_DEVICE_TYPE getTarget_Device() {
        // The upper four bits of byte 7 are ignored.
        return _DXDCNET_DEVICE_TYPE.getByType((this.data[7] & 0xff & 0b00001111));
    }

    //Byte 8
    public int getThrottleAddress() {
        // The byte is read unsigned, so the result is 0-255.
        return this.data[8] & 0xff;
    }

}
