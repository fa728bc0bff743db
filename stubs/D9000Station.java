// Plain stand-in for the D9000 command station (a device), for running and testing the app without one; not the device's firmware.

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the V3 frames the app sends over UDP (one frame per datagram) from the state it keeps:
 * booster, throttle ids, locos, CV memories, DCC accessories, parameters and wifi settings.
 * Run: java stubs/D9000Station.java [port]   (default 12000, bound to 127.0.0.1)
 */
public class D9000Station {

    // Command codes, see evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE
    static final int THROTTLE_ID = 0x03, MAC_REQUEST = 0x0B, MAC_ADDRESS = 0x0C, ACCESSORY = 0x12,
            PROGRAMMER = 0x14, PROGRAMMER_ACK = 0x15, PROGRAMMER_VALUE = 0x17, BOOSTER_POWER = 0x20,
            STATUS_REQUEST = 0x22, DEVICE_STATUS = 0x23, PARAMETER_CONFIG = 0x40, PARAMETER_READ = 0x41,
            PARAMETER_VALUE = 0x42, LOCO_REQUEST = 0x04, LOCO_FORCE = 0x05, LOCO_REQUEST_ACK = 0x07,
            LOCO_RELEASE = 0x08, LOCO_SPEED = 0x10, LOCO_FUNCTION = 0x11, LOCO_SPEED_ACK = 0x18,
            LOCO_FUNCTION_ACK = 0x19, LOCO_STATUS = 0x2A, LOCO_STATUS_ACK = 0x2B, VERSION_REQUEST = 0x84,
            VERSION_DATA = 0x85, NET_DEVICE_MAC = 0x90, DEVICE_CONFIG = 0x91, DEVICE_CONFIG_ACK = 0x92,
            DEVICE_CONFIG_DATA = 0x93, DEVICE_DOWNLOAD = 0x94;

    // Frame length each accepted command must have (Programmer may also be 11 bytes: POM)
    static final Map<Integer, Integer> LENGTHS = Map.ofEntries(Map.entry(THROTTLE_ID, 16),
            Map.entry(MAC_REQUEST, 8), Map.entry(ACCESSORY, 9), Map.entry(PROGRAMMER, 9),
            Map.entry(BOOSTER_POWER, 9), Map.entry(STATUS_REQUEST, 8), Map.entry(PARAMETER_CONFIG, 10),
            Map.entry(PARAMETER_READ, 9), Map.entry(LOCO_REQUEST, 8), Map.entry(LOCO_FORCE, 8),
            Map.entry(LOCO_RELEASE, 8), Map.entry(LOCO_SPEED, 10), Map.entry(LOCO_FUNCTION, 10),
            Map.entry(LOCO_STATUS, 8), Map.entry(VERSION_REQUEST, 8), Map.entry(DEVICE_CONFIG, 8),
            Map.entry(DEVICE_CONFIG_DATA, 16), Map.entry(DEVICE_DOWNLOAD, 16));

    // Device types, see _DXDCNET_DEVICE_TYPE
    static final int T_COMMAND_STATION = 0, T_THROTTLE = 1, T_BOOSTER = 7, T_SPECIAL = 15;

    // Programmer ack modes (_DXDCNET_PROGRAMMER_ACK_MODE) and device config acks (_DXDCNET_CONFIG_ACK*)
    static final int PROG_NOACK = 2, PROG_ACK = 3, PROG_NOPOWER = 4;
    static final int ACK_RESULT = 1, ACK_NETCHECK = 3;
    static final int SOURCE_CONFIG = 0, SOURCE_CONFIG_READ = 1, SOURCE_DOWNLOAD = 2, SOURCE_UPDATE_CORE = 3;

    // Versions: above every gate in VersionRequire (core soft >= 20, core hard >= 12, main soft >= 10, main hard >= 12)
    static final int MAIN_HARD = 13, MAIN_SOFT = 11, CORE_HARD = 30, CORE_SOFT = 21;

