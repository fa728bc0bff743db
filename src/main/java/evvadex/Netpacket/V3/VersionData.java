/*
 * Carries version data in an 8-byte frame, with the hardware version in byte 5 and the software
 * version in byte 6. Device type and address come from the caller. The full constructor writes
 * them and runs VerifyData; the empty and copy constructors do not.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class VersionData extends BasePacket {

    public VersionData(_DXDCNET_DEVICE_TYPE device_type, byte device_address, byte HardwareVersion, byte SoftwareVersion)
    {
        super(8);
        // The device type is taken from the argument rather than fixed to throttle, so any device
        // can report its version.
        this.setDeviceType(device_type);
        this.setDeviceAddress(device_address);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_VERSION_DATA);
        this.setHardwareVersion(HardwareVersion);
        this.setSoftwareVersion(SoftwareVersion);
        this.VerifyData();
    }

    public VersionData()
    {
        super(8);
    }

    public VersionData(BasePacket packet)
    {
        super(8);
        // Only 8-byte packets are copied; others leave a zero frame.
        if (packet.data.length == 8)
            System.arraycopy(packet.data, 0, this.data, 0, packet.data.length);
    }

    public byte getHardwareVersion()
    {
        return (byte) (data[5] & 0xFF);
    }

    public void setHardwareVersion(byte b)
    {
        data[5] = (byte) (b & 0xFF);
    }

    public byte getSoftwareVersion()
    {
        return (byte) (data[6] & 0xFF);
    }

    public void setSoftwareVersion(byte b)
    {
        data[6] = (byte) (b & 0xFF);
    }

}
