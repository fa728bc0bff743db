/*
 * Handles 11-byte throttle ID assignment frames sent with device address 0. The MAC head sits in
 * bytes 5-8 and the assigned id in the low 7 bits of byte 9. Fields are filled through the
 * setters, and received frames are wrapped by the copy constructor.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class ThrottleIDAssign extends BasePacket {

    /**
     * ID分配数据包；参数未写入数据帧
     */
    public ThrottleIDAssign(boolean first,short mac_head, short id)
    {
        super(11);

        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(0x00);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_THROTTLE_ID_ASSIGN);

        this.setPacketLength(9);
        this.VerifyData();
    }

    public ThrottleIDAssign(BasePacket packet)
    {
        super(11);
        // Only 11-byte packets are copied; others leave zeros.
        if (packet.data.length == 11) {
            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
        }

    }

    public int getThrottleID()
    {
        return this.data[9] & 0xff & 0x7f;
    }

    public void setThrottleID(int id)
    {
        // Ids are limited to 0-127; for example, 200 is stored as 200 & 0x7f = 72.
        this.data[9] = (byte)(id & 0x7f);
    }

    public byte[] getMacHead()
    {
        // Returns a new array each call, so changing it does not change the frame.
        return new byte[] {(byte)(this.data[5] & 0xff), (byte)(this.data[6] & 0xff), (byte)(this.data[7] & 0xff),(byte)(this.data[8] & 0xff)};
    }


    public void setMacHead(byte[] mac)
    {
        // Arrays that are not exactly 4 bytes long are ignored.
        if (mac.length == 4) {
            this.data[5] = (byte)(mac[0] & 0xff);
            this.data[6] = (byte)(mac[1] & 0xff);
            this.data[7] = (byte)(mac[2] & 0xff);
            this.data[8] = (byte)(mac[3] & 0xff);
        }
    }



}
