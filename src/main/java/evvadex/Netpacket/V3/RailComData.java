/*
 * Reads an 11-byte RailCom frame copied from a received packet. Byte 5 holds a data flag in bit 7
 * and a position in bits 0-6, and bytes 6-9 hold the payload.
 */
package evvadex.Netpacket.V3;

public class RailComData extends BasePacket {


    public RailComData()
    {
        super(11);

    }

    public RailComData(BasePacket packet)
    {
        super(11);
        if (packet.data.length == 11) {
            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);

        }

    }


    public boolean isData()
    {
        return (this.data[5] & 0xff & 0x80) > 0;
    }

    public int getRailcomSize()
    {
        return (this.data[6] & 0xff);
    }

    public int getPosition()
    {
        // For example, byte 0x85 gives position 5, and isData returns true.
        return (this.data[5]  & 0x7F & 0xFF);
    }

    public byte[] getData()
    {
        // Returns a fresh 4-byte copy on each call. Its first byte is the same byte 6 that
        // getRailcomSize reads.
        byte[] x = new byte[4];
        x[0] = this.data[6];
        x[1] = this.data[7];
        x[2] = this.data[8];
        x[3] = this.data[9];
        return x;
    }

}
