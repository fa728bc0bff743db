/*
 * Wraps a received 10-byte function acknowledgement that uses the same layout as the outgoing
 * function command: the address in data[5]-data[6] with the flag in bit 7 of data[6], the group in
 * bits 6-7 of data[7], functions 0-7 in data[8] and functions 8-12 in bits 0-4 of data[7]. Getters
 * decode the copied bytes, and setters rewrite them in place.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_FUNCTION_GROUP;

public class LocoControlFunctionAck extends BasePacket {
	public LocoControlFunctionAck(BasePacket BasePacket)
	{
		super(10);
		// Copies only from a 10-byte source; other lengths leave this packet's own data untouched.
		if(BasePacket.data.length == 10 ) System.arraycopy(BasePacket.data, 0, this.data, 0, BasePacket.data.length);
	}
	
    public boolean getIsLongAddress() {
        return (((short)(data[6] & 0xFF) & 0B10000000) > 0);
    }

    public void setIsLongAddress(boolean value) {
      	int d6 = (short)(data[6] & 0xFF);
		d6 = value?d6 | 0B10000000:d6 & 0B01111111;
		this.data[6] = (byte) d6;
	}

    public int getLocoAddress() {
	    	// The flag bit is masked out of the high byte of a long address.
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public _DXDCNET_FUNCTION_GROUP getFunctionGroup() {
       // Bits 6-7 of data[7] become a group number from 0 to 3, e.g. 0xC3 gives 3.
       int group = ((short)(data[7] & 0xFF) & 0B11000000) >> 6;
       return _DXDCNET_FUNCTION_GROUP.getByType(group);
    }

    public void setFunctionGroup(_DXDCNET_FUNCTION_GROUP value) {
    	   int dc = (short)(data[7] & 0xFF);
    	    // Clears the old group while keeping functions 8-12 in the low bits.
    	    dc = dc & 0B00111111;  
    	    dc = dc | ((value.getValue() & 0xFF) << 6);
    	    this.data[7] = (byte) dc; 
       }

    public short  getFunctionValue() {
       // Only the low six bits of data[7] count, so the group bits are excluded.
       return (short)(((short)(data[7] & 0xFF) & 0B00111111) * 256 + (short)(data[8] & 0xFF));
    }

    public void  setFunctionValue(short value) {
    	// Both bytes are overwritten, including the group bits of data[7], which take bits 14-15
    	// of value.
    	this.data[7] = (byte) (((int) (value & 0xFFFF)) / 256);
    	this.data[8] = (byte) (((int) (value & 0xFFFF)) % 256);
    }

    public boolean[] getFunction() {
    	short data_7 = (short) (data[7] & 0xFF);
    	short data_8 = (short) (data[8] & 0xFF);
        // Entry i is function i; e.g. data[8]=0x05 marks functions 0 and 2 as on.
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
	        // Only indexes below values.length are touched; all other bits keep their value.
	        for (int i = 0; i < values.length; i++) {
	            int index = 0;
	            if (i < 8) {
	                if (values[i]) {
	                    int bit = data_8 & 0xFF; 
	                    data_8 = (int)bit | (1<<i);
	                }
	                else {
	                    // 0xFF minus the bit clears just that bit, e.g. i=3 gives the mask 0xF7.
	                    int bit = 0xFF - (1<<i); 
	                    data_8 = (int)(data_8& 0xFF) & (int)bit;
	                }
	            }
	            else {
	                // Index 8 and above maps to data[7], e.g. i=12 uses bit 4 (0x10).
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
