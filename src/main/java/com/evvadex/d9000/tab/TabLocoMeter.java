/*
 * Drives three gauges inside a given root view, labelled V, A and T; each gauge has a panel, a
 * needle and a text readout. InitMeterLayout finds and sizes the widgets, and it must run before
 * any value is set. The public setters only post a Message to a Handler. The Handler's callback
 * then updates the text or red zone and rotates the needle on the thread whose Looper the Handler
 * was created with. The last needle angle of each gauge, from 0 to 90 degrees, is kept so that
 * each animation starts where the previous one ended.
 */
package com.evvadex.d9000.tab;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.meter.ControlMeterNeedle;
import com.evvadex.d9000.control.meter.ControlMeterPanel;
import com.evvadex.d9000.control.meter.ControlMeterText;

public class TabLocoMeter {

    private View rootView;
    private FrameLayout view_v;
    private FrameLayout view_a;
    private FrameLayout view_t;

    private RelativeLayout meter_view_v;
    private RelativeLayout meter_view_a;
    private RelativeLayout meter_view_t;
    private ControlMeterNeedle meter_needle_v;
    private ControlMeterNeedle meter_needle_a;
    private ControlMeterNeedle meter_needle_t;
    private ControlMeterPanel meter_panel_v;
    private ControlMeterPanel meter_panel_a;
    private ControlMeterPanel meter_panel_t;
    private ControlMeterText meter_text_v;
    private ControlMeterText meter_text_a;
    private ControlMeterText meter_text_t;

    /**
     * Last needle angle in degrees for each gauge, not the raw reading; startAnimation starts from
     * it and then updates it.
     */
    private float real_v = 0.0f;
    private float real_a = 0.0f;
    private float real_t = 0.0f;

    public TabLocoMeter(View v){
        this.rootView = v;
    }

    /**
     * Lookups are relative to the root view passed to the constructor.
     */
    private View findViewById(int id){
        return this.rootView.findViewById(id);
    }

