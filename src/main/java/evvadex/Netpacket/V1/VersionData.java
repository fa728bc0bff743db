/*
 * Holds an 8-byte version report with the hardware version in byte 5 and the software version in
 * byte 6. It can be built from all fields, left blank for the setters, or copied from a received
 * packet.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class VersionData extends BasePacket{

    public VersionData(_DXDCNET_DEVICE_TYPE deviceType,byte deviceAddress,byte HardwareVersion,byte SoftwareVersion){
        super(8);
        this.setDeviceType(deviceType);
        this.setDeviceAddress(deviceAddress);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_VERSION_DATA);
        this.setHardwareVersion(HardwareVersion);
        this.setSoftwareVersion(SoftwareVersion);
        this.VerifyData();
    }
    /**
     * Leaves every byte as the base constructor set it, to be filled in through the setters.
     */
    public VersionData(){
        super(8);
    }

    public VersionData(BasePacket packet){
        super(8);
        // A packet of any other length is not copied.
        if(packet.data.length == this.data.length){
            System.arraycopy(packet.data,0,this.data,0,packet.data.length);
        }
    }

    public byte getHardwareVersion(){
        return (byte) ((this.data[5] & 0xff));
    }
    public void setHardwareVersion(byte Version){
        this.data[5] = (byte) (Version & 0xff);
    }

    public byte getSoftwareVersion(){
        return (byte)(this.data[6] & 0xff);
    }
    public void setSoftwareVersion(byte Version){
        this.data[6] = (byte) (Version & 0xff);
    }
}
