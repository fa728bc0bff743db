/*
 * Builds an 8-byte status request sent as a throttle to a target device given by type and address,
 * and exposes those two target fields.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class StatusRequest extends BasePacket{

    public StatusRequest(int device_Address, _DXDCNET_DEVICE_TYPE Target_type, int Target_Address){
        super(8);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(device_Address);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_STATUS_REQUEST);
        this.setTarget_Device_Type(Target_type);
        this.setTarget_Address(Target_Address);
        this.VerifyData();
    }

    public _DXDCNET_DEVICE_TYPE getTarget_Device_Type(){
        return _DXDCNET_DEVICE_TYPE.getByType((int)this.data[5] & 0xff & 0x0f);
    }
    public void setTarget_Device_Type(_DXDCNET_DEVICE_TYPE Type){
        // The target type goes in the low nibble of byte 5 while the high nibble is kept; every
        // device type code fits in four bits.
        int temp = (int)this.data[5] & 0xFF & 0xF0;
        temp = temp | ((int)Type.getValue() & 0xFF);
        this.data[5] = (byte) temp;
    }

    public int getTarget_Address(){
        return (int)this.data[6] & 0xff;
    }
    public void setTarget_Address(int Target_Address){
        // The cast keeps only the low eight bits, so 300 is stored and read back as 44.
        this.data[6] = (byte) Target_Address;
    }
}
