package evvadex.Netpacket.V2;

public class DeviceFeedbackFormula {
	public static double DataToVoltage(byte data){//电压  单位 V 
		// This is 0.1 V per count, so 123 gives 12.3 V; it is not the inverse of VoltageToData.
		return 0.1*(data&0xff);
	}
	
	public static double DataToAmp(byte data){//电流 单位 A 
		return 0.1 * (data&0xff);
	}
	
	public static byte AmpToData(double amp){//电流 单位 A 
		// 0.0111 A per count differs from the 0.1 used by DataToAmp; the modulo makes values wrap
		// instead of clamping.
		return (byte)((amp/0.0111)%256);
	}
	
	public static double DataToTemperature(byte data){//温度 单位 摄氏度 
		return (data&0xff);
	}
	
	public static byte TemperatureToData(double data){//温度 单位 摄氏度 
		return (byte)(data%256);
	}
	
	public static byte VoltageToData(double voltage){//电压 单位  V
		// 0.1185 V per count, so 12 V gives about 101; the result wraps above 255 counts.
		return (byte)((voltage/0.1185)%256);
	}
}
