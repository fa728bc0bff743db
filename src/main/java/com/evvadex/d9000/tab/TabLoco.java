/*
 * Drives a locomotive throttle screen. It loads the chosen loco or wagon from the local database
 * and sizes every control from the screen dimensions. Taps, seek-bar moves and function-grid
 * clicks become command packets, which go to the host activity through FragmentEvent.sendCommand.
 * A DCC panel drives one decoder address and enables its buttons only after a control request is
 * acknowledged for this throttle; a DC panel sets booster voltage and polarity. Incoming packets
 * reach the public set...Ack and setDeviceFeedback methods, which update the Loco object and post
 * Messages to handlerDataFeedback so widget changes run on its looper thread. Two flags keep those
 * programmatic seek-bar moves from being sent back out as new commands.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.VersionRequire;
import com.evvadex.d9000.base.LOCO_PROTOCOL;
import com.evvadex.d9000.control.FunctionGridAdapter;
import com.evvadex.d9000.control.LocoNumberShortCut;
import com.evvadex.d9000.control.ThrottleIDShortCut;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.entity.Loco;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.DEBUG_SWITCH;
import com.evvadex.d9000.log.TraceLog;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.BoosterPowerDC;
import evvadex.Netpacket.V3.DeviceFeedback;
import evvadex.Netpacket.V3.LocoControlFunction;
import evvadex.Netpacket.V3.LocoControlFunctionAck;
import evvadex.Netpacket.V3.LocoControlRequest;
import evvadex.Netpacket.V3.LocoControlRequestAck;
import evvadex.Netpacket.V3.LocoControlRequestForce;
import evvadex.Netpacket.V3.LocoControlSpeed;
import evvadex.Netpacket.V3.LocoControlSpeedAck;
import evvadex.Netpacket.V3.LocoControlStatus;
import evvadex.Netpacket.V3.LocoControlStatusAck;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_FUNCTION_GROUP;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;
import evvadex.android.Parameters;
import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbLocoFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The host activity must implement FragmentEvent (checked in onAttach), because sizing, direction
 * storage, menu reload and every outgoing packet go through it.
 */
public class TabLoco extends Fragment {
   //region ======================= Attories ================================
    protected enum LAYOUT_SHOW { DCC, DC }

    /**
     * Side menu opened from the loco image; it is kept locked closed so it opens only from code,
     * never by a swipe.
     */
    private DrawerLayout mDrawerLayout;

    private Animation scaleButtonAni;
    private LinearLayout view_loco_image;
    private LinearLayout view_loco_text;
    private LinearLayout view_loco_speed;
    private RelativeLayout view_loco_number;
    private RelativeLayout view_throttle_id_number;
    private RelativeLayout view_loco_speed_up;
    private RelativeLayout view_loco_speed_down;
    private RelativeLayout view_loco_speed_stop;
    private LinearLayout view_loco_speed_seek;
    private LinearLayout view_loco_direction;
    private RelativeLayout view_loco_forward;
    private RelativeLayout view_loco_reverse;
    private RelativeLayout view_loco_dc;
    private LinearLayout view_loco_dcc;

    private ImageButton button_loco_access;
    private ImageButton button_loco_speed_up;
    private ImageButton button_loco_speed_down;
    private ImageButton button_loco_forward;
    private ImageButton button_loco_reverse;
    private ImageButton button_loco_forward_dc;
    private ImageButton button_loco_reverse_dc;
    private Button button_loco_stop_dcc;
    private Button button_loco_stop_dc;
    private TextView text_loco_name;
    private TextView text_loco_speed;

    private GridView grid_function;
    private ImageView image_loco;
    private SeekBar seekbar_loco_dcc;
    private SeekBar seekbar_loco_dc;

    private LocoNumberShortCut uc_loco_number;
    private ThrottleIDShortCut uc_throttle_id_number;

    /**
     * Row data for the function grid, one map per configured function in the same order as
     * loco.getLocoFunctions(), so a grid position indexes both lists.
     */
    private ArrayList<Map<String, Object>> functions;

    /**
     * True while the DC panel is showing; the image tap and long-press handlers read it and open
     * the side menu only when it is false.
     */
    private boolean DC_SHOW=false;
    /**
     * Set by the handler while it moves the DC seek bar from feedback, so the bar's change
     * listener does not send that value back to the booster.
     */
    private boolean DC_PROCESS_CHANGEING=false;
    /**
     * Same guard as DC_PROCESS_CHANGEING, for the DCC speed bar while an acknowledged speed is
     * drawn.
     */
    private boolean DCC_PROCESS_CHANGEING=false;
    /**
     * Holds the loco's speed from before the last send, and setDccSpeedValue overwrites it with
     * each acknowledged value, so an ack that repeats this value posts no redraw.
     */
    private int LAST_SEND_SPEED=0;
    /**
     * Time of the last DC voltage send attempt; checkLastMove compares against it and resets it on
     * every call.
     */
    private Date SEEK_LAST_MOVE=new Date();
    /**
     * Minimum gap in milliseconds between two nonzero DC voltage packets.
     */
    private int SEEK_LAST_DELAY=10;
    /**
     * Polarity used for every DC packet; read from the host at sizing time, changed by the DC
     * direction buttons and overwritten by booster feedback.
     */
    private _DXDCNET_BOOSTER_DC_DIRECTION DC_FORWARD= _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE;

    /**
     * State of the loco under control: address, protocol, speeds, direction, function bits and
     * whether this throttle holds control. LoadLoco may replace the instance.
     */
    protected Loco loco;

    /**
     * Created at the end of onCreateView; SetAmpRedZone checks it for null, but setDeviceFeedback
     * uses it directly.
     */
    private TabLocoMeter uc_meter_group;

    private FunctionGridAdapter func_adapter;
    /**
     * Preference store that keeps the selected loco id between sessions; it must exist before
     * LoadLoco, which saves into it.
     */
    private Parameters P_server;

    /**
     * Host callback set in onAttach. Inside InitListener a local click listener shares this name,
     * so code there reaches the field as TabLoco.this.listener.
     */
    protected FragmentEvent listener;


    //endregion

    //region ======================== Override ===============================
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        try {
            // A host that does not implement FragmentEvent fails here at attach time with a
            // ClassCastException, instead of later at the first command.
            listener = (FragmentEvent) c;
        } catch (ClassCastException e) {
            throw new ClassCastException(c.toString()
                    + "must implement FragmentChange");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters below: the preference store must exist before LoadLoco saves the id, and
        // the widgets must be bound and sized before LoadLoco fills them. Listeners are wired only
        // after the first load, and the meter group comes last.
        View view = inflater.inflate(R.layout.tab_loco_layout, container,
                false);

        P_server= new Parameters(Objects.requireNonNull(getActivity()),"D9000_PARAM");
        try {
            // A read failure is only logged; CurrentLocoID keeps its previous value and LoadLoco
            // falls back to the first loco if it is not valid.
            Env.CurrentLocoID=P_server.ReadInt("D9000_PARAM_CURRENT_LOCO");
        }catch (Exception e){
            TraceLog.Print("Load env.CurrentLocoID error");
        }

        view_loco_dc=(RelativeLayout)view.findViewById(R.id.tab_loco_view_dc);
        view_loco_dcc=(LinearLayout)view.findViewById(R.id.tab_loco_view_dcc);

        // A blank loco gives LoadLoco an address to compare against on the first load.
        loco=new Loco();
        InitLeftMenu(view);
        InitLayout(view);
        // Retries the stored id only when the current one is not positive, and accepts it only if
        // it is positive.
        if (Env.CurrentLocoID<=0) {
            int t = P_server.ReadInt("D9000_PARAM_CURRENT_LOCO");
            if (t>0) Env.CurrentLocoID = t;
        }
        LoadLoco();
        // Wiring listeners after LoadLoco keeps the first setMax and load from running through the
        // seek-bar callbacks.
        InitListener();

        // The meter group finds its own widgets in the inflated view, so it is built only after
        // inflation.
        uc_meter_group=new TabLocoMeter(view);
        uc_meter_group.InitMeterLayout();
        return view;
    }
    //endregion

