/*
 * Decodes the acknowledgement of a speed command from a received packet, reading the same bytes 5
 * to 8 that the command writes. The constructor copies the received bytes only when there are
 * exactly 10 of them. Otherwise the getters decode this packet's own buffer as the superclass left
 * it.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_SPEED_MODE;

public class LocoControlSpeedAck extends BasePacket {
	
	public LocoControlSpeedAck(BasePacket packet) {
        super(10);
        if (packet.data.length == 10) {
            System.arraycopy(packet.data, 0, data, 0, packet.data.length);
        }
    }
	
	public boolean getIsLongAddress() {
        int data6 = data[6] & 0xff;
        return (data6 & 0x80) > 0;
    }
	
    public int getLocoAddress() {
        int data5 = data[5] & 0xFF;
        int data6 = data[6] & 0xFF;

        if (getIsLongAddress()) {
            return (data6 & 0x7F) * 256 + data5;
        } else {
            return data5;
        }
    }
    
    public _DXDCNET_LOCO_DIRECTION getDirection() {
        if (((data[7] & 0xFF) & 0x80) > 0) {
            return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F;
        } else {
            return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R;
        }
    }
    
    public int getLocoSpeed() {
        return (data[7] & 0xFF) & 0x7F;
    }
    
    /**
     * The mode comes from the low three bits of data[8], and codes 3 to 7 return null.
     */
    public _DXDCNET_LOCO_SPEED_MODE getSpeedMode() {
        
        if (((data[8] & 0xFF) & 0x07) == 2) {
           return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128;
        } else if (((data[8] & 0xFF) & 0x07) == 1) {
        	return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_28;
        } else if (((data[8] & 0xFF) & 0x07) == 0) {
        	return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_14;
        } else {
            return null;
        }
    }
    
}
