/*
 * Collects a decoder's data block as 4-byte packets in a 1024-byte buffer and decodes fixed fields
 * from it: a manufacturer byte, a 32-bit little-endian decoder id, four CV bytes, a big-endian
 * image number and a zero-terminated name. DataIn stores each packet at the offset given by its
 * order and counts accepted packets up to package_size, and AllDataIn reports when that count is
 * reached. The getters read the buffer directly whether or not all packets have arrived, and
 * printData builds a text report from them.
 */
package evvadex.lib;

public class railcomplusdata {
    /**
     * Always 1024 bytes, so packet orders 0 to 255 fit; unwritten bytes stay zero, so getters
     * return zeros for fields not yet received.
     */
    public byte[] data = new byte[1024];
    private int package_count;
    private int package_size;

    public railcomplusdata(int size) {
        package_size = size;
        package_count = 0;
    }

    /**
     * Copies at most 1024 bytes of argdata, truncating longer input and zero-filling the rest, and
     * expects 25 packets.
     */
    public railcomplusdata(byte[] argdata) {
        package_size = 25;
        package_count = 0;

        for (int i = 0; i < data.length; i++) {
            if (i < argdata.length) {
                data[i] = argdata[i];
            } else {
                data[i] = (byte) 0;
            }
        }
    }

    // 加入一包资料
    public void DataIn(int packet_order, byte[] packet_data) {
        // The upper bound is data.length / 4 - 1 = 255, the last order whose 4 bytes fit in the
        // buffer.
        if (packet_order < 0 || packet_order > data.length / 4 - 1)
            return;
        if (packet_data == null || packet_data.length != 4)
            return;
        // Once package_count reaches package_size, further packets are dropped; a repeated order
        // overwrites its slot but is still counted as a new packet.
        if (package_count >= package_size)
            return;

        for (int i = 0; i < 4; i++) {
            data[packet_order * 4 + i] = packet_data[i];
        }

        package_count++;
    }

    public boolean AllDataIn() {
        // Same as package_count >= package_size; with size 25 this turns true right after the 25th
        // accepted packet.
        return package_count + 1 > package_size;
    }

    // 厂商编号
    public int getFactory_id() {
        int ret;

        ret = (data[0] & 0xFF);

        return ret;
    }

    // 解码器编号
    public long getDecoder_id() {
        long ret;

        // Little-endian over bytes 4 to 7: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678; the long
        // type keeps values above 0x7FFFFFFF positive.
        ret = (data[7] & 0xFF) * 0x01000000L + (data[6] & 0xFF) * 0x00010000L +
                (data[5] & 0xFF) * 0x00000100L + (data[4] & 0xFF);

        return ret;
    }

    // 解码器编号hex string
    public String getDecoder_id_hex_string() {
        String ret;

        ret = String.format("0x%08X", getDecoder_id());

        return ret;
    }

    // CV 01
    public byte getCV01() {
        // Masking and casting back yields the same signed byte, so callers must mask with 0xFF
        // again for 0 to 255, as printData does.
        return (byte) (data[8] & 0xFF);
    }

    // CV 17
    public byte getCV17() {
        return (byte) (data[9] & 0xFF);
    }

    // CV 18
    public byte getCV18() {
        return (byte) (data[10] & 0xFF);
    }

    // CV 29
    public byte getCV29() {
        return (byte) (data[11] & 0xFF);
    }

    // 头像编号
    public int getLocoImage() {
        int ret;

        // Big-endian over bytes 14 and 15: 0x01 then 0x02 gives 1 * 256 + 2 = 258.
        ret = (data[14] & 0xFF) * 256 + (data[15] & 0xFF);
        return ret;
    }

    // 解码器名称
    public String getDecoderName() {
        String ret;
        byte[] temp = new byte[28];
        int len = 0;

        // Copies the 28 name bytes from offset 16 and records the index of the first zero byte as
        // the length; a zero in the first byte gives an empty name.
        for (int i = 0; i < temp.length; i++) {
            temp[i] = data[16 + i];
            if (temp[i] == 0 && len == 0) {
                len = i;
            }
        }

        if (len == 0) {
            return "";
        }

        byte[] name = new byte[len];

        for (int i = 0; i < len; i++) {
            name[i] = temp[i];
        }

        // Decodes with the platform default charset.
        ret = new String(name);

        return ret;
    }

    public void printData() {
        String s;
        String DECODER_NAME = getDecoderName();

        s = "PRINT\n\n\n";
        s += "DECODER Factory : " + getFactory_id() +
                "[" + String.format("0x%04X", getFactory_id()) + "]\n";
        s += "DECODER ID      : " + getDecoder_id() + "\n";
        s += "DECODER ID HEX  : " + getDecoder_id_hex_string() + "\n";
        s += "DECODER NAME    : " + DECODER_NAME + "\n";
        s += "DECODER CV[01]  : " + String.format("0x%02X (%03d)", getCV01(), getCV01() & 0xFF) + "\n";
        s += "DECODER CV[17]  : " + String.format("0x%02X (%03d)", getCV17(), getCV17() & 0xFF) + "\n";
        s += "DECODER CV[18]  : " + String.format("0x%02X (%03d)", getCV18(), getCV18() & 0xFF) + "\n";
        s += "DECODER CV[29]  : " + String.format("0x%02X (%03d)", getCV29(), getCV29() & 0xFF);

        printString(s);
    }

    private void printString(String s) {
        System.out.println(s);
    }
}