    //region ====================== Init Layout ===========================

    private void InitLeftMenu(View view){
        mDrawerLayout = view.findViewById(R.id.tab_loco_view_drawer_ayout);
        // Locking closed stops edge swipes from opening the menu; InitListener opens it from code
        // with openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Relocks the drawer after every close, so each opening has to go through the
                // image handlers again.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,Gravity.CENTER);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    // Initial loco information panel
    private void InitLayout(View view){
        uc_loco_number = view.findViewById(R.id.tab_loco_uc_loco_number);
        uc_throttle_id_number = view.findViewById(R.id.tab_loco_uc_throttle_id);

        button_loco_access = view.findViewById(R.id.tab_loco_button_access);
        button_loco_speed_up = view.findViewById(R.id.tab_loco_button_speed_up);
        button_loco_speed_down = view.findViewById(R.id.tab_loco_button_speed_down);
        button_loco_forward = view.findViewById(R.id.tab_loco_button_forward);
        button_loco_reverse = view.findViewById(R.id.tab_loco_button_reverse);
        button_loco_stop_dcc = view.findViewById(R.id.tab_loco_button_stop);

        button_loco_stop_dc = view.findViewById(R.id.tab_loco_button_stop_dc);
        button_loco_forward_dc = view.findViewById(R.id.tab_loco_button_forward_dc);
        button_loco_reverse_dc = view.findViewById(R.id.tab_loco_button_reverse_dc);
        seekbar_loco_dc = view.findViewById(R.id.tab_loco_seekbar_dc);

        seekbar_loco_dcc = view.findViewById(R.id.tab_loco_seekbar_loco_dcc);
        text_loco_name = view.findViewById(R.id.tab_loco_text_loco_name);
        text_loco_speed = view.findViewById(R.id.tab_loco_text_dcc_speed);
        image_loco = view.findViewById(R.id.tab_loco_image_loco);
        grid_function = view.findViewById(R.id.tab_loco_grid_functions);

        view_loco_image=view.findViewById(R.id.tab_loco_view_loco_image);
        view_loco_text = view.findViewById(R.id.tab_loco_view_loco_name);
        view_loco_speed = view.findViewById(R.id.tab_loco_view_speed);
        view_loco_speed_up = view.findViewById(R.id.tab_loco_view_speed_up);
        view_loco_speed_down = view.findViewById(R.id.tab_loco_view_speed_down);
        view_loco_speed_stop = view.findViewById(R.id.tab_loco_view_speed_stop);
        view_loco_speed_seek = view.findViewById(R.id.tab_loco_view_dcc_seek_layout);
        view_loco_direction = view.findViewById(R.id.tab_loco_view_direction);
        view_loco_forward = view.findViewById(R.id.tab_loco_view_direction_forward);
        view_loco_reverse = view.findViewById(R.id.tab_loco_view_direction_reverse);

        view_loco_number = view.findViewById(R.id.tab_loco_view_loco_number);
        view_throttle_id_number = view.findViewById(R.id.tab_loco_view_throttle_id);

        // Sizing runs inside InitLayout because it needs every widget field above to be bound.
        InitLayoutSize();
    }

    private void InitLayoutSize(){

        // The access button is square, with its side equal to the screen width times the access
        // scale, capped at 1.0. For example, a width of 1080 pixels and a scale of 0.2 give 216.
        int r=(int)(DeviceDefine.DEVICE_WIDTH_PIXELS*(DeviceDefine.BUTTON_ACCESS_SCALE<1.0f?DeviceDefine.BUTTON_ACCESS_SCALE:1.0f));
        int w=(int)(DeviceDefine.DEVICE_WIDTH_PIXELS*(DeviceDefine.BUTTON_ACCESS_SCALE<1.0f?DeviceDefine.BUTTON_ACCESS_SCALE:1.0f));

        // Initial Access Button
        ViewGroup.LayoutParams lp = button_loco_access.getLayoutParams();
        lp.width=w;
        lp.height=r;
        button_loco_access.setLayoutParams(lp);
        // The throttle-id overlay takes six sevenths of the access button, for example 216 becomes
        // 185, so it sits inside the button.
        lp =(RelativeLayout.LayoutParams) view_throttle_id_number.getLayoutParams();
        lp.width= (int)(w*6f/7f);         //Inner control - throttle id
        lp.height= (int)(r*6f/7f);
        view_throttle_id_number.setLayoutParams(lp);

        int thumb_width = 0;
        int thumb_height = 0;
        // The loco image width is a fixed share of the screen width, its height follows from that
        // width, and the padding above and below is 5% of the height.
        int width=(int)(DeviceDefine.DEVICE_WIDTH_PIXELS*DeviceDefine.LOCO_IMAGE_WIDTH_SCALE);
        int height=(int)(width*DeviceDefine.LOCO_IMAGE_HEIGHT_SCALE);
        int padding=(int)(height*0.05);

        RelativeLayout.LayoutParams lrp = (RelativeLayout.LayoutParams) image_loco.getLayoutParams();
        lrp.width = width;
        lrp.height = height;
        image_loco.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image_loco.setLayoutParams(lrp);

        lrp = (RelativeLayout.LayoutParams) view_loco_number.getLayoutParams();
        lrp.width = width;
        lrp.height = height;
        view_loco_number.setLayoutParams(lrp);

        view_loco_image.setPadding(0,padding,0,padding);
        // The name text size is one fifth of the access button side, so a 216-pixel button gives
        // 43-pixel text.
        text_loco_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,w/5);
        view_loco_text.setPadding(0,0,0,padding);

        // w is reused here as the width left beside the function grid, minus one pixel. The DCC
        // bar's long side comes from the screen width and its short side is a third of w.
        w=(int)(DeviceDefine.DEVICE_WIDTH_PIXELS*(1-DeviceDefine.GRID_FUNCTION_SCALE))-1;
        thumb_width=(int)(DeviceDefine.DEVICE_WIDTH_PIXELS*DeviceDefine.DCC_SEEKBAR_WIDTH_SCALE);
        thumb_height=(int)(w/3f);
        width = thumb_width;
        height = thumb_height;

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) view_loco_speed.getLayoutParams();
        llp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view_loco_speed.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) view_loco_speed_seek.getLayoutParams();
        // The bar's container takes the bar's sides swapped. The margins below shift the bar by
        // half the difference between its two sides, on both axes, to centre it in that container.
        llp.height = width;
        llp.width = height;
        view_loco_speed_seek.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) seekbar_loco_dcc.getLayoutParams();
        llp.width = width;
        llp.height = height;
        llp.leftMargin=(height-width)/2;
        llp.topMargin=(width-height)/2;
        seekbar_loco_dcc.setLayoutParams(llp);
        seekbar_loco_dcc.setMinimumHeight(height);
        seekbar_loco_dcc.setMinimumWidth(width);

        // The thumb bitmap is scaled to the bar's short side, with a width of that side divided by
        // 3.7, and its density is pinned to the device metrics so the drawable keeps those pixel
        // sizes.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.loco_dc_seekbar_thumb);
        Bitmap resizedbitmap=Bitmap.createScaledBitmap(bmp, (int)(height/3.7f), height, true);
        BitmapDrawable d = new BitmapDrawable(resizedbitmap);
        d.setTargetDensity(DeviceDefine.DEVICE_DISPLAY_METRICS);
        seekbar_loco_dcc.setThumb(d);

        // width becomes 35% of the space beside the grid and sizes the speed buttons; thumb_width
        // is reused as half of it for the height of the up and down arrows.
        width=(int)(w*0.35f);
        height=thumb_width/3;
        thumb_width=width/2;

        llp = (LinearLayout.LayoutParams) view_loco_speed_up.getLayoutParams();
        llp.width = width;
        llp.height = height;
        view_loco_speed_up.setLayoutParams(llp);
        llp = (LinearLayout.LayoutParams) view_loco_speed_down.getLayoutParams();
        llp.width = width;
        llp.height = height;
        view_loco_speed_down.setLayoutParams(llp);
        llp = (LinearLayout.LayoutParams) view_loco_speed_stop.getLayoutParams();
        llp.width = width;
        llp.height = height;
        view_loco_speed_stop.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) text_loco_speed.getLayoutParams();
        llp.width = width*2/3;
        text_loco_speed.setLayoutParams(llp);
        text_loco_speed.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 4f);

        ViewGroup.LayoutParams vlp = button_loco_speed_up.getLayoutParams();
        ViewGroup.LayoutParams vdp = button_loco_speed_down.getLayoutParams();
        vlp.width = width;
        vlp.height = thumb_width;
        vdp.width = width;
        vdp.height = thumb_width;
        button_loco_speed_up.setLayoutParams(vlp);
        button_loco_speed_down.setLayoutParams(vdp);

        RelativeLayout.LayoutParams vsp = (RelativeLayout.LayoutParams) button_loco_stop_dcc.getLayoutParams();
        vsp.width = width;
        vsp.height = width;
        button_loco_stop_dcc.setLayoutParams(vsp);
        button_loco_stop_dcc.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 3f / 10f);
        button_loco_stop_dcc.setText(getResources().getString(R.string.loco_emergency));

        llp = (LinearLayout.LayoutParams) view_loco_direction.getLayoutParams();
        // The direction row fits two direction buttons plus a third of the DCC bar's short side;
        // each half of the row below is half of that total.
        llp.width = width * 5 / 3 + thumb_height;
        llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        llp.topMargin = width / 5;
        view_loco_direction.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) view_loco_forward.getLayoutParams();
        height = width * 5 / 6 + thumb_height / 2;
        llp.width = height;
        llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view_loco_forward.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) view_loco_reverse.getLayoutParams();
        llp.width = height;
        llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view_loco_reverse.setLayoutParams(llp);

        vlp = button_loco_forward.getLayoutParams();
        vlp.height = width;
        vlp.width = width;
        button_loco_forward.setLayoutParams(vlp);

        vlp = button_loco_reverse.getLayoutParams();
        vlp.height = width;
        vlp.width = width;
        button_loco_reverse.setLayoutParams(vlp);

        // The DC bar's long side comes from the screen height, and its thumb height is a quarter
        // of that.
        thumb_width=(int)(DeviceDefine.DEVICE_HEIGHT_PIXELS*DeviceDefine.DC_SEEKBAR_WIDTH_SCALE);
        thumb_height=thumb_width/4;
        lrp =(RelativeLayout.LayoutParams)seekbar_loco_dc.getLayoutParams();
        lrp.width=thumb_width;
        lrp.height=thumb_height;
        seekbar_loco_dc.setLayoutParams(lrp);
        // Bar range: when DC_START_VOLTAGE is above DC_END_VOLTAGE the max is the end voltage;
        // otherwise it is end minus start. For example, start 10 and end 120 give a max of 110,
        // and sendLocoDCSpeed adds the start back.
        int max=Env.DC_START_VOLTAGE>Env.DC_END_VOLTAGE?Env.DC_END_VOLTAGE:Env.DC_END_VOLTAGE-Env.DC_START_VOLTAGE;
        seekbar_loco_dc.setMax(max);
        // Setting progress here, before InitListener attaches the DC listener, sends nothing.
        seekbar_loco_dc.setProgress(0);
        seekbar_loco_dc.setMinimumHeight(thumb_height);
        seekbar_loco_dc.setMinimumWidth(thumb_width);
        bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.loco_dc_seekbar_thumb);
        resizedbitmap=Bitmap.createScaledBitmap(bmp, (int)(thumb_height/3.7f), thumb_height, true);
        d = new BitmapDrawable(resizedbitmap);
        d.setTargetDensity(DeviceDefine.DEVICE_DISPLAY_METRICS);
        seekbar_loco_dc.setThumb(d);

        // The three DC buttons are squares of the same side. Stop sits one row up, and forward and
        // reverse sit two rows up, each row adding a 10% gap. For example, h=100 gives bottom
        // margins of 110 and 220.
        w=(int)(DeviceDefine.DEVICE_WIDTH_PIXELS*DeviceDefine.DC_STOP_WIDTH_SCALE);
        int h=(int)(w*1.0d);

        RelativeLayout.LayoutParams sdcc=(RelativeLayout.LayoutParams)button_loco_stop_dc.getLayoutParams();
        RelativeLayout.LayoutParams fdcc=(RelativeLayout.LayoutParams)button_loco_forward_dc.getLayoutParams();
        RelativeLayout.LayoutParams rdcc=(RelativeLayout.LayoutParams)button_loco_reverse_dc.getLayoutParams();

        sdcc.width=w;
        fdcc.width=w;
        rdcc.width=w;
        sdcc.height=h;
        fdcc.height=h;
        rdcc.height=h;

        int padding2=(int)(w*0.1d);
        sdcc.rightMargin=padding2;
        fdcc.leftMargin=padding2;
        rdcc.rightMargin=padding2;
        sdcc.bottomMargin=(int)(h+h*0.1d);
        fdcc.bottomMargin=(int)(2*h+h*0.2d);
        rdcc.bottomMargin=(int)(2*h+h*0.2d);

        button_loco_stop_dc.setLayoutParams(sdcc);
        button_loco_forward_dc.setLayoutParams(fdcc);
        button_loco_reverse_dc.setLayoutParams(rdcc);

        // Initial gridview size
        w=(int)(DeviceDefine.DEVICE_WIDTH_PIXELS*DeviceDefine.GRID_FUNCTION_SCALE);
        ViewGroup.LayoutParams tvp = grid_function.getLayoutParams();
        tvp.width=w;
        grid_function.setLayoutParams(tvp);

        // Takes the polarity stored by the host, so a recreated fragment shows the direction the
        // booster was last set to; setDCDirection only redraws the two DC icons.
        DC_FORWARD=listener.GetDCDirection();
        setDCDirection();
    }


    /*
    * Set Handler Widget and Layout attributes
    **/
    protected void InitListener(){
        // A long press on the image reloads the menu contents and opens the side drawer, but only
        // on the DCC panel. Failures are printed and swallowed, and the press always counts as
        // consumed.
        View.OnLongClickListener longlistener=new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (!DC_SHOW) {
                    try {
                        listener.TabLocoMenuReload();
                        TabLoco.this.mDrawerLayout.openDrawer(Gravity.START);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }
        };

        image_loco.setOnLongClickListener(longlistener);


        // One click listener serves every button, dispatching by view id. Each press plays the
        // click animation before it sends.
        Button.OnClickListener listener=new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.tab_loco_button_speed_up:
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_speed_up.startAnimation(scaleButtonAni);

                        sendLocoSpeedUp();
                        break;
                    case R.id.tab_loco_button_speed_down:
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_speed_down.startAnimation(scaleButtonAni);

                        sendLocoSpeedDown();
                        break;
                    case R.id.tab_loco_image_loco:
                        if (!DC_SHOW) {
                            try {
                                TabLoco.this.listener.TabLocoMenuReload();
                                TabLoco.this.mDrawerLayout.openDrawer(Gravity.START);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case R.id.tab_loco_button_access:
                        setControlAccess();
                        break;

                    case R.id.tab_loco_button_forward:
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_forward.startAnimation(scaleButtonAni);
                        sendLocoForward();
                        break;

                    case R.id.tab_loco_button_reverse:
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_reverse.startAnimation(scaleButtonAni);
                        sendLocoReverse();
                        break;

                    case R.id.tab_loco_button_stop:
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_stop_dcc.startAnimation(scaleButtonAni);
                        sendLocoStop();
                        break;

                    case R.id.tab_loco_button_stop_dc:
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_stop_dc.startAnimation(scaleButtonAni);
                        sendLocoDCSpeed(0);
                        break;

                    case  R.id.tab_loco_button_forward_dc:{
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_forward_dc.startAnimation(scaleButtonAni);
                        // A DC direction button acts only when polarity actually changes. It
                        // stores the new polarity with the host and resends the current bar value,
                        // so the booster reverses at the same voltage.
                        if (DC_FORWARD== _DXDCNET_BOOSTER_DC_DIRECTION.NEGATIVE) {
                            DC_FORWARD = _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE;
                            TabLoco.this.listener.SetDCDirection(DC_FORWARD);
                            sendLocoDCSpeed(seekbar_loco_dc.getProgress());
                        }
                        break;
                    }

                    case  R.id.tab_loco_button_reverse_dc:{
                        scaleButtonAni= AnimationUtils.loadAnimation(getActivity(), R.anim.loco_button_click);
                        button_loco_reverse_dc.startAnimation(scaleButtonAni);
                        if (DC_FORWARD== _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE) {
                            DC_FORWARD = _DXDCNET_BOOSTER_DC_DIRECTION.NEGATIVE;
                            TabLoco.this.listener.SetDCDirection(DC_FORWARD);
                            sendLocoDCSpeed(seekbar_loco_dc.getProgress());
                        }
                        break;
                    }
                }
            }
        };

        image_loco.setOnClickListener(listener);

        button_loco_access.setOnClickListener(listener);
        button_loco_speed_up.setOnClickListener(listener);
        button_loco_speed_down.setOnClickListener(listener);
        button_loco_forward.setOnClickListener(listener);
        button_loco_reverse.setOnClickListener(listener);
        button_loco_stop_dcc.setOnClickListener(listener);

        button_loco_stop_dc.setOnClickListener(listener);
        button_loco_forward_dc.setOnClickListener(listener);
        button_loco_reverse_dc.setOnClickListener(listener);

        GridView.OnItemClickListener grid_listener=new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check uses the grid rows, but the function address is read from
                // loco.getLocoFunctions(); both lists were built together in LoadLoco.
                if (functions.size()>position){
                    sendLocoFunction(loco.getLocoFunctions().get(position).add);
                }
            }
        };

        grid_function.setOnItemClickListener(grid_listener);

        seekbar_loco_dc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With send-on-move on, every progress change goes out, throttled in sendLocoDCSpeed.
            // With it off, only the release in onStopTrackingTouch sends. The flag blocks both
            // paths while feedback moves the bar.
            if (! DC_PROCESS_CHANGEING & Env.SPEED_SEND_BY_TOUCH_MOVE) {
                sendLocoDCSpeed(seekBar.getProgress());
            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!DC_PROCESS_CHANGEING & !Env.SPEED_SEND_BY_TOUCH_MOVE) {
                    sendLocoDCSpeed(seekBar.getProgress());
                }
            }
        });

        SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Moves the speed label along the bar. The offset is the progress fraction times
                // the bar length minus the label height, so the label never runs past the end. For
                // example, 63/126 of (600-40) gives a top margin of 280.
                int pos = seekBar.getProgress();
                int w = seekbar_loco_dcc.getMeasuredWidth();
                int h = text_loco_speed.getMeasuredHeight();
                final int position=(int)(((float)pos/(float)seekBar.getMax())*(w-h));
                LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) text_loco_speed.getLayoutParams();
                lp.topMargin=position;
                text_loco_speed.setLayoutParams(lp);
                text_loco_speed.setText(String.valueOf(pos));
                if (!DCC_PROCESS_CHANGEING & Env.SPEED_SEND_BY_TOUCH_MOVE)  {
                    int s=progress;
                    // Nonzero progress is sent one higher, so progress 1 goes out as speed 2 and
                    // 125 as 126. The sent value is never 1, which sendLocoStop uses.
                    if (s!=0) s++;
                    sendLocoSpeed(s);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!DCC_PROCESS_CHANGEING & !Env.SPEED_SEND_BY_TOUCH_MOVE) {
                    // Like the move path, nonzero progress is shifted up by one before sending, so
                    // release-only mode sends the same value as move mode for the same thumb
                    // position.
                    int s=seekBar.getProgress();
                    if (s!=0) s++;
                    sendLocoSpeed(s);
                }
            }
        };

        seekbar_loco_dcc.setOnSeekBarChangeListener(seekbarListener);
    }

    private boolean checkLastMove(){
        // Returns true only when more than SEEK_LAST_DELAY ms have passed since the previous call.
        // Every call resets the timestamp, so moves arriving every 5 ms keep returning false until
        // a pause longer than the delay.
        long delaytime = new Date().getTime() - this.SEEK_LAST_MOVE.getTime();
        this.SEEK_LAST_MOVE=new Date();
        if (delaytime>this.SEEK_LAST_DELAY){
            return true;
        }else{
            return false;
        }
    }
    //endregion

    //region ===================== Load Information ===========================
    public void RefreshData() {
        // A full reload: it re-resolves the current loco id, rebuilds the grid and may send a
        // control request.
        LoadLoco();
    }

    public void LoadLayoutDC(){
        // The panel switch is posted to the handler, but the drawer is closed right away, since
        // the menu belongs to the DCC panel.
        setDCDCCPanel(LAYOUT_SHOW.DC);
        CloseMenu();
    }

    public void SetAmpRedZone(float a){
        // Clamps the red-zone start to 0..100 before passing it to the meters, and ignores it
        // before the meter group exists.
        if (a>100.0f) a=100.0f;
        if (a<0.0f) a=0.0f;

        if (uc_meter_group!=null)
            uc_meter_group.SetRedZoneA(a);
    }

    public void LoadLayoutDCC(){
        setDCDCCPanel(LAYOUT_SHOW.DCC);
    }

    public void LoadLocoRequest(){
        sendLocoRequest();
    }

    //loading loco information
    public void LoadLoco(){
        CloseMenu();
        // An id that is not positive, or not active for the current user, is replaced by the first
        // loco id the database returns, and the choice is saved. A non-positive result leaves an
        // empty Loco.
        if ((Env.CurrentLocoID<=0)||(!DBLocoManage.IsLocoActive(Env.UserID,Env.CurrentLocoID))) Env.CurrentLocoID=DBLocoManage.GetFirstLocoID(Env.UserID);

        P_server.SaveInt("D9000_PARAM_CURRENT_LOCO", Env.CurrentLocoID);
        if (Env.CurrentLocoID<=0) {
            loco=new Loco();
        }else{
            List<dbLocoData> locos=DBLocoManage.GetLocalLoco(Env.UserID,true);
            List<dbLocoData> wagons=DBLocoManage.GetLocalWagon(Env.UserID,true);
            // The previous address is captured before loading, for the address comparison below.
            int address=loco.getLocoAddress();
            // If the id fails to load, the first local loco is used, then the first local wagon,
            // then an empty loco. Each replacement id is saved.
            if (!loco.LoadFromData(Env.CurrentLocoID)){
                if (locos!=null && locos.size()>0){
                    Env.CurrentLocoID=locos.get(0)._id;
                    P_server.SaveInt("D9000_PARAM_CURRENT_LOCO", Env.CurrentLocoID);
                    loco.LoadFromDataLoco(locos.get(0));
                }else if (wagons!=null && wagons.size()>0){
                    Env.CurrentLocoID=wagons.get(0)._id;
                    P_server.SaveInt("D9000_PARAM_CURRENT_LOCO", Env.CurrentLocoID);
                    loco.LoadFromDataLoco(wagons.get(0));
                }else{
                    loco=new Loco();
                }
            }
            // Control, speed, direction and functions belong to the decoder address: a loco at
            // another address starts from its own new state, not the previous loco's.
            if (loco.getLocoAddress()!=address){
                loco=new Loco();
                loco.LoadFromData(Env.CurrentLocoID);
            }
        }

        uc_loco_number.setValue(loco.getLocoAddress());
        text_loco_name.setText(loco.getLocoName());
        // Stored image bytes win. If they cannot be decoded, or there are none, a bundled drawable
        // is chosen from the image name, using the wagon set for wagons.
        if (loco.getLocoImageData()!=null && loco.getLocoImageData().length>0){
            try {
                Bitmap bmp = BitmapFactory.decodeByteArray(loco.getLocoImageData(), 0, loco.getLocoImageData().length);
                image_loco.setImageBitmap(bmp);
            }catch (Exception e) {
                if (!loco.getIsWagon())
                    image_loco.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(getContext(),loco.getLocoImageUrl()));
                else
                    image_loco.setImageResource(Env.GET_WAGON_ARRAY_IMAGE(getContext(),loco.getLocoImageUrl()));
            }
        }else{
            if (!loco.getIsWagon())
                image_loco.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(getContext(),loco.getLocoImageUrl()));
            else
                image_loco.setImageResource(Env.GET_WAGON_ARRAY_IMAGE(getContext(),loco.getLocoImageUrl()));
        }
        // Each row keeps icon, function address, label, mode and a "1"/"0" selected flag. The flag
        // is read from the current function array indexed by the function address.
        functions=new ArrayList<Map<String, Object>>();

        List<dbLocoFunction> locoFunctions=loco.getLocoFunctions();
        if (locoFunctions!=null && locoFunctions.size()>0){
            for (int i=0;i<locoFunctions.size();i++){
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("image", loco.getLocoFunctions().get(i).icon);
                item.put("address", loco.getLocoFunctions().get(i).add);
                item.put("text", loco.getLocoFunctions().get(i).name);
                item.put("selected", loco.getCurrentFunction()[loco.getLocoFunctions().get(i).add]?"1":"0");
                item.put("mode", loco.getLocoFunctions().get(i).mode);
                functions.add(item);
            }
        }


        // The adapter binds only the label from the maps; the fragment reference lets it reach
        // back into this class.
        func_adapter = new FunctionGridAdapter(getActivity(), functions,
                R.layout.grid_item_function, new String[] { "text" },
                new int[] { R.id.loco_grid_text_function });
        func_adapter.SetFragment(this);
        grid_function.setAdapter(func_adapter);

        // The DCC bar spans 0..126; with the send offset of one, progress 126 goes out as speed
        // 127.
        seekbar_loco_dcc.setMax(126);

        setLocoControl();
        // Control is requested automatically only when a throttle id is assigned and this loco is
        // not already controlled; the reply arrives in setLocoControl(BasePacket).
        if (Env.ThrottleID>0 && loco.getInControl()==false){
            sendLocoRequest();
        }
    }

    private void CloseMenu(){
        // Closes the drawer only if it is open, so calls from LoadLoco and LoadLayoutDC are
        // harmless when it is shut.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.closeDrawers();
        }
    }

    private void setLocoControl(){
        // The DCC buttons and function grid follow the control flag; the DC panel is enabled
        // separately, from booster feedback.
        if (loco.getInControl()){
            grid_function.setEnabled(true);
            button_loco_speed_down.setEnabled(true);
            button_loco_speed_up.setEnabled(true);
            button_loco_forward.setEnabled(true);
            button_loco_reverse.setEnabled(true);
            button_loco_stop_dcc.setEnabled(true);
        }else{
            grid_function.setEnabled(false);
            button_loco_speed_down.setEnabled(false);
            button_loco_speed_up.setEnabled(false);
            button_loco_forward.setEnabled(false);
            button_loco_reverse.setEnabled(false);
            button_loco_stop_dcc.setEnabled(false);
        }
    }

    //endregion

    //region==================== Send Command ======================
    private void sendLocoRequest() {
        // Throttle id 0 or below means no id is assigned, so nothing is sent.
        if (Env.ThrottleID>0) {
            LocoControlRequest request = new LocoControlRequest(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress()
            );
            sendCommand(request);
        }

    }

    protected void sendLocoRequestForce(){
        if (Env.ThrottleID>0) {
            LocoControlRequestForce request = new LocoControlRequestForce(Env.ThrottleID,
                    loco.getIsLocoLongAddress(),loco.getLocoAddress()
            );
            sendCommand(request);
        }
    }

    private void sendLocoSpeedUp() {
        // Steps the bar one notch within 0..max. In send-on-move mode the setProgress call fires
        // the bar listener, which sends; otherwise the value is sent here with the same offset of
        // one.
        if (seekbar_loco_dcc.getProgress()<seekbar_loco_dcc.getMax()){
            seekbar_loco_dcc.setProgress(seekbar_loco_dcc.getProgress()+1);
            if (!Env.SPEED_SEND_BY_TOUCH_MOVE) {
                int s=seekbar_loco_dcc.getProgress();
                if (s!=0) s++;
                sendLocoSpeed(s);
            }
        }
    }

    private void sendLocoSpeedDown() {
        if(seekbar_loco_dcc.getProgress()>0){
            seekbar_loco_dcc.setProgress(seekbar_loco_dcc.getProgress()-1);
            if (!Env.SPEED_SEND_BY_TOUCH_MOVE) {
                int s=seekbar_loco_dcc.getProgress();
                if (s!=0) s++;
                sendLocoSpeed(s);
            }
        }
    }

    private void sendLocoSpeed(int spd){
        // Commands go out only while this throttle holds control. A speed equal to the displayed
        // speed is dropped, so repeated moves to the same notch send one packet.
        if (loco.getInControl()){
            if (loco.getDisplaySpeed()==spd){
                return;
            }

            loco.setDisplaySpeed(spd);
            // Keeps the speed from before this send in LAST_SEND_SPEED. setDccSpeedValue compares
            // each acknowledged value against it before redrawing the bar.
            LAST_SEND_SPEED=loco.getCurrentSpeed();
            loco.setCurrentSpeed(spd);
            int speed=loco.getCurrentSpeed()&0xFF;
            // 0x01 is kept for the stop packet in sendLocoStop, so a regular speed of 1 is raised
            // to 2.
            if ((speed==0x01)) speed=0x02;
            LocoControlSpeed c = new LocoControlSpeed(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),loco.getCurrentDirection(),
                    (byte)(speed&0xFF),loco.getLocoDccType());
            sendCommand(c);
        }
    }

    //send loco forward signal
    private void sendLocoForward(){
        if (loco.getInControl()){
            // The new direction is stored before the packet is built, so the packet carries it
            // together with the unchanged current speed; nothing is sent if the direction is
            // already forward.
            if (loco.getLocoProtocol()==LOCO_PROTOCOL.DCC){
                if (loco.getCurrentDirection() != _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F){
                    loco.setCurrentDirection( _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F);
                    LocoControlSpeed p=new LocoControlSpeed(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                            loco.getCurrentDirection(),(byte)loco.getCurrentSpeed()&0xFF,loco.getLocoDccType()
                    );
                    sendCommand(p);
                    loco.setCurrentDirection( _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F);
                }
            }
        }
    }
    // send loco reverse signal
    private void sendLocoReverse(){
        if (loco.getInControl()){
            // Same as sendLocoForward, without the protocol check: sends the current speed with
            // reverse direction, but only when the direction changes.
            if (loco.getCurrentDirection() != _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R){
                loco.setCurrentDirection( _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R);
                LocoControlSpeed p=new LocoControlSpeed(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        loco.getCurrentDirection(),(byte)loco.getCurrentSpeed()&0xFF,loco.getLocoDccType());
                sendCommand(p);
                loco.setCurrentDirection( _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R);
            }
        }
    }

    private void sendLocoStop(){
        if (loco.getInControl()) {
            // The stop packet keeps the current direction and sends speed 0x01. Both stored speeds
            // are zeroed before the bar moves, so if that move fires the listener,
            // sendLocoSpeed(0) matches the display speed and sends nothing more.
            LocoControlSpeed p = new LocoControlSpeed(Env.ThrottleID, loco.getIsLocoLongAddress(), loco.getLocoAddress(),
                    loco.getCurrentDirection(), (byte) 0x01, loco.getLocoDccType()
            );
            sendCommand(p);
            loco.setCurrentSpeed(0);
            loco.setDisplaySpeed(0);

            if (seekbar_loco_dcc!=null){
                seekbar_loco_dcc.setProgress(loco.getDisplaySpeed());
            }
        }
    }

    private void sendLocoStatus(){
        if (loco.getInControl()) {
            // Asks for the loco's full state; the reply lands in setLocoStatusAck, which resyncs
            // direction, speed and functions.
            LocoControlStatus p = new LocoControlStatus(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress());
            sendCommand(p);
        }
    }

    public void sendLocoFunction(int add,boolean on){
        if (loco.getInControl()){
            // Sets a function to an explicit state. The bits are written into the array taken from
            // the loco, and the whole group is sent. F0 goes to group-1 index 12, F1..F4 to
            // indexes 8..11, F5..F12 to 0..7, F13..F20 to group 2 and F21..F28 to group 3. Higher
            // addresses send nothing.
            if (add==0x00){
                boolean[] fns=loco.getCurrentFunctionG1();
                fns[12]=on;
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1,fns);
                sendCommand(p);
            }else if(add<0x05){
                boolean[] fns=loco.getCurrentFunctionG1();
                fns[7+add]=on;
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1,fns);
                sendCommand(p);
            }else if(add<0x0D){
                boolean[] fns=loco.getCurrentFunctionG1();
                fns[add-5]=on;
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1,fns);
                sendCommand(p);
            }else if(add<0x15){
                boolean[] fns=loco.getCurrentFunctionG2();
                fns[add-13]=on;
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_2,fns);
                sendCommand(p);
            }else if(add<0x1D){
                boolean[] fns=loco.getCurrentFunctionG3();
                fns[add-21]=on;
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_3,fns);
                sendCommand(p);
            }
        }
    }

    public void sendLocoFunction(int add){
        if (loco.getInControl()){
            // Toggles the function's current bit and sends its whole group. The mapping up to F28
            // matches the two-argument overload, and groups 4..8 follow in blocks of eight. For
            // example, F30 flips group-4 index 1 and F68 flips group-8 index 7.
            System.out.println(" %%%%%% Set loco ["+loco.getLocoAddress()+"]["+loco.getLocoName()+"] FUNCTION ["+add+"]");
            if (add==0x00){
                boolean[] fns=loco.getCurrentFunctionG1();
                fns[12]=!fns[12];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1,fns);
                sendCommand(p);
            }else if(add<0x05){
                boolean[] fns=loco.getCurrentFunctionG1();
                fns[7+add]=!fns[7+add];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1,fns);
                sendCommand(p);
            }else if(add<0x0D){
                boolean[] fns=loco.getCurrentFunctionG1();
                fns[add-5]=!fns[add-5];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1,fns);
                sendCommand(p);
            }else if(add<0x15){
                boolean[] fns=loco.getCurrentFunctionG2();
                fns[add-13]=!fns[add-13];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_2,fns);
                sendCommand(p);
            }else if(add<0x1D){
                boolean[] fns=loco.getCurrentFunctionG3();
                fns[add-21]=!fns[add-21];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_3,fns);
                sendCommand(p);
            }else if(add<0x25){
                boolean[] fns=loco.getCurrentFunctionG4();
                fns[add-29]=!fns[add-29];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_4,fns);
                sendCommand(p);
            }else if(add<0x2D){
                boolean[] fns=loco.getCurrentFunctionG5();
                fns[add-37]=!fns[add-37];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_5,fns);
                sendCommand(p);
            }else if(add<0x35){
                boolean[] fns=loco.getCurrentFunctionG6();
                fns[add-45]=!fns[add-45];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_6,fns);
                sendCommand(p);
            }else if(add<0x3D){
                boolean[] fns=loco.getCurrentFunctionG7();
                fns[add-53]=!fns[add-53];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_7,fns);
                sendCommand(p);
            }else if(add<0x45){
                boolean[] fns=loco.getCurrentFunctionG8();
                fns[add-61]=!fns[add-61];
                LocoControlFunction p=new LocoControlFunction(Env.ThrottleID,loco.getIsLocoLongAddress(),loco.getLocoAddress(),
                        _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_8,fns);
                sendCommand(p);
            }
        }
    }

    private void sendLocoDCSpeed(int value){
        // Zero is sent at once, without throttling, at voltage 0; the power flag follows
        // DC_STOP_POWER_ON. Skipping a stop because of timing could leave the booster driving.
        if (value==0){
            BoosterPowerDC b;
            b=new BoosterPowerDC(Env.ThrottleID,Env.BOOSTER_DEFAULT,
                    Env.DC_STOP_POWER_ON? _DXDCNET_BOOSTER_POWER.ON:_DXDCNET_BOOSTER_POWER.OFF,
                    DC_FORWARD, Env.DEVICE_AUTO_REPORT_ON? _DXDCNET_BOOSTER_AUTO_REPORT.ON: _DXDCNET_BOOSTER_AUTO_REPORT.OFF,0
            );
            sendCommand(b);
        }else{
            // A nonzero value is sent with power on only when checkLastMove allows it. The voltage
            // is the value plus DC_START_VOLTAGE, so with a start of 10, progress 50 sends 60.
            if (checkLastMove()) {
                BoosterPowerDC b;
                b = new BoosterPowerDC(Env.ThrottleID,Env.BOOSTER_DEFAULT, _DXDCNET_BOOSTER_POWER.ON,
                        DC_FORWARD,Env.DEVICE_AUTO_REPORT_ON? _DXDCNET_BOOSTER_AUTO_REPORT.ON: _DXDCNET_BOOSTER_AUTO_REPORT.OFF, (Math.abs(value)+Env.DC_START_VOLTAGE)
                );
                sendCommand(b);
            }
        }

    }

    private void sendCommand(BasePacket p){
        // Every outgoing packet goes through the host; this fragment keeps no connection of its
        // own.
        listener.sendCommand(p);
    }

    private void setControlAccess(){
        // The layout switch is offered only in debug builds or when the version check allows it;
        // otherwise the access button does nothing.
        if (DEBUG_SWITCH.DEBUG_ON||VersionRequire.GET_ACCESSORY_DCC_NEED()){
            listener.ChangeToLayout();
        }
    }

    //endregion

    //region =============== Feedback changes =======================
    public void setDeviceFeedback(BasePacket value){
        DeviceFeedback feedback = new DeviceFeedback(value);
        // Booster state is applied only in DC output mode. Polarity is copied first, because
        // handler case 0 draws the direction icons from DC_FORWARD.
        if(feedback.getBOOSTER_OUTPUT_MODE()== _DXDCNET_BOOSTER_OUTPUT_MODE.V_DC){
            DC_FORWARD=feedback.getBOOSTER_DC_DIRECTION();
            if (feedback.getBOOSTER_POWER()== _DXDCNET_BOOSTER_POWER.ON) {
                // When the version check passes, the bar shows the booster's set voltage;
                // otherwise it shows the measured output. With power off the bar drops to 0 and
                // the DC panel is disabled.
                if (VersionRequire.GET_CORE_SOFT_REQUIRE_V13()) {
                    setDCSeekBar(feedback.getBOOSTER_DC_DIRECTION() == _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE,
                            feedback.getBoosterVoltageSet() & 0x0ff);
                }else{
                    setDCSeekBar(feedback.getBOOSTER_DC_DIRECTION() == _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE,
                            feedback.getBoosterVoltageOut() & 0x0ff);
                }
                setDcPanelEnable(true);
            }else{
                setDCSeekBar(feedback.getBOOSTER_DC_DIRECTION() == _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE, 0);
                setDcPanelEnable(false);
            }
        }

        // Meters update on every feedback in either mode. Each raw reading is masked to an
        // unsigned byte and divided by its divisor from Env.
        uc_meter_group.SetMeterV((feedback.getBoosterVoltageOut() & 0x0ff)/Env.METER_DIVIDE_V);
        uc_meter_group.SetMeterA((feedback.getBoosterCurrentOut() & 0x0ff)/Env.METER_DIVIDE_A);
        uc_meter_group.SetMeterT((feedback.getBoosterTemperature() & 0x0ff)/Env.METER_DIVIDE_T);
    }

    public void setThrottleID(){
        setThrottleDraw(Env.ThrottleID);
        // Shows the new id, then asks for control of the current loco under it.
        sendLocoRequest();
    }

    public void setLocoControl(BasePacket value){
        LocoControlRequestAck lr=new LocoControlRequestAck(value);
        // Applies only to an ack aimed at a throttle with this throttle's id and this loco's
        // address; other acks are ignored.
        if ((lr.getTarget_Device()== _DXDCNET_DEVICE_TYPE.T_THROTTLE) && (lr.getThrottleAddress()==Env.ThrottleID)
                && (lr.getLocoAddress()==loco.getLocoAddress())){
            loco.setInControl(true);
            // The ack comes on the UDP thread: the buttons are enabled on the main looper
            handlerDataFeedback.post(this::setLocoControl);
            // After control is won, a status request fetches the loco's state to fill the panel.
            sendLocoStatus();
        }
    }

    public void setLocoStatusAck(BasePacket value){
        LocoControlStatusAck lt=new LocoControlStatusAck(value);

        // Acks for other addresses are ignored. A matching one overwrites direction, speed and all
        // function bits, then posts the three redraws.
        if (lt.getLocoAddress()==loco.getLocoAddress()){
            loco.setCurrentDirection(lt.getDirection());
            loco.setCurrentSpeed(lt.getLocoSpeed());
            loco.setCurrentFunction(lt.getFunction());
            setDirection(loco.getCurrentDirection());
            setDccSpeedValue(loco.getCurrentSpeed());
            setFunctionGridValue(loco.getCurrentFunction());
        }
    }

    public void setLocoSpeedAck(BasePacket value){
        LocoControlSpeedAck lt=new LocoControlSpeedAck(value);

        if (lt.getLocoAddress()==loco.getLocoAddress()){
            loco.setCurrentDirection(lt.getDirection());
            // Acknowledged speeds of 0 and 1 are both stored as 0, so a stop ack does not show as
            // moving.
            loco.setCurrentSpeed(lt.getLocoSpeed()<=1?0:lt.getLocoSpeed());
            setDirection(loco.getCurrentDirection());
            // Passes the speed minus one to the change check, but handler case 11 reads the stored
            // speed and subtracts one itself. For example, an ack of 6 moves the bar to progress
            // 5.
            setDccSpeedValue(loco.getCurrentSpeed()>1?loco.getCurrentSpeed()-1:0);
        }
    }

    public void setLocoFunctionAck(BasePacket value){
        LocoControlFunctionAck ft=new LocoControlFunctionAck(value);

        if (ft.getLocoAddress()==loco.getLocoAddress()){
            // Only the group named in the ack is replaced, then the combined function array
            // redraws the grid.
            if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_1){
                loco.setCurrentFunctionG1(ft.getFunction());
            }else if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_2){
                loco.setCurrentFunctionG2(ft.getFunction());
            }else if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_3){
                loco.setCurrentFunctionG3(ft.getFunction());
            }else if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_4){
                loco.setCurrentFunctionG4(ft.getFunction());
            }else if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_5){
                loco.setCurrentFunctionG5(ft.getFunction());
            }else if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_6){
                loco.setCurrentFunctionG6(ft.getFunction());
            }else if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_7){
                loco.setCurrentFunctionG7(ft.getFunction());
            }else if (ft.getFunctionGroup()== _DXDCNET_FUNCTION_GROUP.T_FUNCTION_GROUP_8){
                loco.setCurrentFunctionG8(ft.getFunction());
            }
            setFunctionGridValue(loco.getCurrentFunction());
        }
    }

    private void setThrottleDraw(int ThrottleID){
        // Throttle id redraws go through the handler as code 90 with the id in arg1.
        Message msg=new Message();
        msg.what=90;
        msg.arg1=ThrottleID;
        handlerDataFeedback.sendMessage(msg);
    }

    private void setDCSeekBar(boolean Forward, int Speed){
        Message msg=new Message();
        // arg2 carries the bar value. Case 0 draws the direction icons from DC_FORWARD and does
        // not read arg1.
        msg.what=0;
        msg.arg1=(Forward?1:0);
        msg.arg2=Speed;
        handlerDataFeedback.sendMessage(msg);
    }

    private void setDCDCCPanel(TabLoco.LAYOUT_SHOW show){
        Message msg=new Message();
        // DC_SHOW is set on the caller's thread before the post, so the menu handlers see the new
        // panel even before it is drawn.
        DC_SHOW=(show==LAYOUT_SHOW.DC);
        msg.what=1;
        // The ordinal becomes arg1: DCC is 0 and DC is 1, which case 1 reads as "show DC".
        msg.arg1=show.ordinal();
        handlerDataFeedback.sendMessage(msg);
    }

    private void setDirection(_DXDCNET_LOCO_DIRECTION direction){
        Message msg=new Message();
        msg.what=10;
        // arg1 is 1 for forward and 0 for reverse; case 10 also writes that direction back into
        // the loco.
        msg.arg1=((direction== _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F)?1:0);
        handlerDataFeedback.sendMessage(msg);
    }

    private void setDccSpeedValue(int speed){
        // A speed equal to LAST_SEND_SPEED posts nothing. Otherwise it is recorded, and the loco's
        // current speed is posted.
        if (LAST_SEND_SPEED!=speed) {
            LAST_SEND_SPEED = speed;
            Message msg = new Message();
            msg.what = 11;
            msg.arg1 = loco.getCurrentSpeed();
            handlerDataFeedback.sendMessage(msg);
        }
    }

    private void setFunctionGridValue(boolean[] i){
        // The array must hold exactly 69 bits, one per function address 0..68, because the grid
        // indexes it by function address; any other array is ignored.
        if ((i!=null) && (i.length==69)){
            Message msg = new Message();
            msg.what = 12;
            msg.obj = i;
            handlerDataFeedback.sendMessage(msg);
        }
    }

    private void setDCDirection(){
        Message msg = new Message();
        msg.what = 20;
        handlerDataFeedback.sendMessage(msg);
    }

    private void setDcPanelEnable(boolean isOn) {
        Message msg = new Message();
        msg.what = 25;
        msg.arg1 = (isOn ? 1 : 0);
        handlerDataFeedback.sendMessage(msg);
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds the
     * fragment. Every set... helper posts here, so packets read on other threads update widgets on
     * that thread.
     */
    private Handler handlerDataFeedback = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:{
                    int progress= msg.arg2;

                    // The flag stays set only around setProgress, which calls the listener
                    // synchronously on this same thread, so the listener sees it and sends
                    // nothing.
                    DC_PROCESS_CHANGEING =true;
                    seekbar_loco_dc.setProgress(progress);
                    if (DC_FORWARD == _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE) {
                        button_loco_forward_dc.setImageResource(R.drawable.loco_button_forward_selected);
                        button_loco_reverse_dc.setImageResource(R.drawable.loco_button_reverse);
                    } else {
                        button_loco_forward_dc.setImageResource(R.drawable.loco_button_forward);
                        button_loco_reverse_dc.setImageResource(R.drawable.loco_button_reverse_selected);
                    }
                    DC_PROCESS_CHANGEING =false;
                    break;
                }
               case 1:{
                   // Shows one panel and hides the other with INVISIBLE, so both keep their layout
                   // space. The throttle id overlay hides on the DC panel, and the access button
                   // switches image.
                   boolean show=msg.arg1==1;
                   if (show){
                       view_loco_dc.setVisibility(View.VISIBLE);
                       view_loco_dcc.setVisibility(View.INVISIBLE);
                       button_loco_access.setImageResource(R.drawable.loco_button_select);
                       uc_throttle_id_number.setVisibility(View.INVISIBLE);
                   }else{
                       view_loco_dc.setVisibility(View.INVISIBLE);
                       view_loco_dcc.setVisibility(View.VISIBLE);
                       button_loco_access.setImageResource(R.drawable.loco_button_access);
                       uc_throttle_id_number.setVisibility(View.VISIBLE);
                   }
                   break;
               }
               case 10:{
                   if (msg.arg1==1){
                       loco.setCurrentDirection( _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_F);
                       button_loco_forward.setImageResource(R.drawable.loco_button_forward_selected);
                       button_loco_reverse.setImageResource(R.drawable.loco_button_reverse);
                   }else if (msg.arg1==0){
                       loco.setCurrentDirection( _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R);
                       button_loco_forward.setImageResource(R.drawable.loco_button_forward);
                       button_loco_reverse.setImageResource(R.drawable.loco_button_reverse_selected);
                   }
                   break;
               }
               case 11:{
                   int speed=msg.arg1;
                   DCC_PROCESS_CHANGEING =true;
                   // Maps the acknowledged speed back to the bar: 0 or less gives 0, above the max
                   // gives the max, and otherwise it subtracts the send offset. For example, 6
                   // becomes 5 and 127 becomes 126.
                   if (speed<=0){
                       seekbar_loco_dcc.setProgress(0);
                   }else if (speed>seekbar_loco_dcc.getMax()){
                       seekbar_loco_dcc.setProgress(seekbar_loco_dcc.getMax());
                   }else{
                       seekbar_loco_dcc.setProgress(speed-1);
                   }
                   DCC_PROCESS_CHANGEING =false;
                   break;
               }
               case 12:{
                   boolean[] isSelected=(boolean[])msg.obj;

                   if ((func_adapter!=null)&&(functions!=null)){
                       boolean anyChange=false;

                       for (int i=0;i<functions.size();i++){
                           // Only rows whose mode is "0" are synced. A row changes when its shown
                           // flag differs from the acknowledged bit; for example, "1" against
                           // false becomes 0. toString lets the check read both the string flags
                           // from LoadLoco and the numbers written here.
                           if ((Objects.requireNonNull(functions.get(i).get("mode")).toString().equals("0")) && (Objects.requireNonNull(functions.get(i).get("selected")).
                                   toString().equals("1")) !=
                                   isSelected[loco.getLocoFunctions().get(i).add]){
                               if (loco.getLocoFunctions().get(i).add<isSelected.length){
                                   functions.get(i).remove("selected");
                                   functions.get(i).put("selected",isSelected[loco.getLocoFunctions().get(i).add]?1:0);
                                   anyChange=true;
                               }
                           }
                       }
                       // The adapter is notified once per message, and only if a row changed.
                       if (anyChange)
                       func_adapter.changeSelect();
                   }
                   break;
               }
               case 20:{
                   if (DC_FORWARD== _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE) {
                       button_loco_forward_dc.setImageResource(R.drawable.loco_button_forward_selected);
                       button_loco_reverse_dc.setImageResource(R.drawable.loco_button_reverse);
                   } else {
                       button_loco_forward_dc.setImageResource(R.drawable.loco_button_forward);
                       button_loco_reverse_dc.setImageResource(R.drawable.loco_button_reverse_selected);
                   }
                   break;
               }
               case  25:{
                    // Enables or disables every DC control together, following the booster power
                    // state in setDeviceFeedback.
                    boolean enabled=msg.arg1>0;
                    seekbar_loco_dc.setEnabled(enabled);
                    button_loco_forward_dc.setEnabled(enabled);
                    button_loco_reverse_dc.setEnabled(enabled);
                    button_loco_stop_dc.setEnabled(enabled);
                    break;
               }
               case 90:{
                    int ThrottleID=msg.arg1;
                    // The id control is checked for null before use.
                    if (uc_throttle_id_number!=null){
                        uc_throttle_id_number.setValue(ThrottleID);
                    }
                   break;
               }
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });
    //endregion

}
