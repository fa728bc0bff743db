/*
 * Builds a 10-byte throttle packet that sets a locomotive's function outputs. The constructor
 * writes the header fields, then the long-address flag, the address, the function group and the
 * function bits, and calls VerifyData last. data[7] carries the group in bits 6-7 and functions
 * 8-12 in bits 0-4, and data[8] carries functions 0-7.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_FUNCTION_GROUP;

public class LocoControlFunction extends BasePacket {
	
	public LocoControlFunction(int deviceAddress,boolean isLongAddress,int locoAddress,_DXDCNET_FUNCTION_GROUP functionGroup,boolean[] functions)
	{
		super(10);
		setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
		setDeviceAddress(deviceAddress);
		setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_FUNCTION);
		// The flag must be written before the address, because setLocoAddress reads it back to
		// choose the one-byte or two-byte form.
		setIsLongAddress(isLongAddress);
		setLocoAddress(locoAddress);
		setFunctionGroup(functionGroup);
		// Functions follow the group: for a 13-entry array, setFunction touches only bits 0-4 of
		// data[7], so the group bits stay as written.
		setFunction(functions);
		// Runs once every field byte is in place.
		VerifyData();
	}
	
    public boolean getIsLongAddress() {
        return (((short)(data[6] & 0xFF) & 0B10000000) > 0);
    }

    public void setIsLongAddress(boolean value) {
      	int d6 = (short)(data[6] & 0xFF);
		// Bit 7 of data[6], the high address byte, is the flag, as in the acknowledgement;
		// setLocoAddress keeps it set in the long form.
		d6 = value?d6 | 0B10000000:d6 & 0B01111111;
		this.data[6] = (byte) d6;
	}

    public int getLocoAddress() {
	    	// Long form: (data[6] without the flag)*256 + data[5], e.g. 0x81 and 0x2C gives 300.
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public void setLocoAddress(int value) {
        // The short form writes only data[5], so an address above 255 keeps only value % 256, e.g.
        // 300 becomes 44.
        if(this.getIsLongAddress()) {
            this.data[5] = (byte) (value % 256 & 0x00FF);
            this.data[6] = (byte) ((value / 256 & 0x007F) | 0B10000000);
        }else {
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }
    }

    public _DXDCNET_FUNCTION_GROUP getFunctionGroup() {
       // Keeps bits 6-7 of data[7] and shifts them down to a number from 0 to 3, e.g. 0x80 gives
       // 2.
       int group = ((short)(data[7] & 0xFF) & 0B11000000) >> 6;
       return _DXDCNET_FUNCTION_GROUP.getByType(group);
    }

    public void setFunctionGroup(_DXDCNET_FUNCTION_GROUP value) {
    	   int dc = (short)(data[7] & 0xFF);
    	    // Clearing bits 6-7 first lets a new group replace the old one while functions 8-12 in
    	    // the low bits are kept.
    	    dc = dc & 0B00111111;  
    	    dc = dc | ((value.getValue() & 0xFF) << 6);
    	    this.data[7] = (byte) dc; 
       }

    public short  getFunctionValue() {
       // Only six bits of data[7] are used, so the group bits are left out of this value; all
       // eight bits of data[8] (functions 0 to 7) are kept.
       return (short)(((short)(data[7] & 0xFF) & 0B00111111) * 256 + (short)(data[8] & 0xFF));
    }

    public void  setFunctionValue(short value) {
    	// All eight bits of data[7] are written, so bits 14-15 of value land in the group bits;
    	// e.g. 0x0105 gives data[7]=0x01 and data[8]=0x05.
    	this.data[7] = (byte) (((int) (value & 0xFFFF)) / 256);
    	this.data[8] = (byte) (((int) (value & 0xFFFF)) % 256);
    }

    public boolean[] getFunction() {
    	short data_7 = (short) (data[7] & 0xFF);
    	short data_8 = (short) (data[8] & 0xFF);
        // Entry i is function i: functions 0-7 come from bits 0-7 of data[8], and 8-12 from bits
        // 0-4 of data[7].
        boolean[] funcs = new boolean[13];
        funcs[0] = ((data_8 & 0B00000001) > 0);
        funcs[1] = ((data_8 & 0B00000010) > 0);
        funcs[2] = ((data_8 & 0B00000100) > 0);
        funcs[3] = ((data_8 & 0B00001000) > 0);
        funcs[4] = ((data_8 & 0B00010000) > 0);
        funcs[5] = ((data_8 & 0B00100000) > 0);
        funcs[6] = ((data_8 & 0B01000000) > 0);
        funcs[7] = ((data_8 & 0B10000000) > 0);
        funcs[8] = ((data_7 & 0B00000001) > 0);
        funcs[9] = ((data_7 & 0B00000010) > 0);
        funcs[10] = ((data_7 & 0B00000100) > 0);
        funcs[11] =( (data_7 & 0B00001000) > 0);
        funcs[12] =(( data_7 & 0B00010000) > 0);
        return funcs;
    }

   public void setFunction(boolean[] values) {
	    int data_7 = (short) (data[7] & 0xFF);
	    	int data_8 = (short) (data[8] & 0xFF);
	        // Bits for functions past the array's length keep their current value; a null array
	        // throws NullPointerException at values.length.
	        for (int i = 0; i < values.length; i++) {
	            int index = 0;
	            if (i < 8) {
	                if (values[i]) {
	                    int bit = data_8 & 0xFF; 
	                    data_8 = (int)bit | (1<<i);
	                }
	                else {
	                    // 0xFF minus the bit gives a mask that clears only that bit, e.g. i=2
	                    // gives 0xFB.
	                    int bit = 0xFF - (1<<i); 
	                    data_8 = (int)(data_8& 0xFF) & (int)bit;
	                }
	            }
	            else {
	                // Index 8 and above maps to data[7], e.g. i=10 sets or clears bit 2 (0x04).
	                index = i - 8;
	                if (values[i]) {
	                    int bit = data_7 & 0xFF; 
	                    data_7 = bit | (1<<(index));
	                }
	                else {
	                    int bit = 0xFF - (1<<(index)); 
	                    data_7 = (int)(data_7& 0xFF) & (int)bit;
	                }
	            }
	        }

	    this.data[7] = (byte)  data_7;
	    this.data[8] = (byte) ( data_8);
	}

}
