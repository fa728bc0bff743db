/*
 * Shows and edits the settings of one bound command station: its versions, the access-point and
 * station Wi-Fi credentials, the Railcom bit, the screen direction, four protection currents, the
 * LED brightness, the firmware update and unbinding. Worker threads send packets through the host
 * activity, which implements FragmentEvent, and then poll shared flags (reading*, writting*,
 * wifi_config, processControl) in short Delay steps. RecieveData receives incoming packets, fills
 * fields from them and clears those flags. Every exchange sets its flag, and where needed
 * paramterAddress, before sending, waits with a bounded counter, and treats a flag that is still
 * set as a timeout. View changes made from background threads go through handler messages or
 * runOnUiThread.
 */
package com.evvadex.d9000.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.VersionRequire;
import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.database.DBEquipmentManage;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.ServiceSystem;
import com.evvadex.d9000.net.WifiConnector;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceConfig;
import evvadex.Netpacket.V3.DeviceConfigAck;
import evvadex.Netpacket.V3.DeviceConfigData;
import evvadex.Netpacket.V3.DeviceDownload;
import evvadex.Netpacket.V3.MacAddress;
import evvadex.Netpacket.V3.MacRequest;
import evvadex.Netpacket.V3.ParameterConfig;
import evvadex.Netpacket.V3.ParameterRead;
import evvadex.Netpacket.V3.ParameterValue;
import evvadex.Netpacket.V3.VersionData;
import evvadex.Netpacket.V3.VersionRequest;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKSOURCE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_COMMAND;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_STA;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_WIFI;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_FILE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_MAC_ADDRESS_TYPE;
import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;
import evvadex.webservice.data.dbEquipmentData;

