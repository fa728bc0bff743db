/*
 * Drives the power button and its four mode sub-buttons on the main screen. It sizes them from
 * device constants, wires click, long-click and animation listeners, and turns taps into power
 * on/off or mode-selection calls on the owning activity. InitPowerMenuLayout must run before
 * InitPowerMenuListener and before any other method, because every other member uses the views and
 * animations it looks up. The expanded or collapsed state lives in the activity's IsMenuExpand
 * flag, while the local HIDE_MENU flag suppresses showing the mode buttons. Menu-close, mode and
 * status updates are posted through Handlers, so those view changes run on the looper of the
 * thread that built this object.
 */
package com.evvadex.d9000.branch;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.MainActivity;
import com.evvadex.d9000.R;
import com.evvadex.d9000.base.POWER_MODE;
import com.evvadex.d9000.base.POWER_STATUS;

import evvadex.Netpacket.V3.StatusRequest;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

public class MainActivityPower {
	private final MainActivity activity;
	public MainActivityPower(MainActivity activity){
		this.activity = activity;
	}
	
    private ImageButton power_menu_button;

    private ImageButton power_menu_ho;
    private ImageButton power_menu_n;
    private ImageButton power_menu_g;
    private ImageButton power_menu_dc;

    private Animation ani_menu_ho_down;
    private Animation ani_menu_ho_up;
    private Animation ani_menu_n_down;
    private Animation ani_menu_n_up;
    private Animation ani_menu_g_down;
    private Animation ani_menu_g_up;
    private Animation ani_menu_dc_down;
    private Animation ani_menu_dc_up;

    /**
     * When true, SetMenuShow does nothing, so the mode buttons stay as hideMenu left them until
     * showMenu clears the flag.
     */
    private boolean HIDE_MENU = false;

    private View findViewById(int id) {
        return activity.findViewById(id);
    }
    
