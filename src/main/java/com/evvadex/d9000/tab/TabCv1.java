/*
 * Reads a connected decoder's identity CVs, fills the first CV tab's text fields, asks a remote
 * service whether newer firmware exists, and can run a firmware update over DXDCNET packets.
 * Button clicks either open confirm dialogs or start ReadCV, which does its blocking CV reads on a
 * background thread. ReadCVThread stores update_version and decoder_update_string, and
 * UpdateDecoder checks them again, so a read has to come before an update. While an update runs,
 * its worker thread polls flags and counters that Decoder_packet sets as acknowledgement packets
 * arrive. Two Handlers post view changes back to the thread that created the fragment.
 */
package com.evvadex.d9000.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.Language;
import com.evvadex.d9000.R;
import com.evvadex.d9000.VersionRequire;
import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.database.DBSoundManage;
import com.evvadex.d9000.net.ServiceSystem;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceConfigAck;
import evvadex.Netpacket.V3.DeviceDownload;
import evvadex.Netpacket.V3.Programmer;
import evvadex.Netpacket.V3.ProgrammerAck;
import evvadex.Netpacket.V3.VersionData;
import evvadex.Netpacket.V3.VersionRequest;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKSOURCE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_FILE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_ACK_MODE;

import java.util.Locale;
import java.util.Objects;

/**
 * The listener, cv_manage, t1_* views, IsConnect, HideSoftInput and Program* helpers are not
 * declared here, so they come from TabCvBase.
 */
public class TabCv1 extends TabCvBase {
    /**
     * Manufacturer codes matched against the value of CV 8. The read path compares literals that
     * equal these values.
     */
    private final int EVVADEX = 30;
    private final int ESU = 151;
    private final int ZIMO = 145;
    private final int TRIX = 131;
    private final int LENZ = 99;

    //**********ModelView****************
    private Button t1_button_update;


    //**********Param*********************
    private String decoder_update_string = "";
    /**
     * True while an update is in progress. Decoder_packet ignores every packet while this is
     * false, and ResultMessage clears it.
     */
    private boolean update_execute = false;
    /**
     * Set by Decoder_packet when a ProgrammerAck with mode T_PROGRAMMER_ACK arrives after the MAC
     * was sent.
     */
    private boolean mac_ack_success = false;
    private boolean download_success = false;
    private boolean update_success = false;
    /**
     * Set true before each wait loop. Decoder_packet clears it when a RESULT ack arrives, whether
     * that result is success or failure, which lets the loop stop early.
     */
    private boolean process_control = false;
    /**
     * Counted in poll rounds, not time. Each round calls listener.Delay(100), so the default gives
     * 20 rounds for the MAC and download waits and 30 rounds for the chip update wait.
     */
    private int update_timeout = 20;
    /**
     * Shared between the worker loop, which increments it, and Decoder_packet, which sets it to 0
     * on every download or update ack. A steady flow of progress acks therefore keeps a long
     * transfer from timing out, and the limit only measures time with no acks.
     */
    private int update_counter = 0;
    private int update_error_code = -1;
    private int update_error_reason = -1;
    /**
     * When true, ResultMessage shows the failed-update window instead of a plain result. It is set
     * only when the download succeeded but the chip update did not.
     */
    private boolean update_damage = false;
    /**
     * Server firmware version (0 to 255) found by the last read, or -1 when none was found.
     * UpdateDecoder refuses to run unless this exceeds the decoder's CV 7.
     */
    private int update_version = -1;

