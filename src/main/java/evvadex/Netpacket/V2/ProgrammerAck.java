/*
 * Reads and writes a 9-byte programmer acknowledgement. The ack mode sits in the low 3 bits of
 * byte 5, the device type in byte 6 and the device ID in byte 7. The copy constructor copies only
 * from a packet of exactly 9 bytes.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_PROGRAMMER_ACK_MODE;

public class ProgrammerAck extends BasePacket {



    public ProgrammerAck(BasePacket other)
    {
        super((9));

        if (other.data.length == 9)
            System.arraycopy(other.data, 0, data, 0, other.data.length);
    }


    public _DXDCNET_PROGRAMMER_ACK_MODE getProgrammer_Ack_Mode()
    {
        int tmp = (data[5] & 0xff) & 0x07;

        return _DXDCNET_PROGRAMMER_ACK_MODE.getByType((byte) tmp);
    }
    public void setProgrammer_Ack_Mode(_DXDCNET_PROGRAMMER_ACK_MODE value)
    {


        // Bits are ORed in and never cleared, so a field already holding 1 that is set to 2 reads
        // back as 3.
        data[5] = (byte)((data[5] & 0xff) | (value.getValue() & 0xff & 0x07));


    }



    public _DXDCNET_DEVICE_TYPE getProgrammer_Device()
    {
        // All of byte 6 is passed to getByType.
        return _DXDCNET_DEVICE_TYPE.getByType((byte) (data[6 ] & 0xFF));
    }


    public void setProgrammer_Device(_DXDCNET_DEVICE_TYPE value)
    {
        this.data[6] = (byte)(value.getValue() & 0xff);
    }





    public byte getProgrammer_Device_ID()
    {

        // The ID comes back signed, so 0x80 reads as -128.
        return (byte)(data[7] & 0xff);

    }

    public void setProgrammer_Device_ID(byte value)
    {
        this.data[7] = (byte)(value & 0xff);
    }

}
