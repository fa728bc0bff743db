/*
 * Builds a 16-byte throttle ID request holding the first 12 bytes of the UID in bytes 3-14,
 * followed by VerifyData.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class ThrottleIDRequest extends BasePacket {

    public ThrottleIDRequest(byte[] UID)
    {
        super(16);

        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);

        // The UID must have at least 12 bytes or ArrayIndexOutOfBoundsException is thrown; any
        // extra bytes are ignored.
        for (int i = 0; i < 12; i++) {
            this.data[3 + i] = (byte)(UID[i] & 0xff);
        }

        this.VerifyData();
    }

}
