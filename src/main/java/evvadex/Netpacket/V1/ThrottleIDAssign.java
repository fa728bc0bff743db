/*
 * Represents an 11-byte throttle ID assignment packet. One constructor builds an outgoing packet
 * with throttle device type, address 0, the assign command and packet length 9; the other copies a
 * received packet of the same length. The throttle ID lives in byte 9 and a four-byte MAC head in
 * bytes 5 to 8.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class ThrottleIDAssign extends BasePacket {

    public ThrottleIDAssign(boolean Ack, short propose_id_low, short propose_id_high) {
        super(11);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(0);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_THROTTLE_ID_ASSIGN);
        this.setPacketLength(9);
        this.VerifyData();
    }

    public ThrottleIDAssign(BasePacket packet){
        super(11);
        if(packet.data.length == this.data.length){
            System.arraycopy(packet.data,0,this.data,0,packet.data.length);
        }
    }

    public int getThrottleID(){
        int temp = (int)this.data[9]&0xff;
        // Only the low seven bits count, giving 0 to 127; the setter masks the same way, so 200 is
        // stored as 72.
        return temp & 0x7f;
    }

    public void setThrottleID(int id){
        this.data[9] = (byte)(id & 0x7f);
    }

    public byte[] getMacHead(){
        byte[] result = new byte[4];
        result [0] = (byte) (this.data[5] & 0xff);
        result [1] = (byte) (this.data[6] & 0xff);
        result [2] = (byte) (this.data[7] & 0xff);
        result [3] = (byte) (this.data[8] & 0xff);
        return result;
    }

    public void setMacHead(byte[] data){
        // An array of any other length is ignored and the stored head stays unchanged.
        if(data.length == 4){
            this.data[5] = (byte) (data[0] & 0xff);
            this.data[6] = (byte) (data[1] & 0xff);
            this.data[7] = (byte) (data[2] & 0xff);
            this.data[8] = (byte) (data[3] & 0xff);
        }
    }
}
