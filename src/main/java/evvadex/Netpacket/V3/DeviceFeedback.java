/*
 * Wraps a 13-byte feedback packet and decodes it in one of two ways depending on the sender. For a
 * booster, bytes 5–8 hold the set voltage, output voltage, current and temperature as raw bytes
 * meant for DeviceFeedbackFormula. Byte 11 is a bitfield of power, output mode, DC direction, auto
 * report and three alarms. For DCC accessory feedback from command station 1, bytes 5–6 give the
 * accessory address, bits 3–5 of byte 6 select the layout, and bytes 7 and 8 hold per-port bits in
 * their low and high nibbles.
 */
package evvadex.Netpacket.V3;

import evvadex.Netpacket.V2.base._DXDCNET_ACCESSORY_SWITCH_STATUS;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class DeviceFeedback extends BasePacket
{

    public DeviceFeedback()
    {
        super(13);
    }

    /**
     * Copies bp's bytes only when it holds exactly 13; any other length leaves the buffer from
     * super(13) as it is instead of truncating or failing.
     */
    public DeviceFeedback(BasePacket bp)
    {
        super(13);
        if (bp.data.length == 13)
        {
            System.arraycopy(bp.data, 0, data, 0, bp.data.length);
        }
    }

    /**
     * @return BOOSTER 设定电压
     */
    public byte getBoosterVoltageSet()
    {
        // Non-booster packets give 0 instead of byte 5, which holds the accessory address low byte
        // in DCC feedback.
        if (this.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            // The cast returns the raw byte, so readings above 127 come back negative;
            // DeviceFeedbackFormula.DataToVoltage masks with 0xFF again to read the value
            // unsigned.
            return (byte) (data[5] & 0XFF);
        }
        else
        {
            return 0;
        }
    }

    public byte getBoosterVoltageOut()
    {
        if (this.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            return (byte) (data[6] & 0XFF);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Byte 7 is raw; DeviceFeedbackFormula.DataToAmp scales it by 0.1, so 25 reads as 2.5.
     */
    public byte getBoosterCurrentOut()
    {
        if (this.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            return (byte) (data[7] & 0XFF);
        }
        else
        {
            return 0;
        }
    }

    public byte getBoosterTemperature()
    {
        if (this.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            return (byte) (data[8] & 0XFF);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns all of status byte 11, including the power and mode bits, not only the three alarm
     * bits.
     */
    public byte getBoosterAlarm()
    {
        if (this.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            return (byte) (data[11] & 0XFF);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Unlike the gated getters, these four bit tests of byte 11 skip the device-type check. On a
     * non-booster packet they decode whatever byte 11 holds.
     */
    public _DXDCNET_BOOSTER_POWER getBOOSTER_POWER()
    {
        // Bit 7 (0x80) set means ON, so 0x91 gives ON.
        if ((data[11] & 0XFF & 0X80) == 0X80)
        {
            return _DXDCNET_BOOSTER_POWER.ON;
        }
        else
        {
            return _DXDCNET_BOOSTER_POWER.OFF;
        }
    }

    public _DXDCNET_BOOSTER_OUTPUT_MODE getBOOSTER_OUTPUT_MODE()
    {
        // Bit 6 set selects DC output; clear selects DCC.
        if ((data[11] & 0XFF & 0X40) == 0X40)
        {
            return _DXDCNET_BOOSTER_OUTPUT_MODE.V_DC;
        }
        else
        {
            return _DXDCNET_BOOSTER_OUTPUT_MODE.V_DCC;
        }
    }

    public _DXDCNET_BOOSTER_DC_DIRECTION getBOOSTER_DC_DIRECTION()
    {
        if ((data[11] & 0XFF & 0X20) == 0X20)
        {
            return _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE;
        }
        else
        {
            return _DXDCNET_BOOSTER_DC_DIRECTION.NEGATIVE;
        }
    }

    public _DXDCNET_BOOSTER_AUTO_REPORT getBOOSTER_AUTO_REPORT()
    {
        if ((data[11] & 0XFF & 0X10) == 0X10)
        {
            return _DXDCNET_BOOSTER_AUTO_REPORT.ON;
        }
        else
        {
            return _DXDCNET_BOOSTER_AUTO_REPORT.OFF;
        }
    }

    /**
     * The low three bits of byte 11 are alarms: 0x4 voltage, 0x2 temperature, 0x1 current, and
     * each getter gives false for non-boosters. With byte 11 = 0x85, the voltage and current
     * alarms are on and temperature is off.
     */
    public boolean getVoltageAlarm()
    {
        if (this.getDeviceType() != _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            return false;
        }
        return (data[11] & 0XFF & 0X4) == 0X4;
    }

    public boolean getTemperatureAlarm()
    {
        if (this.getDeviceType() != _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            return false;
        }
        return (data[11] & 0XFF & 0X2) == 0X2;
    }

    public boolean getCurrentAlarm()
    {
        if (this.getDeviceType() != _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            return false;
        }
        return (data[11] & 0XFF & 0X1) == 0X1;
    }

    /**
     * DCC accessory feedback is recognised by its sender, not by command type: a command station
     * whose device address is 1.
     */
    public boolean isDCCFeedback()
    {
        return ((this.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION) && this.getDeviceAddress() == 1);
    }

    /**
     * Bits 3–5 of byte 6 (mask 0x38) pick the layout: 0 takes one high bit from bit 0, 0x20 takes
     * two from bits 0–1, and any other value yields 0. Example: byte 6 = 0x01 and byte 5 = 0x2C
     * give 256 + 44 = 300; byte 6 = 0x23 and byte 5 = 0x10 give 3*256 + 16 = 784.
     */
    public int getDCCAccessoryAddress()
    {
        int address = 0;
        if ((data[6] & 0X38) == 0)
        {
            address = (data[6]&0X1)*256 + (data[5] & 0XFF);
        }
        else if ((data[6] & 0X38) == 0X20)
        {
            address = (data[6]&0X3)*256 + (data[5] & 0XFF);
        }

        return address;
    }

    /**
     * Ports 0–3 map to bits 0–3 of byte 7; an out-of-range port or any layout other than 0 gives
     * false.
     */
    public boolean getDCCAccessoryPortLeft(int PortNumber)
    {
        if (PortNumber < 0 || PortNumber > 3)
        {
            return false;
        }

        if ((data[6] & 0X38) == 0)
        {
            return (((0XFF & data[7]) >> PortNumber) & 0X1) == 1;
        }
        else
        {
            return false;
        }
    }

    /**
     * The same ports map to bits 4–7 of byte 7, so port 1 tests bit 5.
     */
    public boolean getDCCAccessoryPortRight(int PortNumber)
    {
        if (PortNumber < 0 || PortNumber > 3)
        {
            return false;
        }

        if ((data[6] & 0X38) == 0)
        {
            return (((0XFF & data[7]) >> (PortNumber + 4)) & 0X1) == 1;
        }
        else
        {
            return false;
        }
    }

    /**
     * Byte 8 holds a left bit at PortNumber and a right bit at PortNumber + 4; both set is ERROR
     * and neither set is UNKNOWN. Example for port 2: 0x04 gives LEFT, 0x40 RIGHT, 0x44 ERROR and
     * 0x00 UNKNOWN.
     */
    public _DXDCNET_ACCESSORY_SWITCH_STATUS getDCCAccessorySwitch(int PortNumber)
    {
        if (PortNumber < 0 || PortNumber > 3)
        {
            return _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_ERROR;
        }

        if ((data[6] & 0X38) == 0)
        {
            {
                if ((((0XFF & data[8]) >> PortNumber) & 0X1) == 1)
                {
                    if ((((0XFF & data[8]) >> (PortNumber + 4)) & 0X1) == 1)
                    {
                        return _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_ERROR;
                    }
                    else
                    {
                        return _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_LEFT;
                    }
                }
                else if ((((0XFF & data[8]) >> (PortNumber + 4)) & 0X1) == 1)
                {
                    return _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_RIGHT;
                }
                return _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_UNKNOWN;
            }
        }
        else
        {
            return _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_UNKNOWN;
        }

    }

}
