/*
 * Builds the 10-byte locomotive function command. Byte 5 carries the long-address flag in bit 7
 * plus the high address bits, and byte 6 the low address byte. Byte 7 holds the function group in
 * bits 7-6 and functions 8-12 in bits 4-0, byte 8 holds functions 0-7, and byte 9 is the checksum.
 * The long-address flag must be set before the address, because setLocoAddress and getLocoAddress
 * branch on it; VerifyData runs after every field.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V1.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V1.base._FUNCTION_GROUP;

public class LocoControlFunction extends BasePacket
{	
	
	public LocoControlFunction(int DeviceAddress,boolean IsLongAddress,int LocoAddress,
			_FUNCTION_GROUP FunctionGroup,boolean[] LocoFunction)
	{
        super(10);
        setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        setDeviceAddress(DeviceAddress); 
        setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_FUNCTION);
        this.setIsLongAddress(IsLongAddress);
        setLocoAddress(LocoAddress);
        setFunctionGroup(FunctionGroup);
        setFunction(LocoFunction);
        VerifyData();
	}


	/**
	 * 获取机车地址长度属性
	 * @return true 长地址
	 */
	public boolean getIsLongAddress()
	{
		return (data[5]&0xFF&0x80)>0?true:false;
	}


	public void setIsLongAddress(boolean IsLongAddress)
	{
		int ValueTran=(data[5]&0xFF);
		if (IsLongAddress)
		{
			ValueTran=ValueTran|(0x80);
		}else{
			// Clearing the flag keeps the other bits of byte 5, including any high address bits
			// already written.
			ValueTran=ValueTran&(~0x80&0xFF);
		}
		data[5]=(byte)(ValueTran&0xFF);
	}


	/**
	 * 获取地址值
	 * @return 如果是长地址 会根据长地址标识位来提取地址  
	 * 		   短地址 直接提取8字节组合
	 */
	public int getLocoAddress()
	{
		if (getIsLongAddress())
		{
			return (data[5]&0xFF&0x7F)*256+(data[6]&0xFF);
		}else{
			return (data[6]&0xFF);
		}
	}

	public void setLocoAddress(int LocoAddress)
	{
		// For a long address, 1234 gives byte 5 = 0x84 (the flag plus 4) and byte 6 = 0xD2 (210).
		// A short address writes only byte 6, so 300 is stored as 44 and byte 5 is left as it was.
		if (getIsLongAddress())
		{
			data[6]=(byte)(((LocoAddress)%256)&0xFF);
			data[5]=(byte)((((LocoAddress)/256)&0x7F)|0x80);
		}else{
			data[6]=(byte)(((LocoAddress)%256)&0xFF);
		}
	}


	/**
	 * 获取机车控制功能组
	 * @return
	 */
	public _FUNCTION_GROUP getFunctionGroup()
	{
		return _FUNCTION_GROUP.getByType((byte)((((data[7]&0xFF)&0xC0)>>6)& 0xFF));
	}

	public void setFunctionGroup(_FUNCTION_GROUP FunctionGroup)
	{
		// The mask works out to 0x3F, which clears the group bits and keeps bits 0-5.
		int ValueTran=((data[7])&0xFF)&((~0xC0)&0x3F);
		ValueTran=ValueTran|(((FunctionGroup.getValue() & 0xFF) <<6));
		data[7]=(byte)(ValueTran & 0xFF);
	}
	
	/**
	 * 获取功能组的索引值
	 * @return
	 */
	public short getFunctionValue()
	{
		return (short)((((data[7]&0xFF)&0x3F)*256+
				(data[8]&0x3F))&0xFFFF);
	}
	
	public void setFunctionValue(short FunctionValue)
	{
		// Overwrites all of bytes 7 and 8, including the function-group bits in byte 7.
		data[7]=(byte)(((FunctionValue&0xFFFF)/256)&0xFF);
		data[8]=(byte)(((FunctionValue&0xFFFF)%256)&0xFF);
	}
	/**
	 * 获取机车功能组
	 * @return
	 */
	public boolean[] getFunction()
	{
		// Indexes 0-7 come from byte 8 bits 0-7, and indexes 8-12 from byte 7 bits 0-4.
		boolean[] FunctionOut=new boolean[13];
		int SourceValue1=0;
		int SourceValue2=0;
		SourceValue1=(data[7] & 0xFF);
		SourceValue2=(data[8] & 0xFF);
		FunctionOut[0]=(SourceValue2 & 1)>0;
		FunctionOut[1]=(SourceValue2 & 2)>0;
		FunctionOut[2]=(SourceValue2 & 4)>0;
		FunctionOut[3]=(SourceValue2 & 8)>0;
		FunctionOut[4]=(SourceValue2 & 16)>0;
		FunctionOut[5]=(SourceValue2 & 32)>0;
		FunctionOut[6]=(SourceValue2 & 64)>0;
		FunctionOut[7]=(SourceValue2 & 128)>0;
		FunctionOut[8]=(SourceValue1 & 1)>0;
		FunctionOut[9]=(SourceValue1 & 2)>0;
		FunctionOut[10]=(SourceValue1 & 4)>0;
		FunctionOut[11]=(SourceValue1 & 8)>0;
		FunctionOut[12]=(SourceValue1 & 16)>0;
		return FunctionOut;
	}
	public void setFunction(boolean[] FunctionIn)
	{
		int SourceValue1=0;
		int SourceValue2=0;
		SourceValue1=(data[7] & 0xFF);
		SourceValue2=(data[8] & 0xFF);
		// Bits beyond the array's length are left as they were. Index i from 8 up maps to bit i-8
		// of byte 7, so an array longer than 14 entries also writes the group bits 6 and 7.
		for (int i=0;i<FunctionIn.length;i++)
		{
			if (i<8)
			{
				if (FunctionIn[i]){
					SourceValue2=SourceValue2|(1 << i);
				}else{
					SourceValue2=SourceValue2&(~(1<<i)&0xFF);
				}
			}else{
				if (FunctionIn[i]){
					SourceValue1=SourceValue1|(1 << i-8);
				}else{
					SourceValue1=SourceValue1&(~(1<<(i-8))&0xFF);
				}
			}
		}
		data[7]=(byte)(SourceValue1 & 0xFF);
		data[8]=(byte)(SourceValue2 & 0xFF);
	}

	
}
