/*
 * Parses a 13-byte feedback packet from a device. The booster getters check that the header's
 * device type is T_BOOSTER and return 0 otherwise, and scale raw bytes through
 * DeviceFeedbackFormula. The status getters decode byte 11 bit by bit, without that check.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

// 功率器
public class DeviceFeedback extends BasePacket {
	public DeviceFeedback() {
		// Gives only a blank 13-byte packet with FF FF and length 11; the class has no setters for
		// its fields.
		super(13);
	}

	public DeviceFeedback(BasePacket packet) {
		super(13);
		// A source of any other length is not copied, which leaves that blank header.
		if (packet.data.length == 13) {
			System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
		}
	}
	
	public byte getBoosterVoltageSet(){
		if(this.getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER){
			// Returns the raw byte without scaling.
			return (byte)(data[5] & 0xff);
		}
		return 0;
	}
	
	public double getBoosterVoltageOut(){
		if(this.getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER){
			// Worked example: a raw value of 120 gives 0.1*120 = 12.0 V.
			return DeviceFeedbackFormula.DataToVoltage((byte) (data[6]&0xff));
		}
		return 0;
	}
	
	public double getBoosterVoltageIn(){
		if(this.getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER){
			return DeviceFeedbackFormula.DataToVoltage((byte) (data[7]&0xff));
		}
		return 0;
	}
	
	public double getBoosterCurrentOut(){
		if(this.getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER){
			return DeviceFeedbackFormula.DataToAmp((byte) (data[7]&0xff));
		}
		return 0;
	}
	
	public double getBoosterTemperature(){
		if(this.getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER){
			// The raw byte is the temperature in degrees, so 0x2D reads as 45.
			return DeviceFeedbackFormula.DataToTemperature((byte) (data[8]&0xff));
		}
		return 0;
	}
	
	public byte getBoosterAlarm(){
		if(this.getDeviceType()==_DXDCNET_DEVICE_TYPE.T_BOOSTER){
			return (byte)(data[11]&0xff);
		}
		return 0;
	}
	
	public _DXDCNET_BOOSTER_POWER getBOOSTER_POWER(){
        // Byte 11 is read here even when the device is not a booster.
        if((data[11]&0xff &0x80)==0x80){
            return _DXDCNET_BOOSTER_POWER.ON;
        }
		return _DXDCNET_BOOSTER_POWER.OFF;
	}
	
	public _DXDCNET_BOOSTER_OUTPUT_MODE getBOOSTER_OUTPUT_MODE(){
        // A set bit 6 means DC and a clear one means DCC, so 0xC0 reads as power on in DC mode.
        if((data[11]&0xff &0x40)==0x40){
        	return _DXDCNET_BOOSTER_OUTPUT_MODE.V_DC;
        }
        return _DXDCNET_BOOSTER_OUTPUT_MODE.V_DCC;
	}
	
	public _DXDCNET_BOOSTER_DC_DIRECTION getBOOSTER_DC_DIRECTION(){
        if((data[11]&0xff &0x20)==0x20){
        	return _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE;
        }
        return _DXDCNET_BOOSTER_DC_DIRECTION.NEGATIVE;
	}
	
	public _DXDCNET_BOOSTER_AUTO_REPORT getBOOSTER_AUTO_REPORT(){
        if((data[11]&0xff &0x10)==0x10){
        	return _DXDCNET_BOOSTER_AUTO_REPORT.ON;
        }
        return _DXDCNET_BOOSTER_AUTO_REPORT.OFF;
	}
	
	public boolean getV_IN_ALARM(){
        // Bits 2, 1 and 0 of byte 11 are alarm flags; no getter reads bit 3.
        if((data[11]&0xff &0x04)==0x04){
        	return true;
        }
		return false;
	}
	
	public boolean getTEMP_ALARM(){
        if((data[11]&0xff &0x02)==0x02){
        	return true;
        }
		return false;
	}
	
	public boolean getV_OUT_ALARM(){
        if((data[11]&0xff &0x01)==0x01){
        	return true;
        }
		return false;
	}
}
