/*
 * Builds and reads the 9-byte accessory command packet on top of BasePacket's shared header
 * layout. The first constructor fills in the device type, sender address, command code and length.
 * It then writes the target address into bytes 5-6 and the open and left flags into bits 7 and 6
 * of byte 7. VerifyData runs last because the checksum covers all of those bytes.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

public class AccessoryControl extends BasePacket
{	
	public AccessoryControl(byte DeviceAddress,int Target_Address,boolean Is_Open,boolean Is_Left)
	{
        super(9);
        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(DeviceAddress); 
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_ACCESSORY_CONTROL);
        setPacketLength(7);
        setTarget_Address(Target_Address);
        setIs_Open(Is_Open);
        setIs_Left(Is_Left);
        VerifyData();
	}
	
	/**
	 * Copies the source bytes only when the source is exactly 9 bytes long. Any other length
	 * leaves a blank packet holding just the 0xFF markers and length nibble 7, and the copied
	 * checksum is not rechecked.
	 */
	public AccessoryControl(BasePacket data)
	{
		super(9);
		if (data.GetPacketData().length==9) System.arraycopy(data.GetPacketData(),0, this.data, 0, data.GetPacketData().length);
	}
	
	/**
	 * 获取目标地址
	 * @return
	 */
	public int getTarget_Address()
	{
		return ((data[5]&0xFF)&0x7F)*256+(data[6]&0xFF);
	}
	
	/**
	 * 获取动作方式是闭合还是断开
	 * @return
	 */
	public boolean getIs_Open()
	{
		return (((data[7]&0xFF)&0x80)>0);
	}
	
	/**
	 * 获取动作方向是否为左
	 * @return
	 */
	public boolean getIs_Left()
	{
		return (((data[7]&0xFF)&0x40)>0);
	}
	
	/**
	 * 设置目标地址
	 * @param Target_Address 目标地址
	 * @description 长地址
	 */
	public void setTarget_Address(int Target_Address)
	{
		// Bit 7 of byte 5 is always set here and masked off by the getter. For example, 300 is
		// stored as 0x81 and 0x2C and read back as 1*256+44=300; addresses above 32767 lose their
		// top bit.
		data[5]=(byte)(((Target_Address/256)|0x80)&0xFF);
		data[6]=(byte)((Target_Address%256)&0xFF);
	}
	public void setIs_Open(boolean Is_Open)
	{
		// Changes only bit 7 of byte 7 and keeps the left flag in bit 6. The checksum is not
		// refreshed, so call VerifyData after changing a field on a finished packet.
		int TranData=(data[7] & 0xFF);
		if (Is_Open)
		{
			TranData=TranData | (byte)(0x80&0xFF);
		}else{
			TranData=TranData &	(byte)(~(byte)(0x80)&0xFF);
		}
		data[7]=(byte)(TranData & 0xFF);
	}
	public void setIs_Left(boolean Is_Open)
	{
		int TranData=(data[7] & 0xFF);
		if (Is_Open)
		{
			TranData=TranData | (byte)(0x40&0xFF);
		}else{
			TranData=TranData & (byte)(~(byte)(0x40)&0xFF);
		}
		data[7]=(byte)(TranData & 0xFF);
	}
}
