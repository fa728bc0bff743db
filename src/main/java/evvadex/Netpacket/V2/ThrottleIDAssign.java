/*
 * Builds or reads an 11-byte throttle ID assignment. Bytes 5 to 8 are read and written together as
 * a four-byte head, and byte 9 holds a 7-bit throttle ID. The building constructor sets device
 * address 0, packet length 9 and the command type, then calls VerifyData. The copy constructor
 * copies only from a packet of exactly 11 bytes.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class ThrottleIDAssign extends BasePacket {




    public ThrottleIDAssign(boolean flag, short first, short second) {
        super((11));


        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        // Zero Address
        setDeviceAddress(0);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_THROTTLE_ID_ASSIGN);
        setPacketLength(9);

        VerifyData();

    }



    public ThrottleIDAssign(BasePacket other)
    {
        super((11));

        if (other.data.length == 11)
            System.arraycopy(other.data, 0, data, 0, other.data.length);
    }



    public int getThrottleID()
    {
        // The ID ranges 0 to 127.
        return ((data[9] & 0xff) & 0x7f);
    }



    public void setThrottleID(int value)
    {
        // The top bit is dropped, so 200 is stored as 72.
        this.data[9] = (byte)(value & 0x7F);
    }



    public byte[] getMacHead()
    {
        // A new array is built on each call, so changing it does not change the packet.
        return new byte[] {(byte)(data[5] & 0xff),
                (byte)(data[6] & 0xff), (byte)(data[7] & 0xff), (byte)(data[8] & 0xff)};
    }



    public void setMacHead(byte[] value)
    {
        // Arrays of any other length leave bytes 5 to 8 unchanged, and a null array throws.
        if (value.length == 4) {
            data[5] = (byte)(value[0] & 0xff);
            data[6] = (byte)(value[1] & 0xff);
            data[7] = (byte)(value[2] & 0xff);
            data[8] = (byte)(value[3] & 0xff);
        }
    }


}