    // The stand-in's identity: 12-byte device UID (MAC LOW = bytes 0-5, HIGH = 6-11) and 6-byte network MAC
    static final byte[] UID = {0x53, 0x54, 0x55, 0x42, 0x00, 0x01, 0x44, 0x39, 0x30, 0x30, 0x30, 0x01};
    static final byte[] NET_MAC = {0x02, 0x00, 0x00, 0x00, (byte) 0x90, 0x01};

    static final int BOOSTER_ADDRESS = 1, DCC_ACCESSORY_ID = 1;

    // Accessory modules on the stand-in's bus, one of each type at address 1, with their 6-byte MACs:
    // signal control (D5603), feedback (D5701), switch control (D5601)
    static final Map<Integer, byte[]> MODULE_MACS = Map.of(2, new byte[]{0x02, 0x56, 0x03, 0x00, 0x00, 0x01},
            3, new byte[]{0x02, 0x57, 0x01, 0x00, 0x00, 0x01}, 6, new byte[]{0x02, 0x56, 0x01, 0x00, 0x00, 0x01});

    final DatagramSocket socket;
    SocketAddress sender;

    // Booster state (BoosterPowerDCC / BoosterPowerDC); setVoltage is the DCC level or the DC voltage, in 0.1 V
    boolean powerOn, dcMode, dcPositive = true, autoReport;
    int setVoltage = 160;

    final Map<String, Integer> throttleIds = new HashMap<>();
    final Map<Integer, Loco> locos = new HashMap<>();
    // DCC accessory address -> {outputs: left bit = port, right bit = port + 4; positions, same bits}
    final Map<Integer, int[]> accessories = new HashMap<>();
    // CV memories: key 0 = programming track, else POM op * 10000 + main track address
    final Map<Integer, int[]> cvMemories = new HashMap<>();
    final Map<Integer, Integer> parameters = new HashMap<>(Map.of(0x03, 0x80, 0x7E, 0xFA, 0x7F, 0xFF, 0x80, 0x00,
            0x81, 100, 0x82, 150, 0x83, 250, 0x84, 100));
    // Indexed by _DXDCNET_CONFIG_DATA_TYPE: AP ssid, AP password, STA ssid, STA password
    final byte[][] wifi = {bytes("D9000-STANDIN"), bytes("12345678"), new byte[0], new byte[0]};
    final boolean[] wifiFresh = new boolean[4];
    boolean staInstalled;

    static class Loco {
        final int address;
        boolean isLong, forward = true;
        int owner, speed, mode = 2;
        final boolean[] f = new boolean[69];

        Loco(int address) {
            this.address = address;
        }
    }

    D9000Station(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 12000;
        D9000Station station = new D9000Station(port);
        System.out.println("D9000 stand-in listening on 127.0.0.1:" + port);
        station.run();
    }

