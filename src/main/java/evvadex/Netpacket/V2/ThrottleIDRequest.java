/*
 * Builds a 16-byte throttle ID request: it sets the device type, copies 12 caller bytes into bytes
 * 3 to 14, then calls VerifyData.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class ThrottleIDRequest extends BasePacket {

    public ThrottleIDRequest(byte[] data) {
        super((16));

        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);

        // The input needs at least 12 bytes or the loop throws, and any bytes past the twelfth are
        // ignored.
        for (int i = 0; i < 12; i++) {
            this.data[i + 3] = (byte)(data[i] & 0xff);
        }

        VerifyData();
    }


}
