/*
 * Builds and decodes a 10-byte throttle command that sets loco functions. The address occupies
 * bytes 5–6, with bit 7 of byte 6 as the long-address flag. Byte 7 carries the function group in
 * its upper bits and, for group 1, functions 8–12 in bits 0–4; byte 8 carries functions 0–7. The
 * building constructor writes the header, flag, address, group and function bits in that order,
 * because setLocoAddress branches on the flag and setFunction branches on the group, and it calls
 * VerifyData last.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_FUNCTION_GROUP;

public class LocoControlFunction extends BasePacket
{

    /**
     * A null packet or null data is tolerated here; anything other than exactly 10 bytes leaves
     * the new buffer unchanged.
     */
    public LocoControlFunction(BasePacket bp)
    {
        super(10);
        if (bp != null && bp.data != null && bp.data.length == 10)
        {
            System.arraycopy(bp.data, 0, data, 0, bp.data.length);
        }
    }

    /**
     * 机车功能控制,设定为控制命令
     *
     * @param DeviceAddress 设备地址
     * @param isLongAddress 是否长地址
     * @param locoAddress 机车地址
     * @param GroupID 功能组
     * @param Function 功能状态
     */
    public LocoControlFunction(int DeviceAddress, boolean isLongAddress, int locoAddress, _DXDCNET_FUNCTION_GROUP GroupID, boolean[] Function)
    {
        super(10);

        this.setDeviceType(_DXDCNET_DEVICE_TYPE.T_THROTTLE);
        this.setDeviceAddress(DeviceAddress);
        this.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_FUNCTION);
        this.setIsLongAddress(isLongAddress);
        this.setLocoAddress(locoAddress);
        this.setFunctionGroup(GroupID);
        this.setFunction(Function);
        this.VerifyData();
    }

    public boolean getIsLongAddress()
    {
        return (data[6] & 0XFF & 0X80) > 0;
    }

    /**
     * Clearing keeps bits 0–6 of byte 6, so the address high byte survives a change of flag.
     */
    public void setIsLongAddress(boolean isLongAddress)
    {
        int temp = (data[6] & 0XFF);
        if (isLongAddress)
        {
            temp |= 0X80;
        }
        else
        {
            temp &= 0X7F;
        }

        data[6] = (byte) (temp);
    }

    public int getLocoAddress()
    {
        if (this.getIsLongAddress())
        {
            // The long flag is bit 7 of byte 6, the address high byte, so it is masked off
            // here.
            return (data[6] & 0X7F) * 256 + (data[5] & 0XFF);
        }
        else
        {
            return (data[5] & 0XFF);
        }
    }

    /**
     * The long form splits the address and ORs in the flag: 1234 gives byte 5 = 210 and byte 6 = 4
     * | 0x80 = 0x84. The short form writes only byte 5, so a value over 255 keeps just its low
     * byte and byte 6 is left alone.
     */
    public void setLocoAddress(int Address)
    {
        if (this.getIsLongAddress())
        {
            data[5] = (byte) (0XFF & (Address % 256));
            data[6] = (byte) (0XFF & (Address / 256) | 0X80);
        }
        else
        {
            data[5] = (byte) (0XFF & (Address % 256));
        }
    }

    public _DXDCNET_FUNCTION_GROUP getFunctionGroup()
    {
        // Bits 6–7 shifted right by 5 give 0, 2, 4 or 6. A result above 2 means bit 7 is set, and
        // then the whole byte is the lookup key; otherwise only bits 6–7 are. Example: 0x45 looks
        // up 0x40, while 0x9A looks up 0x9A.
        int functionGroup = (((data[7] & 0XFF) & 0XC0) >> 5) > 2 ? (data[7] & 0XFF) : ((data[7] & 0XFF) & 0XC0);
        return _DXDCNET_FUNCTION_GROUP.getByType(functionGroup);
    }

    /**
     * ORs the group value into byte 7 without clearing it, so bits already set stay set; the
     * constructor calls it before setFunction fills bits 0–4.
     */
    public void setFunctionGroup(_DXDCNET_FUNCTION_GROUP functionGroup)
    {
        int temp = (data[7] & 0XFF) & 0XFF;
        temp = temp | (functionGroup.getValue() & 0XFF);
        data[7] = (byte) temp;
    }

    public short getFunctionValue()
    {
        // Only the low six bits of byte 7 are kept; example bytes 0x05, 0x03 give 5*256 + 3 =
        // 1283.
        return (short) ((short) ((((data[7] & 0XFF) & 0X3F) * 256 + ((short) (data[8] & 0XFF))) & 0XFFFF));
    }

    /**
     * Overwrites bytes 7 and 8 completely, group bits included. The 0xFFFF mask makes a negative
     * short unsigned, so -1 writes 0xFF to both bytes.
     */
    public void setFunctionValue(short functionContent)
    {
        data[7] = (byte) ((functionContent & 0XFFFF) / 256);
        data[8] = (byte) ((functionContent & 0XFFFF) % 256);
    }

    /**
     * Always returns 13 entries: 0–7 come from bits 0–7 of byte 8, and 8–12 come from bits 0–4 of
     * byte 7 only when the group decodes as T_FUNCTION_GROUP_1, otherwise they are false.
     */
    public boolean[] getFunction()
    {
        int FL1 = (data[7] & 0XFF);
        int FL2 = (data[8] & 0XFF);

        boolean[] Functions = new boolean[13];
        Functions[0 + 0] = ((FL2 >> 0) & 0X1) > 0;
        Functions[0 + 1] = ((FL2 >> 1) & 0X1) > 0;
        Functions[0 + 2] = ((FL2 >> 2) & 0X1) > 0;
        Functions[0 + 3] = ((FL2 >> 3) & 0X1) > 0;
        Functions[0 + 4] = ((FL2 >> 4) & 0X1) > 0;
        Functions[0 + 5] = ((FL2 >> 5) & 0X1) > 0;
        Functions[0 + 6] = ((FL2 >> 6) & 0X1) > 0;
        Functions[0 + 7] = ((FL2 >> 7) & 0X1) > 0;

        if (getFunctionGroup() == _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1)
        {
            Functions[8 + 0] = ((FL1 >> 0) & 0X1) > 0;
            Functions[8 + 1] = ((FL1 >> 1) & 0X1) > 0;
            Functions[8 + 2] = ((FL1 >> 2) & 0X1) > 0;
            Functions[8 + 3] = ((FL1 >> 3) & 0X1) > 0;
            Functions[8 + 4] = ((FL1 >> 4) & 0X1) > 0;
        }
        else
        {
            Functions[8 + 0] = false;
            Functions[8 + 1] = false;
            Functions[8 + 2] = false;
            Functions[8 + 3] = false;
            Functions[8 + 4] = false;
        }

        return Functions;
    }

    /**
     * Updates bits in place, so entries missing from a shorter array keep their old state. Indices
     * 0–7 set or clear bit i of byte 8; later indices touch bit i - 8 of byte 7 only for group 1,
     * which is why the group must be set first. Example: {true, false, true} sets bits 0 and 2 of
     * byte 8 and clears bit 1.
     */
    public void setFunction(boolean[] Function)
    {
        int FL1 = (data[7] & 0XFF);
        int FL2 = (data[8] & 0XFF);
        for (int i = 0; i < Function.length; i++)
        {
            if (i < 8)
            {
                if (Function[i])
                {
                    FL2 |= (1 << i);
                }
                else
                {
                    FL2 &= ((~(1 << i)) & 0XFF);
                }
            }
            else //超过7的仅在功能组1设置
            {
                if (getFunctionGroup() == _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1)
                {
                    if (Function[i])
                    {
                        FL1 |= (1 << (i - 8));
                    }
                    else
                    {
                        FL1 &= ((~(1 << (i - 8))) & 0XFF);
                    }
                }
            }
        }

        data[7] = (byte) FL1;
        data[8] = (byte) FL2;
    }

}