    void run() throws IOException {
        byte[] buffer = new byte[256];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            byte[] d = Arrays.copyOf(packet.getData(), packet.getLength());
            sender = packet.getSocketAddress();
            log("RX", d);
            int command = d.length > 4 ? d[4] & 0xFF : -1;
            Integer length = LENGTHS.get(command);
            if (!valid(d)) {
                System.out.println("   ignored: not a V3 frame (header, length nibble or XOR)");
            } else if (length == null || d.length != length && !(command == PROGRAMMER && d.length == 11)) {
                System.out.printf("   ignored: unknown command 0x%02X / length %d%n", command, d.length);
            } else {
                handle(command, d);
            }
        }
    }

    void handle(int command, byte[] d) throws IOException {
        switch (command) {
            case THROTTLE_ID -> throttleId(d);
            case VERSION_REQUEST -> version(d);
            case STATUS_REQUEST -> {
                sendBoosterStatus();
                if (staInstalled)
                    send(configAck(ACK_NETCHECK, SOURCE_CONFIG, 0xC0)); // internet + STA connected
            }
            case MAC_REQUEST -> mac(d);
            case BOOSTER_POWER -> power(d);
            case LOCO_REQUEST, LOCO_FORCE, LOCO_RELEASE -> locoRequest(command, d);
            case LOCO_SPEED -> locoSpeed(d);
            case LOCO_FUNCTION -> locoFunction(d);
            case LOCO_STATUS -> locoStatus(d);
            case PROGRAMMER -> programmer(d);
            case ACCESSORY -> accessory(d);
            case PARAMETER_READ -> parameterValue(d[7] & 0xFF);
            case PARAMETER_CONFIG -> {
                parameters.put(d[7] & 0xFF, d[8] & 0xFF);
                parameterValue(d[7] & 0xFF);
            }
            case DEVICE_CONFIG -> deviceConfig(d);
            case DEVICE_CONFIG_DATA -> deviceConfigData(d);
            case DEVICE_DOWNLOAD -> send(configAck(ACK_RESULT, SOURCE_DOWNLOAD, 0x00)); // downloads not simulated: fail
        }
    }

    // ThrottleIDRequest: UID in bytes 3..14; ThrottleIDAssign: mac head = UID[11..8] in bytes 5..8, id in byte 9
    void throttleId(byte[] d) throws IOException {
        String uid = hex(Arrays.copyOfRange(d, 3, 15));
        int id = throttleIds.computeIfAbsent(uid, k -> throttleIds.size() % 127 + 1);
        byte[] r = frame(T_THROTTLE, 0, THROTTLE_ID, 11);
        r[5] = d[14];
        r[6] = d[13];
        r[7] = d[12];
        r[8] = d[11];
        r[9] = (byte) id;
        send(r);
    }

    // VersionRequest: target type = low nibble of byte 5, target address = byte 6; VersionData: hard byte 5, soft byte 6
    void version(byte[] d) throws IOException {
        int type = d[5] & 0x0F;
        byte[] r = frame(type, d[6], VERSION_DATA, 8);
        r[5] = (byte) (type == T_SPECIAL ? MAIN_HARD : CORE_HARD);
        r[6] = (byte) (type == T_SPECIAL ? MAIN_SOFT : CORE_SOFT);
        send(r);
    }

    // Booster status bits as DeviceFeedback reads byte 11: power, DC mode, DC direction, auto report; no alarms
    int boosterStatus() {
        return (powerOn ? 0x80 : 0) | (dcMode ? 0x40 : 0) | (dcPositive ? 0x20 : 0) | (autoReport ? 0x10 : 0);
    }

    // DeviceFeedback (booster): set voltage, output voltage, current (0.1 A), temperature, status
    void sendBoosterStatus() throws IOException {
        long running = locos.values().stream().filter(l -> l.speed > 0).count();
        byte[] r = frame(T_BOOSTER, BOOSTER_ADDRESS, DEVICE_STATUS, 13);
        r[5] = (byte) setVoltage;
        r[6] = (byte) (powerOn ? setVoltage : 0);
        r[7] = (byte) (powerOn ? 2 + 3 * running : 0);
        r[8] = 30;
        r[11] = (byte) boosterStatus();
        send(r);
    }

    // MacRequest: target type = low nibble of byte 5; MacAddress: half in byte 5, six bytes reversed in 6..11.
    // A module answers with its one 6-byte MAC (low half), from its own type and address.
    void mac(byte[] d) throws IOException {
        int target = d[5] & 0x0F;
        if (MODULE_MACS.containsKey(target)) {
            byte[] r = frame(target, 1, MAC_ADDRESS, 13);
            for (int i = 0; i < 6; i++)
                r[11 - i] = MODULE_MACS.get(target)[i];
            send(r);
            return;
        }
        if (target != T_COMMAND_STATION && target != T_SPECIAL) {
            System.out.println("   ignored: MAC request for a device type this stand-in is not");
            return;
        }
        for (int half = 0; half < 2; half++) {
            byte[] r = frame(T_COMMAND_STATION, 0, MAC_ADDRESS, 13);
            r[5] = (byte) half;
            for (int i = 0; i < 6; i++)
                r[11 - i] = UID[half * 6 + i];
            send(r);
        }
        byte[] r = frame(T_COMMAND_STATION, 0, NET_DEVICE_MAC, 13);
        for (int i = 0; i < 6; i++)
            r[11 - i] = NET_MAC[i];
        send(r);
    }

    // BoosterPowerDCC/DC: byte 6 = power, DC mode, DC direction, auto report bits; byte 7 = DCC level or DC voltage
    void power(byte[] d) throws IOException {
        powerOn = (d[6] & 0x80) != 0;
        dcMode = (d[6] & 0x40) != 0;
        autoReport = (d[6] & 0x10) != 0;
        if (dcMode)
            dcPositive = (d[6] & 0x20) != 0;
        setVoltage = d[7] & 0xFF;
        sendBoosterStatus();
    }

    // Loco address as LocoControlRequest/Force/Release/Speed/Function write it: low byte 5, high byte 6 with 0x80 = long
    Loco loco(byte[] d) {
        boolean isLong = (d[6] & 0x80) != 0;
        Loco l = locos.computeIfAbsent(isLong ? (d[6] & 0x7F) * 256 + (d[5] & 0xFF) : d[5] & 0xFF, Loco::new);
        l.isLong = isLong;
        return l;
    }

    byte[] locoReply(int command, int length, Loco l) {
        byte[] r = frame(T_COMMAND_STATION, 0, command, length);
        r[5] = (byte) l.address;
        r[6] = (byte) (l.isLong ? 0x80 | l.address >> 8 : 0);
        return r;
    }

    // Request: control if free or already ours; force: take it; release: free it (no reply).
    // LocoControlRequestAck: byte 7 = target device type, byte 8 = owning throttle
    void locoRequest(int command, byte[] d) throws IOException {
        int throttle = d[3] & 0xFF;
        if (command == LOCO_RELEASE) {
            Loco l = locos.get((d[6] & 0x80) != 0 ? (d[6] & 0x7F) * 256 + (d[5] & 0xFF) : d[5] & 0xFF);
            if (l != null && l.owner == throttle)
                l.owner = 0;
            return;
        }
        Loco l = loco(d);
        if (command == LOCO_FORCE || l.owner == 0)
            l.owner = throttle;
        byte[] r = locoReply(LOCO_REQUEST_ACK, 10, l);
        r[7] = T_THROTTLE;
        r[8] = (byte) l.owner;
        send(r);
    }

    // LocoControlSpeed/SpeedAck: byte 7 = direction bit 7 + speed 0..127 (1 = emergency stop), byte 8 = mode 0/1/2
    void locoSpeed(byte[] d) throws IOException {
        Loco l = loco(d);
        int speed = d[7] & 0x7F;
        l.forward = (d[7] & 0x80) != 0;
        l.speed = speed == 1 ? 0 : speed;
        l.mode = d[8] & 0x07;
        byte[] r = locoReply(LOCO_SPEED_ACK, 10, l);
        r[7] = (byte) ((l.forward ? 0x80 : 0) | l.speed);
        r[8] = (byte) l.mode;
        send(r);
    }

    int bits(Loco l, int first, int count) {
        int b = 0;
        for (int i = 0; i < count; i++)
            if (l.f[first + i])
                b |= 1 << i;
        return b;
    }

    // LocoControlFunction/FunctionAck: byte 7 = group code (group 1: F0 bit 4, F1-F4 bits 0-3), byte 8 = 8 functions
    void locoFunction(byte[] d) throws IOException {
        int g = d[7] & 0xFF;
        int group = ((g & 0xC0) >> 5) > 2 ? g : g & 0xC0;
        int first = group == 0 ? 5 : group == 0x40 ? 13 : group == 0x80 ? 21
                : group >= 152 && group <= 156 ? 29 + (group - 152) * 8 : -1;
        if (first < 0) {
            System.out.println("   ignored: unknown function group");
            return;
        }
        Loco l = loco(d);
        for (int i = 0; i < 8; i++)
            l.f[first + i] = (d[8] >> i & 1) != 0;
        if (group == 0) {
            for (int i = 0; i < 4; i++)
                l.f[1 + i] = (g >> i & 1) != 0;
            l.f[0] = (g & 0x10) != 0;
        }
        byte[] r = locoReply(LOCO_FUNCTION_ACK, 10, l);
        r[7] = (byte) (group == 0 ? bits(l, 1, 4) | (l.f[0] ? 0x10 : 0) : group);
        r[8] = (byte) bits(l, first, 8);
        send(r);
    }

    // LocoControlStatus: address as in the other loco commands.
    // LocoControlStatusAck: byte 8 = mode bits 5-6 + F0 bit 4 + F1-F4, bytes 9-11 = F5-F28
    void locoStatus(byte[] d) throws IOException {
        Loco l = loco(d);
        byte[] r = locoReply(LOCO_STATUS_ACK, 13, l);
        r[7] = (byte) ((l.forward ? 0x80 : 0) | l.speed);
        r[8] = (byte) ((l.mode == 0 ? 0x00 : l.mode == 1 ? 0x20 : 0x60) | (l.f[0] ? 0x10 : 0) | bits(l, 1, 4));
        r[9] = (byte) bits(l, 5, 8);
        r[10] = (byte) bits(l, 13, 8);
        r[11] = (byte) bits(l, 21, 8);
        send(r);
    }

    // Plausible decoder defaults (index = CV number - 1)
    static int[] defaultCVs() {
        int[] cv = new int[1024];
        int[][] values = {{1, 3}, {2, 1}, {3, 4}, {4, 4}, {5, 255}, {6, 128}, {7, 25}, {8, 30}, {17, 192}, {18, 3},
                {29, 6}, {127, 0x54}, {128, 0xC1}, {131, 0x12}, {132, 0x34}, {133, 0x56}, {134, 0x78},
                {147, 0xFF}, {148, 0xFF}, {149, 0xFF}, {150, 0xFF}};
        for (int[] v : values)
            cv[v[0] - 1] = v[1];
        for (int i = 0; i < 28; i++)
            cv[66 + i] = (i + 1) * 255 / 28; // CV67-94 speed table
        return cv;
    }

    // Programmer: byte 5 = mode bits 5-7, op bits 2-4, register bits 8-9 in bits 0-1; byte 6 = register low;
    // byte 7 = data, or bit position 5-7 / write 1 / value 0 in bit mode; POM (11 bytes) address in bytes 8-9 LE
    void programmer(byte[] d) throws IOException {
        int mode = (d[5] & 0xE0) >> 5, op = (d[5] & 0x1C) >> 2, cv = (d[5] & 0x03) * 256 + (d[6] & 0xFF);
        int id = d[3] & 0xFF, data = d[7] & 0xFF;
        boolean pom = op == 6 || op == 7;
        if (mode < 4 || (pom ? d.length != 11 : d.length != 9 || op > 1)) {
            System.out.println("   ignored: page mode / decoder pairing not simulated");
            return;
        }
        int pomAddress = pom ? (d[9] & 0xFF) * 256 + (d[8] & 0xFF) : 0;
        if (pom && !powerOn) {
            send(programmerAck(id, PROG_NOPOWER));
            return;
        }
        int[] memory = cvMemories.computeIfAbsent(pom ? op * 10000 + pomAddress : 0, k -> defaultCVs());
        switch (mode) {
            case 4 -> send(programmerValue(d, memory[cv], pom));
            case 5 -> send(programmerAck(id, memory[cv] == data ? PROG_ACK : PROG_NOACK));
            case 6 -> {
                int bit = data >> 5 & 7, mask = 1 << bit;
                boolean value = (data & 1) != 0;
                if ((data & 2) != 0)
                    memory[cv] = value ? memory[cv] | mask : memory[cv] & ~mask;
                send(programmerAck(id, ((memory[cv] & mask) != 0) == value ? PROG_ACK : PROG_NOACK));
            }
            case 7 -> {
                if (cv == 7 && data == 8) // CV8 = 8: factory reset
                    System.arraycopy(defaultCVs(), 0, memory, 0, memory.length);
                else
                    memory[cv] = data;
                send(programmerValue(d, memory[cv], pom));
                if (!pom)
                    send(programmerAck(id, PROG_ACK));
            }
        }
    }

    // ProgrammerValue: byte 5 = mode + register high, 6 = register low, 7 = value, 8 = device type, 9 = device id;
    // 13 bytes with the POM address in bytes 10-11
    byte[] programmerValue(byte[] d, int value, boolean pom) {
        byte[] r = frame(T_COMMAND_STATION, 0, PROGRAMMER_VALUE, pom ? 13 : 11);
        r[5] = (byte) (d[5] & 0xE3);
        r[6] = d[6];
        r[7] = (byte) value;
        r[8] = T_COMMAND_STATION;
        r[9] = d[3];
        if (pom) {
            r[10] = d[8];
            r[11] = d[9];
        }
        return r;
    }

    // ProgrammerAck: byte 5 = ack mode, 6 = device type, 7 = device id (the requesting client)
    byte[] programmerAck(int id, int mode) {
        byte[] r = frame(T_COMMAND_STATION, 0, PROGRAMMER_ACK, 9);
        r[5] = (byte) mode;
        r[6] = T_COMMAND_STATION;
        r[7] = (byte) id;
        return r;
    }

    // AccessoryControlDcc: byte 5 = address low, byte 6 bit 0 = address bit 8, bit 6 = status query;
    // byte 7 = coil on bit 7, right output bit 6 (clear = left), port bits 0-1.
    // Answer: DeviceFeedback from the command station at DCC_ACCESSORY_ID, then the booster status,
    // because the app's power handling also reads command station status frames.
    void accessory(byte[] d) throws IOException {
        int address = (d[6] & 0x01) * 256 + (d[5] & 0xFF), port = d[7] & 0x03;
        int[] state = accessories.computeIfAbsent(address, k -> new int[2]);
        if ((d[6] & 0x40) == 0) {
            int both = 0x11 << port, side = (d[7] & 0x40) == 0 ? 1 << port : 0x10 << port;
            boolean on = (d[7] & 0x80) != 0;
            state[0] = state[0] & ~both | (on ? side : 0);
            if (on)
                state[1] = state[1] & ~both | side;
        }
        byte[] r = frame(T_COMMAND_STATION, DCC_ACCESSORY_ID, DEVICE_STATUS, 13);
        r[5] = (byte) address;
        r[6] = (byte) (address >> 8 & 0x01);
        r[7] = (byte) state[0];
        r[8] = (byte) state[1];
        r[11] = (byte) boosterStatus();
        send(r);
        sendBoosterStatus();
    }

    // ParameterValue: byte 5 = parameter address, byte 6 = value
    void parameterValue(int address) throws IOException {
        byte[] r = frame(T_COMMAND_STATION, 0, PARAMETER_VALUE, 8);
        r[5] = (byte) address;
        r[6] = (byte) (int) parameters.getOrDefault(address, 0);
        send(r);
    }

    // DeviceConfig: byte 5 = _DXDCNET_CONFIG_COMMAND, byte 6 = its argument
    void deviceConfig(byte[] d) throws IOException {
        int command = d[5] & 0xFF;
        switch (command) {
            case 0x01 -> Arrays.fill(wifiFresh, true); // TRANS_START: next data of each field replaces it
            case 0x02 -> System.out.println("   wifi: AP " + text(0) + " / " + text(1) + ", STA " + text(2) + " / " + text(3));
            case 0x04 -> {
                staInstalled = d[6] == 0x01;
                send(configAck(ACK_RESULT, SOURCE_CONFIG, 0x80));
            }
            case 0x05, 0x06 -> sendWifi(command == 0x05 ? 0 : 2);
            case 0x08 -> send(configAck(ACK_RESULT, SOURCE_UPDATE_CORE + d[6], 0x00)); // updates not simulated: fail
            case 0x00, 0x03, 0x07, 0x09, 0x0A -> send(configAck(ACK_RESULT, SOURCE_CONFIG, 0x80));
            default -> System.out.println("   ignored: unknown config command");
        }
    }

    // DeviceConfigData: byte 5 = field, byte 6 = chunk index (high nibble) + length (low nibble), bytes 7-14 = data
    void deviceConfigData(byte[] d) {
        int field = d[5], position = (d[6] >> 4 & 0x0F) * 8, length = Math.min(d[6] & 0x0F, 8);
        if (field < 0 || field > 3) {
            System.out.println("   ignored: unknown config data field");
            return;
        }
        byte[] old = wifiFresh[field] ? new byte[0] : wifi[field];
        wifiFresh[field] = false;
        wifi[field] = Arrays.copyOf(old, Math.max(old.length, position + length));
        System.arraycopy(d, 7, wifi[field], position, length);
    }

    // READ_AP / READ_STA: TRANS_START, the two fields in 8-byte chunks, TRANS_END, then RESULT (CONFIG_READ)
    void sendWifi(int first) throws IOException {
        send(deviceConfig(0x01));
        for (int field = first; field < first + 2; field++) {
            for (int position = 0; position < wifi[field].length; position += 8) {
                int length = Math.min(8, wifi[field].length - position);
                byte[] r = frame(T_COMMAND_STATION, 0, DEVICE_CONFIG_DATA, 16);
                r[5] = (byte) field;
                r[6] = (byte) (position / 8 << 4 | length);
                System.arraycopy(wifi[field], position, r, 7, length);
                send(r);
            }
        }
        send(deviceConfig(0x02));
        send(configAck(ACK_RESULT, SOURCE_CONFIG_READ, 0x80));
    }

    byte[] deviceConfig(int command) {
        byte[] r = frame(T_COMMAND_STATION, 0, DEVICE_CONFIG, 8);
        r[5] = (byte) command;
        return r;
    }

    // DeviceConfigAck: byte 5 = ack type, 6 = source, 7 = result bit 7 / STA bit 6, or progress
    byte[] configAck(int type, int source, int value) {
        byte[] r = frame(T_COMMAND_STATION, 0, DEVICE_CONFIG_ACK, 9);
        r[5] = (byte) type;
        r[6] = (byte) source;
        r[7] = (byte) value;
        return r;
    }

    static byte[] frame(int type, int address, int command, int length) {
        byte[] r = new byte[length];
        r[0] = r[1] = (byte) 0xFF;
        r[2] = (byte) (type << 4 | (length - 2) & 0x0F);
        r[3] = (byte) address;
        r[4] = (byte) command;
        return r;
    }

    static int xor(byte[] d) {
        int x = 0;
        for (int i = 2; i < d.length - 1; i++)
            x ^= d[i] & 0xFF;
        return x;
    }

    static boolean valid(byte[] d) {
        return d.length > 5 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xFF
                && (d[2] & 0x0F) + 2 == d.length && xor(d) == (d[d.length - 1] & 0xFF);
    }

    void send(byte[] r) throws IOException {
        r[r.length - 1] = (byte) xor(r);
        log("TX", r);
        socket.send(new DatagramPacket(r, r.length, sender));
    }

    void log(String direction, byte[] d) {
        System.out.println(direction + " " + sender + " " + hex(d));
    }

    String text(int field) {
        return "\"" + new String(wifi[field], StandardCharsets.UTF_8) + "\"";
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d)
            sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
