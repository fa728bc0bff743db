/*
 * Holds an 8-byte version report, with the hardware version in byte 5 and the software version in
 * byte 6. It can be fully built and verified, left empty, or copied from a packet of exactly 8
 * bytes.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class VersionData extends BasePacket {




    public VersionData(_DXDCNET_DEVICE_TYPE device_type, byte device_id_address, byte hardware_version, byte software_version)
    {
        super((8));

        setDeviceType(device_type);
        setDeviceAddress(device_id_address);
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_VERSION_DATA);
        setHardwareVersion(hardware_version);
        setSoftwareVersion(software_version);
        VerifyData();
    }


    public VersionData()
    {
        super((8));

    }


    public VersionData(BasePacket other)
    {
        super((8));

        // Any other length copies nothing.
        if (other.data.length == 8)
            System.arraycopy(other.data, 0, data, 0, other.data.length);
    }




    public byte getHardwareVersion()
    {
        // Versions come back signed, so 200 reads as -56.
        return (byte)(data[5] & 0xFF);
    }

    public void setHardwareVersion(byte value)
    {
        this.data[5] = (byte)(value & 0xff);
    }


    public byte getSoftwareVersion()
    {
        // Also signed: 0xFF reads as -1.
        return (byte)(data[6] & 0xff);
    }


    public void setSoftwareVersion(byte value)
    {
        this.data[6] = (byte)(value & 0xff);
    }




}
