/*
 * Sends one fixed text datagram to a fixed host and port 8080, then blocks until a single reply
 * arrives and prints it.
 */
package demo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPTools {

    public static DatagramSocket ds;

    public static void Send() {
        try {
            // Binds local port 8088, so the reply must be sent back to that port.
            ds = new DatagramSocket(8088);
            //待发送数据
            String sendData = "Send from java";
            //数据
            byte[] buf = sendData.getBytes();
            //要发往的ip地址
            InetAddress ip = InetAddress.getByName("192.168.68.99");
            //要发往的端口
            int desPort = 8080;
            // 创建DatagramPacket对象，指定要发送的数据、目标端口、IP地址
            DatagramPacket dp = new DatagramPacket(buf, buf.length, ip, desPort);
            //发送数据
            ds.send(dp);
            // A reply longer than 100 bytes is cut to 100; receive has no timeout and waits until
            // a datagram arrives.
            byte[] receData = new byte[100];  //接收
            //接收DatagramPacket
            DatagramPacket dpRece = new DatagramPacket(receData, 100);
            //接收reply
            ds.receive(dpRece);
            //打印
            String allReply = new String(dpRece.getData(), 0, dpRece.getLength());
            System.out.println("\u951f\u79f8\u7889\u62f7:" + allReply);
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The checked exception is rethrown unchecked, so the caller's main ends with it.
            throw new RuntimeException(e);
        } finally {
            // Closes the socket on the exception path as well.
            if (ds != null) {
                ds.close();
            }
        }
    }
}
