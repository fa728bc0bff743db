/*
 * Wraps a received 10-byte reply to a control request; besides the address fields, it reports a
 * device type from data[7] and a throttle address from data[8].
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class LocoControlRequestAck extends BasePacket {
	public LocoControlRequestAck(BasePacket BasePacket)
	{
		super(10);
		// Copies only from a 10-byte source; other lengths leave this packet's data as it was.
		if(BasePacket.data.length == 10 ) System.arraycopy(BasePacket.data, 0, this.data, 0, BasePacket.data.length);
	}
	
    public boolean getIsLongAddress() {
        return (((short)(data[6] & 0xFF) & 0B10000000) > 0);
    }

    public void setIsLongAddress(boolean value) {
      	int d5 = (short)(data[6] & 0xFF);
		d5 = value?d5 | 0B10000000:d5 & 0B01111111;
		this.data[6] = (byte) d5;
	}

    public int getLocoAddress() {
	    	if(this.getIsLongAddress()) return (int)(((short)(data[6] & 0x7F)) * 256 + (short)(data[5] & 0xFF) );
	        return (int)(short)(data[5] & 0xFF);
	}

    public void setLocoAddress(int value) {
        if(this.getIsLongAddress()) {
            this.data[6] = (byte) (value / 256 & 0x00FF);
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }else {
            this.data[5] = (byte)(value % 256 & 0x00FF) ;
        }
    }

    
    public _DXDCNET_DEVICE_TYPE getTarget_Device() {
        // Only the low four bits of data[7] are kept, which gives a code from 0 to 15 for
        // getByType.
        int device = (int)(short)(data[7] & 0xFF) & 0B00001111;
        return  _DXDCNET_DEVICE_TYPE.getByType(device);
     }
    public int getThrottleAddress() {
        // The full unsigned byte is used, so the result ranges from 0 to 255.
        int device = (int)(short)(data[8] & 0xFF);
        return  device;
     }
}
