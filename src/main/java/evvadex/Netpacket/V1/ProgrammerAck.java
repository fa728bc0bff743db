/*
 * Reads and writes the fields of a 9-byte programmer acknowledgement held in the inherited data
 * array. The acknowledgement mode is in the low three bits of byte 5, the device type in byte 6
 * and the device ID in byte 7, and the packet is built only by copying the bytes of an already
 * received packet.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_PROGRAMMER_ACK_MODE;

public class ProgrammerAck extends BasePacket{
    public ProgrammerAck(BasePacket packet){
        super(9);
        // A packet of any other length is not copied, so the bytes stay as the 9-byte base
        // constructor set them.
        if (packet.data.length == this.data.length){
            System.arraycopy(packet.data,0,this.data,0,packet.data.length);
        }
    }

    public _DXDCNET_PROGRAMMER_ACK_MODE getProgrammer_Ack_Mode() {
        return _DXDCNET_PROGRAMMER_ACK_MODE.getByType((byte) (((int) this.data[5] & 0xff) & 0x07));
    }

    public void setProgrammer_Ack_Mode(_DXDCNET_PROGRAMMER_ACK_MODE type) {
        this.data[5] |= (byte) ((type.getValue() & 0xff) & 0x07);
    }

    public _DXDCNET_DEVICE_TYPE getProgrammer_Device() {
        return _DXDCNET_DEVICE_TYPE.getByType((byte) ((this.data[6] & 0xff)));
    }

    public void setProgrammer_Device(_DXDCNET_DEVICE_TYPE command) {
        this.data[6] = (byte) ((command.getValue() & 0xff));
    }

    public byte getProgrammer_Device_ID() {
        return (byte) ((this.data[7] & 0xff));
    }

    public void setProgrammer_Device_ID(byte value){this.data[7] = (byte)((value & 0xff));}
}
