/*
 * Decodes the reply to a status query, which must have exactly 13 bytes or the copy is skipped and
 * the getters read this packet's own buffer. The address is in data[5] and data[6], and direction
 * and speed are in data[7]. The speed mode and functions F0 to F28 are packed into data[8] through
 * data[11]. Because data[8] carries both function bits and mode bits, getSpeedMode and getFunction
 * each mask out only their own.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_SPEED_MODE;

public class LocoControlStatusAck extends BasePacket {
	
	public LocoControlStatusAck(BasePacket packet) {
        super(13);
        if (packet.data.length == 13) {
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
    
    public _DXDCNET_LOCO_SPEED_MODE getSpeedMode() {
        
        // Bits 5 and 6 both set mean 128 steps, bit 5 alone means 28, and bits 5 to 7 all clear
        // mean 14. Anything else, such as bit 6 or bit 7 alone, gives null. Bit 7 is not checked
        // in the first two cases, so 0xA0 still reads as 28.
        if (((data[8] & 0xFF) & 0x60) == 96) {
           return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128;
        } else if (((data[8] & 0xFF) & 0x20) == 32) {
        	return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_28;
        } else if (((data[8] & 0xFF) & 0xE0) == 0) {
        	return _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_14;
        } else {
            return null;
        }
    }
    
    // F0 is bit 4 of data[8], F1-F4 bits 0-3; F5-F28 follow bit by bit in data[9..11]
    public boolean[] getFunction() {
    	// Index n holds function Fn. For data[8]=0x75, F0, F1 and F3 come out true, and the same
    	// byte reads as 128-step mode.
    	boolean[] result = new boolean[29];
    	result[0] = ((data[8] & (byte)0x10) == 16);
    	result[1] = ((data[8] & 0x01) == 1);
    	result[2] = ((data[8] & 0x02) == 2);
    	result[3] = ((data[8] & 0x04) == 4);
    	result[4] = ((data[8] & 0x08) == 8);
    	
    	result[5] = ((data[9] & 0x01) == 1);
    	result[6] = ((data[9] & 0x02) == 2);
    	result[7] = ((data[9] & 0x04) == 4);
    	result[8] = ((data[9] & 0x08) == 8);
    	result[9] = ((data[9] & 0x10) == 16);
    	result[10] = ((data[9] & 0x20) == 32);
    	result[11] = ((data[9] & 0x40) == 64);
    	result[12] = ((data[9] & 0x80) == 128);
    	
    	result[13] = ((data[10] & 0x01) == 1);
    	result[14] = ((data[10] & 0x02) == 2);
    	result[15] = ((data[10] & 0x04) == 4);
    	result[16] = ((data[10] & 0x08) == 8);
    	result[17] = ((data[10] & 0x10) == 16);
    	result[18] = ((data[10] & 0x20) == 32);
    	result[19] = ((data[10] & 0x40) == 64);
    	result[20] = ((data[10] & 0x80) == 128);
    	
    	result[21] = ((data[11] & 0x01) == 1);
    	result[22] = ((data[11] & 0x02) == 2);
    	result[23] = ((data[11] & 0x04) == 4);
    	result[24] = ((data[11] & 0x08) == 8);
    	result[25] = ((data[11] & 0x10) == 16);
    	result[26] = ((data[11] & 0x20) == 32);
    	result[27] = ((data[11] & 0x40) == 64);
    	result[28] = ((data[11] & 0x80) == 128);
    	
    	return result;
    }
}
