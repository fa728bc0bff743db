/*
 * Sends request packets through a ConnectionEvent and rebuilds the incoming byte stream into
 * packets. The Send methods build fixed requests and all go through SendCommand, which sends only
 * while UDPConnection reports a connection. ReadServerDataList cuts the stream into frames that
 * start with two 0xFF bytes. It keeps any incomplete tail in _serverBuffer for the next call, so
 * chunks must be passed in stream order. Each complete frame goes to ReceiveData, which logs it
 * according to debug switches and routes it by command type to a ConnectionEvent callback. RailCom
 * frames are the exception: they are gathered across several packets in _rail_com_data.
 */
package com.evvadex.d9000.branch;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.event.ConnectionEvent;
import com.evvadex.d9000.log.DEBUG_SWITCH;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.UDPConnection;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.MacRequest;
import evvadex.Netpacket.V3.ParameterRead;
import evvadex.Netpacket.V3.RailComData;
import evvadex.Netpacket.V3.StatusRequest;
import evvadex.Netpacket.V3.ThrottleIDRequest;
import evvadex.Netpacket.V3.VersionRequest;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.lib.railcomplusdata;

public class MainActivityData {
    /**
     * Bytes left over from the previous ReadServerDataList call, put in front of the next chunk;
     * null or empty when nothing is pending.
     */
    private byte[] _serverBuffer;
    /**
     * RailCom data collected across several RailCom packets; null until the first RailCom packet
     * arrives.
     */
    private railcomplusdata _rail_com_data;
    /**
     * Receives the outgoing bytes and every per-type callback, and gets SetCheckTime for each
     * received frame.
     */
    private final ConnectionEvent activity;

    public MainActivityData(ConnectionEvent _activity) {
        activity = _activity;
        _serverBuffer = null;
    }

