/*
 * Builds a throttle's speed command for one locomotive, with the address in data[5] and data[6],
 * direction and speed in data[7] and the speed mode in data[8]. The constructor writes the header,
 * then each field, and calls VerifyData last. Fields that share a byte are written with masks so
 * each setter changes only its own bits. setIsLongAddress runs before setLocoAddress because
 * setLocoAddress reads the flag.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_SPEED_MODE;

public class LocoControlSpeed extends BasePacket {

	public LocoControlSpeed(int deviceAddress, boolean isLongAddress, int locoAddress, _DXDCNET_LOCO_DIRECTION direction, int locoSpeed, _DXDCNET_LOCO_SPEED_MODE mode) {
		super(10);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_SPEED);
		setPacketLength(8);
		
		setIsLongAddress(isLongAddress);
		setLocoAddress(locoAddress);
		setDirection(direction);
		setLocoSpeed(locoSpeed);
		setSpeedMode(mode);

		VerifyData();
	}

	// Bit 7 of data[6] flags a long (two-byte) loco address
	public boolean getIsLongAddress() {
        int data6 = data[6] & 0xff;
        return (data6 & 0x80) > 0;
    }

	
    public void setIsLongAddress(boolean isLongAddress) {
        int data6 = data[6] & 0xff;
        
        if (isLongAddress) {
            data6 = data6 | 0x80;
        } else {
            data6 = data6 & 0x7F;
        }
        
        data[6] = (byte) data6;
        
    }

    public int getLocoAddress() {
        int data5 = data[5] & 0xff;
        int data6 = data[6] & 0xff;

        if (getIsLongAddress()) {
            return (data6 & 0x7F) * 256 + data5;
        } else {
            return data5;
        }
    }
    
    /**
     * With the long flag set, the low byte goes to data[5] and the high byte to data[6] with bit 7
     * forced on again. For example, 1234 gives 0xD2 and 0x84, which getLocoAddress reads back as
     * 4*256+210. Without the flag, only the low 8 bits are kept, so 300 is stored as 44, and
     * data[6] is not touched.
     */
    public void setLocoAddress(int locoAddress) {
        if (getIsLongAddress()) {
            data[5] = (byte) (locoAddress % 256 & 0xFF);
            data[6] = (byte) (locoAddress / 256 & 0xFF|0x80);
     		
        } else {
            data[5] = (byte) (locoAddress % 256 & 0xFF);
        }
    }
    
    // data[7]: bit 7 is the direction, bits 0-6 the speed
    public _DXDCNET_LOCO_DIRECTION getDirection() {
        if (((data[7] & 0xFF) & 0x80) > 0) {
            return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F;
        } else {
            return _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R;
        }
    }

    public void setDirection(_DXDCNET_LOCO_DIRECTION direction) {
        if (direction == _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F) {
            data[7] = (byte) (data[7] & 0xFF | 0x80);
        } else {
            data[7] = (byte) (data[7] & 0xFF & 0x7F);
        }
    }

    public int getLocoSpeed() {
        return (data[7] & 0xFF) & 0x7F;
    }
    
    /**
     * The direction bit is kept and only the low 7 bits of the speed are stored, so 130 is stored
     * as 2.
     */
    public void setLocoSpeed(int locoSpeed) {
        data[7] = (byte) ((locoSpeed) & 0x7F | data[7] & 0xFF & 0x80);
    }

    public _DXDCNET_LOCO_SPEED_MODE getSpeedMode() {
        
        // Only the low three bits of data[8] pick the mode, and codes 3 to 7 return null.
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

    /**
     * Bits 3 to 7 are kept and mode.getValue() is ORed in without a mask, so it must fit the low
     * three bits. A null mode throws NullPointerException.
     */
    public void setSpeedMode(_DXDCNET_LOCO_SPEED_MODE mode) {

        int b = (data[8] & 0xFF) & 0xF8;

        data[8] = (byte) (mode.getValue() | b);
    }
}
