/*
 * Holds the widgets and shared plumbing of the CV programming tabs. Subclasses fill the protected
 * view fields, packets from the network arrive in RecieveData, and worker threads report results
 * through the Program* helpers. Each helper only builds a Message with a code in what and its data
 * in arg1, arg2 or obj, then sends it to handlerDataFeedback, whose callback is the one place that
 * writes to the widgets; background threads thus never touch views. RecieveData passes programmer
 * replies to the shared CVManage while it waits and the client ID matches, and hands some packets
 * to TabCv1 or TabCv5.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.VersionRequire;
import com.evvadex.d9000.control.SpeedCurve;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceFeedback;
import evvadex.Netpacket.V3.ProgrammerAck;
import evvadex.Netpacket.V3.ProgrammerValue;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_PROGRAMMER_ACK_MODE;

/**
 * Base fragment for the programming tabs; the listener must be the host activity, set in onAttach.
 */
public class TabCvBase extends Fragment
{

    /**
     * Each tab fills only the views its own layout has and the rest stay null, which is why the
     * handler checks most of them before use.
     */
    protected LinearLayout  t1_layout_update;
    protected LinearLayout  t1_layout_reset;
    protected LinearLayout  t1_layout_decoder_mac;
    protected EditText      t1_text_model;
    protected EditText      t1_text_hardware;
    protected EditText      t1_text_software;
    protected EditText      t1_text_manufacturer;
    protected EditText      t1_text_decoder_id;
    protected EditText      t1_text_decoder_sound;
    protected LinearLayout t1_layout_decoder_sound;

    protected EditText      t2_loco_address;
    protected LinearLayout  t2_layout_view;

    protected EditText      t3_edit_dec;
    protected EditText      t3_edit_acc;
    protected SeekBar       t3_seek_dec;
    protected SeekBar       t3_seek_acc;
    protected SpeedCurve    t3_speed_curve;

    protected EditText      t5_cv_address;
    protected EditText      t5_cv_value;
    protected TextView      t5_txt_msg;
    protected CheckBox      t5_checkbit0;
    protected CheckBox      t5_checkbit1;
    protected CheckBox      t5_checkbit2;
    protected CheckBox      t5_checkbit3;
    protected CheckBox      t5_checkbit4;
    protected CheckBox      t5_checkbit5;
    protected CheckBox      t5_checkbit6;
    protected CheckBox      t5_checkbit7;

    protected EditText      t5_main_address;
    protected CheckBox      t5_main_check;
    protected LinearLayout  t5_layout_view;

    /**
     * Host activity as FragmentEvent; it is null after onDetach, and some handler branches check
     * for that.
     */
    protected FragmentEvent listener;

    /**
     * Shared programming session; RecieveData only passes it replies whose device ID matches the
     * client ID set in onCreate.
     */
    protected CVManage      cv_manage = null;
    /**
     * Updated only from booster status packets while the booster output is in DCC mode.
     */
    protected boolean       power_on  = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // onAttach runs before onCreate in the fragment lifecycle, so the session gets the already
        // attached listener.
        cv_manage = new CVManage(listener);
        cv_manage.SetClientID(1);

        // Applies the compatibility setting from VersionRequire to the new session.
        SetCVCompatibility();

