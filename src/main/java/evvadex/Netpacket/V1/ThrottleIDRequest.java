/*
 * Builds a 16-byte throttle ID request carrying a 12-byte identifier in bytes 3 to 14.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class ThrottleIDRequest extends BasePacket {

    public ThrottleIDRequest(byte[] Mac) {
        super(16);
        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        // Mac needs at least 12 bytes or the loop throws ArrayIndexOutOfBoundsException; bytes
        // past 12 are ignored.
        for (int i = 0; i < 12; i++) {
            this.data[i + 3] = (byte) (Mac[i] & 0xff);
        }
        this.VerifyData();
    }
}
