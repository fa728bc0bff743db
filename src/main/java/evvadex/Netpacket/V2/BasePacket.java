/*
 * Holds a raw packet byte array and the header layout shared by the packet classes. Bytes 0 and 1
 * are 0xFF, byte 2 packs the device type in its high nibble and the length in its low nibble, byte
 * 3 is the device address, byte 4 is the command and the last byte is an XOR checksum. Subclasses
 * size the buffer, write their fields and then call VerifyData.
 */
package evvadex.Netpacket.V2;

import evvadex.Netpacket.V2.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V2.base._DXDCNET_DEVICE_TYPE;

public class BasePacket {
    public byte[] data;//数据包数据
    private int initialValue = 100;
    /**
     * Cached copies only; the getters re-read them from data on each call, so the byte array is
     * what counts.
     */
    private  _DXDCNET_DEVICE_TYPE DeviceType;//设备类型
    private  _DXDCNET_COMMAND_TYPE CommandType;//命令类型
    public byte[] GetPacketData() {
        return data;
    }
    
    public BasePacket(){
    	this(16);
    }
    
    /**
     * The length nibble is set to size minus two, so 9 bytes gives 7; a size of zero or less
     * leaves data null.
     */
    public BasePacket(int value){
    	if(value>0){
    		data= new byte[value];
    		data[0] = (byte) 0xff;
    		data[1] = (byte) 0xff ;
    		if(data.length>2)
    		{
    			this.setPacketLength(data.length-2);
    		}
    	}
    }
    
    /**
     * Arrays of three or more bytes are copied as they are, without checking the header; shorter
     * input falls back to a new 16-byte packet with FF FF and length 14.
     */
    public BasePacket(byte[] value) {
        if (value.length > 2) {
            data = new byte[value.length];
            System.arraycopy(value, 0, data, 0, value.length);
        } else {
            data = new byte[16];
            data[0] = (byte) 0xff;
            data[1] = (byte) 0xff;
            this.setPacketLength(data.length - 2);
        }
    }

    //设备类型设置
    public void setDeviceType(_DXDCNET_DEVICE_TYPE value) {
        DeviceType = value;
        // Masking with 0x0f clears any earlier type while keeping the length nibble.
        int buf = (data[2] & 0xff & 0x0f);// HEAD(2)
        buf = buf | (value.getValue() << 4);
        data[2] = (byte) buf;
    }

    //设备类型获取
    public _DXDCNET_DEVICE_TYPE getDeviceType() {
        DeviceType = _DXDCNET_DEVICE_TYPE.getByType((data[2] & 0xff & 0xf0) >> 4);
        return DeviceType;
    }

    //命令类型设置
    public void setCommandType(_DXDCNET_COMMAND_TYPE value) {
        CommandType = value;
        data[4] = (byte) value.getValue();
    }

    //命令类型获取
    public _DXDCNET_COMMAND_TYPE getCommandType() {
        CommandType = _DXDCNET_COMMAND_TYPE.getCommandType(data[4] & 0xff);
        return CommandType;
    }

    //设置数据包的设备地址，一般不能大于255
    public void setDeviceAddress(int value) {
        data[3] = (byte) (value & 0xff);// Address(1)
    }

    //获取数据包的设备地址
    public int getDeviceAddress() {
        return (int) (data[3] & 0xff);// Address(1)
    }

    //获取包长度
    public int getPacketLength() {
        return (data[2] & 0xff & 0x0f);
    }

    //设置包长度
    public void setPacketLength(int value) {
        // Only four bits fit, so a length of 17 would be stored as 1.
        data[2] = (byte) ((value & 0x0f) | (data[2] & 0xff & 0xf0));
    }
    //校验数据，发送数据前一定要先校验一下，不然协议解析不到这个数据包
    public byte VerifyData() {
        if (data.length <= 5) {
            return 0x00;
        }
        // Worked example: in a 6-byte packet with data[2..4] = 07, 01, 02, the check is 07^01^02 =
        // 04, which is written to data[5].
        int check = data[2] & 0xff;
        for (int i = 3; i < (data.length - 1); i++) {
            check = check ^ (data[i] & 0xff);
        }
        data[data.length - 1] = (byte) check;// 校验位
        return data[data.length - 1];
    }
    //判断数据包是否有效，校验位不做比较，总是返回true
    public boolean IsValid() {
        for (int i = 2; i < (data.length - 1); i++) {
            byte b = data[i];
        }
        byte check = data[data.length - 1];
        return true;
    }

    public String ToString() {
        String k = "(";
        k += this.ToDataString();
        k += ")";
        return k;
    }
    public String ToDataString() {
        String k = "";
        for (int i = 0; i < data.length; i++) {
            k += String.format("%02X", (0xff & data[i])) + " ";
        }
        return k;
    }
}