        super.onCreate(savedInstanceState);
    }

    /**
     * No Looper is passed, so the handler is bound to the looper of the thread that builds the
     * fragment, and each widget update runs there. The callback returns true, so every message
     * counts as handled, even unknown codes.
     */
    protected Handler handlerDataFeedback = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // status 1
                case 10:
                    // Two bytes: the low five bits of the first byte and the second byte form the
                    // model, and the top three bits of the first byte form the hardware revision.
                    int[] modelAndHW = (int[])msg.obj;
                    // model and hardware
                    if(t1_text_model != null)
                    {
                        // Example: bytes 0x45 and 0x10 give (0x05)*256+16 = 1296.
                        t1_text_model.setText(String.valueOf((modelAndHW[0]&0x1f)*256+modelAndHW[1]));
                    }
                    if(t1_text_hardware != null)
                    {
                        // Example: 0x45 & 0xe0 = 0x40, shifted right by 5 gives hardware 2.
                        t1_text_hardware.setText(String.valueOf((modelAndHW[0]&0xe0)>>5));
                    }
                    break;
                case 11:
                    // Pushes the text through the listener without setting any field.
                    listener.ShowMessagePush(msg.obj.toString());
                    break;
                case 12:
                    if(t1_text_manufacturer != null)
                    {
                        t1_text_manufacturer.setText(Env.GET_MANUFACTOR(getContext(),msg.arg1));
                    }
                    if(t1_text_software != null)
                    {
                        // A negative arg2 leaves the software field as it is, so only the
                        // manufacturer is updated.
                        if(msg.arg2 >= 0)
                        {
                            t1_text_software.setText(String.valueOf(msg.arg2));
                        }
                    }
                    break;
                case 13:
                    if(t1_text_software != null)
                    {
                        t1_text_software.setText(String.valueOf(msg.arg1));
                    }
                    break;
                case 14:
                    if(t1_layout_decoder_mac != null)
                    {
                        t1_layout_decoder_mac.setVisibility(View.VISIBLE);
                    }
                    if(t1_text_decoder_id != null)
                    {
                        int[] macs = (int[])msg.obj;
                        if((macs[0] & 0xFF) == 255 && (macs[1] & 0xFF) == 255 && (macs[2]   & 0xFF) == 255 && (macs[3] & 0xFF) == 255)
                        {
                            // all bytes 0xFF: no decoder id, leave the field as it is
                        }
                        else
                        {
                            // The four bytes are joined high byte first, for example 0x12, 0x34,
                            // 0x56, 0x78 gives 0x12345678. With a first byte of 0x80 or more the
                            // int is negative, and %08X still prints its eight hex digits.
                            int mac = ((macs[0] & 0xFF) << 24)+((macs[1] & 0xFF) << 16)+((macs[2]   & 0xFF) << 8)+(macs[3] & 0xFF);
                            t1_text_decoder_id.setText(String.format("0x%08X", mac));
                        }
                    }
                    break;
                case 15:
                    if(t1_layout_decoder_sound != null)
                    {
                        t1_layout_decoder_sound.setVisibility(View.VISIBLE);
                    }
                    if(t1_text_decoder_sound != null)
                    {
                        t1_text_decoder_sound.setText(String.valueOf(msg.obj));
                    }
                    break;

                // loco 2
                case 20:
                    if(t2_loco_address != null)
                    {
                        t2_loco_address.setText(String.valueOf(msg.arg1));
                    }
                    break;
                case 30:
                    if(t3_seek_acc != null)
                    {
                        // Acceleration is clamped to the seek bar range 0..255: -5 becomes 0, 300
                        // becomes 255 and 100 stays 100.
                        int in = msg.arg1;

                        int out = 0;

                        if (in > 0)
                        {
                            if (in < 256)
                            {
                                out = in;
                            }
                            else
                            {
                                out = 255;
                            }
                        }
                        t3_seek_acc.setProgress(out);
                    }
                    if(t3_seek_dec != null)
                    {
                        // Deceleration comes in arg2 and is clamped the same way.
                        int in = msg.arg2;

                        int out = 0;

                        if (in > 0)
                        {
                            if (in < 256)
                            {
                                out = in;
                            }
                            else
                            {
                                out = 255;
                            }
                        }
                        t3_seek_dec.setProgress(out);
                    }
                    break;
                // cv 5
                case 50:
                    if(t5_cv_value != null)
                    {
                        // The cast keeps the low eight bits and & 0xff shows them unsigned, for
                        // example 200 gives byte -56 and shows 200 again, with bits 3, 6 and 7
                        // checked.
                        byte val = (byte)msg.arg1;
                        t5_cv_value.setText(String.valueOf(val&0xff));
                        t5_checkbit0.setChecked((val&0x01) == 0x01);
                        t5_checkbit1.setChecked((val&0x02) == 0x02);
                        t5_checkbit2.setChecked((val&0x04) == 0x04);
                        t5_checkbit3.setChecked((val&0x08) == 0x08);
                        t5_checkbit4.setChecked((val&0x10) == 0x10);
                        t5_checkbit5.setChecked((val&0x20) == 0x20);
                        t5_checkbit6.setChecked((val&0x40) == 0x40);
                        t5_checkbit7.setChecked((val&0x80) == 0x80);
                    }
                    break;
                // Code 51 carries programmer reply texts and is also pushed through the listener;
                // code 52 only sets the message line.
                case 51:
                    if(t5_txt_msg != null)
                    {
                        t5_txt_msg.setText(msg.obj.toString());
                    }
                    if(listener != null)
                    {
                        listener.ShowMessagePush(msg.obj.toString());
                    }
                    break;
                case 52:
                    if(t5_txt_msg != null)
                    {
                        t5_txt_msg.setText(msg.obj.toString());
                    }
                    break;
                case 100:
                    if(t1_layout_update != null)
                    {
                        // Codes 100 to 103 show their section when arg1 is 1 and remove it from
                        // the layout (GONE) for any other value.
                        t1_layout_update.setVisibility((msg.arg1 == 1) ? View.VISIBLE : View.GONE);
                    }
                    break;
                case 101:
                    if(t1_layout_reset != null)
                    {
                        t1_layout_reset.setVisibility((msg.arg1 == 1) ? View.VISIBLE : View.GONE);
                    }
                    break;
                case 102:
                    if(t1_layout_decoder_mac != null)
                    {
                        t1_layout_decoder_mac.setVisibility((msg.arg1 == 1) ? View.VISIBLE : View.GONE);
                    }
                    break;
                case 103:
                    if(t1_layout_decoder_sound != null)
                    {
                        t1_layout_decoder_sound.setVisibility((msg.arg1 == 1) ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

    });

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // Fails when the host activity does not implement FragmentEvent; the cause is rethrown
            // with the context's name.
            listener = (FragmentEvent) context;
        }

        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach()
    {
        // Cleared so later handler messages do not reach a detached activity through the checks on
        // listener.
        listener = null;

        super.onDetach();
    }

    public void HideSoftInput()
    {
        if(listener !=null)
        {
            listener.HideSoftInput();
        }

    }

    protected boolean IsConnect()
    {
        // Shows the not-connected message as a side effect, then returns the same global flag, so
        // callers only need to test the result.
        if (!Env.ControllerConnected)
        {
           listener.ShowMessageByID(R.string.program_cv_not_connect);
        }

        return Env.ControllerConnected;
    }

    public void SetCVCompatibility()
    {
        if (cv_manage != null)
        {
            cv_manage.SetCompatibility(VersionRequire.GET_CV_COMPATIBILITY());
        }
    }

    public void RecieveData(BasePacket packet)
    {
        // Dispatches on the packet's command type; tab-specific handling is reached by comparing
        // the exact runtime class name, so a subclass of TabCv1 or TabCv5 would not match.
        switch (packet.getCommandType())
        {
            case T_COMMAND_NET_DEVICE_STATUS:
                // update booster power status
                if (packet.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER)
                {
                    DeviceFeedback msg = new DeviceFeedback(packet);

                    // Only a booster in DCC output mode changes power_on, and TabCv5 is then told
                    // to refresh its main track info.
                    if (msg.getBOOSTER_OUTPUT_MODE() == _DXDCNET_BOOSTER_OUTPUT_MODE.V_DCC)
                    {
                        this.power_on = (msg.getBOOSTER_POWER() == _DXDCNET_BOOSTER_POWER.ON);

                        if(this.getClass().getName().equals("com.evvadex.d9000.tab.TabCv5"))
                        {
                            TabCv5 tab = (TabCv5) this;
                            tab.SetMainTrackInfo();
                        }
                    }
                }
                break;
            case T_COMMAND_PROGRAMMER_ACK:
                // The reply is passed to the session only while it waits for one and only when the
                // packet's device ID equals its client ID.
                if (cv_manage != null && cv_manage.waiting)
                {
                    ProgrammerAck msg = new ProgrammerAck(packet);
                    if(msg.getProgrammer_Device_ID() == cv_manage.GetClientID())
                    {
                        cv_manage.GetAck(msg.getProgrammer_Ack_Mode());
                    }
                }
                // The raw packet is forwarded to TabCv1 and TabCv5 whether or not the session took
                // it.
                if(this.getClass().getName().equals("com.evvadex.d9000.tab.TabCv1"))
                {
                    TabCv1 tab = (TabCv1) this;
                    tab.Decoder_packet(packet);
                }
                if(this.getClass().getName().equals("com.evvadex.d9000.tab.TabCv5"))
                {
                    TabCv5 tab = (TabCv5) this;
                    tab.Decoder_packet(packet);
                }
                break;
            case T_COMMAND_PROGRAMMER_VALUE:
                if (cv_manage != null && cv_manage.waiting)
                {
                    ProgrammerValue msg = new ProgrammerValue(packet);
                    if(msg.getProgrammer_Device_ID() == cv_manage.GetClientID())
                    {
                        // The register is raised by one before it is passed on, so register 0 is
                        // reported as CV 1; the data is masked to 0..255.
                        cv_manage.GetValue(msg.getProgrammer_Register()+1,msg.getProgrammer_Data()&0xff);
                    }
                }
                if(this.getClass().getName().equals("com.evvadex.d9000.tab.TabCv5"))
                {
                    TabCv5 tab = (TabCv5) this;
                    tab.Decoder_packet(packet);
                }
                break;
            case T_COMMAND_VERSION_DATA:
                if(this.getClass().getName().equals("com.evvadex.d9000.tab.TabCv1"))
                {
                    TabCv1 tab = (TabCv1) this;
                    tab.Decoder_packet(packet);
                }
                break;
            // Programmer command packets are ignored on this side.
            case T_COMMAND_PROGRAMMER:
                break;
            default:
                // Any other command type goes only to TabCv1.
                if(this.getClass().getName().equals("com.evvadex.d9000.tab.TabCv1"))
                {
                    TabCv1 tab = (TabCv1) this;
                    tab.Decoder_packet(packet);
                }
                break;
        }
    }

    protected void ProgramReadBaseValue(int [] baseValues)
    {
        // Arrays that are null or not exactly two long are dropped without a message.
        if(baseValues != null && baseValues.length == 2)
        {
            Message msg = handlerDataFeedback.obtainMessage();
            msg.what = 10;
            msg.obj = baseValues;
            handlerDataFeedback.sendMessage(msg);
        }
    }

    /**
     * Passing a negative version updates only the manufacturer, as the handler's code 12 branch
     * shows.
     */
    protected void ProgramReadManuAndVersion(int manufactor,int decoder_version)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 12;
        msg.arg1 = manufactor;
        msg.arg2 = decoder_version;
        handlerDataFeedback.sendMessage(msg);
    }
    protected void ProgramReadSV(int sw_version)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 13;
        msg.arg1 = sw_version;
        handlerDataFeedback.sendMessage(msg);
    }
    protected void ProgramReadMacValue(int [] macs)
    {
        // Only four-byte arrays are posted; anything else is dropped without a message.
        if(macs != null && macs.length == 4)
        {
            Message msg = handlerDataFeedback.obtainMessage();
            msg.what = 14;
            msg.obj = macs;
            handlerDataFeedback.sendMessage(msg);
        }
    }

    protected void ProgramReadSoundMac(String sound_name)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 15;
        msg.obj = sound_name;
        handlerDataFeedback.sendMessage(msg);
    }

    /**
     * The show and hide helpers differ only in arg1, 1 or 0, for the code of their section.
     */
    protected void ProgramShowUpdate()
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 100;
        msg.arg1 = 1;
        handlerDataFeedback.sendMessage(msg);
    }
    protected void ProgramHideUpdate()
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 100;
        msg.arg1 = 0;
        handlerDataFeedback.sendMessage(msg);
    }
    protected void ProgramShowReset()
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 101;
        msg.arg1 = 1;
        handlerDataFeedback.sendMessage(msg);
    }
    protected void ProgramHideReset()
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 101;
        msg.arg1 = 0;
        handlerDataFeedback.sendMessage(msg);
    }

    protected void ProgramHideDecoderMac()
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 102;
        msg.arg1 = 0;
        handlerDataFeedback.sendMessage(msg);
    }
    protected void ProgramHideDecoderSound()
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 103;
        msg.arg1 = 0;
        handlerDataFeedback.sendMessage(msg);
    }

    protected void ProgramReadLocoAddress(int loco_addres)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 20;
        msg.arg1 = loco_addres;

        handlerDataFeedback.sendMessage(msg);
    }

    /**
     * Acceleration goes in arg1 and deceleration in arg2; the handler clamps both.
     */
    protected void ProgramReadLocoSpeedAD(int speed_acc,int speed_dec)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 30;
        msg.arg1 = speed_acc;
        msg.arg2 = speed_dec;
        handlerDataFeedback.sendMessage(msg);
    }

    /**
     * Only the low eight bits of the value are shown by the handler.
     */
    protected void ProgramReadValue(int value)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 50;
        msg.arg1 = value;
        handlerDataFeedback.sendMessage(msg);
    }

    protected void ProgramMessage(String message)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 52;
        msg.obj = message;
        handlerDataFeedback.sendMessage(msg);
    }

    /**
     * Maps a programming-track ack mode to a text under code 51; any mode not listed gives the
     * unknown text. getString needs the fragment attached, and the text is looked up on the
     * calling thread.
     */
    protected void ProgramAck(_DXDCNET_PROGRAMMER_ACK_MODE ack_mode)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 51;
        switch (ack_mode)
        {
            case T_PROGRAMMER_BUSY:
                msg.obj = getString(R.string.program_cv_ack_busy);
                break;
            case T_PROGRAMMER_OVERLOAD:
                msg.obj = getString(R.string.program_cv_ack_overload);
                break;
            case T_PROGRAMMER_NOACK:
                msg.obj = getString(R.string.program_cv_ack_noack);
                break;
            case T_PROGRAMMER_ACK:
                msg.obj = getString(R.string.program_cv_ack_ack);
                break;
            case T_PROGRAMMER_NOPOWER:
                msg.obj = getString(R.string.program_cv_ack_nopower);
                break;
            case T_PROGRAMMER_NOLOC:
                msg.obj = getString(R.string.program_cv_ack_noloco);
                break;
            default:
                msg.obj = getString(R.string.program_cv_ack_unknown);
                break;
        }
        handlerDataFeedback.sendMessage(msg);
    }

    /**
     * Same mapping as ProgramAck, but with the texts for programming on the main track.
     */
    protected void ProgramPOMAck(_DXDCNET_PROGRAMMER_ACK_MODE ack_mode)
    {
        Message msg = handlerDataFeedback.obtainMessage();
        msg.what = 51;
        switch (ack_mode)
        {
            case T_PROGRAMMER_BUSY:
                msg.obj = getString(R.string.program_cv_pom_ack_busy);
                break;
            case T_PROGRAMMER_OVERLOAD:
                msg.obj = getString(R.string.program_cv_pom_ack_overload);
                break;
            case T_PROGRAMMER_NOACK:
                msg.obj = getString(R.string.program_cv_pom_ack_noack);
                break;
            case T_PROGRAMMER_ACK:
                msg.obj = getString(R.string.program_cv_pom_ack_ack);
                break;
            case T_PROGRAMMER_NOPOWER:
                msg.obj = getString(R.string.program_cv_pom_ack_nopower);
                break;
            case T_PROGRAMMER_NOLOC:
                msg.obj = getString(R.string.program_cv_pom_ack_noloco);
                break;
            default:
                msg.obj = getString(R.string.program_cv_pom_ack_unknown);
                break;
        }
        handlerDataFeedback.sendMessage(msg);
    }

}
