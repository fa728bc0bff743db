/*
 * Prints the ToString output of two LocoControlRequest packets, then runs the UDP send-and-receive
 * round trip.
 */
package demo;

import evvadex.Netpacket.V2.LocoControlRequest;

public class connectionTest {

    public static void main(String[] args) {

        System.out.println("Print Request Data:");
        LocoControlRequest tmpRequest = new LocoControlRequest(90,false,1);
        System.out.print("Request #1 (90,false,1) \t\t: ");
        System.out.println(tmpRequest.ToString());

        tmpRequest = new LocoControlRequest(91,false,2);
        System.out.print("Request #2 (91,true,2)  \t\t: ");
        System.out.println(tmpRequest.ToString());
        
        // Blocks until a reply arrives, and a network failure ends main with a RuntimeException.
        UDPTools.Send();
    }

}
