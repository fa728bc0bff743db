/*
 * Converts between raw feedback bytes and units. Decoders read the byte unsigned and multiply by
 * 0.1 per step for voltage and current, or by 1 for temperature. Encoders divide by their own
 * step, wrap modulo 256 and truncate.
 */
package evvadex.Netpacket.V3;

public class DeviceFeedbackFormula
{

    public static double DataToVoltage(byte data)
    {
        return (0XFF & data) * 0.1D;
    }

    public static double DataToAmp(byte data)
    {
        return (0XFF & data) * 0.1D;
    }

    public static byte AmpToData(double amp)
    {
        return (byte) (int) (amp / 0.0111 % 256.0);
    }
    
    public static double DataToTemperature(byte data)
    {
        return (0XFF & data);
    }

    public static byte TemperatureToData(double data)
    {
        return (byte) (int) (data % 256.0);
    }
    
    public static byte VoltageToData(double v)
    {
        // 12.0 V gives 12/0.1185 = 101.26, stored as 101.
        return (byte) (int) (v / 0.1185 % 256.0);
    }

}
