/*
 * Prints V3 DeviceDownload packets. The first loop builds four packets per index 0 and 1, one for
 * each config file with its own six-character name. The second loop builds CORE packets for
 * indexes 0 to 7 with an extra true argument.
 */
package demo;

import evvadex.Netpacket.V3.DeviceDownload;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_FILE;

public class packetTest {
    public static void main(String[] args) {

        for (int i = 0; i < 2; i++) {
        // Only the config file and name string differ among the four packets; the loop index is
        // passed as the last argument.
        DeviceDownload tmpDeviceDownload = new DeviceDownload((byte)0,_DXDCNET_CONFIG_FILE.CORE,1,"CO0C12",i);
        DeviceDownload tmpMainDownload = new DeviceDownload((byte)0,_DXDCNET_CONFIG_FILE.MAIN,1,"MA0C0A",i);
        DeviceDownload tmpChipDownload = new DeviceDownload((byte)0,_DXDCNET_CONFIG_FILE.CHIP,1,"53V23B",i);
        DeviceDownload tmpSoundDownload = new DeviceDownload((byte)0,_DXDCNET_CONFIG_FILE.SOUND,1,"SDCRH3",i);
        System.out.println(tmpDeviceDownload.ToString());
        System.out.println(tmpMainDownload.ToString());
        System.out.println(tmpChipDownload.ToString());
        System.out.println(tmpSoundDownload.ToString());}
        for (int i = 0; i < 8; i++) {
            // The extra true argument selects a second DeviceDownload constructor.
            DeviceDownload tmpDeviceDownload = new DeviceDownload((byte)0,_DXDCNET_CONFIG_FILE.CORE,1,"C00C12",i,true);
            System.out.println(tmpDeviceDownload.ToString());
    	}
    }

}