    /**************************************************************************************************/
    /* 控件初始化
    /**************************************************************************************************/
    public void InitMeterLayout(){
        view_v = (FrameLayout) findViewById(R.id.tab_loco_meter_view_v);
        view_a = (FrameLayout) findViewById(R.id.tab_loco_meter_view_a);
        view_t = (FrameLayout) findViewById(R.id.tab_loco_meter_view_t);

        meter_view_v = (RelativeLayout) findViewById(R.id.tab_loco_uc_meter_v);
        meter_view_a = (RelativeLayout) findViewById(R.id.tab_loco_uc_meter_a);
        meter_view_t = (RelativeLayout) findViewById(R.id.tab_loco_uc_meter_t);

        // All three gauges use the same child ids, so the panel, needle and text are looked up
        // inside each gauge's own RelativeLayout instead of from the root.
        meter_panel_v = meter_view_v.findViewById(R.id.view_meter);
        meter_panel_a = meter_view_a.findViewById(R.id.view_meter);
        meter_panel_t = meter_view_t.findViewById(R.id.view_meter);

        meter_needle_v = meter_view_v.findViewById(R.id.view_needle);
        meter_needle_a = meter_view_a.findViewById(R.id.view_needle);
        meter_needle_t = meter_view_t.findViewById(R.id.view_needle);

        meter_text_v = meter_view_v.findViewById(R.id.view_text);
        meter_text_a = meter_view_a.findViewById(R.id.view_text);
        meter_text_t = meter_view_t.findViewById(R.id.view_text);

        //仪表大小
        ViewGroup.LayoutParams layoutParams_v = view_v.getLayoutParams();
        // Height is the device width times METER_SCALE, and width is five sixths of that; for
        // example, 600 pixels high gives 500 wide, truncated to whole pixels.
        layoutParams_v.height = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.METER_SCALE);
        layoutParams_v.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.METER_SCALE * 5.f / 6.f);
        view_v.setLayoutParams(layoutParams_v);

        ViewGroup.LayoutParams layoutParams_a = view_a.getLayoutParams();
        layoutParams_a.height = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.METER_SCALE);
        layoutParams_a.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.METER_SCALE * 5.f / 6.f);
        view_a.setLayoutParams(layoutParams_a);

        ViewGroup.LayoutParams layoutParams_t = view_t.getLayoutParams();
        layoutParams_t.height = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.METER_SCALE);
        layoutParams_t.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.METER_SCALE * 5.f / 6.f);
        view_t.setLayoutParams(layoutParams_t);

        //仪表字段
        meter_text_v.setTextString("V");
        // The readouts use the same Env maxima that getDegree scales the needles against.
        meter_text_v.setMaxValue(Env.METER_MAX_V);

        meter_text_a.setTextString("A");
        meter_text_a.setMaxValue(Env.METER_MAX_A);

        meter_text_t.setTextString("T");
        meter_text_t.setMaxValue(Env.METER_MAX_T);
    }

    /**************************************************************************************************/
    /* 回调消息处理
    /**************************************************************************************************/
    private Handler handlerValueSend = new Handler(new Handler.Callback() {
        // The Handler was built without a Looper, so it runs on the thread that constructed this
        // object. Codes 1 to 3 set the V, A and T readings, while codes 101 to 103 set red zones
        // for A, V and T in that order, which differs from the reading codes. msg.obj carries a
        // boxed Float, which the cast unboxes.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    meter_text_v.setValue((float)msg.obj);
                    startAnimation((float)msg.obj, 1);
                    break;
                case 2:
                    meter_text_a.setValue((float)msg.obj);
                    startAnimation((float)msg.obj, 2);
                    break;
                case 3:
                    meter_text_t.setValue((float)msg.obj);
                    startAnimation((float)msg.obj, 3);
                    break;
                case 101:
                    meter_panel_a.setRedZone((float)msg.obj);
                    break;
                case 102:
                    meter_panel_v.setRedZone((float)msg.obj);
                    break;
                case 103:
                    meter_panel_t.setRedZone((float)msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which this Handler
            // does not override.
            return false;
        }
    });

    /**************************************************************************************************/
    /* 控制接口
    /**************************************************************************************************/
    /*
     * red zone
     */
    public void SetRedZoneA(float range){
        HandlerValue(range,101);
    }

    public void SetRedZoneV(float range){
        HandlerValue(range,102);
    }

    public void SetRedZoneT(float range){
        HandlerValue(range,103);
    }
    /*
     * meter value
     */
    public void SetMeterV(float value){
        // Can be called from any thread; the update runs later on the Handler's thread, in the
        // order the messages were sent.
        HandlerValue(value,1);
    }

    public void SetMeterA(float value){
        HandlerValue(value,2);
    }

    public void SetMeterT(float value){
        HandlerValue(value,3);
    }


    /**************************************************************************************************/
    /* 控制功能
    /**************************************************************************************************/
    private void startAnimation(float newValue, int type) {
        // Picks the needle and its last angle by type; an unknown type returns before anything
        // changes.
        ControlMeterNeedle picture;
        float old_angle = 0.f;
        switch (type) {
            case 1:
                picture = meter_needle_v;
                old_angle = real_v;
                break;
            case 2:
                picture = meter_needle_a;
                old_angle = real_a;
                break;
            case 3:
                picture = meter_needle_t;
                old_angle = real_t;
                break;
            default:
                return;
        }

        float new_angle = getDegree(newValue, type);

        float centerX, centerY;
        AnimationSet animationSet = new AnimationSet(true);
        int w = picture.getMeasuredWidth();
        int h = picture.getMeasuredHeight();
        // The pivot sits at 0.85 of the smaller measured side on both axes; for example, a 200 by
        // 240 needle rotates about (170, 170). Before layout both sizes are 0, which puts the
        // pivot at the corner.
        if (w > h) {
            centerX = centerY = (0.85f) * h;
        } else {
            centerX = centerY = (0.85f) * w;
        }

        RotateAnimation rotateAnimation =
                new RotateAnimation(old_angle, new_angle, centerX, centerY);

        // Rotates over 500 ms, and fillAfter keeps the needle at the end angle instead of snapping
        // back.
        rotateAnimation.setDuration(500);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setFillAfter(true);
        picture.startAnimation(animationSet);

        // Storing the target angle now means a value that arrives mid-animation starts from this
        // target, not from the drawn position.
        switch (type){
            case 1:
                real_v = new_angle;
                break;
            case 2:
                real_a = new_angle;
                break;
            case 3:
                real_t = new_angle;
                break;
            default:
                break;
        }
    }

    /**
     * Scales a reading linearly to 0 to 90 degrees against the gauge's Env maximum; for example,
     * with a maximum of 20, a reading of 5 gives 22.5 and a reading of 30 is clamped to 90. Zero,
     * negative and NaN readings give 0, and an unknown type also gives 0.
     */
    private float getDegree(float realValue, int type){
        float angle = 0.f;
        if(realValue > 0.f){
            switch (type){
                case 1:
                    if(realValue> Env.METER_MAX_V){
                        angle = 90.f;
                    }else{
                        angle = (90.f) * (realValue / Env.METER_MAX_V);
                    }
                    break;
                case 2:
                    if(realValue> Env.METER_MAX_A){
                        angle = 90.f;
                    }else{
                        angle = (90.f) * (realValue / Env.METER_MAX_A);
                    }
                    break;
                case 3:
                    if(realValue> Env.METER_MAX_T){
                        angle = 90.f;
                    }else{
                        angle = (90.f) * (realValue / Env.METER_MAX_T);
                    }
                    break;
            }
        }
        return angle;
    }

    /**
     * 通过Handler传递消息，在Handler所在线程处理
     */
    private void HandlerValue(float value, int id){
        // obtainMessage takes a Message already targeted at this Handler, and the float is boxed
        // into obj.
        Message msg = handlerValueSend.obtainMessage();
        msg.obj = value;
        msg.what = id;
        handlerValueSend.sendMessage(msg);
    }

}
