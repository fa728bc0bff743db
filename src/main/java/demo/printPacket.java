/*
 * main prints one V3 DeviceConfig packet. printProgram and printUpdate build and print sample
 * Programmer, DeviceDownload and DeviceConfig packets.
 */
package demo;

import evvadex.Netpacket.V3.DeviceConfig;
import evvadex.Netpacket.V3.DeviceDownload;
import evvadex.Netpacket.V3.Programmer;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_FILE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_OP;

public class printPacket {

    public static void main(String[] args) {
        DeviceConfig tmpCFG = new DeviceConfig((byte)1,_DXDCNET_CONFIG_FILE.MAIN);
        // print adds no newline after the packet text.
        System.out.print(tmpCFG.ToString());
    }
    
    private static void printProgram(){
        // This Programmer constructor takes the mode before the operation, while the three below
        // take the operation first and one more number.
        Programmer tmpProg = new Programmer(1,_DXDCNET_PROGRAMMER_MODE.T_DIRECT_READ_MODE, _DXDCNET_PROGRAMMER_OP.T_PROG_NORMAL,1023,0);
        System.out.println(tmpProg.ToString());
        Programmer tmpMain1 = new Programmer(1,_DXDCNET_PROGRAMMER_OP.T_MAIN_LOCO_POM, _DXDCNET_PROGRAMMER_MODE.T_DIRECT_READ_MODE,3,8,0);
        Programmer tmpMain2 = new Programmer(1,_DXDCNET_PROGRAMMER_OP.T_MAIN_LOCO_POM, _DXDCNET_PROGRAMMER_MODE.T_DIRECT_READ_MODE,512,255,0);
        // Uses larger numbers than the first two, with write mode instead of read mode.
        Programmer tmpMain3 = new Programmer(1,_DXDCNET_PROGRAMMER_OP.T_MAIN_LOCO_POM, _DXDCNET_PROGRAMMER_MODE.T_DIRECT_WRITE_MODE,9999,1000,200);
        System.out.println(tmpMain1.ToString());
        System.out.println(tmpMain2.ToString());
        System.out.println(tmpMain3.ToString());
    }
    
    private static void printUpdate() {
        // Each name string is printed twice: once with the plain constructor and once with the
        // extra true flag, so the two outputs can be compared line by line.
        DeviceDownload tmpDownload = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.MAIN, 1,"MA0C08", 0);
        DeviceDownload tmpDownload_Debug = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.MAIN,1,"MA0C08", 0,true);
        System.out.println(tmpDownload.ToString());
        System.out.println(tmpDownload_Debug.ToString());

        tmpDownload = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.CORE,1, "CO0A0C",0);
        tmpDownload_Debug = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.CORE, 1,"CO0A0C", 0,true);
        System.out.println(tmpDownload.ToString());
        System.out.println(tmpDownload_Debug.ToString());

        tmpDownload = new DeviceDownload((byte) 0,_DXDCNET_CONFIG_FILE.CORE,1, "CO0B0D", 0);
        tmpDownload_Debug = new DeviceDownload((byte) 0,_DXDCNET_CONFIG_FILE.CORE,1, "CO0B0D", 0,true);
        System.out.println(tmpDownload.ToString());
        System.out.println(tmpDownload_Debug.ToString());

        tmpDownload = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.CORE, 1, "CO0C0F",0);
        tmpDownload_Debug = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.CORE, 1, "CO0C0F", 0,true);
        System.out.println(tmpDownload.ToString());
        System.out.println(tmpDownload_Debug.ToString());

        // Same pairing for the name "DEBUG9".
        tmpDownload = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.CORE, 1, "DEBUG9", 0);
        tmpDownload_Debug = new DeviceDownload((byte)0, _DXDCNET_CONFIG_FILE.CORE, 1, "DEBUG9", 0,true);
        System.out.println(tmpDownload.ToString());
        System.out.println(tmpDownload_Debug.ToString());
        // Unlike the DeviceConfig in main, this one passes 0 as the first argument instead of 1.
        DeviceConfig tmpCFG = new DeviceConfig((byte)0,_DXDCNET_CONFIG_FILE.MAIN);
        System.out.println(tmpCFG.ToString());
    }
    
    private static void printsome(){
    	
    }
}