    private boolean readingV0 = false;
    private boolean readingV1 = false;
    private int hv0 = 0;
    private int hv1 = 0;
    private int sv0 = 0;
    private int sv1 = 0;
    /**
     * Poll rounds spent waiting for the version replies, capped at 30.
     */
    private int updateCounter = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it; the fragment framework attaches the returned
        // view.
        View view = inflater.inflate(R.layout.tab_program_cv_1, container, false);
        Init(view);
        return view;
    }


    /**
     * Binds the t1_* fields that the read and update paths write to later, so it has to run before
     * ReadCV or UpdateDecoder touch any view.
     */
    private void Init(View v) {
        //////////////// model view ///////////////////////////
        t1_text_model = (EditText) v.findViewById(R.id.cv_tab_1_text_model);
        t1_text_manufacturer = (EditText) v.findViewById(R.id.cv_tab_1_text_manufacturer);
        t1_text_hardware = (EditText) v.findViewById(R.id.cv_tab_1_text_hardware);
        t1_text_software = (EditText) v.findViewById(R.id.cv_tab_1_text_software);
        t1_text_decoder_id = (EditText) v.findViewById(R.id.cv_tab_1_text_chip_id);
        t1_text_decoder_sound = (EditText) v.findViewById(R.id.cv_tab_1_text_sound);
        t1_button_update = (Button) v.findViewById(R.id.cv_tab_1_button_update);

        //////////////// global view ///////////////////////////
        t1_layout_decoder_mac = (LinearLayout) v.findViewById(R.id.cv_tab_1_layout_mac);
        t1_layout_decoder_sound = (LinearLayout) v.findViewById(R.id.cv_tab_1_layout_sound);
        t1_layout_update = (LinearLayout) v.findViewById(R.id.cv_tab_1_layout_update);
        t1_layout_reset = (LinearLayout) v.findViewById(R.id.cv_tab_1_layout_reset);
        Button t1_button_default = (Button) v.findViewById(R.id.cv_tab_1_button_default);
        Button t1_button_read = (Button) v.findViewById(R.id.cv_tab_1_button_read);

        // One listener serves all three buttons and dispatches on the view id. The keyboard is
        // hidden first so it does not cover the dialogs that follow.
        View.OnClickListener oc = v1 -> {
            HideSoftInput();
            switch (v1.getId()) {
                case R.id.cv_tab_1_button_default:
                    // Only opens a confirmation window here. The reset work is in the public
                    // ResetDefault method, which runs on its own thread.
                    DialogWindow.CreateSimpleConfirmWindow(((Activity) listener), R.string.program_cv_reset_factory, 0);
                    break;
                case R.id.cv_tab_1_button_read:
                    ReadCV();
                    break;
                case R.id.cv_tab_1_button_update:
                    // The update path checks the connection before showing the danger
                    // confirmation; the default button does not check. The read path checks inside
                    // ReadCV.
                    if (!IsConnect()) {
                        listener.ShowMessageByID(R.string.check_error_device_is_disconnect);
                        return;
                    }
                    DialogWindow.CreateDangerConfirmWindow(((Activity) listener), R.string.program_cv_update_firmware, 0, true);
                    break;
            }
        };
        t1_button_default.setOnClickListener(oc);
        t1_button_read.setOnClickListener(oc);
        t1_button_update.setOnClickListener(oc);

    }

    //**************************
    //          VIEW
    //**************************

    //readCV
    private void ReadCV() {
        if (!IsConnect()) {
            return;
        }

        // This goes through handlerReadCvInit, so the fields are cleared by a posted message
        // rather than right away.
        ResetCVText();

        ProgramHideUpdate();
        ProgramHideReset();
        ProgramHideDecoderMac();
        ProgramHideDecoderSound();

        Thread readingThread = new Thread() {
            @Override
            public void run() {
                ReadCVThread();
            }
        };
        readingThread.setName("PROGRAM_CV1_READ");
        readingThread.start();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the fragment. This lets
     * background threads clear the six info fields by sending a message instead of touching views
     * directly.
     */
    protected Handler handlerReadCvInit = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            t1_text_model.setText("");
            t1_text_manufacturer.setText("");
            t1_text_hardware.setText("");
            t1_text_software.setText("");
            t1_text_decoder_id.setText("");
            t1_text_decoder_sound.setText("");
            return false;
        }
    });

    //readCV
    private void ReadCVThread() {
        listener.handlerDialogShow(getString(R.string.program_cv_reading));
        try {
            if (cv_manage == null) {
                // Created lazily and kept in the shared field, so later reads, resets and
                // UpdateDecoder reuse the same CVManage.
                cv_manage = new CVManage(listener);
            }
            //read model
            int model_code = -1;
            int[] cvs = {7, 8};
            // readValue is taken in the order of the requested array, so index 0 is CV 7 and index
            // 1 is CV 8. The size check rejects partial replies.
            if (cv_manage.ReadCVS(cvs) && (cv_manage.readValue.size() == 2)) {
                model_code = cv_manage.readValue.get(0);
                int manufacturer_code = cv_manage.readValue.get(1);

                ProgramReadManuAndVersion(manufacturer_code, model_code);

                int chip_id = 0;
                int chip_series_code = 0;
                //EVVADEX
                if (manufacturer_code == 30) {
                    ProgramShowReset();
                    int[] metaData = {0, 0};
                    int[] meta_cvs = {127, 128};
                    if (cv_manage.ReadCVS(meta_cvs) && cv_manage.readValue.size() == 2) {
                        metaData[0] = cv_manage.readValue.get(0);
                        metaData[1] = cv_manage.readValue.get(1);

                        ProgramReadBaseValue(metaData);

                        // The low 5 bits of CV 127 become the high byte of chip_id, and its top 3
                        // bits become the series. For example, CV127=0x45 and CV128=0x10 give
                        // chip_id 5*256+16=1296 and series (0x40>>5)=2.
                        chip_id = (metaData[0] & 0x1f) * 0x100 + metaData[1];
                        chip_series_code = (metaData[0] & 0xe0) >> 5;
                        //read mac
                        if ((chip_id == 5313) && model_code >= 22) {
                            int[] macData = {0, 0, 0, 0};
                            int[] mac_cvs = {131, 132, 133, 134, 135, 147, 148, 149, 150};
                            if (cv_manage.ReadCVS(mac_cvs) && cv_manage.readValue.size() == 9) {
                                macData[0] = cv_manage.readValue.get(0);
                                macData[1] = cv_manage.readValue.get(1);
                                macData[2] = cv_manage.readValue.get(2);
                                macData[3] = cv_manage.readValue.get(3);

                                ProgramReadMacValue(macData);

                                // The sound lookup is skipped when all four sound bytes are 0xff.
                                // A single byte that differs is enough to attempt it.
                                if ((cv_manage.readValue.get(5) & 0xff) != 0xff || (cv_manage.readValue.get(6) & 0xff) != 0xff || (cv_manage.readValue.get(7) & 0xff) != 0xff || (cv_manage.readValue.get(8) & 0xff) != 0xff) {
                                    try {
                                        int mac_sound_code = ((cv_manage.readValue.get(5) & 0xff) << 24) + ((cv_manage.readValue.get(6) & 0xff) << 16) + ((cv_manage.readValue.get(7) & 0xff) << 8) + (cv_manage.readValue.get(8) & 0xff);
                                        String mac_sound_data_ft = DBSoundManage.GetSoundName(mac_sound_code);
                                        // GetSoundName is expected to return two comma-separated
                                        // names. Anything else, or any exception in the block,
                                        // leaves the sound field empty and the read still counts
                                        // as successful.
                                        if ((mac_sound_data_ft != null) && (!mac_sound_data_ft.equals("")) && (mac_sound_data_ft.indexOf(",") > 0)) {
                                            String[] mac_sound_data = mac_sound_data_ft.split(",");
                                            if ((mac_sound_data != null) && (mac_sound_data.length == 2)) {
                                                // A locale string that contains zh_CN picks the
                                                // first name part; every other locale picks the
                                                // second.
                                                int index = (Language.getDefaultLocale(getContext()).toString()).indexOf("zh_CN");
                                                if (index >= 0) {
                                                    String temp_string = "(" + String.format("%04d", mac_sound_code) + ") " + mac_sound_data[0];
                                                    ProgramReadSoundMac(temp_string);
                                                } else {
                                                    String temp_string = "(" + String.format("%04d", mac_sound_code) + ") " + mac_sound_data[1];
                                                    ProgramReadSoundMac(temp_string);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                listener.ShowMessageByID(R.string.program_cv_read_success);
                            } else {
                                // The MAC/sound read failed. chip_id is set to 0 so the server
                                // version lookup below is skipped, and the reason shown depends on
                                // whether CVManage recorded an ack mode.
                                if (cv_manage.ack_mode != null) {
                                    ProgramAck(cv_manage.ack_mode);
                                } else {
                                    listener.ShowMessageByID(R.string.program_cv_read_failed);
                                }
                                chip_id = 0;
                            }
                        } else {
                            listener.ShowMessageByID(R.string.program_cv_read_success);
                        }
                    } else {
                        if (cv_manage.ack_mode != null) {
                            ProgramAck(cv_manage.ack_mode);
                        } else {
                            listener.ShowMessageByID(R.string.program_cv_read_failed);
                        }
                        chip_id = 0;
                        chip_series_code = 0;
                    }
                    // The progress dialog is closed before the network lookup, so the service call
                    // does not keep it open. The close at the end of the method covers the other
                    // paths.
                    listener.handlerDialogClose();
                    try {
                        boolean update_found = false;
                        // Builds a device class key. For example, chip_id 1296 and model 7 give
                        // "1296V07", formatted with the default locale, together with the chip
                        // series.
                        if (chip_id > 0 && chip_series_code > 0) {
                            String device_class = chip_id + "V" + String.format(Locale.getDefault(), "%02d", model_code);
                            String[] messages = ServiceSystem.GetVersionData(device_class, chip_series_code);

                            if (messages != null && messages.length == 2 && messages[0] != null && messages[1] != null) {
                                // The server version is reduced modulo 256 to match a one-byte CV.
                                // For example, "260" becomes 4, which is offered only if the
                                // decoder's CV 7 is below 4.
                                int client_version = Integer.parseInt(messages[0]) % 256;
                                if (client_version > model_code) {
                                    update_version = Integer.parseInt(messages[0]) % 256;
                                    decoder_update_string = messages[1];
                                    ProgramShowUpdate();
                                    update_found = true;
                                }
                            }
                        }
                        if (!update_found) {
                            update_version = -1;
                            decoder_update_string = "";
                            ProgramHideUpdate();
                        }
                    } catch (Exception e) {
                        update_version = -1;
                        decoder_update_string = "";
                        ProgramHideUpdate();
                    }
                }//ESU/LENZ/ZIMO/TRIX
                else if (manufacturer_code == 151 || manufacturer_code == 99 || manufacturer_code == 145 || manufacturer_code == 131) {
                    ProgramHideReset();
                } else {
                    ProgramHideReset();
                }
            } else {
                // Reading CV 7/8 failed or returned a wrong count.
                if (cv_manage.ack_mode != null) {
                    ProgramAck(cv_manage.ack_mode);
                } else {
                    listener.ShowMessageByID(R.string.program_cv_read_failed);
                }
            }
        } catch (Exception ex) {
            listener.ShowMessageByID(R.string.program_cv_read_failed);
        }
        listener.handlerDialogClose();
    }

    //resetdefault
    public void ResetDefault() {
        if (!IsConnect()) {
            return;
        }

        Thread writingThread = new Thread() {
            @Override
            public void run() {
                ResetDefaultThread();
            }
        };
        writingThread.setName("PROGRAM_CV1_RESET");
        writingThread.start();
    }

    //reset to default
    private void ResetDefaultThread() {
        listener.handlerDialogShow(getString(R.string.program_cv_writing));
        try {
            int manufacturer_code = -1;
            if (cv_manage == null) {
                cv_manage = new CVManage(listener);
            }
            int[] cvs = {8};
            if (cv_manage.ReadCVS(cvs) && cv_manage.readValue.size() == 1) {
                manufacturer_code = cv_manage.readValue.get(0);
            } else {
                if (cv_manage.ack_mode != null) {
                    ProgramAck(cv_manage.ack_mode);
                } else {
                    listener.ShowMessageByID(R.string.program_cv_write_failed);
                }
                manufacturer_code = -1;
            }

            if (manufacturer_code == Env.EVVADEX_MANU_ID) {
                // Writes the value 8 into CV 8. The write result decides between the success
                // message, the ack-mode report and the failure message.
                int[] write_cvs = {8};
                int[] write_values = {8};
                if (cv_manage == null) {
                    cv_manage = new CVManage(listener);
                }
                if (cv_manage.WriteCVS(write_cvs, write_values)) {
                    listener.ShowMessageByID(R.string.program_cv_write_success);
                } else {
                    if (cv_manage.ack_mode != null) {
                        ProgramAck(cv_manage.ack_mode);
                    } else {
                        listener.ShowMessageByID(R.string.program_cv_write_failed);
                    }
                }
            } else {
                listener.ShowMessageByID(R.string.program_cv_not_evvadex);
            }

        } catch (Exception ex) {
            listener.ShowMessageByID(R.string.program_cv_write_failed);
        }
        listener.handlerDialogClose();
    }


    //**************************
    //          DXDCNET
    //**************************
    public void Decoder_packet(BasePacket m_packet) {
        if (update_execute == false) {
            return;
        }

        switch (m_packet.getCommandType()) {
            case T_COMMAND_PROGRAMMER_ACK:
                ProgrammerAck ack_packet = new ProgrammerAck(m_packet);
                if (ack_packet.getProgrammer_Ack_Mode() == _DXDCNET_PROGRAMMER_ACK_MODE.T_PROGRAMMER_ACK) {
                    mac_ack_success = true;
                }
                break;
            case T_COMMAND_DEVICE_CONFIG_ACK:
                DeviceConfigAck dc_ack_packet = new DeviceConfigAck(m_packet);
                if (dc_ack_packet.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.CONFIG) {

                } else if (dc_ack_packet.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.PROCESS_DOWNLOAD) {
                    if (dc_ack_packet.getAckType() == _DXDCNET_CONFIG_ACKTYPE.PROCESS) {
                        listener.handlerDialogMessage(getString(R.string.decoder_write_download_process));
                        listener.handlerDialogPercentSet(dc_ack_packet.getProcess());
                    } else if (dc_ack_packet.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT) {
                        download_success = dc_ack_packet.getResult();
                        process_control = false;

                        if (download_success) {
                            listener.handlerDialogPercentSet(100);
                        }
                    }
                    // Resetting the counter on every download ack restarts the timeout window used
                    // in UpdateDecoder.
                    update_counter = 0;
                } else if (dc_ack_packet.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.PROCESS_UPDATE_CHIP) {
                    if (dc_ack_packet.getAckType() == _DXDCNET_CONFIG_ACKTYPE.PROCESS) {

                        // Maps the progress percentage to a stage message. 0 to 9 is the decoder
                        // check, 10 and 11 the firmware check, 12 the bootloader start, 13 to 22
                        // the bootloader write, 23 to 32 a reboot, 33 the data start, 34 to 92 the
                        // data write, 93 to 96 a reboot, 97 the MAC write, 98 and 99 the factory
                        // reset, and 100 or more the finish. For example, 50 shows the data-write
                        // message.
                        int temp_process = dc_ack_packet.getProcess();
                        if(temp_process < 10){
                            listener.handlerDialogMessage(getString(R.string.decoder_check_decoder));
                        }else if(temp_process < 12){
                            listener.handlerDialogMessage(getString(R.string.decoder_check_firmware));
                        }else if(temp_process < 13){
                            listener.handlerDialogMessage(getString(R.string.decoder_start_bootloader));
                        }else if(temp_process < 23){
                            listener.handlerDialogMessage(getString(R.string.decoder_write_bootloader));
                        }else if(temp_process < 33){
                            listener.handlerDialogMessage(getString(R.string.decoder_reboot_decoder));
                        }else if(temp_process < 34){
                            listener.handlerDialogMessage(getString(R.string.decoder_start_data));
                        }else if(temp_process < 93){
                            listener.handlerDialogMessage(getString(R.string.decoder_write_data));
                        }else if(temp_process < 97){
                            listener.handlerDialogMessage(getString(R.string.decoder_reboot_decoder));
                        }else if(temp_process < 98){
                            listener.handlerDialogMessage(getString(R.string.decoder_write_mac));
                        }else if(temp_process <= 99){
                            listener.handlerDialogMessage(getString(R.string.decoder_reset_factory));
                        }else if(temp_process >= 100){
                            listener.handlerDialogMessage(getString(R.string.decoder_write_finish));
                        }

                        listener.handlerDialogPercentSet(temp_process);
                    } else if (dc_ack_packet.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT) {
                        update_error_reason = dc_ack_packet.getReason();
                        update_error_code = dc_ack_packet.getCode();
                        update_success = dc_ack_packet.getResult();
                        process_control = false;

                        if (update_success) {
                            listener.handlerDialogMessage(getString(R.string.decoder_write_finish));
                            listener.handlerDialogPercentSet(100);
                        }
                    }
                    update_counter = 0;
                }
                break;
            case T_COMMAND_VERSION_DATA:
                VersionData valuePacket = new VersionData(m_packet);
                if (readingV0) {
                    if (valuePacket.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL) {
                        hv0 = valuePacket.getHardwareVersion();
                        sv0 = valuePacket.getSoftwareVersion();
                        readingV0 = false;
                    }
                }
                if (readingV1) {
                    if (valuePacket.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER) {
                        hv1 = valuePacket.getHardwareVersion();
                        sv1 = valuePacket.getSoftwareVersion();
                        readingV1 = false;
                    }
                }
                break;
        }
    }

    /**
     * Runs the whole update on one worker thread: the device version check, a CV 7/8 check, the CV
     * 127/128 and MAC reads, a second server lookup, supplying the MAC if needed, the download,
     * then the chip update. It calls cv_manage without creating it, so a read or reset must have
     * created CVManage first.
     */
    public void UpdateDecoder() {
        Thread worker = new Thread() {
            @Override
            public void run() {
                // update_execute is set before any packet is sent, so Decoder_packet handles the
                // replies to the version requests below.
                update_execute = true;
                update_damage = false;
                listener.handlerDialogShow(getString(R.string.decoder_read_cvs));

                //get core version
                if (Env.D9000_VERSION_CORE_HARD > 100 && Env.D9000_VERSION_CORE_SOFT > 0 && Env.D9000_VERSION_MAIN_SOFT > 0) {

                } else {
                    readingV0 = true;
                    readingV1 = true;
                    hv0 = 0;
                    hv1 = 0;
                    sv0 = 0;
                    sv1 = 0;
                    updateCounter = 0;

                    VersionRequest v0Packet = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_SPECIAL, (byte) 15);
                    listener.sendCommand(v0Packet);
                    // Spaces the two requests with one Delay(100) round.
                    listener.Delay(100);

                    VersionRequest v1Packet = new VersionRequest(1, _DXDCNET_DEVICE_TYPE.T_BOOSTER, (byte) 1);
                    listener.sendCommand(v1Packet);

                    // Waits up to 30 Delay(100) rounds for both replies. Reaching the limit shows
                    // the device-version error and ends the worker.
                    while (updateCounter < 30 && (readingV0 || readingV1)) {
                        listener.Delay(100);
                        updateCounter++;
                    }
                    if (updateCounter >= 30) {
                        listener.handlerDialogResult(getString(R.string.decoder_check_device_version));
                        return;
                    }
                }
                //version check
                if (!VersionRequire.GET_CORE_HARD_REQUIRE_V12()) {
                    listener.handlerDialogClose();
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DialogWindow.CreateRichMessageWindow(getActivity(), R.string.check_error_device_recall_title, R.string.check_error_device_recall_content2);
                            } catch (Exception e) {
                                System.err.println(e.getMessage());
                            }
                        }
                    });
                    return;
                } else if (!(VersionRequire.GET_CORE_SOFT_REQUIRE_V15() && VersionRequire.GET_MAIN_SOFT_REQUIRE_V08())) {
                    listener.handlerDialogClose();
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DialogWindow.CreateSimpleConfirmWindow(getActivity(), R.string.dialog_msg_update_guide, 0);
                            } catch (Exception e) {
                                System.err.println(e.getMessage());
                            }
                        }
                    });
                    return;
                }

                //check manufacturer and model
                int model_code = -1;
                int manufacturer_code = -1;
                if (cv_manage.ReadCVS(new int[]{7, 8})) {
                    if (cv_manage.readValue != null && cv_manage.readValue.size() == 2) {
                        model_code = cv_manage.readValue.get(0);
                        manufacturer_code = cv_manage.readValue.get(1);
                        if (manufacturer_code != 30) {
                            ResultMessage(getString(R.string.decoder_error_not_evvadex));
                            return;
                        } else {
                            // Requires update_version from an earlier read to be newer than the
                            // live CV 7. With no earlier read it is -1, so this always fails.
                            if (update_version > model_code) {

                            } else {
                                ResultMessage(getString(R.string.decoder_error_not_version));
                                return;
                            }

                            int chip_id = 0;
                            int chip_series_code = 0;

                            int[] metaData = {0, 0};
                            int[] meta_cvs = {127, 128};
                            if (cv_manage.ReadCVS(meta_cvs) && cv_manage.readValue.size() == 2) {
                                metaData[0] = cv_manage.readValue.get(0);
                                metaData[1] = cv_manage.readValue.get(1);
                                // Same decoding as in ReadCVThread. For example, 0x45/0x10 gives
                                // chip 1296 and series 2.
                                chip_id = (metaData[0] & 0x1f) * 0x100 + metaData[1];
                                chip_series_code = (metaData[0] & 0xe0) >> 5;
                            } else {
                                if (cv_manage.ack_mode != null) {
                                    ProgramAck(cv_manage.ack_mode);
                                    listener.handlerDialogClose();
                                    return;
                                } else {
                                    ResultMessage(getString(R.string.decoder_error_model_check));
                                    return;
                                }
                            }

                            long mac = 0xFFFFFFFFL;
                            if (model_code >= 22) {
                                int[] macData = {0, 0, 0, 0};
                                int[] mac_cvs = {131, 132, 133, 134};
                                if (cv_manage.ReadCVS(mac_cvs) && cv_manage.readValue.size() == 4) {
                                    macData[0] = cv_manage.readValue.get(0);
                                    macData[1] = cv_manage.readValue.get(1);
                                    macData[2] = cv_manage.readValue.get(2);
                                    macData[3] = cv_manage.readValue.get(3);

                                    mac = 0;
                                    // Packs CVs 131 to 134 big-endian into an unsigned 32-bit
                                    // value held in a long. For example, 0x12, 0x34, 0x56, 0x78
                                    // give 0x12345678.
                                    mac += ((long) (macData[0] & 0xff)) << 24;
                                    mac += ((long) (macData[1] & 0xff)) << 16;
                                    mac += ((long) (macData[2] & 0xff)) << 8;
                                    mac += (long) (macData[3] & 0xff);

                                } else {
                                    if (cv_manage.ack_mode != null) {
                                        ProgramAck(cv_manage.ack_mode);
                                        listener.handlerDialogClose();
                                        return;
                                    } else {
                                        ResultMessage(getString(R.string.decoder_error_mac_check));
                                        return;
                                    }
                                }
                            }

                            //check if is version update
                            decoder_update_string = "";

                            if (chip_id > 0 && chip_series_code > 0) {
                                try {
                                    String device_class = chip_id + "V" + String.format(Locale.getDefault(), "%02d", model_code);
                                    String[] messages = ServiceSystem.GetVersionData(device_class, chip_series_code);
                                    if (messages != null && messages.length == 2 && messages[0] != null && messages[1] != null) {
                                        int client_version = Integer.parseInt(messages[0]) % 256;
                                        if (client_version > model_code) {
                                            decoder_update_string = messages[1];
                                        } else {
                                            // The server reports no newer firmware than CV 7, so
                                            // the update stops even though the earlier read had
                                            // offered one.
                                            ResultMessage(getString(R.string.decoder_error_isnew));
                                            return;
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            //version update file not exist
                            if (decoder_update_string == null || decoder_update_string.equals("") || decoder_update_string.length() != 6) {
                                ResultMessage(getString(R.string.decoder_error_download_code));
                                return;
                            }

                            //if get mac failed
                            if (mac == 0xFFFFFFFFL || mac == 0x00000000) {
                                mac = ServiceSystem.getDecoderMac(Env.UserID, chip_id);
                                Programmer mac_packet = new Programmer(1, mac);
                                mac_ack_success = false;
                                update_counter = 0;
                                listener.sendCommand(mac_packet);

                                while (update_counter < update_timeout) {
                                    update_counter++;
                                    if (mac_ack_success) {
                                        break;
                                    }
                                    listener.Delay(100);
                                }
                                if (!mac_ack_success) {
                                    mac = 0xFFFFFFFFL;
                                }
                            }
                            if (mac == 0xFFFFFFFFL || mac == 0x00000000) {
                                ResultMessage(getString(R.string.decoder_error_get_mac));
                                return;
                            }

                            //update
                            listener.handlerDialogPercent(getString(R.string.decoder_write_download_start));

                            // All result flags are reset and process_control is armed before the
                            // download packet is sent, so no stale state from a previous run can
                            // end the wait.
                            update_execute = true;
                            download_success = false;
                            update_success = false;
                            process_control = true;
                            update_counter = 0;
                            DeviceDownload myDownloadPacket = new DeviceDownload((byte) 1, _DXDCNET_CONFIG_FILE.CHIP, Env.UserID, decoder_update_string, Env.UPDATE_REGION, true);
                            listener.sendCommand(myDownloadPacket);

                            // Ends on success, on a RESULT ack that clears process_control, or
                            // after update_timeout rounds with no ack, since acks reset
                            // update_counter.
                            while (update_counter < update_timeout) {
                                update_counter++;
                                if (download_success || (!process_control)) {
                                    break;
                                }
                                listener.Delay(100);
                            }
                            if (!download_success) {
                                // A failed download is reported as a plain result rather than the
                                // failed-update window.
                                update_damage = false;
                                ResultMessage(getString(R.string.decoder_error_download));
                                return;
                            }

                            process_control = true;
                            update_counter = 0;
                            // The chip update gets 20 * 1.5 = 30 idle rounds and ends early when a
                            // RESULT ack clears process_control.
                            while (update_counter < update_timeout * 1.5f) {
                                update_counter++;
                                if (update_success || (!process_control)) {
                                    break;
                                }
                                listener.Delay(100);
                            }

                            // Only a chip update that started but did not succeed sets
                            // update_damage, which makes ResultMessage show the failed-update
                            // window instead of the text below.
                            update_damage = !update_success;
                            // On failure the text carries the code and reason saved from the
                            // RESULT ack. For example, code 3 and reason 1 append " CODE : 3
                            // REASON : 1".
                            ResultMessage(update_success ? getString(R.string.decoder_write_finish) : getString(R.string.decoder_error_update) + " CODE : " + update_error_code + " REASON : " + update_error_reason);
                        }
                    } else {
                        ResultMessage(getString(R.string.decoder_error_read_cvs));
                        return;
                    }
                } else {
                    ResultMessage(getString(R.string.decoder_error_read_cvs));
                    return;
                }
            }
        };
        worker.start();
    }

    /**
     * Closes the progress dialog, shows either the failed window or the given text, then clears
     * update_execute and update_damage so later packets are ignored and the next run starts clean.
     */
    private void ResultMessage(String temp_msg) {
        listener.handlerDialogClose();
        if (update_damage) {
            ShowFailedWindow();
        } else {
            listener.handlerDialogResult(temp_msg);
        }
        update_execute = false;
        update_damage = false;
    }

    /**
     * Can be called from any thread, because the clearing runs on handlerReadCvInit's Looper.
     */
    protected void ResetCVText() {
        Message msg = handlerReadCvInit.obtainMessage();
        handlerReadCvInit.sendMessage(msg);
    }


    /**
     * Shows the rich failed-update window on the Looper of the thread that built the fragment.
     * ShowFailedWindow sends to it so the worker thread never builds the dialog itself.
     */
    protected Handler handlerFailedWindow = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DialogWindow.CreateRichMessageWindow(getActivity(), R.string.program_cv_update_failed_title, R.string.program_cv_update_failed_content);
            return false;
        }
    });

    protected void ShowFailedWindow() {
        Message msg = handlerFailedWindow.obtainMessage();
        handlerFailedWindow.sendMessage(msg);
    }
}
