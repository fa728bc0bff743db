/*
 * Reads or writes a single configuration variable. WriteCV checks the address and value typed into
 * the inherited text fields, stores them in the op fields and starts a named background thread.
 * ReadCVThread and WriteCVThread then run the request through the shared CVManage. Results reach
 * the screen only through the base class's Program* helpers, which post to its handler, while the
 * listener shows the progress dialog and toasts. The op fields are the state shared between the
 * entry points and the worker threads, so a read uses the address stored by the last accepted
 * write.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.R;

public class TabCv6 extends TabCvBase
{

    /**
     * Target CV address, accepted only in 1..1024; it starts at 0, which both worker threads
     * reject with the invalid-address message.
     */
    private int     opAddress   = 0;
    /**
     * Value to write, accepted only in 0..255; it stays -1 until WriteCV accepts an input, so a
     * write before that is rejected.
     */
    private int     opValue     = -1;
    /**
     * True while a worker thread runs a request; it is reset after the try/catch, so it also
     * clears when the request throws.
     */
    private boolean opExecute= false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is not attached here (false) because the fragment manager attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.tab_program_cv_6, container, false);

        Init(rootView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    private void ReadCV()
    {
        // The request runs on its own thread so the caller returns at once instead of waiting for
        // ReadCVThread to finish.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                ReadCVThread();
            }
        };

        thread.setName("PROGRAM_CV_READ");
        thread.start();
    }

    private void ReadCVThread()
    {
        // Same range check as WriteCV; it fails with address 0 when no write has stored an address
        // yet.
        if (opAddress < 1 || opAddress > 1024)
        {
            listener.ShowMessageByID(R.string.program_cv_address_invalid);
            return;
        }

        listener.handlerDialogShow(getString(R.string.program_cv_reading));

        opExecute = true;
        try
        {
            int    []  cvs = new int  []{opAddress};
            // Recreated on demand so the request can still run if the session created in the base
            // onCreate is missing.
            if(cv_manage == null)
            {
                cv_manage = new CVManage(listener);
            }
            // One CV was requested, so success needs both a true result and exactly one read
            // value.
            if(cv_manage.ReadCVS(cvs) && cv_manage.readValue.size() == 1)
            {
                // Posts the value so the handler shows it and sets the eight bit check boxes, for
                // example 6 as bits 1 and 2.
                ProgramReadValue(cv_manage.readValue.get(0));

                ProgramMessage(getString(R.string.program_cv_read_success));
                listener.ShowMessageByID(R.string.program_cv_read_success);
            }
            else
            {
                // A non-null ack mode from the programmer gives a specific reason text instead of
                // the generic failure message.
                if (cv_manage.ack_mode != null)
                {
                    ProgramAck(cv_manage.ack_mode);
                }
                else
                {
                    listener.ShowMessageByID(R.string.program_cv_read_failed);
                }
            }

        }
        catch (Exception e)
        {
            listener.ShowMessageByID(R.string.program_cv_read_failed);
        }

        opExecute = false;

        // Runs on every path past the address check, so the dialog opened above is always closed.
        listener.handlerDialogClose();
    }

    private void WriteCV()
    {
        // Clears the result text of the previous operation before the new inputs are checked.
        t5_txt_msg.setText("");
        try
        {
            // An empty or non-numeric field throws NumberFormatException and ends in the
            // unknown-error message.
            int address = Integer.parseInt(t5_cv_address.getText().toString());

            if (address < 1 || address > 1024)
            {
                listener.ShowMessageByID(R.string.program_cv_address_invalid);
                return;
            }
            // The address is stored before the value is checked, so a rejected value still leaves
            // the new address for a later read.
            opAddress = address;
        }
        catch (Exception e)
        {
            listener.ShowMessageByID(R.string.program_cv_unknown_error);
            return;
        }

        try
        {
            int value = Integer.parseInt(t5_cv_value.getText().toString());

            // A value such as 300 fails here, while 0 and 255 pass.
            if (value < 0 || value > 255)
            {
                listener.ShowMessageByID(R.string.program_cv_value_invalid);
                return;
            }
            opValue = value;
        }
        catch (Exception e)
        {
            listener.ShowMessageByID(R.string.program_cv_unknown_error);
            return;
        }

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                WriteCVThread();
            }
        };

        thread.setName("PROGRAM_CV_WRITE");
        thread.start();
    }

    private void WriteCVThread()
    {
        // The ranges are checked again on the worker thread, so no request is sent with an
        // out-of-range address or value, whatever set the fields.
        if (opAddress < 1 || opAddress > 1024)
        {
            listener.ShowMessageByID(R.string.program_cv_address_invalid);
            return;
        }
        if (opValue < 0 || opValue > 255)
        {
            listener.ShowMessageByID(R.string.program_cv_value_invalid);
            return;
        }

        opExecute = true;

        listener.handlerDialogShow(getString(R.string.program_cv_writing));
        try
        {
            int    []  cvs    = new int  []{opAddress};
            int    []  values = new int  []{opValue};
            if(cv_manage == null)
            {
                cv_manage = new CVManage(listener);
            }
            if(cv_manage.WriteCVS(cvs,values))
            {
                // Echoes the written value through the same path as a read, so the field and bit
                // boxes show what was written.
                ProgramReadValue(values[0]);
                ProgramMessage(getString(R.string.program_cv_write_success));
                listener.ShowMessageByID(R.string.program_cv_write_success);
            }
            else
            {
                if (cv_manage.ack_mode != null)
                {
                    ProgramAck(cv_manage.ack_mode);
                }
                else
                {
                    listener.ShowMessageByID(R.string.program_cv_write_failed);
                }
            }

        }
        catch (Exception e)
        {
            listener.ShowMessageByID(R.string.program_cv_write_failed);
        }

        opExecute = false;

        listener.handlerDialogClose();
    }

    private void Init(View layout)
    {

    }

}
