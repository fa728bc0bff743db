/*
 * Keeps one static TCP socket and its output stream shared by all callers. OpenConnection must
 * succeed before SendMessage, and both print the stack trace and return false on failure.
 */
package demo;

import java.io.OutputStream;
import java.net.Socket;

public class SocketTools {

    private static Socket socket;
    private static OutputStream os;

    public static boolean OpenConnection(String ip, int port) {
        try {
            socket = new Socket(ip, port);
            os = socket.getOutputStream();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean SendMessage(byte[] data) {
        try {
            // If no connection was opened, os is null; the NullPointerException is caught and
            // false is returned.
            os.write(data, 0, data.length);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
