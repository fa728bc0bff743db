/*
 * Prints the ToString output of sample V2 network packets, grouped by kind: booster power, loco
 * request, speed, function and release. This lets the byte layout be checked by eye. Each packet
 * is built once and printed; nothing is sent.
 */
package demo;

import evvadex.Netpacket.V2.BoosterPowerDC;
import evvadex.Netpacket.V2.BoosterPowerDCC;
import evvadex.Netpacket.V2.LocoControlFunction;
import evvadex.Netpacket.V2.LocoControlRelease;
import evvadex.Netpacket.V2.LocoControlRequest;
import evvadex.Netpacket.V2.LocoControlSpeed;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_OUTPUT_V;
import evvadex.Netpacket.V2.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V2.base._DXDCNET_FUNCTION_GROUP;
import evvadex.Netpacket.V2.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V2.base._DXDCNET_LOCO_SPEED_MODE;

public class convert {

    public static void main(String[] args) {

        byte[] testByte = new byte[]{10, 100, 32, 66};
        byte[] copyByte = new byte[4];
        // Copies all four bytes, so 10, 100, 32 and 66 are printed one per line.
        System.arraycopy(testByte, 0, copyByte, 0, 4);
        System.out.println(copyByte[0]);
        System.out.println(copyByte[1]);
        System.out.println(copyByte[2]);
        System.out.println(copyByte[3]);
        System.out.println("Print Power Control Data:");
        BoosterPowerDC tmpBoosterPowerDC = new BoosterPowerDC(1, 192, _DXDCNET_BOOSTER_POWER.ON, _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE, _DXDCNET_BOOSTER_AUTO_REPORT.ON, 208);
        // These setters pass the same values already given to the constructor.
        tmpBoosterPowerDC.setAUTO_REPORT(_DXDCNET_BOOSTER_AUTO_REPORT.ON);
        tmpBoosterPowerDC.setDC_DIRECTION(_DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE);
        tmpBoosterPowerDC.setPOWER(_DXDCNET_BOOSTER_POWER.ON);
        System.out.print("Booster power DC : \t\t: ");
        System.out.println(tmpBoosterPowerDC.ToString());

        BoosterPowerDCC tmpBoosterPowerDCC = new BoosterPowerDCC(1, 192, _DXDCNET_BOOSTER_POWER.ON, _DXDCNET_BOOSTER_AUTO_REPORT.ON, _DXDCNET_BOOSTER_OUTPUT_V.V3_HO);
        tmpBoosterPowerDCC.setAUTO_REPORT(_DXDCNET_BOOSTER_AUTO_REPORT.ON);
        // Again passes the same values the constructor received.
        tmpBoosterPowerDCC.setOUTPUT_V(_DXDCNET_BOOSTER_OUTPUT_V.V3_HO);
        System.out.print("Booster power DCC : \t\t: ");
        System.out.println(tmpBoosterPowerDCC.ToString());
        System.out.println();

        System.out.println("Print Request Data:");
        // The same two request packets as in connectionTest, so the output of the two programs can
        // be compared.
        LocoControlRequest tmpRequest = new LocoControlRequest(90,false,1);
        System.out.print("Request #1 (90,false,1) \t\t: ");
        System.out.println(tmpRequest.ToString());

        tmpRequest = new LocoControlRequest(91,false,2);
        System.out.print("Request #2 (91,true,2)  \t\t: ");
        System.out.println(tmpRequest.ToString());
        System.out.println();

        System.out.println("Print Speed Data:");
        // The two speed packets differ in every argument: direction, speed value (20 against 120)
        // and speed mode (128 steps against 28).
        LocoControlSpeed tmpSpeed = new LocoControlSpeed(92,false,3,_DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F,20,_DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128);
        LocoControlSpeed tmpRevSpeed = new LocoControlSpeed(93,true,4,_DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R,120,_DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_28);
        System.out.print("Speed #1 (92,false,3,Forward,Speed128) \t: ");
        System.out.println(tmpSpeed.ToString());
        System.out.print("Speed #2 (93,true,4,Reverse,Speed28)   \t: ");
        System.out.println(tmpRevSpeed.ToString());
        System.out.println();

        System.out.println("Print Function Data:");
        // Each function packet gets a fresh array, so no packet shares its array with the next
        // one.
        boolean[] functions = new boolean[]{true, true, true, true, true, true, true, true};
        System.out.print("Print Function #1 (TTTTTTTT) \t\t: ");
        LocoControlFunction tmpFunction = new LocoControlFunction(94, true, 5, _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1, functions);
        System.out.println(tmpFunction.ToString());
        functions = new boolean[]{false, false, false, false, false, false, false, false};
        System.out.print("Print Function #2 (FFFFFFFF) \t\t: ");
        tmpFunction = new LocoControlFunction(95, true, 6, _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1, functions);
        System.out.println(tmpFunction.ToString());
        functions = new boolean[]{true, false, true, false, true, false, true, false};
        System.out.print("Print Function #3 (TFTFTFTF) \t\t: ");
        tmpFunction = new LocoControlFunction(96, true, 7, _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1, functions);
        System.out.println(tmpFunction.ToString());
        functions = new boolean[]{false, true, false, true, false, true, false, true};
        System.out.print("Print Function #4 (FTFTFTFT) \t\t: ");
        tmpFunction = new LocoControlFunction(97, true, 8, _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1, functions);
        System.out.println(tmpFunction.ToString());
        // This array holds twelve flags instead of eight; the printed output shows how
        // LocoControlFunction handles the extra entries.
        functions = new boolean[]{true, true, true, true, true, true, true, true,true, true, true, true};
        System.out.print("Print Function #5 (TTTTTTTTTTTT) \t: ");
        tmpFunction = new LocoControlFunction(98, true, 9, _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1, functions);
        System.out.println(tmpFunction.ToString());
        System.out.println();

        System.out.println("Print Release Data:");
        // The third argument is cast to short to match the LocoControlRelease constructor.
        LocoControlRelease tmpRelease = new LocoControlRelease(99,false,(short) 10);
        System.out.print("Release #1 (99,false,10) \t\t: ");
        System.out.println(tmpRelease.ToString());

        tmpRelease = new LocoControlRelease(100,false,(short) 11);
        System.out.print("Release #2 (100,true,11)  \t\t: ");
        System.out.println(tmpRelease.ToString());

    }

}