import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class TabUserDeviceD9000 extends Fragment {

    /**
     * Read from the DEVICE_ID preference in LoadDeviceInfo. A value of zero or below means no
     * device is selected: LoadDeviceInfo then stops with an error message, and the unbind
     * confirmation does nothing.
     */
    private int DeviceID = 0;
    private String DataMac = "";
    /**
     * Equipment MAC as stored in the local database. LoadDeviceInfoThread compares it with the
     * Crypt.Encrypt form of the MAC read live from the station, and UpdateD9000Thread sends it to
     * the server ownership check.
     */
    private String LocalMAC = "";
    /**
     * Becomes true only when the MAC read from the connected station matches LocalMAC. Every later
     * read in LoadDeviceInfoThread runs only when it is true.
     */
    private boolean IsDevice = false;
    /**
     * True for the whole run of the update thread and cleared only by ResultMessage. While it is
     * false, RecieveData ignores download, core-update, main-update and heartbeat acks.
     */
    private boolean UpdateExecute = false;
    /**
     * Chosen by the version comparison in UpdateD9000Thread. UpdateCore follows the T_BOOSTER unit
     * (hv1/sv1) and UpdateMain follows the T_SPECIAL unit (hv0/sv0).
     */
    private boolean UpdateCore = false;
    private boolean UpdateMain = false;
    /**
     * Set before a version request. RecieveData clears readingV0 when a T_SPECIAL version reply
     * arrives and readingV1 when a T_BOOSTER reply arrives.
     */
    private boolean readingV0 = false;
    private boolean readingV1 = false;
    /**
     * Cover the low and high halves of the MAC address. Both must be cleared before RecieveData
     * calls Env.BUILD_D9000_MAC_STRING.
     */
    private boolean readingM0 = false;
    private boolean readingM1 = false;
    /**
     * Stay true while the access-point or station credentials are being streamed in. They are
     * cleared by generateWifi or generateSta, or by a CONFIG_READ result ack.
     */
    private boolean readingWIFI = false;
    private boolean readingSTA = false;
    /**
     * A single parameter read is pending. RecieveData clears every reading and writting flag
     * together when a matching value arrives, so only one parameter exchange can be in flight at a
     * time.
     */
    private boolean readingRAILCOM = false;

    private boolean readingSCREEN = false;
    private boolean readingCURRENT = false;
    private boolean readingLED = false;

    /**
     * A parameter write is pending. It counts as finished only when a PARAMETER_VALUE packet
     * arrives for the same address.
     */
    private boolean writtingRAILCOM = false;
    private boolean writtingSCREEN = false;
    private boolean writtingCURRENT = false;
    private boolean writtingLED = false;

    /**
     * Hold the boolean result of the most recent RESULT ack for a download or a core update. The
     * update thread resets them before each attempt so that an older result is not reused.
     */
    private boolean downloadSuccess = false;
    private boolean updateSuccess = false;
    /**
     * paramterAddress is the address of the parameter exchange in flight, compared with every
     * PARAMETER_VALUE reply; after a match it is set back to -1, so a late duplicate reply is
     * dropped. paramterValue is the last matched value (0..255), or -1 while no value has arrived.
     */
    private int paramterAddress = -1;
    private int paramterValue = -1;
    /**
     * hv0/sv0 are the hardware and software versions of the T_SPECIAL unit, and hv1/sv1 those of
     * the T_BOOSTER unit. All four are set to 0 before each version request, so a unit that does
     * not answer is compared as version 0.
     */
    private int hv0 = 0, hv1 = 0, sv0 = 0, sv1 = 0;
    /**
     * Set before waiting on a download, an update or a return to normal mode. RecieveData clears
     * it on a RESULT ack or a heartbeat ack.
     */
    private boolean processControl = false;
    private FragmentEvent listener = null;

    /**
     * Wait counter shared by all worker loops. RecieveData also sets it to 0 on every download or
     * core-update ack, so those waits measure the silence since the last ack rather than the total
     * time.
     */
    private int updateCounter = 0;
    /**
     * Access-point credentials, either read from the device or last entered by the user.
     * ChangeSTAThread uses them to reconnect the phone after changing station mode, and the change
     * dialogs are prefilled from these fields.
     */
    private String wifi_ssid = "";
    private String wifi_pass = "";
    private String sta_ssid = "";
    private String sta_pass = "";
    /**
     * Receive buffers of 32 bytes, filled in 8-byte chunks by RecieveData. A chunk that would end
     * beyond index 32 is dropped.
     */
    private byte[] wifi_ssid_buf = new byte[32];
    private byte[] wifi_pass_buf = new byte[32];
    private byte[] sta_ssid_buf = new byte[32];
    private byte[] sta_pass_buf = new byte[32];

    /**
     * Each length is the highest end offset of any chunk received since the last TRANS_START, not
     * a count of bytes received.
     */
    private int wifi_ssid_len = 0;
    private int wifi_pass_len = 0;
    /**
     * True between TRANS_START and TRANS_END while access-point data is being read.
     */
    private boolean wifi_trans_data = false;
    /**
     * Set by both change threads before each apply command and cleared only by a CONFIG RESULT ack
     * whose result is true. Because the flag is shared, an access-point change and a station
     * change must not overlap.
     */
    private boolean wifi_config = false;

    private int sta_ssid_len = 0;
    private int sta_pass_len = 0;
    private boolean sta_trans_data = false;
    private boolean sta_config = false;

    private boolean railcom_on = false;
    /**
     * Screen direction 0..3 as last echoed by the station. The screen button sends the next value
     * in the cycle.
     */
    private int screen_dir = 0;

    /**
     * Slot in currnet_set that a pending protection-current read fills. RecieveData writes the
     * reply into currnet_set at this index.
     */
    private int current_index = 0;

    /**
     * Parallel arrays: current_address[i] is the parameter address for the current at index i, and
     * currnet_set[i] is its value. The index order N, HO, G, DC is the same order ChangeCurrent
     * expects.
     */
    private int[] current_address = new int[]{Env.D9000_PARAMETER_PROTECT_A_N, Env.D9000_PARAMETER_PROTECT_A_HO, Env.D9000_PARAMETER_PROTECT_A_G, Env.D9000_PARAMETER_PROTECT_A_DC};
    private int[] currnet_set = new int[]{Env.D9000_DEFAULT_CURRENT_N, Env.D9000_DEFAULT_CURRENT_HO, Env.D9000_DEFAULT_CURRENT_G, Env.D9000_DEFAULT_CURRENT_DC};
    /**
     * Main LED brightness, one byte in the range 0..255.
     */
    private int led_main_brightness = 255;
    private Parameters P_server = null;
    private WifiConnector wifiCon = null;

    private TextView txt_device_name = null;
    private TextView txt_device_core = null;
    private TextView txt_device_wifi = null;
    private TextView txt_device_sn = null;
    private TextView txt_device_hardware = null;

    private Button btn_change_wifi = null;
    private Button btn_change_sta = null;
    private Button btn_reset_sta = null;
    private Button btn_device_update = null;
    private Button btn_device_unbind = null;
    private ImageButton btn_device_screen = null;
    private Button btn_device_current = null;
    private Button btn_device_brightness = null;

    private Switch swt_device_railcom = null;

    private RelativeLayout layout_wifi = null;
    private RelativeLayout layout_sta = null;
    private LinearLayout layout_update = null;
    private RelativeLayout layout_railcom = null;
    private RelativeLayout layout_screen = null;
    private RelativeLayout layout_current = null;
    private RelativeLayout layout_pcb = null;
    private RelativeLayout layout_brightness = null;

    /**
     * Counts taps on the device name for the reboot command.
     */
    private int hide_reboot = 0;

    private CompoundButton.OnCheckedChangeListener switch_listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called on every resume, so the device data is reloaded each time the fragment becomes
     * visible again, for example after a dialog or after an update.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadDeviceInfo();
    }

    /**
     * The host activity must implement FragmentEvent, because every packet send, delay and
     * progress dialog goes through it. WifiConnector is given the context before getInstance is
     * called.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The D9000_PARAM preference store supplies DEVICE_ID in LoadDeviceInfo.
        P_server = new Parameters(context, "D9000_PARAM");
        WifiConnector.setContext(context);
        wifiCon = WifiConnector.getInstance();
        try {
            listener = (FragmentEvent) context;
            listener.HidePowerButtons();
        } catch (ClassCastException e) {
            // Rethrows the cast failure with a message naming the context, so attaching to an
            // activity of the wrong type fails at once.
            throw new ClassCastException(context.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        // Worker threads still running after detach would read a null listener from this field.
        // ChangeWifiThread and ChangeSTAThread avoid this by copying the field into a local
        // variable when they start.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; CreateView then wires the
        // views before the view is returned.
        View view = inflater.inflate(R.layout.tab_user_device_d9000, container, false);
        CreateView(view);
        return view;
    }

    /**
     * Looks up all views and attaches click handlers. Each settings row keeps its inflated
     * visibility until a handler message from LoadDeviceInfoThread shows or hides it.
     */
    protected void CreateView(View view) {
        txt_device_name = (TextView) view.findViewById(R.id.tab_user_device_9000_name);
        txt_device_core = (TextView) view.findViewById(R.id.tab_user_device_9000_corever);
        txt_device_wifi = (TextView) view.findViewById(R.id.tab_user_device_9000_wifiver);
        txt_device_sn = (TextView) view.findViewById(R.id.tab_user_device_9000_sn);
        txt_device_hardware = (TextView) view.findViewById(R.id.tab_user_device_9000_pcb);
        btn_change_wifi = (Button) view.findViewById(R.id.tab_user_device_9000_change_wifi);
        btn_change_sta = (Button) view.findViewById(R.id.tab_user_device_9000_change_sta);
        btn_reset_sta = (Button) view.findViewById(R.id.tab_user_device_9000_reset_sta);
        btn_device_update = (Button) view.findViewById(R.id.tab_user_device_9000_update);
        btn_device_unbind = (Button) view.findViewById(R.id.tab_user_device_9000_button_unbind);
        btn_device_screen = (ImageButton) view.findViewById(R.id.tab_user_device_9000_button_screen);
        btn_device_current = (Button) view.findViewById(R.id.tab_user_device_9000_change_current);
        btn_device_brightness = (Button) view.findViewById(R.id.tab_user_device_9000_change_led_brightness);
        swt_device_railcom = (Switch) view.findViewById(R.id.tab_user_device_switch_railcom);
        layout_wifi = (RelativeLayout) view.findViewById(R.id.tab_user_device_9000_wifi_show);
        layout_sta = (RelativeLayout) view.findViewById(R.id.tab_user_device_9000_sta_show);
        layout_update = (LinearLayout) view.findViewById(R.id.tab_user_device_9000_update_show);
        layout_railcom = (RelativeLayout) view.findViewById(R.id.tab_user_device_9000_railcom_show);
        layout_screen = (RelativeLayout) view.findViewById(R.id.tab_user_device_9000_sreen_show);
        layout_current = (RelativeLayout) view.findViewById(R.id.tab_user_device_9000_current_show);
        layout_pcb = (RelativeLayout) view.findViewById(R.id.tab_user_device_9000_pcb_version_show);
        layout_brightness = (RelativeLayout) view.findViewById(R.id.tab_user_device_9000_led_brightness_show);

        txt_device_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter goes back to 0 only after the command is sent, so taps add up over
                // any length of time until the tenth one.
                hide_reboot++;
                if (hide_reboot >= 10) {
                    BasePacket cmd = new BasePacket();
                    // The payload is a fixed byte sequence placed straight into data instead of
                    // being built by one of the packet classes.
                    cmd.data = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0x16, (byte) 0x01, (byte) 0xE0, (byte) 0x09, (byte) 0x00, (byte) 0xFE};
                    sendCommand(cmd);
                    listener.ShowMessagePush("REBOOT MCU!");
                    hide_reboot = 0;
                }
            }
        });

        btn_device_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the danger-confirmation window; this listener starts no update by
                // itself.
                DialogWindow.CreateDangerConfirmWindow((Activity) listener, R.string.d9000_update_firmware, 0, false);
            }
        });

        btn_device_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_msg_unbind);
                builder.setPositiveButton(getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unbinding is a server call, so it needs an internet connection. A
                        // DeviceID of zero or below is ignored without any message.
                        if (Env.InternetConnected) {
                            if (DeviceID > 0) {
                                LoadUnbindThread();
                            }
                        } else {
                            listener.ShowMessageByID(R.string.internet_disconnect);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });

        btn_change_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 edits the access-point credentials and mode 1 the station credentials.
                // Each dialog is prefilled with the values last read from the device or last
                // entered.
                DialogWindow.CreateD9000WifiChangeWindow(getActivity(), 0, wifi_ssid, wifi_pass);
            }
        });

        btn_change_sta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogWindow.CreateD9000WifiChangeWindow(getActivity(), 1, sta_ssid, sta_pass);
            }
        });

        btn_reset_sta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_msg_reset_sta);
                builder.setPositiveButton(getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty strings make ChangeSTAThread send the STA OFF command without
                        // transferring any data.
                        ChangeSTA("", "");
                    }
                });
                builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });

        btn_device_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the currnet_set array itself, not a copy made here.
                DialogWindow.CreateD9000CurrentSetDialog(getActivity(), currnet_set);
            }
        });

        btn_device_brightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogWindow.CreateD9000LEDSetDialog(getActivity(), led_main_brightness);
            }
        });

        btn_device_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only while the screen row is shown, which happens only after a successful
                // screen-direction read on core software that passes the V13 check.
                if (layout_screen != null && layout_screen.getVisibility() == View.VISIBLE) {
                    // A value outside 0..3 is reset to 0, so the switch below always builds a
                    // command.
                    if (screen_dir > 3 || screen_dir < 0) {
                        screen_dir = 0;
                    }
                    ParameterConfig cmd = null;
                    // Each case sends the next direction: 0→1, 1→2, 2→3, 3→0. screen_dir is not
                    // changed here; it changes when the station echoes the value back and handler
                    // case 106 runs.
                    switch (screen_dir) {
                        case 0:
                            cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) 0x80, (byte) 0x01);
                            break;
                        case 1:
                            cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) 0x80, (byte) 0x02);
                            break;
                        case 2:
                            cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) 0x80, (byte) 0x03);
                            break;
                        case 3:
                            cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) 0x80, (byte) 0x00);
                            break;
                    }
                    if (cmd != null) {
                        // The flag and the address are set before sending, so that RecieveData's
                        // address check accepts the echo even if it arrives at once.
                        writtingSCREEN = true;
                        paramterAddress = (int) (0x80);
                        sendCommand(cmd);
                    }
                }
            }
        });

        swt_device_railcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Railcom on is bit 0x80 of parameter 3; off writes 0x00. The switch shows the tap
                // at once, and handler case 104 sets it to the echoed bit when the reply arrives.
                if (swt_device_railcom.isChecked()) {
                    writtingRAILCOM = true;
                    paramterAddress = (int) (0x03);
                    ParameterConfig cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) 0x03, (byte) 0x80);
                    sendCommand(cmd);
                } else {
                    writtingRAILCOM = true;
                    paramterAddress = (int) (0x03);
                    ParameterConfig cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) 0x03, (byte) 0x00);
                    sendCommand(cmd);
                }
            }
        });
    }

    private void LoadDeviceInfo() {
        // Fills the fields from the local database first. It reads from the station only while a
        // controller is connected.
        DeviceID = P_server.ReadInt("DEVICE_ID");
        if (DeviceID <= 0) {
            listener.ShowMessageByID(R.string.d9000_load_failed);
            return;
        }
        dbEquipmentData dp = DBEquipmentManage.getLocalEquipment(Env.UserID, DeviceID);
        if (dp == null) {
            listener.ShowMessageByID(R.string.d9000_load_failed);
            return;
        }
        LocalMAC = dp.equip_mac;
        // The name label shows the alias followed by the type in brackets.
        txt_device_name.setText(dp.equip_alias + "(" + dp.equip_type + ")");
        try {
            // The product code is stored encrypted and decrypted for display. Any failure shows
            // the error string in its place.
            txt_device_sn.setText(Crypt.Decrypt(dp.equip_productcode));
        } catch (Exception e) {
            txt_device_sn.setText(R.string.d9000_load_error);
        }
        // Without a controller connection no station data is read, and the version labels and
        // settings rows keep their layout defaults.
        if (Env.ControllerConnected) {
            LoadDeviceInfoThread();
        }
    }

    private void ShowHideSetup() {
        // Makes both Wi-Fi rows visible whatever the reads returned.
        layout_wifi.setVisibility(View.VISIBLE);
        layout_sta.setVisibility(View.VISIBLE);
    }

    private void LoadDevicePCB() {
        // Runs the database lookup on a separate thread and posts the result to the UI thread. The
        // hardware row stays hidden when the value is null or empty, and any exception is dropped
        // without a message.
        new Thread() {
            @Override
            public void run() {
                try {
                    final String pcb = DBEquipmentManage.GetEquipPcb(DeviceID, Env.UserID);
                    if (pcb != null && !pcb.equals("")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layout_pcb.setVisibility(View.VISIBLE);
                                txt_device_hardware.setText(pcb);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * The new credentials are stored before the connection check, so the dialog reopens with them
     * even when the change is refused as offline.
     */
    public void ChangeWIFI(final String ssid, final String pass) {
        wifi_ssid = ssid;
        wifi_pass = pass;
        if (!Env.ControllerConnected) {
            listener.ShowMessageByID(R.string.message_device_list_offline);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                ChangeWifiThread(ssid, pass);
            }
        }.start();
    }

    private void ChangeWifiThread(String ssid, String pass) {
        // The local copy keeps this long-running thread using the same listener even if onDetach
        // clears the field in the meantime.
        final FragmentEvent listener = this.listener;
        final Context context = (Context) listener;
        listener.handlerDialogShow(context.getString(R.string.dialog_change_wifi_message));
        DeviceConfig cmd1 = null;

        // Each framing command is sent twice, 10 ms apart. On the receiving side in RecieveData a
        // second START or END is ignored, so a duplicate does no harm there.
        cmd1 = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_START);
        listener.sendCommand(cmd1);
        listener.Delay(10);
        listener.sendCommand(cmd1);
        listener.Delay(10);

        // The SSID and then the password go between the framing commands, each split into 8-byte
        // chunks by SendString.
        SendString(ssid, _DXDCNET_CONFIG_DATA_TYPE.WIFI_SSID);
        SendString(pass, _DXDCNET_CONFIG_DATA_TYPE.WIFI_PASSWORD);

        cmd1 = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_END);
        listener.sendCommand(cmd1);
        listener.Delay(10);
        listener.sendCommand(cmd1);
        listener.Delay(10);

        //发送重设指令，最多尝试3次
        int retry = 3;
        // Each attempt takes 100 ms plus up to 10 × 1 s. An ack that clears wifi_config after
        // about 3 s leaves counter at 3, so the loop stops. If all three attempts time out, the
        // method still goes on to the fixed wait and the scan.
        while (retry-- > 0) {
            wifi_config = true; //收到命令回答会设置为false，等待最多10秒
            cmd1 = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_DATA_WIFI.ALL);
            listener.sendCommand(cmd1);
            listener.Delay(100);
            int counter;
            for (counter = 0; counter < 10 && wifi_config; counter++) {
                listener.Delay(1000);
            }
            if (counter < 10) {
                break;
            }
        }

        //等待20秒，这里做个简单的延时，不作确认
        listener.handlerDialogClose();
        // Replaces the message dialog with a percent dialog, which shows 0..19 during the fixed
        // 20-second wait.
        listener.handlerDialogPercent(context.getString(R.string.dialog_change_wifi_waiting));
        for (int i = 0; i < 20; i++) {
            listener.handlerDialogPercentSet(i);
            listener.Delay(1000);
        }
        //等待20秒后，开始搜索SSID，最多60秒
        boolean found = false;
        // Each pass starts a scan and reads the results. Networks with an empty SSID are skipped,
        // and only an exact match counts. Progress shows 20+i, that is 20..79.
        for (int i = 0; i < 60; i++) {
            wifiCon.startScan();
            List<ScanResult> results = wifiCon.getWifiScanResult();
            if (results != null && results.size() > 0) {
                for (int cnt = 0; cnt < results.size(); cnt++) {
                    ScanResult result = results.get(cnt);
                    if (result.SSID.isEmpty()) {
                        continue;
                    }
                    if (result.SSID.equals(ssid)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            listener.handlerDialogPercentSet(20 + i);
            listener.Delay(1000);
        }

        if (found) {
            listener.handlerDialogPercentSet(80);
            //连接SSID 最多重试3次
            WifiConnector.WifiCipherType cipher = wifiCon.getCipherType(ssid);
            boolean success = false;
            int retryConn = 3;
            // retryConn is decremented before the body, so the attempts run with 2, 1 and 0. Each
            // attempt connects, waits 2 s, then checks verifyConnection up to 10 times at 1-second
            // intervals. Progress is 80+20/2=90 after the first attempt and 100 after the later
            // ones; the conditional avoids dividing by zero when retryConn is 0.
            while (retryConn-- > 0) { //连接
                if (wifiCon.addNetWorkAndConnect(ssid, pass, cipher)) {
                    listener.Delay(2000);
                    int counterWait = 10;
                    while (counterWait-- > 0) {
                        if (wifiCon.verifyConnection(ssid)) {
                            success = true;
                            break;
                        } else {
                            listener.Delay(1000);
                        }
                    }
                } else {
                    listener.Delay(1000);
                }
                listener.handlerDialogPercentSet(retryConn > 0 ? 80 + 20 / retryConn : 100);
                if (success) {
                    break;
                }
            }
            listener.handlerDialogClose();
            if (success) {
                listener.handlerDialogResult(context.getString(R.string.dialog_change_wifi_success));
            } else {
                listener.handlerDialogResult(context.getString(R.string.dialog_change_wifi_timeout));
            }
        } else {
            listener.handlerDialogClose();
            listener.handlerDialogResult(context.getString(R.string.dialog_change_wifi_failed));
        }

        // The result stays on screen for 3 s and is then closed.
        listener.Delay(3000);
        listener.handlerDialogClose();
    }

    /**
     * Works like ChangeWIFI: the credentials are stored first, then the work moves to a worker
     * thread.
     */
    public void ChangeSTA(final String ssid, final String pass) {
        System.out.println("Change STA  : " + ssid);
        sta_ssid = ssid;
        sta_pass = pass;
        if (!Env.ControllerConnected) {
            listener.ShowMessageByID(R.string.message_device_list_offline);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                ChangeSTAThread(ssid, pass);
            }
        }.start();
    }

    private void ChangeSTAThread(String ssid, String pass) {
        final FragmentEvent listener = this.listener;
        final Context context = (Context) listener;
        listener.handlerDialogShow(context.getString(R.string.dialog_change_sta_message));
        DeviceConfig cmd1 = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_DATA_STA.ON);

        // An empty SSID or an empty password sends STA OFF with no transfer. Otherwise the
        // credentials are transferred first and STA ON is sent.
        if (ssid.equals("") || pass.equals("")) {
            cmd1 = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_DATA_STA.OFF);
        } else {
            DeviceConfig transCmd = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_START);
            listener.sendCommand(transCmd);
            listener.Delay(10);
            listener.sendCommand(transCmd);
            listener.Delay(10);

            SendString(ssid, _DXDCNET_CONFIG_DATA_TYPE.STA_SSID);
            SendString(pass, _DXDCNET_CONFIG_DATA_TYPE.STA_PASSWORD);

            transCmd = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_END);
            listener.sendCommand(transCmd);
            listener.Delay(10);
            listener.sendCommand(transCmd);
            listener.Delay(10);
        }

        //发送重设指令，最多尝试3次
        int retry = 3;
        while (retry-- > 0) {
            // Uses the same wifi_config handshake and the same three attempts of about 10 seconds
            // each as the access-point change.
            wifi_config = true; //收到命令回答会设置为false，等待最多10秒
            listener.sendCommand(cmd1);
            listener.Delay(100);
            int counter;
            for (counter = 0; counter < 10 && wifi_config; counter++) {
                listener.Delay(1000);
            }
            if (counter < 10) {
                break;
            }
        }

        listener.handlerDialogClose();
        listener.handlerDialogPercent(context.getString(R.string.dialog_change_wifi_waiting));
        //等待40秒，这里做个简单的延时，不作确认
        for (int i = 0; i < 40; i++) {
            listener.handlerDialogPercentSet(i);
            listener.Delay(1000);
        }

        //等待40秒后，开始搜索SSID，最多20秒
        boolean found = false;
        for (int i = 0; i < 20; i++) {
            wifiCon.startScan();
            List<ScanResult> results = wifiCon.getWifiScanResult();
            if (results != null && results.size() > 0) {
                for (int cnt = 0; cnt < results.size(); cnt++) {
                    ScanResult result = results.get(cnt);
                    if (result.SSID.isEmpty()) {
                        continue;
                    }
                    // The scan and the reconnection use wifi_ssid and wifi_pass, the access-point
                    // credentials, not the station values passed in, so the phone is brought back
                    // to the device's access point.
                    if (result.SSID.equals(wifi_ssid)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            listener.handlerDialogPercentSet(40 + i);
            listener.Delay(1000);
        }
        if (found) {
            listener.handlerDialogPercentSet(80);
            //连接SSID 最多重试3次
            boolean success = false;
            int retryConn = 3;
            while (retryConn-- > 0) { //连接
                try {
                    WifiConnector.WifiCipherType cipher = wifiCon.getCipherType(wifi_ssid);
                    if (wifiCon.addNetWorkAndConnect(wifi_ssid, wifi_pass, cipher)) {
                        listener.Delay(2000);
                        int counterWait = 10;
                        while (counterWait-- > 0) {
                            if (wifiCon.verifyConnection(wifi_ssid)) {
                                success = true;
                                break;
                            } else {
                                listener.Delay(1000);
                            }
                        }
                    } else {
                        listener.Delay(1000);

                    }
                    // retryConn/3 is integer division and gives 0 for 2, 1 and 0, so this always
                    // shows 80+20×1 = 100 after each attempt.
                    listener.handlerDialogPercentSet(80 + 20 * (1 - retryConn / 3));
                } catch (Exception e) {
                    // An exception in one attempt is only logged, and the loop moves on to the
                    // next attempt.
                    TraceLog.Print(e.getMessage());
                }
                if (success) {
                    break;
                }
            }
            listener.handlerDialogClose();
            if (success) {
                listener.handlerDialogResult(context.getString(R.string.dialog_change_wifi_success));
            } else {
                listener.handlerDialogResult(context.getString(R.string.dialog_change_wifi_timeout));
            }
        } else {
            listener.handlerDialogClose();
            listener.handlerDialogResult(context.getString(R.string.dialog_change_wifi_failed));
        }
        listener.Delay(3000);
        listener.handlerDialogClose();
    }

    public void ChangeCurrent(final int[] values) {
        // Exactly four values are needed, in the same index order as current_address.
        if (values == null || values.length != 4) {
            listener.ShowMessageByID(R.string.dialog_change_config_error);
            return;
        }
        if (!Env.ControllerConnected) {
            listener.ShowMessageByID(R.string.message_device_list_offline);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                ChangeCurrentThread(values);
            }
        }.start();
    }

    private void ChangeCurrentThread(int[] values) {
        if (values == null || values.length != 4) {
            return;
        }
        TraceLog.Print("SET CURRENT PROTECT : " + String.valueOf(values[0]) + " , " + String.valueOf(values[1]) + " , " + String.valueOf(values[2]) + " , " + String.valueOf(values[3]));
        listener.handlerDialogPercent(getString(R.string.dialog_change_config_execute));
        ParameterConfig cmd;
        // Writes one value per pass. Each value is cast to a byte, so only the low 8 bits are
        // sent; 300, for example, goes out as 44.
        for (int i = 0; i < values.length; i++) {
            writtingCURRENT = true;
            paramterAddress = (int) (current_address[i]);
            paramterValue = -1;
            cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) (current_address[i]), (byte) (values[i]));
            sendCommand(cmd);
            // Progress is 10, 35, 60 and 85 before each wait and 25, 50, 75 and 100 after it.
            listener.handlerDialogPercentSet(10 + i * 25);
            updateCounter = 0;
            // Waits up to 100 × 20 ms = 2 s for the echo. If writtingCURRENT is still set, the
            // write timed out and the remaining values are not sent.
            while (updateCounter++ < 100 && writtingCURRENT) {
                listener.Delay(20);
            }
            if (writtingCURRENT) {
                break;
            }
            // Stores the value the station echoed, so the current dialog shows what the device
            // confirmed.
            if (paramterValue >= 0) {
                currnet_set[i] = paramterValue;
            }
            listener.handlerDialogPercentSet(25 + i * 25);
            listener.Delay(50);
        }
        // On failure the flag is cleared so that a later PARAMETER_VALUE is not taken for this
        // write. On success the Env copies get the requested values rather than the echoed ones.
        if (writtingCURRENT) {
            writtingCURRENT = false;
            listener.ShowMessageByID(R.string.dialog_configure_failed);
        } else {
            listener.ShowMessageByID(R.string.dialog_configure_success);
            Env.D9000_PROTECT_A_N = values[0];
            Env.D9000_PROTECT_A_HO = values[1];
            Env.D9000_PROTECT_A_G = values[2];
            Env.D9000_PROTECT_A_DC = values[3];
        }
        listener.handlerDialogClose();
    }

    public void ChangeLed(final int values) {
        // The brightness goes out as a single byte, so only 0..255 is accepted.
        if (values < 0 || values > 255) {
            listener.ShowMessageByID(R.string.dialog_change_config_error);
            return;
        }
        if (!Env.ControllerConnected) {
            listener.ShowMessageByID(R.string.message_device_list_offline);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                ChangeLedThread(values);
            }
        }.start();
    }

    private void ChangeLedThread(final int values) {
        if (values < 0) {
            return;
        }
        listener.handlerDialogPercent(getString(R.string.dialog_change_config_execute));
        ParameterConfig cmd;
        writtingLED = true;
        paramterAddress = Env.D9000_PARAMETER_LED_MAIN_BRIGHTNESS;
        paramterValue = -1;
        cmd = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) paramterAddress, (byte) values);
        sendCommand(cmd);
        listener.handlerDialogPercentSet(50);
        updateCounter = 0;
        // Waits up to 2 s. led_main_brightness changes only if a matching echo set paramterValue.
        while (updateCounter++ < 100 && writtingLED) {
            listener.Delay(20);
        }
        if (paramterValue >= 0) {
            led_main_brightness = paramterValue;
        }
        listener.handlerDialogPercentSet(100);
        if (writtingLED) {
            writtingLED = false;
            listener.ShowMessageByID(R.string.dialog_configure_failed);
        } else {
            listener.ShowMessageByID(R.string.dialog_configure_success);
            // Env gets the echoed brightness, or the previous one if no echo arrived.
            Env.D9000_LED_MAIN_BRIGHTNESS = led_main_brightness;
        }
        listener.handlerDialogClose();
    }

    private void LoadDeviceInfoThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Reset first so that a failed MAC read leaves every later section unread.
                    IsDevice = false;
                    if (Env.ControllerConnected) {
                        listener.handlerDialogShow(getString(R.string.d9000_load_execute));
                        readingM0 = true;
                        readingM1 = true;
                        updateCounter = 0;
                        // Requests both halves of the MAC and waits up to 100 × 100 ms = 10 s for
                        // RecieveData to clear both flags.
                        MacRequest cmd = new MacRequest((byte) 0x01, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0x01);
                        sendCommand(cmd);
                        while (updateCounter++ < 100) {
                            if (readingM0 || readingM1) {
                                listener.Delay(100);
                            } else {
                                try {
                                    // The live MAC is encrypted and compared with the encrypted
                                    // LocalMAC. An exception from Crypt counts as a mismatch.
                                    if (Crypt.Encrypt(Env.D9000_MAC_STRING).equals(LocalMAC)) {
                                        IsDevice = true;
                                    }
                                } catch (Exception e) {
                                    IsDevice = false;
                                }
                                break;
                            }
                        }
                        readingM0 = false;
                        readingM1 = false;
                        // Because of the post-increment, a timeout ends the loop with
                        // updateCounter at 101: the test 100 < 100 fails, then the counter still
                        // goes up by one. A successful break leaves it at 100 or less.
                        if (updateCounter > 100) {
                            listener.handlerDialogClose();
                            IsDevice = false;
                        }
                        if (IsDevice) {
                            // Both version requests go out 100 ms apart and share a single wait of
                            // up to 100 × 20 ms = 2 s. A unit that does not answer keeps version
                            // 0.
                            readingV0 = true;
                            readingV1 = true;
                            hv0 = hv1 = sv0 = sv1 = 0;
                            VersionRequest cmd2 = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_SPECIAL, (byte) 0x0F);
                            sendCommand(cmd2);
                            listener.Delay(100);
                            cmd2 = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_BOOSTER, (byte) 0x01);
                            sendCommand(cmd2);
                            int counter = 0;
                            while (counter < 100 && (readingV0 || readingV1)) {
                                listener.Delay(20);
                                counter++;
                            }
                            readingV0 = false;
                            readingV1 = false;
                            // The access-point row is shown only if the read finishes within 2 s,
                            // either by a TRANS_END that builds the strings or by a CONFIG_READ
                            // result ack. Otherwise the row keeps its visibility.
                            readingWIFI = true;
                            DeviceConfig cmd3 = new DeviceConfig((byte) 0x00, _DXDCNET_CONFIG_COMMAND.DEVICE_READ_AP);
                            sendCommand(cmd3);
                            updateCounter = 0;
                            while (updateCounter++ < 100) {
                                if (readingWIFI) {
                                    listener.Delay(20);
                                } else {
                                    handlerOpenWIFI(true);
                                    break;
                                }
                            }
                            readingWIFI = false;
                            // The station read follows the same pattern and shows its row only on
                            // a reply within 2 s.
                            readingSTA = true;
                            cmd3 = new DeviceConfig((byte) 0x00, _DXDCNET_CONFIG_COMMAND.DEVICE_READ_STA);
                            sendCommand(cmd3);
                            updateCounter = 0;
                            while (updateCounter++ < 100) {
                                if (readingSTA) {
                                    listener.Delay(20);
                                } else {
                                    handlerOpenSTA(true);
                                    break;
                                }
                            }
                            readingSTA = false;

                            // The Railcom and screen-direction reads run only when the core
                            // software passes the V13 check. Each waits up to 2 s, and its row is
                            // shown only if a reply arrives.
                            if (VersionRequire.GET_CORE_SOFT_REQUIRE_V13()) {
                                readingRAILCOM = true;
                                paramterAddress = Env.D9000_PARAMETER_RAILCOM;
                                paramterValue = -1;
                                ParameterRead cmd4 = new ParameterRead(0, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) paramterAddress);
                                sendCommand(cmd4);
                                updateCounter = 0;
                                while (updateCounter++ < 100) {
                                    if (readingRAILCOM) {
                                        listener.Delay(20);
                                    } else {
                                        handlerOpenRailcom(true);
                                        break;
                                    }
                                }
                                // paramterValue is reset after each read, so the next exchange
                                // starts from -1.
                                paramterValue = -1;
                                readingRAILCOM = false;

                                readingSCREEN = true;
                                paramterAddress = Env.D9000_PARAMETER_SCREEN_DIRECTION;
                                paramterValue = -1;
                                cmd4 = new ParameterRead(0, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) paramterAddress);
                                sendCommand(cmd4);
                                updateCounter = 0;
                                while (updateCounter++ < 100) {
                                    if (readingSCREEN) {
                                        listener.Delay(20);
                                    } else {
                                        handlerOpenScreen(true);
                                        break;
                                    }
                                }
                                paramterValue = -1;
                                readingSCREEN = false;

                            }
                            // Runs four reads for core software that passes the V14 check.
                            // current_index tells RecieveData which slot to fill. The loop stops
                            // at the first timeout, leaving count_index below 4, and the current
                            // row is then hidden.
                            if (VersionRequire.GET_CORE_SOFT_REQUIRE_V14()) {
                                int count_index = 0;
                                for (count_index = 0; count_index < currnet_set.length; count_index++) {
                                    readingCURRENT = true;
                                    paramterAddress = current_address[count_index];
                                    current_index = count_index;
                                    paramterValue = -1;
                                    ParameterRead cmd4 = new ParameterRead(0, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) paramterAddress);
                                    sendCommand(cmd4);
                                    updateCounter = 0;
                                    while (updateCounter++ < 100 && readingCURRENT) {
                                        listener.Delay(20);
                                    }
                                    if (readingCURRENT) {
                                        break;
                                    }
                                    //没有需要处理的，因为会在返回时赋值，这里只要判断是否未返回
                                }
                                if (count_index == currnet_set.length) {
                                    handlerOpenCurrent(true);
                                } else {
                                    handlerOpenCurrent(false);
                                }
                            }
                            // The LED brightness read runs only when the core software passes the
                            // V20 check, with the same 2-second wait.
                            if (VersionRequire.GET_CORE_SOFT_REQUIRE_V20()) {
                                readingLED = true;
                                paramterAddress = Env.D9000_PARAMETER_LED_MAIN_BRIGHTNESS;
                                paramterValue = -1;
                                ParameterRead cmd4 = new ParameterRead(0, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) paramterAddress);
                                sendCommand(cmd4);
                                updateCounter = 0;
                                while (updateCounter++ < 100) {
                                    if (readingLED) {
                                        listener.Delay(20);
                                    } else {
                                        handlerOpenLedBrightness(true);
                                        break;
                                    }
                                }
                                paramterValue = -1;
                                readingLED = false;
                            }

                            // 获取控制板程序版本，如有新版本，显示升级按钮
                            if (Env.InternetConnected) {
                                // Looks up the newest version for each unit by its hardware
                                // number. values[0] is the packed number; values[1] must be
                                // non-empty before any comparison is made.
                                String[] values10 = ServiceSystem.GetVersionData("9000M", hv0);
                                String[] values11 = ServiceSystem.GetVersionData("9000C", hv1);
                                if (values10 != null && values11 != null) {
                                    try {
                                        if (values10.length == 2 && values11.length == 2) {
                                            String str10 = values10[1];
                                            String str11 = values11[1];
                                            if (str10 != null && str11 != null && !str10.equals("") && !str11.equals("")) {
                                                //格式为硬件版本*256+软件版本
                                                int ver0h = Integer.parseInt(values10[0]) / 256;
                                                int ver0v = Integer.parseInt(values10[0]) % 256;
                                                int ver1h = Integer.parseInt(values11[0]) / 256;
                                                int ver1v = Integer.parseInt(values11[0]) % 256;
                                                // The update row is shown when the server offers the
                                                // same hardware with newer software for either unit.
                                                // Example: packed 2573 gives 2573/256 = 10 and
                                                // 2573%256 = 13, which is newer than a local version
                                                // 10/12. If a lookup returns null, the row keeps its
                                                // visibility.
                                                if ((ver0h == hv0 && ver0v > sv0) || (ver1h == hv1 && ver1v > sv1)) {
                                                    handlerOpenUpdate(true);
                                                } else {
                                                    handlerOpenUpdate(false);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                handlerOpenUpdate(false);
                            }
                        }
                        // Closes the dialog whenever the controller was connected at the start,
                        // including after a timeout on the MAC read.
                        listener.handlerDialogClose();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Public entry point. The connection checks run on the caller's thread; all other work runs on
     * a worker thread.
     */
    public void UpdateD9000() {
        UpdateD9000Thread();
    }

    private void UpdateD9000Thread() {
        // A missing controller or internet connection is reported at once and no thread starts.
        if (!Env.ControllerConnected) {
            listener.ShowMessageByID(R.string.check_error_device_is_disconnect);
            return;
        }
        if (!Env.InternetConnected) {
            listener.ShowMessageByID(R.string.check_error_internet_disconnect);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Set before the first request so that RecieveData accepts acks from the update.
                // Every exit path below goes through ResultMessage, which clears it again.
                UpdateExecute = true;
                listener.handlerDialogPercent(getString(R.string.d9000_update_execute));

                readingM0 = true;
                readingM1 = true;
                updateCounter = 0;
                MacRequest cmd = new MacRequest((byte) 0x01, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0x01);
                sendCommand(cmd);
                listener.handlerDialogPercentSet(10);
                // Waits up to 30 × 100 ms = 3 s. On a timeout readingM0 and readingM1 are left
                // set.
                while (updateCounter < 30 && (readingM0 || readingM1)) {
                    listener.Delay(100);
                    updateCounter++;
                }
                if (updateCounter >= 30) {
                    ResultMessage(getString(R.string.d9000_update_error_mac));
                    return;
                }
                listener.handlerDialogPercentSet(30);
                // The ownership check uses LocalMAC from the local database, so LoadDeviceInfo
                // must have loaded it before this runs.
                String result = DBEquipmentManage.CheckBindSelf(Env.UserID, LocalMAC);
                if (result == null || !result.equals(DxdcServieReturn.EQUIP_ISBELONG)) {
                    ResultMessage(getString(R.string.d9000_update_error_owner));
                    return;
                }
                listener.handlerDialogPercentSet(40);
                readingV0 = true;
                readingV1 = true;
                hv0 = hv1 = sv0 = sv1 = 0;
                updateCounter = 0;
                // The same two version requests as in LoadDeviceInfoThread, here with a 3-second
                // limit.
                VersionRequest cmd2 = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_SPECIAL, (byte) 0x0F);
                sendCommand(cmd2);
                listener.handlerDialogPercentSet(50);
                listener.Delay(100);
                cmd2 = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_BOOSTER, (byte) 0x01);
                sendCommand(cmd2);
                listener.handlerDialogPercentSet(60);
                while (updateCounter < 30 && (readingV0 || readingV1)) {
                    listener.Delay(100);
                    updateCounter++;
                }
                if (updateCounter >= 30) {
                    ResultMessage(getString(R.string.d9000_update_error_version));
                    return;
                }
                listener.handlerDialogPercentSet(70);
                // Server lookups: values[0] is the packed hardware*256+software number, and
                // values[1] is passed unchanged to DeviceDownload.
                String[] values10 = ServiceSystem.GetVersionData("9000M", hv0);
                listener.handlerDialogPercentSet(80);
                String[] values11 = ServiceSystem.GetVersionData("9000C", hv1);
                listener.handlerDialogPercentSet(90);

                boolean check = false;
                int ver1h = 0, ver1v = 0, ver0h = 0, ver0v = 0;
                try {
                    // A null array or a non-numeric values[0] throws inside the try and leaves
                    // check false. values[1] must be exactly six characters long.
                    if (values10.length >= 2 && values11.length >= 2) {
                        if (values10[1] != null && values11[1] != null
                                && !values10[1].equals("") && !values11[1].equals("")) {
                            if (values10[1].length() == 6 && values11[1].length() == 6) {
                                ver0h = Integer.parseInt(values10[0]) / 256;
                                ver0v = Integer.parseInt(values10[0]) % 256;
                                ver1h = Integer.parseInt(values11[0]) / 256;
                                ver1v = Integer.parseInt(values11[0]) % 256;
                                TraceLog.Print("CORE Local version : " + hv0 + "/" + sv0 + " Update version : " + ver0h + "/" + ver0v);
                                TraceLog.Print("MAIN Local version : " + hv1 + "/" + sv1 + " Update version : " + ver1h + "/" + ver1v);
                                check = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (!check) {
                    ResultMessage(getString(R.string.d9000_update_error_version_u));
                    return;
                }
                // Both units must report the same hardware version as the server offers; otherwise
                // the update stops.
                if (ver0h != hv0 || ver1h != hv1) {
                    ResultMessage(getString(R.string.d9000_update_error_version_h));
                    return;
                }

                listener.handlerDialogPercentSet(100);
                UpdateMain = false;
                UpdateCore = false;
                // The main update follows the T_SPECIAL unit (ver0 against sv0) and the core
                // update follows the T_BOOSTER unit (ver1 against sv1).
                if (ver0v > sv0) {
                    UpdateMain = true;
                }
                if (ver1v > sv1) {
                    UpdateCore = true;
                }

                if (!UpdateCore && !UpdateMain) {
                    ResultMessage(getString(R.string.d9000_update_isnew));
                    return;
                }

                //1，下载CORE
                if (UpdateCore) {
                    // Makes up to three attempts. Each waits in 100 ms steps, but RecieveData
                    // resets updateCounter on every download ack, so only 3 s of silence ends the
                    // wait. An attempt succeeds only with a true RESULT before that; the third
                    // failure (retry == 0) stops the update.
                    listener.handlerDialogMessage(getString(R.string.d9000_update_download));
                    int retry = 3;
                    while (retry-- > 0) {
                        updateCounter = 0;
                        processControl = true;
                        downloadSuccess = false;
                        DeviceDownload cmd1 = new DeviceDownload((byte) 0x00, _DXDCNET_CONFIG_FILE.CORE, Env.UserID, values11[1], Env.UPDATE_REGION, false);
                        sendCommand(cmd1);
                        while (updateCounter < 30 && processControl) {
                            listener.Delay(100);
                            updateCounter++;
                        }
                        if (downloadSuccess && updateCounter < 30) {
                            break;
                        }
                        if (retry == 0) {
                            ResultMessage(getString(R.string.d9000_update_error_download));
                            return;
                        }
                    }
                }

                //2，下载MAIN
                if (UpdateMain) {
                    // The same download loop, but in 1-second steps, so 30 s without an ack ends
                    // an attempt.
                    listener.handlerDialogMessage(getString(R.string.d9000_update_download));
                    int retry = 3;
                    while (retry-- > 0) {
                        updateCounter = 0;
                        processControl = true;
                        downloadSuccess = false;
                        DeviceDownload cmd1 = new DeviceDownload((byte) 0x00, _DXDCNET_CONFIG_FILE.MAIN, Env.UserID, values10[1], Env.UPDATE_REGION);
                        sendCommand(cmd1);
                        while (updateCounter < 30 && processControl) {
                            listener.Delay(1000);
                            updateCounter++;
                        }
                        if (downloadSuccess && updateCounter < 30) {
                            break;
                        }
                        if (retry == 0) {
                            ResultMessage(getString(R.string.d9000_update_error_download));
                            return;
                        }
                    }
                }

                //3，重启进入升级
                if (UpdateCore) {
                    // Makes two attempts. Between them the progress goes back to 0, the MCU is
                    // sent a reboot command, and the thread waits 3 s before sending the update
                    // command again.
                    listener.handlerDialogMessage(getString(R.string.d9000_update_mcu_update));
                    int retry = 2;
                    while (retry-- > 0) {
                        updateCounter = 0;
                        processControl = true;
                        updateSuccess = false;
                        DeviceConfig updateCmd = new DeviceConfig((byte) 0x00, _DXDCNET_CONFIG_FILE.CORE);
                        sendCommand(updateCmd);
                        while (updateCounter < 30 && processControl) {
                            listener.Delay(100);
                            updateCounter++;
                        }
                        if (updateSuccess && updateCounter < 30) {
                            break;
                        }
                        if (retry == 0) {
                            ResultMessage(getString(R.string.d9000_update_error_update1));
                            return;
                        } else {
                            listener.handlerDialogPercentSet(0);
                            listener.handlerDialogMessage(getString(R.string.d9000_update_mcu_update_again));
                            DeviceConfig rebootCmd = new DeviceConfig((byte) 0x00, _DXDCNET_CONFIG_COMMAND.DEVICE_REBOOT_MCU);
                            sendCommand(rebootCmd);
                            listener.Delay(3000);
                        }
                    }
                }

                //4，重置系统，进入升级
                if (UpdateMain) {
                    listener.handlerDialogMessage(getString(R.string.d9000_update_main_update));
                    listener.handlerDialogPercentSet(0);
                    try {
                        // Opens an SSH shell on the server address with credentials decrypted from
                        // Env and a 10-second connect timeout. The command line chains its steps
                        // with ';' and runs two of them in the background with '&'.
                        JSch jsch = new JSch();
                        Session session = jsch.getSession(Crypt.Decrypt(Env.SSH_USER), Env.SERVER_IP, Env.SSH_PORT);
                        session.setPassword(Crypt.Decrypt(Env.SSH_PASS));
                        Properties config = new Properties();
                        config.put("StrictHostKeyChecking", "no");
                        session.setConfig(config);
                        session.connect(10000);
                        listener.handlerDialogPercentSet(5);
                        ChannelShell channel = (ChannelShell) session.openChannel("shell");
                        channel.connect();
                        listener.handlerDialogPercentSet(10);
                        channel.getInputStream();
                        OutputStream output = channel.getOutputStream();
                        output.write(("killall dxdc_server; " +
                                "sleep 1; " +
                                "opkg remove dxdc_server; " +
                                "sleep 1; " +
                                "opkg install --force-reinstall /tmp/main.ipk & " +
                                "sleep 3; " +
                                "killall dxdc_server; " +
                                "sleep 1; " +
                                "/etc/init.d/dserver start &\r\n").getBytes());
                        output.flush();
                        // A fixed 15-second wait with no check of the shell output. Progress goes
                        // from 10+70/150 = 10 at i=0 to 10+150×70/150 = 80 at i=149.
                        for (int i = 0; i < 150; i++) {
                            listener.handlerDialogPercentSet(10 + (i + 1) * 70 / 150);
                            listener.Delay(100);
                        }
                        channel.disconnect();
                        session.disconnect();
                        listener.handlerDialogPercentSet(80);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any SSH failure ends the update with the second update-error message.
                        ResultMessage(getString(R.string.d9000_update_error_update2));
                        return;
                    }
                    updateCounter = 0;
                    processControl = true;
                    updateSuccess = false;
                    // Sends DEVICE_NORMAL once a second for up to 20 s, until a heartbeat ack
                    // clears processControl. The progress expression always yields 80, since
                    // updateCounter/20 stays below 1 (19/20 = 0.95 truncates to 0).
                    DeviceConfig normalCmd = new DeviceConfig((byte) 0x01, _DXDCNET_CONFIG_COMMAND.DEVICE_NORMAL);
                    sendCommand(normalCmd);
                    while (updateCounter < 20) {
                        listener.handlerDialogPercentSet(80 + (int) (updateCounter * 1.0f / (20 * 1.0f)));
                        if (!processControl) {
                            updateSuccess = true;
                            break;
                        }
                        sendCommand(normalCmd);
                        listener.Delay(1000);
                        updateCounter++;
                    }
                    if (!updateSuccess) {
                        ResultMessage(getString(R.string.d9000_update_main_reboot));
                        return;
                    }
                }
                // After the success message the device data is reloaded so that the new versions
                // are shown.
                listener.handlerDialogPercentSet(100);
                ResultMessage(getString(R.string.d9000_update_success));
                LoadDeviceInfoThread();
            }
        }.start();
    }

    /**
     * Closes any dialog, shows the message, blocks the calling thread for 3 s, closes the dialog
     * again and clears UpdateExecute so later acks are ignored. It must run on a worker thread,
     * because Delay blocks.
     */
    private void ResultMessage(String message) {
        listener.handlerDialogClose();
        listener.handlerDialogResult(message);
        listener.Delay(3000);
        listener.handlerDialogClose();
        UpdateExecute = false;
    }

    private void LoadUnbindThread() {
        new Thread() {
            @Override
            public void run() {
                // Calls the server to unbind. On success the local database record is removed and
                // a back-key press is simulated on the activity. A null or empty result is
                // reported as access denied.
                String result = DBEquipmentManage.UnbindEquip(DeviceID, Env.UserID);
                if (result != null && !result.equals("")) {
                    if (result.equals(DxdcServieReturn.ACCESS_DENIED)) {
                        listener.ShowMessageByID(R.string.error_access_denied);
                    } else if (result.equals(DxdcServieReturn.USER_NOTEXISTS)) {
                        listener.ShowMessageByID(R.string.error_usernotexist);
                    } else if (result.equals(DxdcServieReturn.EXECUTE_SUCESS)) {
                        //返回正确后删除本机绑名单里的控制板
                        DBEquipmentManage.deleteLocalEquipment(DeviceID, Env.UserID);
                        listener.ShowMessageByID(R.string.execute_unbind_success);
                        //按下返回实现再返回的跳转
                        getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    } else {
                        listener.ShowMessageByID(R.string.execute_unbind_failed);
                    }
                } else {
                    listener.ShowMessageByID(R.string.error_access_denied);
                }
            }
        }.start();
    }

    /**
     * -------------------------------------------recieve-------------------------------------------
     */

    public void RecieveData(BasePacket cmd) {
        // Receives each incoming packet and dispatches on its command type. Packets that no
        // pending exchange is waiting for are dropped. The only view changes go through handler
        // messages; the download and update branches call the listener's percent method directly.
        switch (cmd.getCommandType()) {
            case T_COMMAND_MAC_ADDRESS:
                // MAC packets count only while a MAC read is pending.
                if (!readingM0 && !readingM1) {
                    return;
                }
                MacAddress cmd2 = new MacAddress(cmd);
                // Replies from either T_COMMAND_STATION or T_SPECIAL are accepted. The low half
                // fills Env.D9000_MAC[0..5] and the high half fills [6..11].
                if (cmd2.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION
                        || cmd2.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL) {
                    if (cmd2.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_LOW) {
                        Env.D9000_MAC[0] = cmd2.getMAC()[0];
                        Env.D9000_MAC[1] = cmd2.getMAC()[1];
                        Env.D9000_MAC[2] = cmd2.getMAC()[2];
                        Env.D9000_MAC[3] = cmd2.getMAC()[3];
                        Env.D9000_MAC[4] = cmd2.getMAC()[4];
                        Env.D9000_MAC[5] = cmd2.getMAC()[5];
                        readingM0 = false;
                    } else if (cmd2.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_HIGH) {
                        Env.D9000_MAC[6] = cmd2.getMAC()[0];
                        Env.D9000_MAC[7] = cmd2.getMAC()[1];
                        Env.D9000_MAC[8] = cmd2.getMAC()[2];
                        Env.D9000_MAC[9] = cmd2.getMAC()[3];
                        Env.D9000_MAC[10] = cmd2.getMAC()[4];
                        Env.D9000_MAC[11] = cmd2.getMAC()[5];
                        readingM1 = false;
                    }
                    // The MAC string is built only once both halves have arrived, in either order.
                    if (!readingM0 && !readingM1) {
                        Env.BUILD_D9000_MAC_STRING();
                    }
                }
                break;
            case T_COMMAND_VERSION_DATA:
                VersionData cmd3 = new VersionData(cmd);
                if (readingV0 && cmd3.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL) {
                    hv0 = cmd3.getHardwareVersion();
                    sv0 = cmd3.getSoftwareVersion();
                    handlerLoadVer0(String.valueOf(hv0 / 10.0) + "." + String.valueOf(sv0 / 10.0));
                    readingV0 = false;
                }
                if (readingV1 && cmd3.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER) {
                    hv1 = cmd3.getHardwareVersion();
                    sv1 = cmd3.getSoftwareVersion();
                    handlerLoadVer1(String.valueOf(hv1 / 10.0) + "." + String.valueOf(sv1 / 10.0));
                    readingV1 = false;
                }
                break;
            case T_COMMAND_DEVICE_CONFIG_ACK:
                DeviceConfigAck cmd4 = new DeviceConfigAck(cmd);
                // While a Wi-Fi change is pending, only a true RESULT clears wifi_config; a false
                // result leaves it set, so the apply loop times out and tries again. Outside that
                // case, during an update, a heartbeat ack ends the wait.
                if (cmd4.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.CONFIG) {
                    if (wifi_config && cmd4.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT) {
                        if (cmd4.getResult()) {
                            wifi_config = false;
                        }
                    } else if (UpdateExecute) {
                        if (cmd4.getAckType() == _DXDCNET_CONFIG_ACKTYPE.HBEAT) {
                            processControl = false;
                        }
                    }
                } else if (cmd4.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.PROCESS_DOWNLOAD) {
                    // PROCESS acks set the dialog percent directly. A RESULT shows 100, records
                    // the outcome and ends the wait. Every ack resets updateCounter, which makes
                    // the wait an inactivity timeout.
                    if (UpdateExecute) {
                        if (cmd4.getAckType() == _DXDCNET_CONFIG_ACKTYPE.PROCESS) {
                            listener.handlerDialogPercentSet(cmd4.getProcess());
                        } else if (cmd4.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT) {
                            listener.handlerDialogPercentSet(100);
                            downloadSuccess = cmd4.getResult();
                            processControl = false;
                        }
                        updateCounter = 0;
                    }
                } else if (cmd4.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.PROCESS_UPDATE_CORE) {
                    // The core-update ack is handled the same way as the download ack, but records
                    // updateSuccess.
                    if (UpdateExecute) {
                        if (cmd4.getAckType() == _DXDCNET_CONFIG_ACKTYPE.PROCESS) {
                            listener.handlerDialogPercentSet(cmd4.getProcess());
                        } else if (cmd4.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT) {
                            listener.handlerDialogPercentSet(100);
                            updateSuccess = cmd4.getResult();
                            processControl = false;
                        }
                        updateCounter = 0;
                    }
                } else if (cmd4.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.PROCESS_UPDATE_MAIN) {
                    // Main-update acks only move the progress bar; the update thread does not wait
                    // on them.
                    if (UpdateExecute) {
                        listener.handlerDialogPercentSet(cmd4.getProcess());
                    }
                } else {
                    // A CONFIG_READ result ends an access-point or station read even when no data
                    // was sent. Clearing both flags is sound because LoadDeviceInfoThread runs
                    // only one of the two reads at a time.
                    if (cmd4.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT
                            && cmd4.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.CONFIG_READ) {
                        if (readingSTA) {
                            readingSTA = false;
                        }
                        if (readingWIFI) {
                            readingWIFI = false;
                        }
                    }
                }
                break;
            case T_COMMAND_DEVICE_CONFIG:
                DeviceConfig cmd5 = new DeviceConfig(cmd);
                // Framing commands count only while a credential read is pending.
                if (readingWIFI) {
                    if (cmd5.getConfigCommandType() == _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_START) {
                        // The first START clears the buffers and lengths; a repeated START is
                        // ignored, so it cannot wipe chunks already stored. Likewise only the
                        // first END builds the strings.
                        if (wifi_trans_data == false) {
                            wifi_trans_data = true;
                            for (int i = 0; i < wifi_ssid_buf.length; i++) {
                                wifi_ssid_buf[i] = 0;
                            }
                            for (int i = 0; i < wifi_pass_buf.length; i++) {
                                wifi_pass_buf[i] = 0;
                            }
                            wifi_ssid_len = 0;
                            wifi_pass_len = 0;
                        }
                    } else if (cmd5.getConfigCommandType() == _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_END) {
                        if (wifi_trans_data == true) {
                            wifi_trans_data = false;
                            generateWifi();
                        }
                    }
                }
                if (readingSTA) {
                    if (cmd5.getConfigCommandType() == _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_START) {
                        if (sta_trans_data == false) {
                            sta_trans_data = true;
                            for (int i = 0; i < sta_ssid_buf.length; i++) {
                                sta_ssid_buf[i] = 0;
                            }
                            for (int i = 0; i < sta_pass_buf.length; i++) {
                                sta_pass_buf[i] = 0;
                            }
                            sta_ssid_len = 0;
                            sta_pass_len = 0;
                        }
                    } else if (cmd5.getConfigCommandType() == _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_END) {
                        if (sta_trans_data == true) {
                            sta_trans_data = false;
                            generateSta();
                        }
                    }
                }
                break;
            case T_COMMAND_DEVICE_CONFIG_DATA:
                DeviceConfigData cmd6 = new DeviceConfigData(cmd);

                // Chunk positions are in units of 8 bytes. start 2 with size 5 fills bytes 16..20
                // and gives end 21. Each length keeps the largest end seen, so chunks may arrive
                // in any order.
                byte start = cmd6.getStartPosition();
                byte size = cmd6.getConfigDataLength();
                int begin = start * 8;
                int end = begin + size;
                // The access-point read takes priority; station data is stored only when no
                // access-point read is pending.
                if (readingWIFI && wifi_trans_data) {
                    if (cmd6.getConfigDataType() == _DXDCNET_CONFIG_DATA_TYPE.WIFI_SSID) {
                        // A chunk that would run past the 32-byte buffer makes RecieveData return,
                        // so that chunk is dropped.
                        if (end > wifi_ssid_buf.length) {
                            return;
                        }
                        for (int i = 0; i < size; i++) {
                            wifi_ssid_buf[begin + i] = (byte) (cmd6.getConfigData()[i] & 0xFF);
                        }
                        wifi_ssid_len = wifi_ssid_len >= end ? wifi_ssid_len : end;
                    } else if (cmd6.getConfigDataType() == _DXDCNET_CONFIG_DATA_TYPE.WIFI_PASSWORD) {
                        if (end > wifi_pass_buf.length) {
                            return;
                        }
                        for (int i = 0; i < size; i++) {
                            wifi_pass_buf[begin + i] = (byte) (cmd6.getConfigData()[i] & 0xFF);
                        }
                        wifi_pass_len = wifi_pass_len >= end ? wifi_pass_len : end;
                    }
                } else if (readingSTA && sta_trans_data) {
                    if (cmd6.getConfigDataType() == _DXDCNET_CONFIG_DATA_TYPE.STA_SSID) {
                        if (end > sta_ssid_buf.length) {
                            return;
                        }
                        for (int i = 0; i < size; i++) {
                            sta_ssid_buf[begin + i] = (byte) (cmd6.getConfigData()[i] & 0xFF);
                        }
                        sta_ssid_len = sta_ssid_len >= end ? sta_ssid_len : end;
                    } else if (cmd6.getConfigDataType() == _DXDCNET_CONFIG_DATA_TYPE.STA_PASSWORD) {
                        if (end > sta_pass_buf.length) {
                            return;
                        }
                        for (int i = 0; i < size; i++) {
                            sta_pass_buf[begin + i] = (byte) (cmd6.getConfigData()[i] & 0xFF);
                        }
                        sta_pass_len = sta_pass_len >= end ? sta_pass_len : end;
                    }
                }
                break;
            case T_COMMAND_PARAMETER_VALUE:
                ParameterValue cmd7 = new ParameterValue(cmd);
                // Values count only while some parameter exchange is pending, and only for the
                // address that exchange asked for.
                if (readingRAILCOM || readingSCREEN || readingCURRENT || readingLED
                        || writtingRAILCOM || writtingSCREEN || writtingCURRENT || writtingLED) {
                    int value = cmd7.getParamterValue() & 0xFF;
                    int address = cmd7.getParamterAddress() & 0xFF;
                    if (address == paramterAddress) {
                        paramterValue = cmd7.getParamterValue() & 0xFF;
                        // The branches are checked in the order Railcom, screen, current, LED. The
                        // callers set one flag at a time, so only one branch applies.
                        if (readingRAILCOM || writtingRAILCOM) {
                            handlerRailcomValue(value);
                        } else if (readingSCREEN || writtingSCREEN) {
                            handlerScreenValue(value);
                        } else if (readingCURRENT || writtingCURRENT) {
                            currnet_set[current_index] = value;
                        } else if (readingLED || writtingLED) {
                            led_main_brightness = value;
                            Env.D9000_LED_MAIN_BRIGHTNESS = value;
                        }
                        // Clears every parameter flag and the address, so a late or duplicate
                        // reply for the same address is ignored.
                        paramterAddress = -1;
                        readingRAILCOM = false;
                        readingSCREEN = false;
                        readingCURRENT = false;
                        readingLED = false;
                        writtingRAILCOM = false;
                        writtingSCREEN = false;
                        writtingCURRENT = false;
                        writtingLED = false;
                    }
                }
                break;
        }
    }

    /**
     * The byte is masked to 0..255 first. Returns true only for '-', '_', '0'-'9', 'A'-'Z' and
     * 'a'-'z', using their ASCII codes.
     */
    private boolean CheckASCII(byte ch) {
        int i = ch & 0xFF;
        if (i == 45 || i == 95 || (i >= 48 && i <= 57)
                || (i >= 65 && i <= 90) || (i >= 97 && i <= 122)) {
            return true;
        }
        return false;
    }

    private void generateWifi() {
        // Clears readingWIFI first, so the waiting thread finishes even when the data is rejected.
        // The data is rejected when either length is zero or a zero byte appears within the
        // length; for example, if only chunk 1 of an SSID arrived, bytes 0..7 are still zero.
        // Accepted bytes are decoded with the platform default charset.
        readingWIFI = false;
        if (wifi_ssid_len <= 0 || wifi_pass_len <= 0) {
            return;
        }
        byte[] data1 = new byte[wifi_ssid_len];
        byte[] data2 = new byte[wifi_pass_len];
        System.arraycopy(wifi_ssid_buf, 0, data1, 0, wifi_ssid_len);
        System.arraycopy(wifi_pass_buf, 0, data2, 0, wifi_pass_len);
        for (int i = 0; i < data1.length; i++) {
            if (data1[i] == 0) {
                return;
            }
        }
        for (int i = 0; i < data2.length; i++) {
            if (data2[i] == 0) {
                return;
            }
        }
        wifi_ssid = new String((data1));
        wifi_pass = new String((data2));
    }

    private void generateSta() {
        // Same rules as generateWifi, applied to the station buffers and readingSTA.
        readingSTA = false;
        if (sta_ssid_len <= 0 || sta_pass_len <= 0) {
            return;
        }
        byte[] data1 = new byte[sta_ssid_len];
        byte[] data2 = new byte[sta_pass_len];
        System.arraycopy(sta_ssid_buf, 0, data1, 0, sta_ssid_len);
        System.arraycopy(sta_pass_buf, 0, data2, 0, sta_pass_len);
        for (int i = 0; i < data1.length; i++) {
            if (data1[i] == 0) {
                return;
            }
        }
        for (int i = 0; i < data2.length; i++) {
            if (data2[i] == 0) {
                return;
            }
        }
        sta_ssid = new String((data1));
        sta_pass = new String((data2));
    }

    /**
     * Encodes the string with the platform default charset and sends full 8-byte chunks with index
     * i, then a last chunk with the remaining bytes. Example: 19 bytes become chunk 0 (bytes
     * 0..7), chunk 1 (8..15) and chunk 2 (3 bytes, 16..18). An empty string sends nothing. There
     * is a 10 ms Delay after each chunk, so this must run on a worker thread.
     */
    private void SendString(final String setData, _DXDCNET_CONFIG_DATA_TYPE type) {
        byte[] data = setData.getBytes();
        DeviceConfigData cmd;
        byte[] send;
        int number = data.length / 8;
        for (int i = 0; i < number; i++) {
            send = new byte[8];
            for (int j = 0; j < 8; j++) {
                send[j] = (byte) (data[i * 8 + j] & 0xFF);
            }
            cmd = new DeviceConfigData((byte) 0, type, (byte) (i), (byte) 8, send);
            listener.sendCommand(cmd);
            listener.Delay(10);
        }

        if (data.length % 8 > 0) {
            int left = data.length % 8;
            send = new byte[left];
            for (int j = 0; j < left; j++) {
                send[j] = data[number * 8 + j];
            }
            cmd = new DeviceConfigData((byte) 0, type, (byte) number, (byte) left, send);
            listener.sendCommand(cmd);
            listener.Delay(10);
        }
    }

    /**
     * Every packet goes out through the host activity. This wrapper is used by code that reads the
     * listener field at the time of sending.
     */
    private void sendCommand(BasePacket cmd) {
        listener.sendCommand(cmd);
    }

    private void handlerOpenUpdate(boolean value) {
        // Message code 100 sets the update row's visibility; arg1 1 means show and 0 means hide.
        // The sibling helpers below use codes 101 to 108 in the same way for the other rows.
        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.arg1 = value ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void handlerOpenWIFI(boolean value) {
        Message msg = handler.obtainMessage();
        msg.what = 101;
        msg.arg1 = value ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void handlerOpenSTA(boolean value) {
        Message msg = handler.obtainMessage();
        msg.what = 102;
        msg.arg1 = value ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void handlerOpenRailcom(boolean value) {
        Message msg = handler.obtainMessage();
        msg.what = 103;
        msg.arg1 = value ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void handlerRailcomValue(int value) {
        Message msg = handler.obtainMessage();
        msg.what = 104;
        // Passes the raw parameter byte; handler case 104 tests bit 0x80 of it.
        msg.arg1 = value;
        handler.sendMessage(msg);
    }

    private void handlerOpenScreen(boolean value) {
        Message msg = handler.obtainMessage();
        msg.what = 105;
        msg.arg1 = value ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void handlerScreenValue(int value) {
        Message msg = handler.obtainMessage();
        msg.what = 106;
        // Passes the raw direction value; handler case 106 stores it in screen_dir and chooses the
        // matching icon.
        msg.arg1 = value;
        handler.sendMessage(msg);
    }

    private void handlerOpenCurrent(boolean value) {
        Message msg = handler.obtainMessage();
        msg.what = 107;
        msg.arg1 = value ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void handlerOpenLedBrightness(boolean value) {
        Message msg = handler.obtainMessage();
        msg.what = 108;
        msg.arg1 = value ? 1 : 0;
        handler.sendMessage(msg);
    }

    private void handlerLoadVer0(String ver) {
        Message msg = handler.obtainMessage();
        // Message 0 carries the formatted T_SPECIAL version string for its label, and message 1
        // below carries the T_BOOSTER version.
        msg.what = 0;
        msg.obj = ver;
        handler.sendMessage(msg);
    }

    private void handlerLoadVer1(String ver) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = ver;
        handler.sendMessage(msg);
    }

    /**
     * Runs "reboot -f" through an exec channel and disconnects right after the channel connects,
     * without waiting for any output.
     */
    public void sshReboot() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSch jsch = new JSch();
                    Session session = jsch.getSession(Crypt.Decrypt(Env.SSH_USER), Env.SERVER_IP, Env.SSH_PORT);
                    session.setPassword(Crypt.Decrypt(Env.SSH_PASS));
                    Properties config = new Properties();
                    config.put("StrictHostKeyChecking", "no");
                    session.setConfig(config);
                    session.connect(10000);
                    Channel channel = session.openChannel("exec");
                    ((ChannelExec) channel).setCommand("reboot -f");
                    channel.setInputStream(null);
                    channel.connect();
                    channel.disconnect();
                    session.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Writes "reboot -f" into a shell channel and keeps the session open for 20 s before
     * disconnecting. It relies on the listener for Delay, so the fragment must still be attached.
     */
    public void sshreboot() {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSch jsch = new JSch();
                    Session session = jsch.getSession(Crypt.Decrypt(Env.SSH_USER), Env.SERVER_IP, Env.SSH_PORT);
                    session.setPassword(Crypt.Decrypt(Env.SSH_PASS));
                    Properties config = new Properties();
                    config.put("StrictHostKeyChecking", "no");
                    session.setConfig(config);
                    session.connect(10000);
                    ChannelShell channel = (ChannelShell) session.openChannel("shell");
                    channel.connect();
                    channel.getInputStream();
                    OutputStream output = channel.getOutputStream();
                    output.write(("reboot -f\r\n").getBytes());
                    output.flush();
                    for (int i = 0; i < 20; i++) {
                        listener.Delay(1000);
                    }
                    channel.disconnect();
                    session.disconnect();
                    System.out.println("SSH update executed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * -------------------------------------------Message Handler-------------------------------------------
     */


    protected Handler handler = new Handler(new Handler.Callback() {
        // All cases change views, so messages must be handled on the UI thread. Handler(Callback)
        // binds to the looper of the thread that creates the fragment. Returning true marks each
        // message as handled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    txt_device_wifi.setText(String.valueOf(msg.obj));
                    break;
                case 1:
                    txt_device_core.setText(String.valueOf(msg.obj));
                    break;
                case 100:
                    layout_update.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 101:
                    layout_wifi.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 102:
                    layout_sta.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 103:
                    layout_railcom.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 104:
                    // The checked-change listener is removed around setChecked so that showing the
                    // echoed value does not fire that callback. The switch is checked when bit
                    // 0x80 of the value is set.
                    swt_device_railcom.setOnCheckedChangeListener(null);
                    swt_device_railcom.setChecked((msg.arg1 & 0x80) == 0x80);
                    swt_device_railcom.setOnCheckedChangeListener(switch_listener);
                    break;
                case 105:
                    layout_screen.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 106:
                    // screen_dir is taken from the echo here. A value outside 0..3 still updates
                    // screen_dir but leaves the icon as it was.
                    screen_dir = msg.arg1;
                    switch (msg.arg1) {
                        case 0:
                            btn_device_screen.setImageResource(R.drawable.device_d9000_screen_left);
                            break;
                        case 1:
                            btn_device_screen.setImageResource(R.drawable.device_d9000_screen_top);
                            break;
                        case 2:
                            btn_device_screen.setImageResource(R.drawable.device_d9000_screen_right);
                            break;
                        case 3:
                            btn_device_screen.setImageResource(R.drawable.device_d9000_screen_bottom);
                            break;
                    }
                    break;
                case 107:
                    layout_current.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 108:
                    layout_brightness.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                    break;

            }
            return true;
        }
    });

}
