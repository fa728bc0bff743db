/*
 * Shows and edits a locomotive's acceleration, deceleration and speed-curve values on one tab,
 * reading them from the device and writing them back through CVManage on worker threads.
 * Acceleration and deceleration come from two seek bars. The curve shows either a 28-point table
 * (mode A, CVs 67 to 94) or a three-point low/middle/high set (mode D, CVs 2, 6, 5), and bit 4 of
 * CV 29 chooses between them. Worker threads never touch views directly; they post messages 99,
 * 100 and 101 to handlerSpeedFeedback, which highlights the mode button and loads the curve. The
 * read flags and select_speed_a decide what WriteCV sends.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.SpeedCurve;

import java.util.ArrayList;
import java.util.Locale;

public class TabCv3 extends TabCvBase{
    /* --------------------- Visual ---------------------- */
    private Button t3_button_speeda;
    private Button t3_button_speedb;

    /* --------------------- Data ---------------------- */
    private final ArrayList<Integer> points = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    /**
     * Cached mode A table, one value per CV 67 to 94; it starts as 28 zeros, and ConvertSpeedA
     * replaces it with however many points the curve returns.
     */
    private int[] speed_a = new int[28];
    /**
     * Cached mode D values in the order CV 2, CV 6, CV 5, which LoadSpeedModeD labels low, middle
     * and high.
     */
    private int[] speed_d = new int[3];
    /**
     * True only after a full 28-value read succeeds; ReadCVThread clears both flags first, so a
     * failed read leaves neither table marked as device data.
     */
    private boolean read_speed_a = false;
    private boolean read_speed_d = false;
    /**
     * Which table the curve currently shows; it also becomes the value written to bit 4 of CV 29.
     */
    private boolean select_speed_a = false;
    /**
     * Clamped seek bar values captured on the UI thread in WriteCV, so WriteCVThread does not read
     * the views itself.
     */
    private int speed_acc = 0;
    private int speed_dec = 0;

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // CreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_program_cv_3, container, false);
        Init(view);
        return view;
    }

    // Resume
    @Override
    public void onResume() {
        super.onResume();

        // onCreateView builds a new curve view, so the cached table is posted again here to redraw
        // the curve for the selected mode; nothing is drawn if neither table has been read.
        if(read_speed_a && (speed_a.length == 28) && select_speed_a) {
            ProgramSpeedA(speed_a);
        }
        else if(read_speed_d && (speed_d.length == 3)){
            ProgramSpeedD(speed_d);
        }
    }

    // onAttach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // OnDetach
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /* ------------------ Init Function ------------------- */
    private void Init(View view){
        // View Find
        t3_seek_acc = (SeekBar) view.findViewById(R.id.cv_tab_3_seek_acc);
        t3_seek_dec = (SeekBar) view.findViewById(R.id.cv_tab_3_seek_dec);
        t3_edit_acc = (EditText)view.findViewById(R.id.cv_tab_3_value_acc);
        t3_edit_dec = (EditText)view.findViewById(R.id.cv_tab_3_value_dec);
        t3_speed_curve = (SpeedCurve)view.findViewById(R.id.cv_tab_3_curve);
        t3_button_speeda = (Button)view.findViewById(R.id.cv_tab_3_button_speed_a);
        t3_button_speedb = (Button)view.findViewById(R.id.cv_tab_3_button_speed_b);
        // button
        Button button_read = (Button)view.findViewById(R.id.cv_tab_3_button_read);
        Button button_write = (Button)view.findViewById(R.id.cv_tab_3_button_write);
        // Layout Adapt
        LinearLayout speed_curve_layout = (LinearLayout)view.findViewById(R.id.cv_tab_3_curve_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) speed_curve_layout.getLayoutParams();
        // The curve box is 90% of the screen width with a 0.6 aspect ratio, e.g. 1080 px gives 972
        // x 583 (1080 * 0.9 * 0.6 = 583.2, truncated).
        params.width = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * 0.9f);
        params.height = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * 0.9f * 0.6f);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        speed_curve_layout.setLayoutParams(params);

        // Button Click
        View.OnClickListener button_click = btn ->{
            HideSoftInput();
            switch (btn.getId()){
                case R.id.cv_tab_3_button_speed_a:
                    // Before the curve switches to mode A, any edits the user made to the mode D
                    // points are copied from the curve into speed_d so they survive the switch.
                    if(read_speed_d && !select_speed_a){
                        ConvertSpeedD();
                    }
                    SelectSpeedA();
                    // The table is fetched from the device only the first time; after that the
                    // cached array is redrawn, so returning to a mode keeps unsaved edits.
                    if(!read_speed_a) ReadSpeedA();
                    else{
                        ProgramSpeedA(speed_a);
                    }
                    break;
                case R.id.cv_tab_3_button_speed_b:
                    // This mirrors the mode A case: the edited mode A curve is saved into speed_a
                    // before the curve is replaced by the three D points.
                    if(read_speed_a && select_speed_a){
                        ConvertSpeedA();
                    }
                    SelectSpeedD();
                    if(!read_speed_d) ReadSpeedD();
                    else{
                        ProgramSpeedD(speed_d);
                    }
                    break;
                case R.id.cv_tab_3_button_read:
                    ReadCV();
                    break;
                case R.id.cv_tab_3_button_write:
                    WriteCV();
                    break;
                default:
                    break;
            }
        };
        button_read.setOnClickListener(button_click);
        button_write.setOnClickListener(button_click);
        t3_button_speeda.setOnClickListener(button_click);
        t3_button_speedb.setOnClickListener(button_click);

        // Seekbar Listener
        t3_seek_acc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is zero-padded to three digits, e.g. progress 7 shows as "007".
                t3_edit_acc.setText(String.format(Locale.getDefault(), "%03d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        t3_seek_dec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                t3_edit_dec.setText(String.format(Locale.getDefault(), "%03d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    // Select Speed A
    private void SelectSpeedA(){
        // The two buttons act as a toggle, so each select method styles one as selected and the
        // other as unselected. This touches views, so worker threads reach it only through message
        // 99.
        t3_button_speeda.setTextColor(getResources().getColor(R.color.tab_cv_speed_select));
        t3_button_speeda.setBackground(getResources().getDrawable(R.drawable.tab_program_button_speed_select));
        t3_button_speedb.setTextColor(getResources().getColor(R.color.tab_cv_speed_unselect));
        t3_button_speedb.setBackground(getResources().getDrawable(R.drawable.tab_program_button_speed_unselect));

        select_speed_a = true;
    }

    // Select Speed D
    private void SelectSpeedD(){
        t3_button_speeda.setTextColor(getResources().getColor(R.color.tab_cv_speed_unselect));
        t3_button_speeda.setBackground(getResources().getDrawable(R.drawable.tab_program_button_speed_unselect));
        t3_button_speedb.setTextColor(getResources().getColor(R.color.tab_cv_speed_select));
        t3_button_speedb.setBackground(getResources().getDrawable(R.drawable.tab_program_button_speed_select));

        select_speed_a = false;
    }

    /* ------------------ Speed Function ---------------- */
    // Convert Speed A
    private void ConvertSpeedA(){
        // The length comes from whatever the curve holds, not a fixed 28; WriteCV checks the
        // length before any write.
        ArrayList<Integer> speed_get = t3_speed_curve.GetPoint();
        speed_a = new int[speed_get.size()];
        for(int i = 0;i<speed_a.length;i++)
            speed_a[i] = speed_get.get(i);
    }

    // Convert Speed D
    private void ConvertSpeedD(){
        ArrayList<Integer> speed_get = t3_speed_curve.GetPoint();
        speed_d = new int[speed_get.size()];
        for(int i = 0;i<speed_d.length;i++)
            speed_d[i] = speed_get.get(i);
    }

    // Load Speed Mode Speed D
    private void LoadSpeedModeD(int cv2,int cv6,int cv5){
        // Both lists are cleared and refilled on every load, so points from the other mode never
        // remain.
        points.clear();
        names.clear();
        points.add(cv2);
        points.add(cv6);
        points.add(cv5);
        names.add(getString(R.string.program_cv_loco_speed_low));
        names.add(getString(R.string.program_cv_loco_speed_middle));
        names.add(getString(R.string.program_cv_loco_speed_high));
        t3_speed_curve.SetPoint(points,names);
        t3_speed_curve.invalidate();
    }

    // Load Speed Mode Speed A
    private void LoadSpeedModeA(int[] speed){
        points.clear();
        names.clear();
        // A null array draws an empty curve instead of failing.
        if(speed != null){
            for(int i = 0;i<speed.length;i++){
                int point = speed[i];
                // Each value is clamped to 0..255, e.g. -5 becomes 0 and 300 becomes 255; labels
                // run 1 to N.
                if(point < 0) point = 0;
                if(point > 255) point = 255;
                points.add(point);
                names.add(String.valueOf(i + 1));
            }
        }
        t3_speed_curve.SetPoint(points,names);
        t3_speed_curve.invalidate();
    }

    /* ------------------ Read/Write CV ----------------- */
    // Read CV
    private void ReadCV(){
        if(!IsConnect()) return;
        // The seek bars are reset on the UI thread before the worker starts, so they show zero
        // until the read posts new values.
        t3_seek_acc.setProgress(0);
        t3_seek_dec.setProgress(0);
        Thread thread = new Thread(){
            @Override
            public void run() {
                ReadCVThread();
            }
        };
        thread.setName("PROGRAM_CV3_READ");
        thread.start();
    }

    // Read CV Thread
    private void ReadCVThread(){
        listener.handlerDialogShow(getString(R.string.program_cv_reading));
        // Both flags are cleared before reading, so if the read fails WriteCV writes only CVs 3
        // and 4 and leaves CV 29 alone.
        read_speed_a = false;
        read_speed_d = false;
        try{
            if(cv_manage == null){
                cv_manage = new CVManage(listener);
            }
            // The read must return exactly five values in this order; index 0 and 1 (CV 3, CV 4)
            // go to the acceleration and deceleration display, and index 4 (CV 29) picks the mode.
            int[] cv = {3,4,23,24,29};
            boolean cv_result = cv_manage.ReadCVS(cv);
            if(cv_result && (cv_manage.readValue.size() == 5)){
                ProgramReadLocoSpeedAD(cv_manage.readValue.get(0), cv_manage.readValue.get(1));
                // Only bit 4 is tested, e.g. 0x16 & 0x10 = 0x10 selects mode A, while 0x06 gives 0
                // and selects mode D.
                if((cv_manage.readValue.get(4) & (1<<4)) == 0x10) { //Speed A
                    ProgramSelect(0); // To Speed A
                    // This runs inside this thread's progress dialog, so the table read does not
                    // open a second dialog the way ReadSpeedA does.
                    ReadSpeedAThread();
                }
                else {//Speed D
                    ProgramSelect(1);
                    ReadSpeedDThread();
                }
            }
            else if(cv_manage.ack_mode != null){
                ProgramAck(cv_manage.ack_mode);
            }
            else{
                listener.ShowMessageByID(R.string.program_cv_read_failed);
            }
        }
        catch (Exception exception){
            listener.ShowMessageByID(R.string.program_cv_read_failed);
        }
        listener.handlerDialogClose();
    }

    // Read Speed A
    private void ReadSpeedA(){
        if(!IsConnect()) return;
        // The read blocks on device traffic, so it runs off the UI thread and wraps the work in
        // the progress dialog.
        Thread thread = new Thread(){
            @Override
            public void run() {
                listener.handlerDialogShow(getString(R.string.program_cv_reading));
                ReadSpeedAThread();
                listener.handlerDialogClose();
            }
        };
        thread.setName("PROGRAM_CV3_READ_A");
        thread.start();
    }

    // Read Speed A Thread
    private void ReadSpeedAThread(){
        // The loop fills CV numbers 67 upward, e.g. index 0 is CV 67 and index 27 is CV 94.
        int[] readCV = new int[28];
        for(int i = 0;i<speed_a.length;i++){
            readCV[i] = 67+i;
        }
        // cv_manage is made in TabCvBase.onCreate, before any button can start this read.
        boolean read = cv_manage.ReadCVS(readCV);
        // Any count other than 28 counts as a failure, so a partial read never replaces the cached
        // table.
        if(read && (cv_manage.readValue.size() == 28)){
            speed_a = new int[cv_manage.readValue.size()];
            for(int i = 0;i<cv_manage.readValue.size();i++){
                speed_a[i] = cv_manage.readValue.get(i);
            }
            ProgramSpeedA(speed_a);
            listener.ShowMessageByID(R.string.program_cv_read_success);
            // The flag is set only after the curve update is posted, marking the cache as device
            // data that WriteCV may send.
            read_speed_a = true;
        }
        else if(cv_manage.ack_mode != null){
            ProgramAck(cv_manage.ack_mode);
        }
        else{
            listener.ShowMessageByID(R.string.program_cv_read_failed);
        }
    }

    // Read Speed D
    private void ReadSpeedD(){
        if(!IsConnect()) return;
        Thread thread = new Thread(){
            @Override
            public void run() {
                listener.handlerDialogShow(getString(R.string.program_cv_reading));
                ReadSpeedDThread();
                listener.handlerDialogClose();
            }
        };
        thread.setName("PROGRAM_CV3_READ_B");
        thread.start();
    }

    // Read Speed D Thread
    private void ReadSpeedDThread(){
        int[] cv = {2,6,5};
        boolean read = cv_manage.ReadCVS(cv);
        // As with mode A, the cached values change only when all three CVs come back.
        if(read && (cv_manage.readValue.size() == 3)){
            speed_d = new int[cv_manage.readValue.size()];
            for(int i = 0; i<cv_manage.readValue.size();i++){
                speed_d[i] = cv_manage.readValue.get(i);
            }
            ProgramSpeedD(speed_d);
            listener.ShowMessageByID(R.string.program_cv_read_success);
            read_speed_d = true;
        }
        else if(cv_manage.ack_mode != null){
            ProgramAck(cv_manage.ack_mode);
        }
        else{
            listener.ShowMessageByID(R.string.program_cv_read_failed);
        }
    }

    // Write CV
    private void WriteCV(){
        if(!IsConnect()) return;
        // check speed value
        if(read_speed_a || read_speed_d) {
            if(select_speed_a){ // Speed A
                // The curve is copied back first so the write sends what the user sees, including
                // unsaved edits.
                ConvertSpeedA();
                if((speed_a == null) || (speed_a.length != 28)){
                    listener.ShowMessageByID(R.string.program_cv_write_speed_error);
                    return;
                }
            }
            else{
                ConvertSpeedD();
                if((speed_d == null) || (speed_d.length != 3)){
                    listener.ShowMessageByID(R.string.program_cv_write_speed_error);
                    return;
                }
            }
        }
        // Acc and Dec
        speed_acc = t3_seek_acc.getProgress();
        speed_dec = t3_seek_dec.getProgress();
        // The seek bar progress is clamped to 0..255 before it is handed to the write thread.
        if(speed_acc <= 0) speed_acc = 0;
        else if(speed_acc > 255) speed_acc = 255;
        if(speed_dec <= 0) speed_dec = 0;
        else if(speed_dec > 255) speed_dec = 255;
        Thread thread = new Thread(){
            @Override
            public void run() {
                WriteCVThread();
            }
        };
        thread.setName("PROGRAM_CV3_WRITE");
        thread.start();
    }

    // Write CV Thread
    private void WriteCVThread() {
        listener.handlerDialogShow(getString(R.string.program_cv_writing));
        try{
            if(cv_manage == null){
                cv_manage = new CVManage(listener);
            }
            // Select Speed
            boolean result = true;
            // CV 29 bit 4 is written first, and only when a table is known, so the device mode
            // matches the table about to be written; if this fails, the speed CVs are not written.
            if(read_speed_a || read_speed_d) { result = cv_manage.WriteCVBit(29,4,select_speed_a);}
            if(result){
                int[] speed_cv;
                int[] speed_value;
                if(!read_speed_a && !read_speed_d){
                    speed_cv = new int[]{3, 4};
                    speed_value = new int[]{speed_acc, speed_dec};
                }
                else if(select_speed_a){ // Speed A
                    // CV and value arrays line up by index: CVs 3 and 4 take acceleration and
                    // deceleration, and speed_a[0..27] lands in slots 2..29 for CVs 67 to 94.
                    speed_cv = new int[]{3, 4, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94};
                    speed_value = new int[30];
                    speed_value[0] = speed_acc;
                    speed_value[1] = speed_dec;
                    System.arraycopy(speed_a, 0, speed_value, 2, speed_a.length);
                }
                else{ //Speed D
                    // Slots 2, 3 and 4 map speed_d's low, middle and high values to CVs 2, 6 and
                    // 5.
                    speed_cv = new int[]{3, 4, 2, 6, 5};
                    speed_value = new int[5];
                    speed_value[0] = speed_acc;
                    speed_value[1] = speed_dec;
                    System.arraycopy(speed_d, 0, speed_value, 2, speed_d.length);
                }
                boolean write_result = cv_manage.WriteCVS(speed_cv,speed_value);
                if(write_result){
                    listener.ShowMessageByID(R.string.program_cv_write_success);
                }
                else if(cv_manage.ack_mode != null){
                    ProgramAck(cv_manage.ack_mode);
                }
                else{
                    listener.ShowMessageByID(R.string.program_cv_write_failed);
                }
            }
            else if(cv_manage.ack_mode != null){
                ProgramAck(cv_manage.ack_mode);
            }
            else{
                listener.ShowMessageByID(R.string.program_cv_write_failed);
            }
        }
        catch (Exception exception){
            listener.ShowMessageByID(R.string.program_cv_write_failed);
        }
        // The dialog is closed after every path, including the exception path, because the catch
        // does not return.
        listener.handlerDialogClose();
    }

    // Program Speed
    private void ProgramSpeedD(int[] speed){
        // The length guard keeps the handler's fixed reads of indices 0 to 2 in bounds.
        if((speed == null) || (speed.length != 3)) return;
        Message msg = handlerSpeedFeedback.obtainMessage();
        // Codes 99, 100 and 101 must match the cases in handlerSpeedFeedback.
        msg.what = 100;
        // The array itself is sent, so the handler draws the values held by this array when it
        // runs.
        msg.obj = speed;
        handlerSpeedFeedback.sendMessage(msg);
    }

    // Program Speed
    private void ProgramSpeedA(int[] speed){
        if((speed == null) || (speed.length != 28)) return;
        Message msg = handlerSpeedFeedback.obtainMessage();
        msg.what = 101;
        msg.obj = speed;
        handlerSpeedFeedback.sendMessage(msg);
    }

    // Program Select
    private void ProgramSelect(int select){
        Message msg = handlerSpeedFeedback.obtainMessage();
        msg.what = 99;
        // arg1 0 selects mode A and 1 selects mode D; the handler ignores any other value.
        msg.arg1 = select;
        handlerSpeedFeedback.sendMessage(msg);
    }

    /* ------------------ Handler ----------------- */
    // Handler Speed Feedback
    private final Handler handlerSpeedFeedback = new Handler(msg -> {
        switch (msg.what){
            case 99: // select speed
                if(msg.arg1 == 0) { //Speed A
                    SelectSpeedA();
                }
                else if(msg.arg1 == 1){ //Speed D
                    SelectSpeedD();
                }
                break;
            case 100: // Program Speed D
                int[] speed_d = (int[]) msg.obj;
                LoadSpeedModeD(speed_d[0],speed_d[1],speed_d[2]);
                break;
            case 101: // Program Speed A
                int[] speed_a = (int[]) msg.obj;
                LoadSpeedModeA(speed_a);
                break;
            default:
                break;
        }
        return true;
    });
}
