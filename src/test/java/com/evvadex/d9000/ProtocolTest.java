/*
 * Checks the V3 packet framing both ways. A throttle's loco control request is built and its bytes
 * are inspected, then it is sent by UDP to the local station that Host.startStandIns starts. The
 * station's reply is parsed back into an ack carrying the same loco and throttle fields. A second
 * test takes Crypt through a string round trip and a byte round trip. The station must be started
 * before the send, and the reply is read within a 3 s socket timeout.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.LocoControlRequest;
import evvadex.Netpacket.V3.LocoControlRequestAck;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.libcrypt.Crypt;

/** The V3 framing the app relies on, and Crypt's round trip. Plain JUnit. */
public class ProtocolTest {

    /** The running XOR of bytes 2..length-2, as the device checks it. */
    private static int xor(byte[] d) {
        int x = 0;
        // Starts after the two 0xFF markers and stops before the last byte, which holds the check:
        // for an 8-byte packet it folds bytes 2 to 6 and is compared with byte 7.
        for (int i = 2; i < d.length - 1; i++) x ^= d[i] & 0xFF;
        return x;
    }

    @Test
    public void locoRequestFramedAndItsAckDecoded() throws Exception {
        // Throttle 9, long address, loco 4321; the ack below must echo all three.
        LocoControlRequest request = new LocoControlRequest(9, true, 4321);
        byte[] d = request.data;
        assertEquals(8, d.length);
        assertEquals(0xFF, d[0] & 0xFF);
        assertEquals(0xFF, d[1] & 0xFF);
        // length nibble (bytes after the two markers) and device type share byte 2
        assertEquals(6, request.getPacketLength());
        assertEquals(_DXDCNET_DEVICE_TYPE.T_THROTTLE, request.getDeviceType());
        assertEquals(0x16, d[2] & 0xFF);
        assertEquals(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_REQUEST, request.getCommandType());
        assertEquals(xor(d), d[7] & 0xFF);
        // A code with no command type yields null rather than an exception.
        assertNull(_DXDCNET_COMMAND_TYPE.getCommandType(0xEE));

        // the stand-in accepts only well-framed V3 packets and answers with the ack
        Host.startStandIns();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            // Loopback only; if no reply comes within the 3 s timeout, receive throws
            // SocketTimeoutException and the test fails.
            socket.send(new DatagramPacket(d, d.length, InetAddress.getLoopbackAddress(), Host.STATION_PORT));
            DatagramPacket reply = new DatagramPacket(new byte[64], 64);
            socket.receive(reply);
            // The buffer holds 64 bytes, so the copy trims it to the length actually received
            // before parsing.
            BasePacket received = new BasePacket(Arrays.copyOf(reply.getData(), reply.getLength()));
            assertEquals(_DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_REQUEST_ACK, received.getCommandType());
            // Same rule as the request: the length counts every byte after the two markers.
            assertEquals(received.data.length - 2, received.getPacketLength());
            byte check = received.data[received.data.length - 1];
            // VerifyData recomputes the check byte, which must equal the one the station put last.
            assertEquals(check, received.VerifyData());
            LocoControlRequestAck ack = new LocoControlRequestAck(received);
            assertEquals(4321, ack.getLocoAddress());
            assertTrue(ack.getIsLongAddress());
            assertEquals(_DXDCNET_DEVICE_TYPE.T_THROTTLE, ack.getTarget_Device());
            assertEquals(9, ack.getThrottleAddress());
        }
    }

    @Test
    public void cryptRoundTrip() throws Exception {
        String text = "Loco 3 ready, F0-F68";
        String secret = Crypt.Encrypt(text, "a key of this test");
        assertNotEquals(text, secret);
        // The same key both ways restores the text; here the key is a plain string, while the byte
        // form below takes a key made by MakeMD5.
        assertEquals(text, Crypt.Decrypt(secret, "a key of this test"));
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        byte[] key = Crypt.MakeMD5("another key".getBytes("UTF-8"));
        assertArrayEquals(bytes, Crypt.Decrypt(Crypt.Encrypt(bytes, key), key));
    }
}
