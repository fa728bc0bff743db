/*
 * A read-only view of a 13-byte locomotive block report, filled only by copying a received packet
 * of exactly 13 bytes; other sizes leave the data bytes zero. Byte 5 packs a 4-bit port index with
 * occupied, short, direction-changed and speed-changed flags in bits 7 to 4. Bytes 6-7 hold the
 * loco address, byte 8 holds direction and speed, and bytes 10-11 hold the acknowledging address.
 */
package evvadex.Netpacket.V1;

import evvadex.Netpacket.V1.base._LOCO_DIRECTION;

public class LocoBlock extends BasePacket
{

	public LocoBlock(BasePacket data)
	{		
		super(13);
		if (data.GetPacketData().length==13) System.arraycopy(data.GetPacketData(), 0, this.data, 0, data.GetPacketData().length);
	}
	
	/**
	 * 获取端口索引
	 * @return 取低4位
	 */
	public byte getPort_Index()
	{
		return (byte)(((data[5]&0xFF)&0x0F)&0xFF);
	}
	
	/**
	 * 获取是否端口上有机车占用
	 * @return
	 */
	public boolean getIs_Engross()
	{
		return (((data[5]&0xFF)&0x80)>0)?true:false;
	}
	
	/**
	 * 获取是否端口上有短路信息
	 * @return
	 */
	public boolean getIs_Short()
	{
		return  (((data[5]&0xFF)&0x40)>0)?true:false;
	}
	
	/**
	 * 获取方向是否已变
	 * @return
	 */
	public boolean Is_Direction_Flag()
	{
		return  (((data[5]&0xFF)&0x20)>0)?true:false;
	}
	
	/**
	 * 获取车速是否以变
	 * @return
	 */
	public boolean Is_Speed_Flag()
	{
		return  (((data[5]&0xFF)&0x10)>0)?true:false;
	}
	
	/**
	 * 获取机车的方向
	 * @return
	 */
	public _LOCO_DIRECTION getLoco_Direction()
	{
		// Bit 7 of byte 8 set means forward and clear means reverse; the low 7 bits give a speed
		// from 0 to 127.
		return (((data[8]&0xFF)&0x80)>0)?_LOCO_DIRECTION.T_LOCO_DIRECTION_F:_LOCO_DIRECTION.T_LOCO_DIRECTION_R;
	}
	/**
	 * 获取机车速度
	 * @return
	 */
	public byte getLoco_Speed()
	{
		return (byte)((data[8]&0xFF)&0x7F);
	}
	
	/**
	 * 获取机车的数据
	 * @return
	 */
	public byte getLoco_Temperature()
	{
		return (byte)(data[9]&0xFF);
	}
	
	/**
	 * 获取机车的占用地址是否为长地址
	 * @return
	 */
	public boolean getIs_LongAddress()
	{
		return (((data[6]&0xFF)&0x80)>0)?true:false;
	}
	
	/**
	 * 获取机车占用地址
	 * @return
	 */
	public int getLoco_Address()
	{
		// Combines both bytes whatever the long-address flag says, masking the flag bit off. For
		// example, 0x84 and 0xD2 give 4*256+210 = 1234.
		return (((data[6]&0xFF)&0x7F)*256+(data[7]&0xFF));
	}

	/**
	 * 设备认证地址
	 * @return
	 */
	public int getLoco_Ack_Address()
	{
		return (((data[10]&0xFF)&0x7F)*256+(data[11]&0xFF));
	}

}
