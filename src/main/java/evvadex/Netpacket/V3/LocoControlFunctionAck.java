/*
 * Decodes the 10-byte acknowledgement of a function command, using the same layout as
 * LocoControlFunction. The address is in bytes 5–6 with the long flag in bit 7 of byte 6, the
 * group is in the upper bits of byte 7, and functions 0–7 are in byte 8. Functions 8–12 are read
 * from and written to bits 0–4 of byte 7 whatever the group, and getFunctionValue keeps only the
 * low six bits of byte 8 as well.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V3.base._DXDCNET_FUNCTION_GROUP;

public class LocoControlFunctionAck extends BasePacket
{

    /**
     * Copies only an exactly 10-byte packet; unlike LocoControlFunction, it dereferences bp and
     * bp.data without a null check.
     */
    public LocoControlFunctionAck(BasePacket bp)
    {
        super(10);
        if (bp.data.length == 10)
        {
            System.arraycopy(bp.data, 0, data, 0, bp.data.length);
        }
    }

    
    public boolean getIsLongAddress()
    {
        return (data[6] & 0XFF & 0X80) > 0;
    }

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
            return (data[6] & 0XFF & 0X7F) * 256 + (data[5] & 0XFF);
        }
        else
        {
            return (data[5] & 0XFF);
        }
    }
    
    public _DXDCNET_FUNCTION_GROUP getFunctionGroup()
    {
        // Same decode as in LocoControlFunction: 0x45 looks up 0x40, while 0x9A looks up 0x9A.
        int functionGroup = (((data[7] & 0XFF) & 0XC0) >> 5) > 2 ? (data[7] & 0XFF) : ((data[7] & 0XFF) & 0XC0);
        return _DXDCNET_FUNCTION_GROUP.getByType(functionGroup);
    }

    public void setFunctionGroup(_DXDCNET_FUNCTION_GROUP functionGroup)
    {
        int temp = (data[7] & 0XFF) & 0XFF;
        temp = temp | (functionGroup.getValue() & 0XFF);
        data[7] = (byte) temp;
    }

    public short getFunctionValue()
    {
        // Both bytes are masked to six bits, so bytes 0x45 and 0xC3 give 5*256 + 3 = 1283.
        return (short) ((short) ((((data[7] & 0XFF) & 0X3F) * 256 + ((short) (data[8] & 0X3F))) & 0XFFFF));
    }

    public void setFunctionValue(short functionContent)
    {
        data[7] = (byte) ((functionContent & 0XFFFF) / 256);
        data[8] = (byte) ((functionContent & 0XFFFF) % 256);
    }

    /**
     * Entries 8–12 come from bits 0–4 of byte 7 without a group check, so with byte 7 = 0x9A, bits
     * 1, 3 and 4 show as functions 9, 11 and 12.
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

        
        Functions[8 + 0] = ((FL1 >> 0) & 0X1) > 0;
        Functions[8 + 1] = ((FL1 >> 1) & 0X1) > 0;
        Functions[8 + 2] = ((FL1 >> 2) & 0X1) > 0;
        Functions[8 + 3] = ((FL1 >> 3) & 0X1) > 0;
        Functions[8 + 4] = ((FL1 >> 4) & 0X1) > 0;

        return Functions;
    }

    /**
     * Works like LocoControlFunction.setFunction, except that indices from 8 on always write bit i
     * - 8 of byte 7, whatever the group.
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
            else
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

        data[7] = (byte) FL1;
        data[8] = (byte) FL2;
    }
}
