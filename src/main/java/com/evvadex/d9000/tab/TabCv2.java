/*
 * Reads and writes a locomotive address. The read and write buttons hide the keyboard, return
 * without action when IsConnect() is false, and otherwise start a named background thread. That
 * thread shows a progress dialog through listener, creates cv_manage on first use and closes the
 * dialog when done. Bit 5 of CV29 selects between the short address in CV1 and the long address
 * split over CV17 and CV18. On failure, ProgramAck reports ack_mode when CVManage has set it;
 * otherwise a generic failure message is shown.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.R;

public class TabCv2 extends TabCvBase {
    /**
     * Address validated on the UI thread in WriteCV and read by WriteCVThread, so it is kept in a
     * field the background thread can see.
     */
    private int opAddress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_program_cv_2, container, false);
        Init(root);
        return root;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    private void Init(View root)
    {
        t2_loco_address = root.findViewById(R.id.cv_tab_2_edit_address);

        Button read = root.findViewById(R.id.cv_tab_2_button_read);
        Button write = root.findViewById(R.id.cv_tab_2_button_write);

        t2_layout_view = root.findViewById(R.id.cv_tab_2_view);
        // Tapping the background area dismisses the keyboard.
        t2_layout_view.setOnClickListener(v -> HideSoftInput());

        // One listener serves both buttons, dispatching on the clicked view's id.
        View.OnClickListener buttonClick = v -> {
            HideSoftInput();
            switch (v.getId()) {
                case R.id.cv_tab_2_button_read:
                    ReadCV();
                    break;
                case R.id.cv_tab_2_button_write:
                    WriteCV();
                    break;
                default:
                    break;
            }
        };

        read.setOnClickListener(buttonClick);
        write.setOnClickListener(buttonClick);
    }

    private void ReadCV()
    {
        if (!IsConnect())
            return;

        // Clears the field before reading so a failed read does not leave an earlier address on
        // screen.
        t2_loco_address.setText("");

        // The read runs on its own thread rather than on the UI thread that handled the click.
        Thread thread = new Thread(){
            public void run()
            {
                ReadCVThread();
            }
        };
        thread.setName("PROGRAM_CV2_READ");
        thread.start();
    }

    private void ReadCVThread()
    {
        // The dialog opens before any CV access and is closed after the try/catch, so it also
        // closes when an exception is thrown.
        listener.handlerDialogShow(getString(R.string.program_cv_reading));
        try
        {
            if (cv_manage == null)
                cv_manage = new CVManage(listener);

            // CV29 bit 5 selects a long address (CV17/CV18) or a short address (CV1)
            if (cv_manage.ReadCVBit(29,5))
            {
                // A bit value other than 0 or 1 falls through to the read-failed message.
                if (cv_manage.readBitValue == 1) {
                    if (cv_manage.ReadCVS(new int[]{17,18}) && cv_manage.readValue.size() == 2)
                    {
                        // Long address: the low six bits of CV17 form the high byte and CV18 the
                        // low byte. Example: CV17 = 196 (0xC4) and CV18 = 210 give 4 * 256 + 210 =
                        // 1234.
                        ProgramReadLocoAddress(((cv_manage.readValue.get(0) & 0x3f) * 256) + (cv_manage.readValue.get(1) & 0xff));
                        listener.ShowMessageByID(R.string.program_cv_read_success);
                    }
                    else if(cv_manage.ack_mode != null)
                        ProgramAck(cv_manage.ack_mode);
                    else
                        listener.ShowMessageByID(R.string.program_cv_read_failed);
                }
                else if (cv_manage.readBitValue == 0)
                {
                    if (cv_manage.ReadCVS(new int[]{1}) && cv_manage.readValue.size() == 1)
                    {
                        ProgramReadLocoAddress(cv_manage.readValue.get(0));
                        listener.ShowMessageByID(R.string.program_cv_read_success);
                    }
                    else if(cv_manage.ack_mode != null)
                        ProgramAck(cv_manage.ack_mode);
                    else
                        listener.ShowMessageByID(R.string.program_cv_read_failed);
                }
                else
                    listener.ShowMessageByID(R.string.program_cv_read_failed);
            }
            else if (cv_manage.ack_mode != null)
                ProgramAck(cv_manage.ack_mode);
            else
                listener.ShowMessageByID(R.string.program_cv_read_failed);
        }
        catch (Exception ex)
        {
            listener.ShowMessageByID(R.string.program_cv_read_failed);
        }
        listener.handlerDialogClose();
    }

    private void WriteCV()
    {
        if (!IsConnect())
            return;

        try
        {
            // This local shadows the field, which is updated only after the range check passes.
            // Empty or non-numeric text throws here and shows the unknown-error message.
            int opAddress = Integer.parseInt(t2_loco_address.getText().toString());

            if (opAddress < 1 || opAddress > 9999)
            {
                listener.ShowMessageByID(R.string.program_cv_loco_add_invalid);
                return;
            }
            this.opAddress = opAddress;
        }
        catch (Exception ex)
        {
            listener.ShowMessageByID(R.string.program_cv_unknown_error);
            return;
        }

        Thread thread = new Thread(){
            public void run()
            {
                WriteCVThread();
            }
        };
        thread.setName("PROGRAM_CV2_WRITE");
        thread.start();
    }

    private void WriteCVThread()
    {
        // The range is checked again because this runs on another thread and reads the field
        // rather than the validated local.
        if(!(opAddress >=1 && opAddress<= 9999))
        {
            listener.ShowMessageByID(R.string.program_cv_loco_add_invalid);
            return;
        }
        listener.handlerDialogShow(getString(R.string.program_cv_writing));
        try
        {
            if (cv_manage == null)
                cv_manage = new CVManage(listener);
            // CV29 bit 5 is written as true for addresses above 127, choosing the long form; the
            // address CVs are written only if that bit write succeeds.
            if(cv_manage.WriteCVBit(29,5,opAddress > 127))
            {
                int[] cvs = new int[]{1};
                int[] values = new int[]{opAddress};
                if (opAddress > 127)
                {
                    cvs = new int[] {17,18};
                    // Example: 1234 gives CV17 = 0xC0 | 4 = 196 and CV18 = 1234 % 256 = 210, the
                    // same split ReadCVThread decodes by masking off the top two bits of CV17.
                    values = new int[] {0xc0 | (opAddress / 256),opAddress % 256};
                }
                if(cv_manage.WriteCVS(cvs, values))
                    listener.ShowMessageByID(R.string.program_cv_write_success);
                else if(cv_manage.ack_mode != null)
                    ProgramAck(cv_manage.ack_mode);
                else
                    listener.ShowMessageByID(R.string.program_cv_write_failed);
            }
            else if(cv_manage.ack_mode != null)
                ProgramAck(cv_manage.ack_mode);
            else
                listener.ShowMessageByID(R.string.program_cv_write_failed);
        }
        catch (Exception ex)
        {
            listener.ShowMessageByID(R.string.program_cv_write_failed);
        }
        // Closes the dialog after success, failure or exception; the invalid-address return above
        // happens before the dialog is opened, so there is nothing to close on that path.
        listener.handlerDialogClose();
    }
}
