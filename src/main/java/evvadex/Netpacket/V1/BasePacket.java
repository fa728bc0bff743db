/*
 * Holds the raw byte array behind every packet type, plus accessors for the common header. The
 * header is two 0xFF marker bytes, then byte 2 packing device type (high nibble) and length (low
 * nibble), byte 3 for the sender address, byte 4 for the command code, and a trailing XOR
 * checksum. Subclasses allocate through the int constructor and call setters that each edit only
 * their own bits, so VerifyData must run after the last field is written.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;

/**
 定义一个通讯数据包基本类,处理数据的基本操作方法
 */
public class BasePacket
{
	/**
	 * Cached copy only; getDeviceType overwrites it from byte 2, so the array is what counts.
	 */
	private _DXDCNET_DEVICE_TYPE DeviceType;
	private _DXDCNET_COMMAND_TYPE CommandType;
	/**
	 * GetPacketData returns this same array, so callers that write to it change the packet
	 * directly.
	 */
	public byte[] data;
	public BasePacket()
	{
		this(16);
	}
	public BasePacket(int DataSize)
	{
		// A size of zero or less leaves data null.
		if (DataSize>0)
		{
			data=new byte[DataSize];
			data[0]=(byte)0xFF;
			data[1]=(byte)0xFF;
			if (DataSize>2)
			{
				// The length field has 4 bits: a 9-byte packet stores 7, and sizes above 17 keep
				// only the low nibble of size minus 2.
				setPacketLength(DataSize-2);
			}
		}
	}
	public BasePacket(byte[] Data)
	{
		// Input of 2 bytes or fewer is replaced by a 16-byte blank packet with length 14.
		if (Data.length>2)
		{
			data=new byte[Data.length];
			System.arraycopy(Data, 0, data, 0, Data.length);
		}else{
			data=new byte[16];
			data[0]=(byte)0xFF;
			data[1]=(byte)0xFF;
			setPacketLength(14);
		}
	}
	
	/**
	 * 重定数据包类型
	 * @param DeviceType
	 */
	public void setDeviceType(_DXDCNET_DEVICE_TYPE DeviceType)
	{
		this.DeviceType=DeviceType;
		// Keeps the length nibble, so setDeviceType and setPacketLength can be called in either
		// order.
		int DeviceIndex=(data[2] & 0xFF)&0x0F;
		DeviceIndex=DeviceIndex|(byte)((DeviceType.getValue()<<4)&0xFF);
		data[2]=(byte)(DeviceIndex & 0xFF);
	}
	
	/**
	 * 获取包数据定义类型
	 * @return
	 */
	public _DXDCNET_DEVICE_TYPE getDeviceType()
	{
		DeviceType =_DXDCNET_DEVICE_TYPE.getByType((byte)(((data[2] & 0xFF)&0xF0)>>4));
		return DeviceType;
	}
	
	/**
	 * 设置指令代码
	 * @param CommandType 指令代码类型
	 */
	public void setCommandType(_DXDCNET_COMMAND_TYPE CommandType)
	{
		this.CommandType=CommandType;
		data[4]=(byte)((CommandType.getValue())&0xFF);
	}
	
	/**
	 * 获取指令代码类型
	 * @return
	 */
	public _DXDCNET_COMMAND_TYPE getCommandType()
	{
		CommandType=_DXDCNET_COMMAND_TYPE.getCommandType(data[4] & 0xFF);
		return CommandType;
	}
	
	/**
	 * 重定地址
	 * @param DeviceAddress 地址值
	 */
	public void setDeviceAddress(int DeviceAddress)
	{
		data[3]=(byte)(DeviceAddress & 0xFF);
	}
	
	/**
	 * 获取设定地址
	 * @return
	 */
	public int getDeviceAddress()
	{
		return (data[3]&0xFF);
	}
	
	/**
	 * 获取包数据长度
	 * @return
	 */
	public int getPacketLength()
	{
		return ((data[2] & 0xFF)&0x0F);
	}
	
	/**
	 * 重定包数据长度
	 * @param PacketLength
	 */
	public void setPacketLength(int PacketLength)
	{
		data[2]=(byte)(((data[2] & 0xFF)&0xF0)|(PacketLength & 0x0F));
	}

	/**
	 * 计算包数据是否经过校验,没经过校验就计算数据校验值
	 * @return
	 */
	public byte VerifyData()
	{
		// Arrays of 5 bytes or fewer get no checksum, and 0 is returned.
		if (data.length>5)
		{
			int TranData=(data[2] & 0xFF);
			// XOR starts at byte 2 and runs up to the byte before the last, skipping the markers.
			// For example, bytes 0x27, 0x05, 0x10 give 0x32.
			for (int i=3;i<data.length-1;i++)
			{
				TranData=TranData ^ (data[i] & 0xFF);
			}
			data[data.length-1]=(byte)(TranData & 0xFF);
			return data[data.length-1];
		}
		return 0;
	}
	
	/**
	 * 检测数据包是否有效 (校验值未作比较,始终返回 true)
	 * @return
	 */
	public boolean IsValid()
	{
		for (int i=2;i<data.length-1;i++)
		{
			byte TranData=data[i];
		}
		byte CheckData=data[data.length-1];
		return true;
	}
	/**
	 * 将数据转换为16进制的可读数据
	 * @return
	 */
	public String ToString()
	{
		// Each byte becomes two lowercase hex digits plus a space, all inside parentheses, e.g.
		// "(ff ff 27 ... )".
		String OutValue="(";
		for (byte OutData:data)
		{
			String temp=Integer.toHexString(OutData & 0xFF);
			if (temp.length()>1)
			{
				OutValue=OutValue+temp+" ";
			}else{
				OutValue=OutValue+"0"+temp+" ";
			}
		}
		OutValue=OutValue+")";
		return OutValue; 
	}
	
	public byte[] GetPacketData()
	{
		return data;
	}
	
}
