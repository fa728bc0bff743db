/*
 * Wraps a 9-byte programmer acknowledgement frame copied from a received packet. The ack mode is
 * the low three bits of byte 5, the replying device type is byte 6 and its id is byte 7.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_ACK_MODE;

public class ProgrammerAck extends BasePacket {

    public ProgrammerAck(BasePacket packet)
    {
        super(9);

        // A packet of any other length leaves this frame all zeros, so the getters then read zero
        // values.
        if (packet.data.length == 9) {
            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);

        }

    }

    public _DXDCNET_PROGRAMMER_ACK_MODE getProgrammer_Ack_Mode()
    {
        return _DXDCNET_PROGRAMMER_ACK_MODE.getByType((byte) (this.data[5] & 0xff & 0x07));
    }

    public void setProgrammer_Ack_Mode(_DXDCNET_PROGRAMMER_ACK_MODE mode)
    {
        // Keeps the top five bits of byte 5 and masks the mode value to 0-7.
        this.data[5] = (byte) ((mode.getValue() & 0xFF & 0x07) | (this.data[5] & 0xff & 0xF8));
    }

    public _DXDCNET_DEVICE_TYPE getProgrammer_Device()
    {
        return _DXDCNET_DEVICE_TYPE.getByType((byte)(this.data[6] & 0xff));
    }

    public void setProgrammer_Device(_DXDCNET_DEVICE_TYPE type)
    {
        this.data[6] = (byte)(type.getValue() & 0xFF);
    }

    public byte getProgrammer_Device_ID()
    {
        return (byte) (data[7] & 0xFF);
    }

    public void setProgrammer_Device_ID(byte id)
    {
        data[7] = (byte) (id & 0xFF);
    }

}