    /**
     * Asks booster address 1 for its status; SendCommand sends this request type without writing
     * it to the send log.
     */
    public void SendStatusRequest() {
        StatusRequest statusRequest = new StatusRequest(0x01, _DXDCNET_DEVICE_TYPE.T_BOOSTER, 0);
        SendCommand(statusRequest);
    }
    public void SendMacRequest() {
        MacRequest macRequest = new MacRequest((byte) 0x01, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0x01);
        SendCommand(macRequest);
    }
    public void SendThrottleIDRequest() {
        SendCommand(new ThrottleIDRequest(Env.MAC));
    }
    public void SendVersionRequest() {
        VersionRequest versionRequest = new VersionRequest(0x01, _DXDCNET_DEVICE_TYPE.T_SPECIAL, (byte) 0x0F);
        SendCommand(versionRequest);
        versionRequest = new VersionRequest(0x01, _DXDCNET_DEVICE_TYPE.T_BOOSTER, (byte) 0x01);
        SendCommand(versionRequest);
        // After the two version requests, reads parameters 0x81 to 0x84 inclusive from command
        // station address 1, which is four packets, each sent on its own.
        for (int i = 0x81; i <= 0x84; i++) {
            ParameterRead parameterRead = new ParameterRead(0x01, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0x00, (byte) i);
            SendCommand(parameterRead);
        }
    }
    /**
     * Sends packet.data only while connected; otherwise nothing is sent and the packet is logged
     * with an "error - " prefix instead.
     */
    public void SendCommand(BasePacket packet) {
        if (UDPConnection.isConnected) {
            activity.sendData(packet.data);
            // Status requests are sent but not written to the send log.
            if (packet.getCommandType() != _DXDCNET_COMMAND_TYPE.T_COMMAND_STATUS_REQUEST) {
                TraceLog.PrintSend(packet.ToString());
            }
        } else {
            TraceLog.PrintSend("error - " + packet.ToString());
        }
    }
    public void ReadServerDataList(byte[] data) {
        byte[] dataList = data;
        // Pending bytes from the last call go first, so a frame split across two chunks is
        // rebuilt; the buffer is cleared once merged.
        if (_serverBuffer != null && _serverBuffer.length > 0) {
            byte[] byte1 = new byte[_serverBuffer.length + data.length];
            System.arraycopy(_serverBuffer, 0, byte1, 0, _serverBuffer.length);
            System.arraycopy(data, 0, byte1, _serverBuffer.length, data.length);
            dataList = byte1;
            _serverBuffer = null;
        }
        do {
            // find the 0xFF 0xFF frame header
            int pos = 0;
            // pos stays 0 when no adjacent 0xFF pair is found, and also when dataList holds fewer
            // than two bytes.
            for (int i = 0; i < dataList.length - 1; i++) {
                if ((dataList[i] & 0xFF) == 0xFF && (dataList[i + 1] & 0xFF) == 0xFF) {
                    pos = i;
                    break;
                } else if (i == dataList.length - 2) {
                    _serverBuffer = null;
                }
            }
            // With fewer than five bytes from pos on, all of dataList is kept for the next call,
            // including any bytes before the header. An empty chunk with nothing pending leaves an
            // empty buffer, which the next call skips merging.
            if (dataList.length < (pos + 5)) {
                _serverBuffer = dataList;
                return;
            }
            // The low nibble of the third frame byte gives the length after the two header bytes,
            // so a frame spans dataSize + 2 bytes; for example, 0x07 there means a 9-byte frame.
            int dataSize = dataList[pos + 2] & 0x0F;
            // The frame has not been fully received yet, so everything is kept to wait for more
            // data.
            if (dataSize > (dataList.length - pos - 2)) {
                _serverBuffer = dataList;
                return;
            }
            // A length below 5 drops all buffered and remaining bytes. It also means any frame
            // passed on is at least 7 bytes long, which ReceiveData relies on when it reads
            // data[5].
            if (dataSize < 5) {
                _serverBuffer = null;
                return;
            }
            byte[] byte2 = new byte[dataSize + 2];
            System.arraycopy(dataList, pos, byte2, 0, dataSize + 2);
            ReceiveData(byte2);
            // Whatever follows the frame becomes the next dataList. For example, 12 bytes holding
            // a 9-byte frame at 0 leave 3 bytes, and the next pass keeps those in _serverBuffer
            // because they are too short.
            if ((dataList.length - pos - dataSize - 2) > 0) {
                byte[] nextList = new byte[dataList.length - pos - dataSize - 2];
                System.arraycopy(dataList, pos + dataSize + 2, nextList, 0, dataList.length - pos - dataSize - 2);
                dataList = nextList;
            } else {
                return;
            }
        } while(true);
    }
    /**
     * Calls SetCheckTime for every frame whatever its type, then logs the frame and dispatches it
     * by command type.
     */
    private void ReceiveData(byte[] _data) {
        BasePacket packet = new BasePacket(_data);
        activity.SetCheckTime();
        _DXDCNET_COMMAND_TYPE type = packet.getCommandType();
        // Logs every frame except net device status frames and config acks whose byte 5 equals the
        // NETCHECK value. Each of those two kinds is still logged when its debug switch is on, and
        // status frames from command station address 1 are always logged. Frames whose type is
        // null are logged as well.
        if (type == _DXDCNET_COMMAND_TYPE.T_COMMAND_NET_DEVICE_STATUS && DEBUG_SWITCH.PRINT_SOCKET_DATA_DEVICE_STATUS ||
            type == _DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG_ACK && (
                    packet.data[5] != _DXDCNET_CONFIG_ACKTYPE.NETCHECK.getValue() || DEBUG_SWITCH.PRINT_SOCKET_DATA_NET_STATUS) ||
            (type != _DXDCNET_COMMAND_TYPE.T_COMMAND_NET_DEVICE_STATUS && type != _DXDCNET_COMMAND_TYPE.T_COMMAND_DEVICE_CONFIG_ACK)
                || (type == _DXDCNET_COMMAND_TYPE.T_COMMAND_NET_DEVICE_STATUS &&
                packet.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION &&
                packet.getDeviceAddress() == 0x01)) {
            TraceLog.PrintReceive(packet.ToString());
        }

        // A frame whose command type is null is logged above but not dispatched.
        if (type == null) {
            return;
        }
        // Command types with no case here are only logged.
        switch (type) {
            case T_COMMAND_THROTTLE_ID_ASSIGN:
                COMMAND_THROTTLE_ID_ASSIGN(packet);
                break;
            case T_COMMAND_NET_DEVICE_STATUS:
                COMMAND_NETDEVICE_FEEDBACK(packet);
                break;
            case T_COMMAND_VERSION_DATA:
                COMMAND_VERSION_DATA(packet);
                break;
            case T_COMMAND_LOCO_CONTROL_REQUEST_ACK:
                COMMAND_LOCO_CONTROL_REQUEST_ACK(packet);
                break;
            case T_COMMAND_LOCO_CONTROL_SPEED_ACK:
                COMMAND_LOCO_CONTROL_SPEED_ACK(packet);
                break;
            case T_COMMAND_LOCO_CONTROL_FUNCTION_ACK:
                COMMAND_LOCO_CONTROL_FUNCTION_ACK(packet);
                break;
            case T_COMMAND_LOCO_CONTROL_STATUS_ACK:
                COMMAND_LOCO_CONTROL_STATUS_ACK(packet);
                break;
            // Programmer, programmer ack and programmer value frames share one handler.
            case T_COMMAND_PROGRAMMER:
            case T_COMMAND_PROGRAMMER_ACK:
            case T_COMMAND_PROGRAMMER_VALUE:
                COMMAND_PROGRAM(packet);
                break;
            case T_COMMAND_MAC_ADDRESS:
                COMMAND_MAC_ADDRESS(packet);
                break;
            case T_COMMAND_NET_DEVICE_MAC:
                COMMAND_DEVICE_MAC(packet);
                break;
            case T_COMMAND_DEVICE_CONFIG:
                COMMAND_DEVICE_CONFIG(packet);
                break;
            case T_COMMAND_DEVICE_CONFIG_ACK:
                COMMAND_DEVICE_CONFIG_ACK(packet);
                break;
            case T_COMMAND_DEVICE_CONFIG_DATA:
                COMMAND_DEVICE_CONFIG_DATA(packet);
                break;
            case T_COMMAND_PARAMETER_VALUE:
                COMMAND_PARAMETER_VALUE(packet);
                break;
            case T_COMMAND_RAILCOM_DATA:
                COMMAND_RAILCOM(packet);
                break;
        }
    }
    //////////////////////////////////////
    //
    //  Main
    //
    //////////////////////////////////////
    private void COMMAND_THROTTLE_ID_ASSIGN(BasePacket packet) {
        // Each handler below passes the packet unchanged to one ConnectionEvent callback.
        activity.MainThrottleIDAssign(packet);
    }
    //////////////////////////////////////
    //
    //  USER/MAC
    //
    //////////////////////////////////////
    private void COMMAND_MAC_ADDRESS(BasePacket packet) {
        activity.TabUserDeviceMacData(packet);
    }
    private void COMMAND_DEVICE_MAC(BasePacket packet) {
        activity.TabUserDeviceMac(packet);
    }
    //////////////////////////////////////
    //
    //  Net Feedback
    //
    //////////////////////////////////////
    private void COMMAND_NETDEVICE_FEEDBACK(BasePacket packet) {
        activity.MainNetDeviceFeedback(packet);
    }
    //////////////////////////////////////
    //
    //  SETTING
    //
    //////////////////////////////////////
    private void COMMAND_VERSION_DATA(BasePacket packet) {
        activity.TabSettingVersion(packet);
    }
    //////////////////////////////////////
    //
    //  LOCO CONTROL
    //
    //////////////////////////////////////
    private void COMMAND_LOCO_CONTROL_REQUEST_ACK(BasePacket packet) {
        activity.TabLocoRequestAck(packet);
    }
    private void COMMAND_LOCO_CONTROL_SPEED_ACK(BasePacket packet) {
        activity.TabLocoSpeedAck(packet);
    }
    private void COMMAND_LOCO_CONTROL_FUNCTION_ACK(BasePacket packet) {
        activity.TabLocoFunctionAck(packet);
    }
    private void COMMAND_LOCO_CONTROL_STATUS_ACK(BasePacket packet) {
        activity.TabLocoStatusAck(packet);
    }
    //////////////////////////////////////
    //
    //  PROGRAMMER
    //
    //////////////////////////////////////
    private void COMMAND_PROGRAM(BasePacket packet) {
        activity.TabProgram(packet);
    }
    //////////////////////////////////////
    //
    //  USER CONFIG
    //
    //////////////////////////////////////
    private void COMMAND_DEVICE_CONFIG_ACK(BasePacket packet) {
        activity.TabDeviceConfigAck(packet);
    }
    private void COMMAND_DEVICE_CONFIG_DATA(BasePacket packet) {
        activity.TabDeviceConfigData(packet);
    }
    private void COMMAND_DEVICE_CONFIG(BasePacket packet) {
        activity.TabDeviceConfig(packet);
    }
    //////////////////////////////////////
    //
    //  CONFIG ( PARAMETER )
    //
    //////////////////////////////////////
    private void COMMAND_PARAMETER_VALUE(BasePacket packet) {
        activity.TabParameterValue(packet);
    }
    //////////////////////////////////////
    //
    //  RAILCOM
    //
    //////////////////////////////////////
    private void COMMAND_RAILCOM(BasePacket packet) {
        RailComData railComData = new RailComData(packet);
        // A data packet is stored at its position only when an accumulator already exists. Any
        // other RailCom packet, or any packet that arrives while none exists, starts a new
        // accumulator sized by getRailcomSize, which drops the pieces collected so far.
        if (_rail_com_data != null && railComData.isData()) {
            _rail_com_data.DataIn(railComData.getPosition(), railComData.getData());
            // The data is printed once AllDataIn reports every piece received; the accumulator
            // stays until the next non-data RailCom packet replaces it.
            if (_rail_com_data.AllDataIn()) {
                _rail_com_data.printData();
            }
        } else {
            _rail_com_data = new railcomplusdata(railComData.getRailcomSize());
        }
    }

}
