/*
 * Converts between raw single-byte readings and physical units using fixed scales of 0.1185 V,
 * 0.0111 A and 1 degree per count.
 */
package evvadex.Netpacket.V1;

public class DeviceFeedbackFormula
{

	public static double DataToVoltage(byte Data)
	{
		return ((double)((int)(Data &0xFF) * 0.1185));
	}
	public static double DataToAmp(byte Data)
	{
		return ((double)((int)(Data &0xFF) * 0.0111));
	}
	public static byte AmpToData(double iAmp)
	{
		return (byte)((int)(iAmp/0.0111%256));
	}
	public static double DataToTemperature(byte Data)
	{
		return (int)(Data&0xFF);
	}
	public static byte TemperatureToData(double iTemperature)
	{
		return (byte)((int)(iTemperature%256));
	}
	public static byte VoltageToData(double iVoltage)
	{
		// Divides by the scale, wraps at 256 and truncates. For example, 12 V gives 101 (read back
		// as 11.9685 V), and 40 V gives 337 mod 256 = 81.
		return (byte)((int)(iVoltage/0.1185%256));
	}
	
}
