/*
 * Builds an 8-byte version request sent as a throttle to a target device, keeping the target type
 * in the low nibble of byte 5 and the target address in byte 6.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class VersionRequest extends BasePacket {

    public VersionRequest(int device_Address, _DXDCNET_DEVICE_TYPE Target_type, byte Target_Address){
        super(8);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(device_Address);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_VERSION_REQUEST);
        this.setTarget_Device_Type(Target_type);
        this.setTarget_Address(Target_Address);
        this.VerifyData();
    }

    /**
     * Blank request whose fields are filled in later through the setters.
     */
    public VersionRequest(){
        super(8);
    }

    public _DXDCNET_DEVICE_TYPE getTarget_Device_Type(){
        return _DXDCNET_DEVICE_TYPE.getByType((int)this.data[5] & 0xff & 0x0f);
    }
    public void setTarget_Device_Type(_DXDCNET_DEVICE_TYPE Type){
        int temp = (int)this.data[5] & 0xFF & 0xF0;
        // The code is ORed in unmasked; every device type code is at most 0x0F, so the kept high
        // nibble is not disturbed.
        temp = temp | Type.getValue();
        this.data[5] = (byte) temp;
    }

    public byte getTarget_Address(){
        return (byte) (this.data[6] & 0xff);
    }

    public void setTarget_Address(byte Target_Address){
        this.data[6] = (byte) (Target_Address & 0xff);
    }
}
