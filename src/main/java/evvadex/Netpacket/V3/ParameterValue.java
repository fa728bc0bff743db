/*
 * Reads a parameter reply of exactly 8 bytes: the parameter address from data[5] and its value
 * from data[6].
 */
package evvadex.Netpacket.V3;

public class ParameterValue extends BasePacket {

	public ParameterValue(BasePacket packet) {
        super(8);
        if (packet.data.length == 8) {
            System.arraycopy(packet.data, 0, data, 0, packet.data.length);
        }
    }
	
	public byte getParamterAddress() {
        int data5 = data[5] & 0xFF;
        return (byte) data5;
    } 
	
	/**
	 * The raw byte is returned, so 0xC8 comes back as -56.
	 */
	public byte getParamterValue() {
        int data6 = data[6] & 0xFF;
        return (byte) data6;
    }
}