    public void InitPowerMenuLayout()
    {
        power_menu_button = (ImageButton) findViewById(R.id.menu_button);
        power_menu_ho = (ImageButton) findViewById(R.id.menu_dcc_ho);
        power_menu_n = (ImageButton) findViewById(R.id.menu_dcc_n);
        power_menu_g = (ImageButton) findViewById(R.id.menu_dcc_g);
        power_menu_dc = (ImageButton) findViewById(R.id.menu_dc);
        ani_menu_ho_down = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_ho_down);
        ani_menu_ho_up = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_ho_up);
        ani_menu_n_down = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_n_down);
        ani_menu_n_up = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_n_up);
        ani_menu_g_down = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_g_down);
        ani_menu_g_up = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_g_up);
        ani_menu_dc_down = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_dc_down);
        ani_menu_dc_up = AnimationUtils.loadAnimation(activity, R.anim.rotate_menu_dc_up);

        // The main button is square, and both sides come from the device width times
        // BUTTON_POWER_SCALE capped at 1. For example, 1080 px wide with scale 0.2 gives 216 x
        // 216, and a scale of 1.5 still gives 1080.
        int main_width = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * (DeviceDefine.BUTTON_POWER_SCALE >= 1 ? 1 : DeviceDefine.BUTTON_POWER_SCALE));
        int main_height = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * (DeviceDefine.BUTTON_POWER_SCALE >= 1 ? 1 : DeviceDefine.BUTTON_POWER_SCALE));
        // Sub-buttons are the main size times BUTTON_POWER_MODE_SCALE, and the margins centre one
        // inside the main button's footprint. With 216 and scale 0.75 the sub-button is 162 and
        // each margin is (216-162)/2 = 27.
        int sub_width = (int)(main_width * DeviceDefine.BUTTON_POWER_MODE_SCALE);
        int sub_height = (int)(main_height * DeviceDefine.BUTTON_POWER_MODE_SCALE);
        int sub_rightMargin = (main_width - sub_width)/2;
        int sub_topMargin = (main_height - sub_height)/2;

        ViewGroup.LayoutParams lp;
        RelativeLayout.LayoutParams blp;
        lp = power_menu_button.getLayoutParams();
        lp.height = main_height;
        lp.width = main_width;
        power_menu_button.setLayoutParams(lp);

        blp = (RelativeLayout.LayoutParams) power_menu_ho.getLayoutParams();
        blp.height = sub_height;
        blp.width = sub_width;
        // Only the HO button gets these margins. The guards force zero when the sub-button is not
        // smaller than the main one, where the difference would be zero or negative. The other
        // three buttons keep their existing margins.
        blp.topMargin = main_height <= sub_height ? 0 : sub_topMargin;
        blp.rightMargin = main_width <= sub_width ? 0 : sub_rightMargin;
        power_menu_ho.setLayoutParams(blp);
        blp = (RelativeLayout.LayoutParams) power_menu_n.getLayoutParams();
        blp.height = sub_height;
        blp.width = sub_width;
        power_menu_n.setLayoutParams(blp);
        blp = (RelativeLayout.LayoutParams) power_menu_g.getLayoutParams();
        blp.height = sub_height;
        blp.width = sub_width;
        power_menu_g.setLayoutParams(blp);
        blp = (RelativeLayout.LayoutParams) power_menu_dc.getLayoutParams();
        blp.height = sub_height;
        blp.width = sub_width;
        power_menu_dc.setLayoutParams(blp);

        // Scaling is a draw-time transform only, so the layout size set above stays unchanged
        // while each icon draws at BUTTON_POWER_MODE_INSIDE of it.
        power_menu_ho.setScaleX(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
        power_menu_ho.setScaleY(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
        power_menu_n.setScaleX(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
        power_menu_n.setScaleY(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
        power_menu_g.setScaleX(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
        power_menu_g.setScaleY(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
        power_menu_dc.setScaleX(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
        power_menu_dc.setScaleY(DeviceDefine.BUTTON_POWER_MODE_INSIDE);
    }

    public void InitPowerMenuListener()
    {
        // A tap first collapses an open mode menu, then toggles power according to the activity's
        // IsPowerOn flag.
        power_menu_button.setOnClickListener(v -> {
            CheckMenuExpand();
            activity.HideSoftInput();
            if (activity.IsPowerOn)
                activity.PowerOff();
            else
                activity.PowerOn();
        });
        // A long press opens the mode menu only while power is off and the menu is collapsed.
        // Returning true consumes the press, so the tap listener above does not also toggle power.
        power_menu_button.setOnLongClickListener(v -> {
            if (!activity.IsPowerOn && !activity.IsMenuExpand) {
                activity.HideSoftInput();
                OpenPowerModeMenu();
            }
            return true;
        });
        // One listener serves all four mode buttons and picks the mode from the view id. An id
        // outside the four cases skips selection, but the menu still collapses afterwards.
        View.OnClickListener ml = _v -> {
            activity.HideSoftInput();
            switch (_v.getId())
            {
                case R.id.menu_dcc_ho:
                    activity.PowerModeSelect(POWER_MODE.HO);
                    break;
                case R.id.menu_dcc_n:
                    activity.PowerModeSelect(POWER_MODE.N);
                    break;
                case R.id.menu_dcc_g:
                    activity.PowerModeSelect(POWER_MODE.G);
                    break;
                case R.id.menu_dc:
                    activity.PowerModeSelect(POWER_MODE.DC);
                    break;
            }
            ClosePowerModeMenu();
        };
        power_menu_ho.setOnClickListener(ml);
        power_menu_n.setOnClickListener(ml);
        power_menu_g.setOnClickListener(ml);
        power_menu_dc.setOnClickListener(ml);

        // Shared by all eight animations, this listener finds the owning button by comparing
        // against the stored animation instances. It then either detaches the animation or moves
        // the button by its own height, so its real layout position matches where the animation
        // left it.
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // When hasEnded reports false here, the animation is only cleared from its view
                // and no margin is changed.
                if (!animation.hasEnded()) {
                    if (animation.equals(ani_menu_ho_down) || animation.equals(ani_menu_ho_up)) {
                        power_menu_ho.clearAnimation();
                    }else if (animation.equals(ani_menu_n_down) || animation.equals(ani_menu_n_up)) {
                        power_menu_n.clearAnimation();
                    }else if (animation.equals(ani_menu_g_down) || animation.equals(ani_menu_g_up)) {
                        power_menu_g.clearAnimation();
                    }else if (animation.equals(ani_menu_dc_down) || animation.equals(ani_menu_dc_up)) {
                        power_menu_dc.clearAnimation();
                    }
                }else {
                    ImageButton view = null;
                    if (animation.equals(ani_menu_ho_down) || animation.equals(ani_menu_ho_up)) {
                        view = power_menu_ho;
                    }else if (animation.equals(ani_menu_n_down) || animation.equals(ani_menu_n_up)) {
                        view = power_menu_n;
                    }else if (animation.equals(ani_menu_g_down) || animation.equals(ani_menu_g_up)) {
                        view = power_menu_g;
                    }else if (animation.equals(ani_menu_dc_down) || animation.equals(ani_menu_dc_up)) {
                        view = power_menu_dc;
                    }
                    if (view != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Down animations shift the button one height lower and up animations one
                        // height higher. For example, a 162 px button at topMargin 27 goes to 189
                        // after down and back to 27 after up.
                        if (animation.equals(ani_menu_ho_down) || animation.equals(ani_menu_n_down) 
                        	 || animation.equals(ani_menu_g_down) || animation.equals(ani_menu_dc_down)) {
                            params.topMargin += view.getHeight();
                        }else if (animation.equals(ani_menu_ho_up) || animation.equals(ani_menu_n_up) 
                        	 || animation.equals(ani_menu_g_up) ||animation.equals(ani_menu_dc_up)) {
                            params.topMargin -= view.getHeight();
                        }
                        view.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        };
        ani_menu_ho_down.setAnimationListener(al);
        ani_menu_ho_up.setAnimationListener(al);
        ani_menu_n_down.setAnimationListener(al);
        ani_menu_n_up.setAnimationListener(al);
        ani_menu_g_down.setAnimationListener(al);
        ani_menu_g_up.setAnimationListener(al);
        ani_menu_dc_down.setAnimationListener(al);
        ani_menu_dc_up.setAnimationListener(al);
    }

    /**
     * Booster status is queried only once a throttle id greater than zero has been assigned;
     * otherwise nothing is sent.
     */
    public void RequestPowerStatus()
    {
        if(Env.ThrottleID > 0){
            StatusRequest sr = new StatusRequest(Env.ThrottleID, _DXDCNET_DEVICE_TYPE.T_BOOSTER,1);
            activity.sendCommand(sr);
        }

    }

    /**
     * With all true, every mode button is shown; otherwise only the button for the activity's
     * current mode is shown. A mode outside the four cases leaves visibility unchanged, and
     * nothing happens at all while HIDE_MENU is set.
     */
    private void SetMenuShow(boolean all) {
        if (!HIDE_MENU) {
            if (all) {
                SetMenuModeStatus(true, true, true, true);
            } else {
                switch (activity.GetPowerMode()) {
                    case HO:
                        SetMenuModeStatus(true, false, false, false);
                        break;
                    case N:
                        SetMenuModeStatus(false, true, false, false);
                        break;
                    case G:
                        SetMenuModeStatus(false, false, true, false);
                        break;
                    case DC:
                        SetMenuModeStatus(false, false, false, true);
                        break;
                }
            }
        }
    }

    /**
     * The main button is always made visible here, whatever the mode flags are.
     */
    private void SetMenuModeStatus(boolean ho, boolean n, boolean g, boolean dc) {
        SetMenuVisiable(true, ho, n, g, dc);
    }

    /**
     * Hidden buttons become INVISIBLE rather than GONE, so they keep their layout space and the
     * top positions that the open and close checks read.
     */
    private void SetMenuVisiable(boolean main, boolean ho, boolean n, boolean g, boolean dc) {
        power_menu_button.setVisibility(main ? View.VISIBLE : View.INVISIBLE);
        power_menu_ho.setVisibility(ho ? View.VISIBLE : View.INVISIBLE);
        power_menu_n.setVisibility(n ? View.VISIBLE : View.INVISIBLE);
        power_menu_g.setVisibility(g ? View.VISIBLE : View.INVISIBLE);
        power_menu_dc.setVisibility(dc ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides the main button too. Because the flag is set, later SetMenuShow calls from handlers or
     * menu actions cannot re-show anything.
     */
    public void hideMenu()
    {
        HIDE_MENU = true;
        SetMenuVisiable(false, false, false, false, false);
    }

    /**
     * The flag is cleared first because SetMenuShow ignores calls while it is set. Then only the
     * current mode's button is shown.
     */
    public void showMenu()
    {
        HIDE_MENU = false;
        power_menu_button.setVisibility(View.VISIBLE);
        SetMenuShow(false);
    }

    /**
     * The expanded flag is set before all buttons are shown. Only buttons whose top lies in [0,
     * height) are animated down, so a button already shifted lower by an earlier down animation is
     * not pushed a second time.
     */
    private void OpenPowerModeMenu() {
        activity.IsMenuExpand = true;
        SetMenuShow(true);
        if (power_menu_ho.getTop() >= 0 && power_menu_ho.getTop() < power_menu_ho.getHeight()) {
            power_menu_ho.startAnimation(ani_menu_ho_down);
        }
        if (power_menu_n.getTop() >= 0 && power_menu_n.getTop() < power_menu_n.getHeight()) {
            power_menu_n.startAnimation(ani_menu_n_down);
        }
        if (power_menu_g.getTop() >= 0 && power_menu_g.getTop() < power_menu_g.getHeight()) {
            power_menu_g.startAnimation(ani_menu_g_down);
        }
        if (power_menu_dc.getTop() >= 0 && power_menu_dc.getTop() < power_menu_dc.getHeight()) {
            power_menu_dc.startAnimation(ani_menu_dc_down);
        }
    }

    private void ClosePowerModeMenu() {
        activity.IsMenuExpand = false;
        SetMenuShow(false);
        // Only buttons whose top is more than one height down, as after a down animation, are
        // animated back up. With height 162, a top of 189 qualifies and 27 does not.
        if (power_menu_ho.getTop() > power_menu_ho.getHeight()) {
            power_menu_ho.startAnimation(ani_menu_ho_up);
        }
        if (power_menu_n.getTop() > power_menu_n.getHeight()) {
            power_menu_n.startAnimation(ani_menu_n_up);
        }
        if (power_menu_g.getTop() > power_menu_g.getHeight()) {
            power_menu_g.startAnimation(ani_menu_g_up);
        }
        if (power_menu_dc.getTop() > power_menu_dc.getHeight()) {
            power_menu_dc.startAnimation(ani_menu_dc_up);
        }
    }

    /**
     * Closing is posted to a handler instead of being run directly, so it happens later on that
     * handler's looper. Nothing is posted when the menu is already collapsed.
     */
    public void CheckMenuExpand() {
        if (activity.IsMenuExpand) {
            Message msg = handlerMenuClose.obtainMessage();
            handlerMenuClose.sendMessage(msg);
        }
    }
    /**
     * The handler is bound at field initialisation to the constructing thread's looper. Returning
     * false lets Handler.handleMessage also run, and the base implementation does nothing.
     */
    private final Handler handlerMenuClose = new Handler(msg -> {
        ClosePowerModeMenu();
        return false;
    });

    /**
     * Refreshes which mode button is visible after a mode change, deferred through
     * handlerPowerMode.
     */
    public void SetViewPowerMode()
    {
        Message msg = handlerPowerMode.obtainMessage();
        handlerPowerMode.sendMessage(msg);
    }
    private final Handler handlerPowerMode = new Handler(msg-> {
        SetMenuShow(false);
        return false;
    });
    
    public void SetViewPowerStatus(POWER_STATUS status)
    {
        // Entering DCC or DC power collapses an open mode menu before the icon changes.
        if (status == POWER_STATUS.DCC || status == POWER_STATUS.DC) {
            CheckMenuExpand();
        }
        Message msg = handlerPowerStatus.obtainMessage();
        // The status is encoded in msg.what as 1 for DCC, 2 for DC, 3 for OFF and 4 for OFFLINE.
        // Any other status becomes 0, and the handler leaves the icon unchanged for it.
        switch (status) {
            case OFF:
                msg.what = 3;
                break;
            case DCC:
                msg.what = 1;
                break;
            case DC:
                msg.what = 2;
                break;
            case OFFLINE:
                msg.what = 4;
                break;
            default:
                msg.what = 0;
                break;
        }
        handlerPowerStatus.sendMessage(msg);
    }
    private final Handler handlerPowerStatus = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each code maps to one drawable for the main button. Only its image changes, not its
            // visibility or the mode buttons.
            switch (msg.what) {
                case 1:
                	power_menu_button.setImageResource(R.drawable.power_button_on_dcc);
                    break;
                case 2:
                	power_menu_button.setImageResource(R.drawable.power_button_on_dc);
                    break;
                case 3:
                    power_menu_button.setImageResource(R.drawable.power_button_off);
                    break;
                case 4:
                	power_menu_button.setImageResource(R.drawable.power_button_offline);
                    break;
            }
            return false;
        }
    });
}
