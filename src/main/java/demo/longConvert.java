/*
 * Shows that the byte 0xff is stored as -1 in Java.
 */
package demo;

public class longConvert {

    public static void main(String[] args) {
        byte bb[] = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        byte ss = bb[0];
    }
}
