/*
 * Runs a full-screen editor where track pieces and switches are dragged from three toolbar menus
 * onto a scrollable grid. A long press picks up a placed piece to move it, a drop on the recycle
 * button deletes it, and a short tap on a switch opens a dialog for its number, address and
 * reverse setting. Every touch goes through onTouch, which picks create, drag, scroll or drop
 * steps by view id and action. These steps share the touch start point, the move_start_*
 * rectangle, move_rail and the rail_move flags, so each gesture must begin with a DOWN. The rails
 * array mirrors the views in map_grid cell by cell; LoadStation fills both from Env.CURRENT_LAYOUT
 * and SaveStation writes them back. Switch states are requested and tested over UDP, and replies
 * arriving in onReceiveData redraw the matching switches.
 */
package com.evvadex.d9000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.evvadex.d9000.event.UdpEvent;
import com.evvadex.d9000.layout.controls.ARail;
import com.evvadex.d9000.layout.controls.LayoutMapGrid;
import com.evvadex.d9000.layout.controls.RCRail;
import com.evvadex.d9000.layout.controls.RCSwitch;
import com.evvadex.d9000.layout.json.DXJSONBranch;
import com.evvadex.d9000.layout.json.DXJSONGrid;
import com.evvadex.d9000.layout.json.DXJSONStation;
import com.evvadex.d9000.log.DEBUG_SWITCH;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.UDPConnection;

import evvadex.Netpacket.V2.base._DXDCNET_ACCESSORY_SWITCH_STATUS;
import evvadex.Netpacket.V3.AccessoryControlDcc;
import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceFeedback;
import evvadex.Netpacket.V3.LocoBlock;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements UdpEvent so that, once onResume registers it, UDP packets arrive in onReceiveData;
 * implements OnTouchListener so the menu buttons, the menu items, the toolbar and both scroll
 * views share the one onTouch dispatcher.
 */
public class LayoutRailEditActivity extends Activity implements UdpEvent, View.OnTouchListener {

    /**
     * Holds the placed rail views; its getGridRows and getGridColumn give the size of the rails
     * array.
     */
    protected LayoutMapGrid map_grid;

    /**
     * Floating image that follows the finger while a piece is carried. It is placed in screen
     * pixels corrected by the cutout offset, and ResetMoveButton hides it after each drop.
     */
    protected ImageView move_button;
    protected ImageView menu_button1;
    protected ImageView menu_button2;
    protected ImageView menu_button3;
    protected ImageView recycle_button;
    protected ImageView return_button;
    protected ImageView control_button;
    protected ImageView save_button;

    protected ScrollView scrollV;
    protected HorizontalScrollView scrollH;

    protected RelativeLayout menu_list_1;
    protected RelativeLayout menu_list_2;
    protected RelativeLayout menu_list_3;

    protected GridLayout menu_list_1_grid;
    protected GridLayout menu_list_2_grid;
    protected GridLayout menu_list_3_grid;

    /**
     * Used as a set of accessory group numbers (each key maps to itself), so LoadAllRailStatus
     * sends one request per group even when several switches share it.
     */
    protected HashMap<Integer, Integer> access_list = new HashMap<>();

    /**
     * Milliseconds a menu button must stay pressed before a new piece is created instead of the
     * menu list being toggled.
     */
    protected int touch_menu_delay = 200;
    /**
     * Milliseconds a placed rail must stay pressed before OnMapTouch lifts it for moving.
     */
    protected int touch_move_delay = 200;
    /**
     * Fraction of one cell a finger may drift before the long press and the tap-to-setup are
     * cancelled; with 135 px cells that is 67.5 px.
     */
    protected float touch_move_range = 0.5f;

    /**
     * rails[row][col] holds the view drawn in that cell, or null when the cell is empty; it is
     * sized in onCreate from map_grid.
     */
    protected ARail[][] rails = null;

    /**
     * True while move_button is carrying a piece, whether it is new from a menu or lifted from the
     * grid; OnRailMove only drags when this is set.
     */
    protected boolean rail_move = false;
    /**
     * True only when the carried piece was lifted from the grid, which decides whether a failed
     * drop puts it back or deletes it.
     */
    protected boolean rail_move_edit = false;
    /**
     * Set by a scroll beyond touch_move_range or by a release, so the pending long-press runnable
     * in OnMapTouch does nothing when it fires.
     */
    protected boolean rail_move_cancel = false;
    /**
     * Type of the carried piece. AddRail builds an RCRail for 100 to 199 and an RCSwitch for 200
     * to 299.
     */
    protected int rail_type = 100;

    /**
     * Type each menu button creates on a long press. Menu_change replaces it with the item last
     * picked from that button's list.
     */
    protected int menu1_type = 100;
    protected int menu2_type = 200;
    protected int menu3_type = 204;

    /**
     * Top-left corner of each dropdown list, set in CreateUI to sit just under its menu button.
     */
    protected int menu1_x = 0;
    protected int menu1_y = 0;

    protected int menu2_x = 0;
    protected int menu2_y = 0;

    protected int menu3_x = 0;
    protected int menu3_y = 0;

    protected int menu_padding = 0;
    /**
     * Added to each list's vertical position; it stays 0 here, so the lists touch the bottom of
     * their buttons.
     */
    protected int menu_v_offset = 0;

    /**
     * Full display size in pixels, including system bars, from getRealMetrics.
     */
    protected float screen_width = 0;
    protected float screen_height = 0;

    protected int toolbar_height = 0;
    protected int button_width = 0;
    protected int button_height = 0;

    /**
     * Offset from raw screen coordinates to layout coordinates, measured once on the first touch
     * by FixCutout and subtracted wherever a screen position places move_button or is compared
     * with the recycle button.
     */
    protected boolean screen_cutout_fixed = false;
    protected int screen_cutout_x = 0;
    protected int screen_cutout_y = 0;

    protected int toolbar_button_margin = 0;
    protected int toolbar_top_margin = 0;
    protected int toolbar_left_margin = 0;

    /**
     * Grid geometry: map_left and map_top are the grid's screen position, measured after layout in
     * onCreate, and all raw-to-cell conversions use them.
     */
    protected int map_width = 0;
    protected int map_height = 0;
    protected int map_left = 0;
    protected int map_top = 0;
    /**
     * Cell size in pixels; equal to the toolbar button size so the dragged icon and the placed
     * piece match.
     */
    protected int map_grid_size_x = 0;
    protected int map_grid_size_y = 0;
    /**
     * Scroll position saved at touch down; OnMapScroll scrolls relative to it so the content
     * follows the finger.
     */
    protected int map_scroll_x = 0;
    protected int map_scroll_y = 0;

    /**
     * Raw screen point of the touch that started the current gesture; drags add the finger's
     * offset from it.
     */
    protected int touch_start_x = 0;
    protected int touch_start_y = 0;

    /**
     * Screen rectangle of the piece at the start of a drag (corrected by the cutout offset), and
     * the grid cell that was touched.
     */
    protected int move_start_left = 0;
    protected int move_start_top = 0;
    protected int move_start_right = 0;
    protected int move_start_bottom = 0;
    protected int move_start_row = 0;
    protected int move_start_col = 0;

    /**
     * View lifted from the grid and re-added on drop; null while a new piece from a menu is
     * carried, so the drop builds a fresh view.
     */
    protected ARail move_rail = null;

    /**
     * Unsaved-changes flag. The return and control buttons ask for confirmation while it is set,
     * and only a successful SaveStation clears it.
     */
    protected boolean rail_changed = false;

    /**
     * Ids passed to LoadStation and SaveStation; both only act when they are 0.
     */
    protected int current_layout_id = 0;
    protected int current_station_id = 0;


    protected RelativeLayout toolbar;

    /**
     * Set when a menu button or item is released, so the pending long-press runnable toggles the
     * menu list instead of creating a piece.
     */
    protected boolean menu_touch_cancel = false;
    protected boolean menu_list_1_open = false;
    protected boolean menu_list_2_open = false;
    protected boolean menu_list_3_open = false;

    /**
     * True from a touch on a placed rail until the finger drifts past touch_move_range; a release
     * while it is set opens that rail's setup dialog.
     */
    private boolean touch_move_window = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.rail_layout_edit);


        // Registers this activity in the app-wide list; onDestroy removes it again.
        ActivityList.addActivity(this);


        // Tells other code the layout is being edited; only BacktoRun clears it.
        Env.LAYOUT_IS_EDIT = true;

        toolbar = findViewById(R.id.layout_edit_toolbar);
        map_grid = findViewById(R.id.layout_edit_main_grid);
        move_button = findViewById(R.id.layout_edit_move_button);
        menu_button1 = findViewById(R.id.layout_edit_menu_button1);
        menu_button2 = findViewById(R.id.layout_edit_menu_button2);
        menu_button3 = findViewById(R.id.layout_edit_menu_button3);
        recycle_button = findViewById(R.id.layout_edit_recycle_button);
        return_button = findViewById(R.id.layout_edit_back_button);
        control_button = findViewById(R.id.layout_edit_control_button);
        save_button = findViewById(R.id.layout_edit_save_button);

        scrollV = findViewById(R.id.layout_edit_scroll_v);
        scrollH = findViewById(R.id.layout_edit_scroll_h);


        menu_list_1 = findViewById(R.id.layout_edit_menu_list1);
        menu_list_2 = findViewById(R.id.layout_edit_menu_list2);
        menu_list_3 = findViewById(R.id.layout_edit_menu_list3);

        menu_list_1_grid = findViewById(R.id.layout_edit_menu_list1_grid);
        menu_list_2_grid = findViewById(R.id.layout_edit_menu_list2_grid);
        menu_list_3_grid = findViewById(R.id.layout_edit_menu_list3_grid);

        // The array must exist before CreateUI, LoadStation or any touch reads it, so it is
        // allocated right after the grid view is found.
        rails = new ARail[map_grid.getGridRows()][map_grid.getGridColumn()];

        // Sizes every view from the screen metrics and builds the menu items. Their view ids (100
        // to 109 and 200 to 207) are used directly as rail types.
        CreateUI();

        menu_button1.setOnTouchListener(this);
        menu_button2.setOnTouchListener(this);
        menu_button3.setOnTouchListener(this);

        toolbar.setOnTouchListener(this);

        scrollH.setOnTouchListener(this);
        scrollV.setOnTouchListener(this);

        // With no unsaved changes this goes straight to the run screen; otherwise a dialog offers
        // save then leave, leave without saving, or cancel to stay.
        return_button.setOnClickListener((v) -> {

            if (!rail_changed) {

                BacktoRun();

            } else {

                AlertDialog.Builder return_confirm = new AlertDialog.Builder(this);
                return_confirm.setTitle(R.string.layout_return_save_confirm);
                return_confirm.setPositiveButton(
                        R.string.layout_return_save_ok,
                        (dialog, which) -> {
                            SaveStation(current_layout_id);
                            BacktoRun();
                        });
                return_confirm.setNeutralButton(
                        R.string.layout_return_save_ignore,
                        (dialog, which) -> BacktoRun());
                return_confirm.setNegativeButton(
                        getString(R.string.layout_return_save_cancel),
                        (dialog, which) -> dialog.cancel());
                AlertDialog dlg = return_confirm.create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();

            }

        });

        // Same three-way choice as the return button, but leaving opens the main screen, and this
        // activity is not finished.
        control_button.setOnClickListener((v) -> {

            if (!rail_changed) {

                BackToMain();

            } else {

                AlertDialog.Builder return_confirm = new AlertDialog.Builder(this);
                return_confirm.setTitle(R.string.layout_return_save_confirm);
                return_confirm.setPositiveButton(
                        R.string.layout_return_save_ok,
                        (dialog, which) -> {
                            SaveStation(current_layout_id);
                            BackToMain();
                        });
                return_confirm.setNeutralButton(
                        R.string.layout_return_save_ignore,
                        (dialog, which) -> BackToMain());

                return_confirm.setNegativeButton(
                        getString(R.string.layout_return_save_cancel),
                        (dialog, which) -> dialog.cancel());
                AlertDialog dlg = return_confirm.create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();

            }


        });

        // Asks before saving; the save itself runs in SaveStation, which shows its own success or
        // failure toast.
        save_button.setOnClickListener((v) -> {

            AlertDialog.Builder return_confirm = new AlertDialog.Builder(this);
            return_confirm.setTitle(R.string.layout_save_confirm);
            return_confirm.setPositiveButton(
                    R.string.layout_save_ok,
                    (dialog, which) -> SaveStation(current_layout_id));

            return_confirm.setNegativeButton(
                    getString(R.string.layout_save_cancel),
                    (dialog, which) -> dialog.cancel());
            AlertDialog dlg = return_confirm.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();


        });

        // Runs after the first layout pass, when the grid has its real size and screen position.
        // Until then map_left and map_top are 0, so earlier touches would map to wrong cells.
        map_grid.post(() ->
        {

            map_width = map_grid.getWidth();
            map_height = map_grid.getHeight();

            int[] xy = new int[]{0, 0};
            map_grid.getLocationOnScreen(xy);

            map_left = xy[0];
            map_top = xy[1];

            PrintLog("grid size      (" + map_width + "," + map_height + ") , position (" + map_left + "," + map_top + ")");

        });

        // Every re-layout of the grid, including those caused by LoadStation adding views, sends
        // the switch status requests again.
        map_grid.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
        {

            LoadAllRailStatus();

        });


    }

    @Override
    protected void onResume() {

        super.onResume();
        // From here on, UDP replies are delivered to onReceiveData.
        UDPConnection.SetListener(this);
    
        /*
            Load Layout-Station json file
         */

        map_grid.post(() ->
        {

            // Without both storage permissions the station is loaded with ids 0 and 0 whatever the
            // current ids hold; with the default ids both branches make the same call.
            if (Env.hasPermissionStorageWrite && Env.hasPermissionStorageRead) {

                LoadStation(current_layout_id, current_station_id);

            } else {

                LoadStation(0, 0);

            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityList.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to the run screen without the unsaved-changes check the return button makes.
        // Every other key returns true, so it counts as handled and goes no further.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            BacktoRun();
            return false;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Masking the action lets a second finger's down and up be handled like the first
        // finger's.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                // Only the first DOWN after start measures the cutout offset; later calls return
                // at once.
                FixCutout(v, event);

                // Each inner case returns, so a DOWN never falls through into the release handling
                // below.
                switch (v.getId()) {

                    case R.id.layout_edit_menu_button1:
                    case R.id.layout_edit_menu_button2:
                    case R.id.layout_edit_menu_button3:
                        OnMenuRailCreate(v, event);
                        return true;
                    // The horizontal scroller asks its parent not to intercept, so the vertical
                    // ScrollView does not take over a drag that started here.
                    case R.id.layout_edit_scroll_h:

                        v.getParent().requestDisallowInterceptTouchEvent(true);

                        Menu_close(v);
                        OnMapTouch(v, event);
                        return true;
                    case R.id.layout_edit_scroll_v:

                        Menu_close(v);
                        OnMapTouch(v, event);
                        // Returning false lets the ScrollView run its own touch handling after
                        // this listener.
                        return false;

                    case R.id.layout_edit_toolbar:

                        Menu_close(v);
                        return false;
                    // Any other view reaching here is one of the menu items built in CreateUI;
                    // pressing one starts carrying its piece at once.
                    default:

                        Menu_close(v);
                        OnMenuItemRailCreate(v, event);
                        return true;

                }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                // On the map a release stops the pending long press. It drops a lifted rail, or,
                // if the finger never drifted, opens the setup dialog of the rail under the start
                // point.
                if (v.getId() == scrollH.getId() || v.getId() == scrollV.getId()) {

                    rail_move_cancel = true;

                    if (rail_move_edit) {

                        OnRailPut(event);
                        rail_move_edit = false;
                    } else {

                        // Short tap on a placed rail opens its setup dialog
                        ARail rail = IsOnGrid(move_start_row, move_start_col) ? rails[move_start_row][move_start_col] : null;
                        if (rail != null && touch_move_window) {

                            OpenSetup(move_start_row, move_start_col, rail);

                        }

                    }

                } else {

                    // On a menu button or item a release tells the pending timer to toggle the
                    // menu list, then drops any carried piece. A drop above the map top, as on the
                    // toolbar, adds nothing new.
                    menu_touch_cancel = true;
                    OnRailPut(event);

                }

                return false;
            case MotionEvent.ACTION_CANCEL:

                // A cancelled gesture on a menu button, or on a view with no id, is finished like
                // a release so the carried piece is dropped and move_button hidden.
                if ((v.getId()) == R.id.layout_edit_menu_button1 || (v.getId()) == R.id.layout_edit_menu_button2 || (v.getId()) == R.id.layout_edit_menu_button3 || (v.getId()) == -1) {

                    OnRailPut(event);

                }

                return false;
            case MotionEvent.ACTION_MOVE:

                switch (v.getId()) {

                    // Dragging off a menu button closes its list and moves the carried piece;
                    // nothing moves if the long press has not yet created one.
                    case R.id.layout_edit_menu_button1:
                    case R.id.layout_edit_menu_button2:
                    case R.id.layout_edit_menu_button3:

                        Menu_close(v);
                        OnRailMove(v, event);

                        return false;
                    case R.id.layout_edit_scroll_h:
                    case R.id.layout_edit_scroll_v:

                        // A lifted rail follows the finger; with nothing lifted the drag scrolls
                        // the map.
                        if (rail_move_edit) {

                            OnRailMove(v, event);

                        } else {

                            OnMapScroll(v, event);
                        }
                        return true;
                    default:
                        OnRailMove(v, event);
                        return true;
                }
        }


        return false;
    }

    /**
     * Derives every size from the shorter screen side and lays the toolbar out left to right. On a
     * 1080 px short side: toolbar 180, buttons and grid cells 135, gap 22 ((180-135)/2 with
     * integer division).
     */
    private void CreateUI() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);//分辨率高（有虚拟菜单栏），设置大小不变 getMetrics方法

        screen_width = (dm.widthPixels);
        screen_height = (dm.heightPixels);

        PrintLog("Screen size      : (" + screen_width + "," + screen_height + ")");

        // The int cast binds to Math.min before the divisions by 8 and 16, so those are integer
        // divisions; the toolbar height alone is divided as a float.
        toolbar_height = (int) (Math.min(screen_width, screen_height) / 6.0f);

        button_width = (int) Math.min(screen_width, screen_height) / 8;
        button_height = (int) Math.min(screen_width, screen_height) / 8;

        toolbar_button_margin = (int) Math.min(screen_width, screen_height) / 16;

        toolbar_top_margin = (toolbar_height - button_height) / 2;
        toolbar_left_margin = (toolbar_height - button_height) / 2;

        menu_padding = button_height / 20;

        // Grid cells and toolbar buttons share one size, so a piece dragged from the toolbar
        // covers exactly one cell.
        map_grid_size_x = button_width;
        map_grid_size_y = button_height;

        /*
            Change tool bar position
         */

        RelativeLayout.LayoutParams toolbar_param_main = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        toolbar_param_main.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        toolbar_param_main.leftMargin = 0;
        toolbar_param_main.topMargin = 0;
        toolbar_param_main.rightMargin = 0;
        toolbar_param_main.bottomMargin = 0;
        toolbar_param_main.height = toolbar_height;
        toolbar.setLayoutParams(toolbar_param_main);

        PrintLog("Toolbar height      : " + toolbar_height);
        PrintLog("Toolbar button size : " + button_width + " * " + button_height + " , margin : " + toolbar_button_margin);

        ViewGroup.LayoutParams gird_param_main = map_grid.getLayoutParams();
        // The grid is made large enough for all its cells; the two scroll views provide panning
        // when it is larger than the screen.
        gird_param_main.height = button_height * map_grid.getGridRows();
        gird_param_main.width = button_width * map_grid.getGridColumn();
        map_grid.setLayoutParams(gird_param_main);

        /*
            Change ScrollView UI
         */

        RelativeLayout.LayoutParams scroll_param_main = (RelativeLayout.LayoutParams) scrollV.getLayoutParams();
        scroll_param_main.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        scroll_param_main.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        scroll_param_main.leftMargin = 0;
        // The scroll area starts below the toolbar, so map_top is at least the toolbar height once
        // laid out.
        scroll_param_main.topMargin = toolbar_height;
        scroll_param_main.rightMargin = 0;
        scroll_param_main.bottomMargin = 0;

        scrollV.setLayoutParams(scroll_param_main);

        /*
            Change menu button size
         */

        PrintLog("Menu button size    : " + button_width + " * " + button_height + " , padding : " + menu_padding);


        // Buttons step right by one gap plus one button width. With the numbers above, control
        // sits at 22, recycle at 179, menus 1 to 3 at 336, 493 and 650.
        int current_left = toolbar_left_margin;
        int current_top = toolbar_top_margin;

        RelativeLayout.LayoutParams move_button_param = (RelativeLayout.LayoutParams) control_button.getLayoutParams();
        move_button_param.leftMargin = current_left;
        move_button_param.topMargin = current_top;
        move_button_param.width = button_width;
        move_button_param.height = button_height;
        control_button.setLayoutParams(move_button_param);

        // A tenth of the button width on every side shrinks the control icon inside its square.
        control_button.setPadding(button_width / 10, button_width / 10, button_width / 10, button_width / 10);

        PrintLog("menu CT position (x:" + current_left + ",y:" + current_top + ")");

        current_left = current_left + toolbar_left_margin + button_width;

        RelativeLayout.LayoutParams recycle_button_param = (RelativeLayout.LayoutParams) recycle_button.getLayoutParams();
        recycle_button_param.leftMargin = current_left;
        recycle_button_param.topMargin = current_top;
        recycle_button_param.width = button_width;
        recycle_button_param.height = button_height;
        recycle_button.setLayoutParams(recycle_button_param);

        PrintLog("menu RC position (x:" + current_left + ",y:" + current_top + ")");

        current_left = current_left + toolbar_left_margin + button_width;

        RelativeLayout.LayoutParams menu_button1_param = (RelativeLayout.LayoutParams) menu_button1.getLayoutParams();
        menu_button1_param.leftMargin = current_left;
        menu_button1_param.topMargin = current_top;
        menu_button1_param.width = button_width;
        menu_button1_param.height = button_height;
        menu_button1.setLayoutParams(menu_button1_param);

        menu1_x = current_left;
        menu1_y = current_top + button_height + menu_v_offset;

        PrintLog("menu #1 position (x:" + current_left + ",y:" + current_top + ")");


        /*
            Menu #1 GridLayout
         */

        RelativeLayout.LayoutParams menu1_param = (RelativeLayout.LayoutParams) menu_list_1.getLayoutParams();
        // Menu list 1 is three columns by four rows of button-sized cells.
        menu1_param.width = 3 * button_width;
        menu1_param.height = 4 * button_height;
        menu1_param.leftMargin = menu1_x;
        menu1_param.topMargin = menu1_y;
        menu_list_1.setLayoutParams(menu1_param);

        PrintLog("menu #1 start    (x:" + menu1_x + ",y:" + menu1_y + ")");

        // Ten plain-rail items with ids 100 to 109; each id is the rail type the item creates, and
        // a missing drawable falls back to the generic rail icon.
        for (int i = 0; i < 10; i++) {

            ImageView rail_button = new ImageView(this);
            rail_button.setId(100 + i);
            rail_button.setImageResource(Env.GET_RES_ID_BY_NAME(this, "drawable", "layout_icon_rail_" + i, R.drawable.layout_icon_rail));
            rail_button.setScaleType(ImageView.ScaleType.FIT_XY);
            rail_button.setBackgroundResource(R.drawable.layout_icon_background);

            GridLayout.LayoutParams grid_layout_param = new GridLayout.LayoutParams();
            grid_layout_param.width = button_width;
            grid_layout_param.height = button_height;

            // The first column keeps its fourth cell free
            if (i < 3) {
                grid_layout_param.rowSpec = GridLayout.spec(i % 4, 1);
                grid_layout_param.columnSpec = GridLayout.spec(i / 4, 1);
            } else {
                // Shifting by one skips row 3 of column 0. For example i = 3 lands at row 0,
                // column 1, and i = 9 at row 2, column 2, giving columns of 3, 4 and 3 items.
                grid_layout_param.rowSpec = GridLayout.spec((i + 1) % 4, 1);
                grid_layout_param.columnSpec = GridLayout.spec((i + 1) / 4, 1);
            }


            rail_button.setOnTouchListener(this);
            this.menu_list_1_grid.addView(rail_button, grid_layout_param);
        }

        current_left = current_left + toolbar_left_margin + button_width;

        RelativeLayout.LayoutParams menu_button2_param = (RelativeLayout.LayoutParams) menu_button2.getLayoutParams();
        menu_button2_param.leftMargin = current_left;
        menu_button2_param.topMargin = current_top;
        menu_button2_param.width = button_width;
        menu_button2_param.height = button_height;
        menu_button2.setLayoutParams(menu_button2_param);

        menu2_x = current_left;
        menu2_y = current_top + button_height + menu_v_offset;

        PrintLog("menu #2 position (x:" + current_left + ",y:" + current_top + ")");


        /*
            Menu #2 GridLayout
         */

        RelativeLayout.LayoutParams menu2_param = (RelativeLayout.LayoutParams) menu_list_2.getLayoutParams();
        menu2_param.width = button_width;
        menu2_param.height = 4 * button_height;
        menu2_param.leftMargin = menu2_x;
        menu2_param.topMargin = menu2_y;
        menu_list_2.setLayoutParams(menu2_param);

        PrintLog("menu #2 start    (x:" + menu2_x + ",y:" + menu2_y + ")");

        // Menu list 2 is a single column of four switch items with ids and types 200 to 203.
        for (int i = 0; i < 4; i++) {

            ImageView rail_button = new ImageView(this);
            rail_button.setId(200 + i);
            rail_button.setImageResource(Env.GET_RES_ID_BY_NAME(this, "drawable", "layout_icon_switch_l_" + i, R.drawable.layout_icon_rail));
            rail_button.setScaleType(ImageView.ScaleType.FIT_XY);
            rail_button.setBackgroundResource(R.drawable.layout_icon_background);

            GridLayout.LayoutParams grid_layout_param = new GridLayout.LayoutParams();
            grid_layout_param.width = button_width;
            grid_layout_param.height = button_height;
            grid_layout_param.rowSpec = GridLayout.spec(i % 4, 1);
            grid_layout_param.columnSpec = GridLayout.spec(i / 4, 1);


            rail_button.setOnTouchListener(this);
            this.menu_list_2_grid.addView(rail_button, grid_layout_param);
        }

        current_left = current_left + toolbar_left_margin + button_width;

        RelativeLayout.LayoutParams menu_button3_param = (RelativeLayout.LayoutParams) menu_button3.getLayoutParams();
        menu_button3_param.leftMargin = current_left;
        menu_button3_param.topMargin = current_top;
        menu_button3_param.width = button_width;
        menu_button3_param.height = button_height;
        menu_button3.setLayoutParams(menu_button3_param);

        menu3_x = current_left;
        menu3_y = current_top + button_height + menu_v_offset;

        PrintLog("menu #3 position (x:" + current_left + ",y:" + current_top + ")");


        /*
            Menu #3 GridLayout
         */

        RelativeLayout.LayoutParams menu3_param = (RelativeLayout.LayoutParams) menu_list_3.getLayoutParams();
        menu3_param.width = button_width;
        menu3_param.height = 4 * button_height;
        menu3_param.leftMargin = menu3_x;
        menu3_param.topMargin = menu3_y;
        menu_list_3.setLayoutParams(menu3_param);

        PrintLog("menu #3 start    (x:" + menu3_x + ",y:" + menu3_y + ")");

        // Menu list 3 holds switch types 204 to 207; the drawable suffix is the loop index itself,
        // matching getRailImageResource, which uses type % 200.
        for (int i = 4; i < 8; i++) {

            ImageView rail_button = new ImageView(this);
            rail_button.setId(200 + i);
            rail_button.setImageResource(Env.GET_RES_ID_BY_NAME(this, "drawable", "layout_icon_switch_r_" + i, R.drawable.layout_icon_rail));
            rail_button.setScaleType(ImageView.ScaleType.FIT_XY);
            rail_button.setBackgroundResource(R.drawable.layout_icon_background);

            GridLayout.LayoutParams grid_layout_param = new GridLayout.LayoutParams();
            grid_layout_param.width = button_width;
            grid_layout_param.height = button_height;
            grid_layout_param.rowSpec = GridLayout.spec((i - 4) % 4, 1);
            // Rows count from 0 again by subtracting 4; (i - 4) / 4 is always 0 here, so all four
            // items share one column.
            grid_layout_param.columnSpec = GridLayout.spec((i - 4) / 4, 1);


            rail_button.setOnTouchListener(this);
            this.menu_list_3_grid.addView(rail_button, grid_layout_param);
        }

        /*
            Return and Save Button
         */

        RelativeLayout.LayoutParams save_button_param = (RelativeLayout.LayoutParams) save_button.getLayoutParams();
        // Save and return are positioned by rightMargin: return one gap from the edge, save one
        // button width and two gaps from it.
        save_button_param.width = button_width;
        save_button_param.height = button_height;
        save_button_param.rightMargin = (2 * toolbar_left_margin + button_width);
        save_button_param.topMargin = toolbar_top_margin;
        save_button.setLayoutParams(save_button_param);

        PrintLog("menu SV position (x:" + current_left + ",y:" + current_top + ")");

        RelativeLayout.LayoutParams return_button_param = (RelativeLayout.LayoutParams) return_button.getLayoutParams();
        return_button_param.width = button_width;
        return_button_param.height = button_height;
        return_button_param.rightMargin = toolbar_left_margin;
        return_button_param.topMargin = toolbar_top_margin;
        return_button.setLayoutParams(return_button_param);

        PrintLog("menu BK position (x:" + current_left + ",y:" + current_top + ")");

    }

    /**
     * Records the start of a map touch and, if a rail sits under the finger, arms a long press
     * that lifts it.
     */
    private void OnMapTouch(View v, MotionEvent event) {

        touch_start_x = (int) event.getRawX();
        touch_start_y = (int) event.getRawY();

        map_scroll_x = scrollH.getScrollX();
        map_scroll_y = scrollV.getScrollY();

        // The cast covers the whole float expression, then the division by the cell size
        // truncates. Example: raw y 400, map_top 180, scroll 270, cell 135 gives (400-180+270)/135
        // = 3.
        int row = (int) (event.getRawY() - map_top + map_scroll_y) / map_grid_size_y;
        int col = (int) (event.getRawX() - map_left + map_scroll_x) / map_grid_size_x;

        move_start_row = row;
        move_start_col = col;

        // Only a touch on a placed rail arms the long press. A touch on an empty cell, or beyond
        // the grid, just scrolls.
        View view = IsOnGrid(row, col) ? rails[row][col] : null;
        // rail_move_cancel is cleared only here, so the runnable below can fire only for a touch
        // that started on a placed rail.
        if (view != null) {

            rail_move_cancel = false;
            touch_move_window = true;

            int[] xy = new int[]{0, 0};
            view.getLocationOnScreen(xy);

            // Screen position minus the cutout offset gives the coordinates move_button is laid
            // out in.
            move_start_left = xy[0] - screen_cutout_x;
            move_start_top = xy[1] - screen_cutout_y;
            move_start_right = xy[0] - screen_cutout_x + button_width;
            move_start_bottom = xy[1] - screen_cutout_y + button_height;

            // Long press picks the rail up for moving
            v.postDelayed(() ->
            {

                // When it fires, the rail is taken out of both the view tree and the array and
                // kept in move_rail. move_button takes its place, and the recycle button's
                // background changes to show it can receive the rail.
                if (!rail_move_cancel) {

                    rail_type = rails[move_start_row][move_start_col].getRailType();

                    RelativeLayout.LayoutParams move_button_param = (RelativeLayout.LayoutParams) move_button.getLayoutParams();
                    move_button_param.width = button_width;
                    move_button_param.height = button_height;
                    move_button_param.leftMargin = move_start_left;
                    move_button_param.topMargin = move_start_top;
                    move_button.setLayoutParams(move_button_param);

                    move_button.layout(move_start_left, move_start_top, move_start_right, move_start_bottom);
                    move_button.setVisibility(View.VISIBLE);
                    move_button.setImageResource(getRailImageResource(rail_type));

                    move_rail = rails[move_start_row][move_start_col];
                    RemoveRail(move_rail);
                    RemoveRailAt(move_start_row, move_start_col);

                    recycle_button.setBackgroundResource(R.drawable.layout_icon_delete_background);

                    rail_move = true;
                    rail_move_edit = true;
                }

            }, touch_move_delay);


        } else {
            // A touch on an empty cell clears the lifted state, so its release is not taken for a
            // drop.
            rail_move_edit = false;
        }
    }

    /**
     * Used by the delayed menu runnable to check that the pressed view is one of the three toolbar
     * menu buttons.
     */
    private boolean IsMenuButton(View v) {
        return v.getId() == R.id.layout_edit_menu_button1 || v.getId() == R.id.layout_edit_menu_button2 || v.getId() == R.id.layout_edit_menu_button3;
    }

    /**
     * Scrolls both scroll views by the finger's movement since touch down, measured from the
     * scroll position saved then.
     */
    private void OnMapScroll(View v, MotionEvent event) {

        if ((v.getId()) == (scrollV.getId()) || (v.getId()) == (scrollH.getId())) {

            int moved_x = (int) event.getRawX() - touch_start_x;
            int moved_y = (int) event.getRawY() - touch_start_y;

            // Moving more than half a cell in either axis cancels both the pending lift and the
            // tap-to-setup for this touch.
            if (Math.abs(moved_x) > map_grid_size_x * touch_move_range || Math.abs(moved_y) > map_grid_size_y * touch_move_range) {

                rail_move_cancel = true;
                touch_move_window = false;
            }

            // Subtracting the delta makes the content follow the finger: saved scroll 270 and a
            // 100 px move to the right give scroll 170.
            scrollH.setScrollX(map_scroll_x - moved_x);
            scrollV.setScrollY(map_scroll_y - moved_y);

            // When the view stops at an edge, the saved base is set to that edge value, and later
            // deltas of the same drag are applied to it.
            if (scrollH.getScrollX() <= 0) {
                map_scroll_x = 0;
            }

            if (scrollH.getScrollX() >= (map_grid.getMeasuredWidth() - scrollH.getMeasuredWidth())) {
                map_scroll_x = map_grid.getMeasuredWidth() - scrollH.getMeasuredWidth();
            }

            if (scrollV.getScrollY() <= 0) {
                map_scroll_y = 0;
            }

            if (scrollV.getScrollY() >= (map_grid.getMeasuredHeight() - scrollV.getMeasuredHeight())) {
                map_scroll_y = map_grid.getMeasuredHeight() - scrollV.getMeasuredHeight();
            }

        }

    }

    /**
     * Starts the press on a menu button; after touch_menu_delay either a piece is created (still
     * pressed) or the list is toggled (released).
     */
    private void OnMenuRailCreate(View v, MotionEvent event) {

        menu_touch_cancel = false;

        int[] xy = new int[]{0, 0};
        v.getLocationOnScreen(xy);

        // The new piece starts over the pressed button, in cutout-corrected screen coordinates.
        move_start_left = xy[0] - screen_cutout_x;
        move_start_top = xy[1] - screen_cutout_y;
        move_start_right = xy[0] - screen_cutout_x + button_width;
        move_start_bottom = xy[1] - screen_cutout_y + button_height;


        touch_start_x = (int) event.getRawX();
        touch_start_y = (int) event.getRawY();

        // Long press creates a rail, short tap toggles the menu list
        v.postDelayed(() ->
        {

            if (!menu_touch_cancel) {

                // Passing move_button hits the default case of Menu_close, which hides all three
                // lists before the piece appears.
                Menu_close(move_button);

                OnRailCreate(v);

            } else {

                // Menu_open shows only the chosen list and hides the other two, so at most one
                // list is open.
                if (IsMenuButton(v)) {

                    if (v.getId() == R.id.layout_edit_menu_button1) {

                        if (menu_list_1_open) {
                            Menu_close(v);
                        } else {
                            Menu_open(v);
                        }

                    } else if (v.getId() == R.id.layout_edit_menu_button2) {

                        if (menu_list_2_open) {
                            Menu_close(v);
                        } else {
                            Menu_open(v);
                        }

                    } else if (v.getId() == R.id.layout_edit_menu_button3) {

                        if (menu_list_3_open) {
                            Menu_close(v);
                        } else {
                            Menu_open(v);
                        }

                    }

                }

            }

        }, touch_menu_delay);

    }

    /**
     * A menu item creates its piece at once, with no delay, starting from the item's own screen
     * rectangle.
     */
    private void OnMenuItemRailCreate(View v, MotionEvent event) {

        int[] xy = new int[]{0, 0};
        v.getLocationOnScreen(xy);

        move_start_left = xy[0] - screen_cutout_x;
        move_start_top = xy[1] - screen_cutout_y;
        move_start_right = xy[0] - screen_cutout_x + button_width;
        move_start_bottom = xy[1] - screen_cutout_y + button_height;

        touch_start_x = (int) event.getRawX();
        touch_start_y = (int) event.getRawY();

        OnRailCreate(v);

    }

    /**
     * Takes the type from the pressed menu button's current default, or from a menu item's id,
     * then shows move_button over the start rectangle.
     */
    private void OnRailCreate(View v) {

        if (v.getId() == menu_button1.getId()) {
            rail_type = menu1_type;

        } else if (v.getId() == menu_button2.getId()) {
            rail_type = menu2_type;

        } else if (v.getId() == menu_button3.getId()) {
            rail_type = menu3_type;

        } else {

            rail_type = v.getId();
            // Picking an item also makes it the default of its menu button, so a later long press
            // on that button creates the same type.
            Menu_change(rail_type);
        }

        RelativeLayout.LayoutParams move_button_param = (RelativeLayout.LayoutParams) move_button.getLayoutParams();
        move_button_param.width = button_width;
        move_button_param.height = button_height;
        move_button_param.leftMargin = move_start_left;
        move_button_param.topMargin = move_start_top;
        move_button.setLayoutParams(move_button_param);
        // Calling layout directly puts move_button in place at once instead of waiting for the
        // next layout pass.
        move_button.layout(move_start_left, move_start_top, move_start_right, move_start_bottom);

        move_button.setVisibility(View.VISIBLE);
        move_button.setImageResource(getRailImageResource(rail_type));

        // Only rail_move is set, not rail_move_edit, so the drop builds a new view and a drop off
        // the map adds nothing.
        rail_move = true;

    }

    /**
     * Shifts move_button's start rectangle by the finger's offset from the touch start point;
     * nothing happens unless a piece is carried.
     */
    private void OnRailMove(View v, MotionEvent event) {

        if (rail_move) {

            Menu_close(v);

            int moved_x = (int) event.getRawX() - touch_start_x;
            int moved_y = (int) event.getRawY() - touch_start_y;

            move_button.setVisibility(View.VISIBLE);
            move_button.layout(move_start_left + moved_x, move_start_top + moved_y, move_start_right + moved_x, move_start_bottom + moved_y);

        }

    }

    /**
     * Finishes any drag: places the carried piece in the cell under the finger, puts a lifted rail
     * back or deletes it, then clears the carrying state.
     */
    private void OnRailPut(MotionEvent event) {

        recycle_button.setBackgroundResource(R.drawable.layout_icon_background);

        // The drop counts as on the map when it lies right of map_left and below map_top, up to
        // the screen edges.
        if (event.getRawX() >= map_left && event.getRawX() <= screen_width && event.getRawY() >= map_top && event.getRawY() <= screen_height) {

            // Guards the divisions below while the cell size is still 0, before CreateUI has run.
            if (map_grid_size_x > 0 && map_grid_size_y > 0) {

                // Uses the live scroll position, not the one saved at touch down, since the map
                // may have scrolled during the drag.
                int row = (int) (event.getRawY() - map_top + scrollV.getScrollY()) / map_grid_size_y;
                int col = (int) (event.getRawX() - map_left + scrollH.getScrollX()) / map_grid_size_x;

                // An empty target cell takes the carried rail, or a new rail of rail_type when
                // nothing was picked up. A drop beyond the grid counts as an occupied cell.
                if (IsOnGrid(row, col) && rails[row][col] == null) {

                    int current_x = col * map_grid_size_x;
                    int current_y = row * map_grid_size_y;

                    if (move_rail != null) {

                        AddRail(row, col, current_x, current_y, move_rail);
                        move_rail = null;

                    } else {

                        AddRail(row, col, current_x, current_y, rail_type);

                    }


                } else if (rail_move_edit) {

                    // Target cell is occupied: put the moved rail back where it came from
                    row = move_start_row;
                    col = move_start_col;

                    int current_x = col * map_grid_size_x;
                    int current_y = row * map_grid_size_y;

                    if (move_rail != null) {

                        AddRail(row, col, current_x, current_y, move_rail);
                        move_rail = null;

                    } else {

                        AddRail(row, col, current_x, current_y, rail_type);
                    }

                }

            }


        } else if (rail_move_edit) {

            // A lifted rail released over the recycle button stays removed. Its view was already
            // detached in OnMapTouch, so dropping the reference deletes it, and the layout is
            // marked changed.
            if (IsMoveInRecycleBin(event.getRawX(), event.getRawY())) {

                /*
                    if recycle moved rail
                 */

                setLayoutChange();
                move_rail = null;

            } else {

                // Outside the map and away from the recycle button, the lifted rail returns to the
                // cell derived from its start rectangle and the current scroll.
                int row = (move_start_top - map_top + scrollV.getScrollY()) / map_grid_size_y;
                int col = (move_start_left + scrollH.getScrollX()) / map_grid_size_x;

                int current_x = col * map_grid_size_x;
                int current_y = row * map_grid_size_y;

                if (move_rail != null) {

                    AddRail(row, col, current_x, current_y, move_rail);
                    move_rail = null;

                } else {

                    AddRail(row, col, current_x, current_y, rail_type);
                }

            }

        }

        // Reached on every drop, whatever the outcome, so no gesture can leave a piece carried or
        // move_button showing.
        rail_move = false;
        rail_move_edit = false;
        ResetMoveButton();

        PrintRails();

    }

    /**
     * Re-inserts an existing view, keeping its type, text and switch settings, at the given cell.
     * The view's size comes from map_grid.getBoxSize() and it is recorded in the array.
     */
    private void AddRail(int row, int col, int current_x, int current_y, ARail railView) {

        setLayoutChange();

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) map_grid.getBoxSize(), (int) map_grid.getBoxSize());
        param.topMargin = current_y;
        param.leftMargin = current_x;
        railView.setLayoutParams(param);
        map_grid.addView(railView);
        railView.setColumn(col);
        railView.setRow(row);
        rails[row][col] = railView;

    }

    /**
     * Marks the layout changed, then builds a new view with no model; the overload with a model
     * does not mark it itself, so loading from file leaves rail_changed as it was.
     */
    private void AddRail(int row, int col, int current_x, int current_y, int railType) {

        setLayoutChange();

        AddRail(row, col, current_x, current_y, railType, null);
    }

    /**
     * Builds a fresh RCRail or RCSwitch for the type and adds it at the cell, replacing any view
     * already there. A type outside 100 to 299 adds nothing.
     */
    private void AddRail(int row, int col, int current_x, int current_y, int railType, DXJSONGrid model) {


        PrintLog(String.format(Locale.getDefault(), "增加一个控件到 (%02d,%02d) , type = %d %s", col, row, railType, (model == null) ? "[新增]" : "[加载数据]"));

        // Only the upper bounds are checked here; callers pass cells that come from the grid or
        // from stored grid coordinates.
        if ((row) < rails.length && (col) < rails[0].length) {

            /*
                A view already exists at this position
             */

            if (rails[row][col] != null) {

                // Both the view and the array slot are cleared, so a replaced rail does not stay
                // drawn under the new one.
                RemoveRail(rails[row][col]);
                RemoveRailAt(row, col);

            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(map_grid_size_x, map_grid_size_y);
            param.topMargin = current_y;
            param.leftMargin = current_x;

            if (railType >= 100 && railType <= 199) {

                // Plain rails get their colour set and empty text; they carry no address.
                RCRail rcRail = new RCRail(this.getBaseContext());

                rcRail.setRow(row);
                rcRail.setColumn(col);

                rcRail.setBackgroundColor(Color.TRANSPARENT);

                rcRail.setRailType(railType);
                rcRail.setRailColor(getResources().getColor(R.color.rail_icon_color_track_normal));
                rcRail.setTerminalColor(getResources().getColor(R.color.rail_icon_color_track_terminal));
                rcRail.setRailBlockColor(getResources().getColor(R.color.rail_icon_color_track_block));
                rcRail.setRailLockColor(getResources().getColor(R.color.rail_icon_color_track_lock));
                rcRail.setRailProtectColor(getResources().getColor(R.color.rail_icon_color_track_protect));
                rcRail.setRailErrorColor(getResources().getColor(R.color.rail_icon_color_track_error));
                rcRail.setText("");

                rcRail.setLayoutParams(param);
                map_grid.addView(rcRail);

                rails[row][col] = rcRail;

            } else if (railType >= 200 && railType <= 299) {

                RCSwitch rcSwitch = new RCSwitch(this.getBaseContext());

                rcSwitch.setRow(row);
                rcSwitch.setColumn(col);

                rcSwitch.setBackgroundColor(Color.TRANSPARENT);

                rcSwitch.setRailType(railType);
                rcSwitch.setRailColor(getResources().getColor(R.color.rail_icon_color_track_normal));
                rcSwitch.setForwardColor(getResources().getColor(R.color.rail_icon_color_switch_forward));
                rcSwitch.setReverseColor(getResources().getColor(R.color.rail_icon_color_switch_reverse));
                rcSwitch.setRailBlockColor(getResources().getColor(R.color.rail_icon_color_switch_block));
                rcSwitch.setRailLockColor(getResources().getColor(R.color.rail_icon_color_switch_lock));
                rcSwitch.setRailProtectColor(getResources().getColor(R.color.rail_icon_color_switch_protect));
                rcSwitch.setRailErrorColor(getResources().getColor(R.color.rail_icon_color_switch_error));

                // A switch loaded from file takes its text, address and reverse setting from the
                // stored branch. A switch created by dragging starts with empty text and the
                // RCSwitch's own default address.
                if (model != null) {

                    rcSwitch.setText(model.getGridText());

                    if (model.getBranch() != null) {

                        rcSwitch.setAddress(model.getBranch().getDeviceID());
                        rcSwitch.setIsReverse((model.getBranch().getReverse() == 1));

                    }

                } else {

                    rcSwitch.setText("");
                }


                rcSwitch.setLayoutParams(param);
                map_grid.addView(rcSwitch);

                rails[row][col] = rcSwitch;

            }

        }

    }

    /**
     * Opens the main screen with a fade. This activity stays on the back stack and
     * Env.LAYOUT_IS_EDIT stays true.
     */
    private void BackToMain() {

        Intent intent = new Intent();
        intent.setClass(LayoutRailEditActivity.this, MainActivity.class);
        startActivity(intent);

        // 渐入渐出效果
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * Clears the edit flag before the run screen starts, then finishes so this editor leaves the
     * back stack.
     */
    private void BacktoRun() {

        Env.LAYOUT_IS_EDIT = false;

        Intent intent = new Intent();
        intent.setClass(LayoutRailEditActivity.this, LayoutRailRunActivity.class);
        startActivity(intent);

        // 渐入渐出效果
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        finish();
    }

    /**
     * Full bounds check, including negative indexes; the column count is read from row 0 since
     * onCreate allocates every row with the same length.
     */
    private boolean IsOnGrid(int row, int col) {
        return row >= 0 && row < rails.length && col >= 0 && col < rails[0].length;
    }

    /**
     * Only clears the array slot; callers pair it with RemoveRail to also detach the view.
     */
    private void RemoveRailAt(int row, int col) {

        if ((row) < rails.length && (col) < rails[0].length) {

            rails[row][col] = null;
        }

    }

    private void RemoveRail(ARail railView) {

        map_grid.removeView(railView);

    }

    /**
     * Measures once how far the touched view's parent sits from the screen origin. Example: raw x
     * 300, local x 21 and view left 179 give an offset of 100.
     */
    private void FixCutout(View v, MotionEvent event) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            if (!screen_cutout_fixed) {

                screen_cutout_x = (int) (event.getRawX() - event.getX() - v.getLeft());
                screen_cutout_y = (int) (event.getRawY() - event.getY() - v.getTop());

                // Views inside the scroll area sit below the toolbar, so its height is taken off
                // to get the offset of the activity content.
                if (v.getId() == R.id.layout_edit_main_grid || v.getId() == R.id.layout_edit_scroll_h || v.getId() == R.id.layout_edit_scroll_h) {
                    screen_cutout_y -= toolbar_height;
                }

                screen_cutout_fixed = true;
                TraceLog.Print("Android P cutout (" + screen_cutout_x + "," + screen_cutout_y + ")");
            }

        } else {

            // Before Android P the offset is fixed at 0.
            screen_cutout_fixed = true;
            screen_cutout_x = 0;
            screen_cutout_y = 0;
        }

    }

    /**
     * The raw point minus the cutout offset is compared with the recycle button's bounds in its
     * parent's frame, edges included.
     */
    private boolean IsMoveInRecycleBin(float x, float y) {

        return (x - screen_cutout_x) >= recycle_button.getLeft() && (x - screen_cutout_x) <= recycle_button.getRight() &&
                (y - screen_cutout_y) >= recycle_button.getTop() && (y - screen_cutout_y) <= recycle_button.getBottom();
    }

    /**
     * A menu button closes only its own list; any other view closes all three.
     */
    private void Menu_close(View v) {

        switch (v.getId()) {

            case R.id.layout_edit_menu_button1:
                menu_list_1.setVisibility(View.GONE);
                menu_list_1_open = false;
                break;
            case R.id.layout_edit_menu_button2:
                menu_list_2.setVisibility(View.GONE);
                menu_list_2_open = false;
                break;
            case R.id.layout_edit_menu_button3:
                menu_list_3.setVisibility(View.GONE);
                menu_list_3_open = false;
                break;
            default:

                menu_list_1.setVisibility(View.GONE);
                menu_list_2.setVisibility(View.GONE);
                menu_list_3.setVisibility(View.GONE);

                menu_list_1_open = false;
                menu_list_2_open = false;
                menu_list_3_open = false;

        }

    }

    /**
     * Shows the list of the given menu button and hides the other two; any other view changes
     * nothing.
     */
    private void Menu_open(View v) {

        switch (v.getId()) {

            case R.id.layout_edit_menu_button1:

                menu_list_1.setVisibility(View.VISIBLE);
                menu_list_1_open = true;

                menu_list_2.setVisibility(View.GONE);
                menu_list_2_open = false;

                menu_list_3.setVisibility(View.GONE);
                menu_list_3_open = false;

                break;
            case R.id.layout_edit_menu_button2:

                menu_list_2.setVisibility(View.VISIBLE);
                menu_list_2_open = true;

                menu_list_1.setVisibility(View.GONE);
                menu_list_1_open = false;

                menu_list_3.setVisibility(View.GONE);
                menu_list_3_open = false;

                break;
            case R.id.layout_edit_menu_button3:

                menu_list_3.setVisibility(View.VISIBLE);
                menu_list_3_open = true;

                menu_list_1.setVisibility(View.GONE);
                menu_list_1_open = false;

                menu_list_2.setVisibility(View.GONE);
                menu_list_2_open = false;

                break;
            default:
                break;
        }

    }

    /**
     * Sends a picked type to the button of its range: 100 to 199 to menu 1, 200 to 203 to menu 2,
     * 204 to 299 to menu 3. That button's icon and default type are updated.
     */
    private void Menu_change(int railType) {

        if (railType >= 100 && railType < 200) {
            menu_button1.setImageResource(getRailImageResource(railType));
            menu1_type = railType;
        } else if (railType >= 200 && railType < 204) {
            menu_button2.setImageResource(getRailImageResource(railType));
            menu2_type = railType;
        } else if (railType >= 204 && railType <= 299) {
            menu_button3.setImageResource(getRailImageResource(railType));
            menu3_type = railType;
        }

    }

    /**
     * Hides move_button and collapses its bounds to zero after a drop, unless it is already gone.
     */
    private void ResetMoveButton() {

        if (move_button.getVisibility() != View.GONE) {

            move_button.setVisibility(View.GONE);
            move_button.layout(0, 0, 0, 0);
        }
    }

    /**
     * Builds the drawable name from the type: 205 gives layout_icon_switch_r_5, 202 gives
     * layout_icon_switch_l_2, 107 gives layout_icon_rail_7. Below 100, or when no drawable
     * matches, the system add icon is used.
     */
    private int getRailImageResource(int railType) {

        if (railType >= 204) {
            return Env.GET_RES_ID_BY_NAME(this, "drawable", "layout_icon_switch_r_" + (railType % 200), android.R.drawable.ic_input_add);
        } else if (railType >= 200) {
            return Env.GET_RES_ID_BY_NAME(this, "drawable", "layout_icon_switch_l_" + (railType % 200), android.R.drawable.ic_input_add);
        } else if (railType >= 100) {
            return Env.GET_RES_ID_BY_NAME(this, "drawable", "layout_icon_rail_" + (railType % 100), android.R.drawable.ic_input_add);
        }

        return android.R.drawable.ic_input_add;

    }

    /**
     * Opens the dialog for the tapped rail's type range; other types open nothing.
     */
    private void OpenSetup(int row, int col, ARail rail) {

        int railType = rail.getRailType();

        if (railType >= 100 && railType < 200) {

            OpenRailSetup(row, col, rail);

        } else if (railType >= 200 && railType < 300) {

            OpenSwitchSetup(row, col, rail);

        }

    }

    /**
     * Plain rails have no settings dialog here; the tap is only logged.
     */
    private void OpenRailSetup(int row, int col, ARail rcRail) {

        PrintLog("Move Cancel, open rail setup   menu， position （" + col + "," + row + "), type = " + rcRail.getRailType());

    }

    /**
     * Builds the switch settings dialog: a live preview, text fields for number and address, a
     * reverse toggle, a test action and OK or Cancel. The placed switch changes only on OK.
     */
    private void OpenSwitchSetup(int row, int col, ARail rail) {

        PrintLog("Move Cancel, open switch setup menu， position （" + col + "," + row + "), type = " + rail.getRailType());

        /*
            Create AlertDialog
         */

        AlertDialog dialog = (new AlertDialog.Builder(this)).create();
        // The dialog is shown before its window content is replaced below. With
        // setCancelable(false), only the two buttons close it.
        dialog.show();
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        RCSwitch rcRail = (RCSwitch) rail;

        // Clearing these flags lets the EditTexts in the custom content take focus and open the
        // soft keyboard; it starts hidden and pans the window when shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 35% of the screen height and width three times that: 1080 px gives 378 by
        // 1134.
        int dialog_height = (int) (screen_height * 0.35);
        window.setLayout((int) (screen_height * 0.35 * 3), dialog_height);
        window.setAttributes(lp);
        // A plain background has no inset, so the content has the window's whole height.
        window.setBackgroundDrawableResource(android.R.color.white);
        window.setContentView(R.layout.rail_layout_set_switch);

        /*
            Init layout UI
         */

        Switch reverse_switch = window.findViewById(R.id.rail_layout_setup_switch_reverse);

        LinearLayout menu_full = window.findViewById(R.id.rail_layout_setup_switch_full);
        RelativeLayout menu_display = window.findViewById(R.id.rail_layout_setup_switch_display);
        LinearLayout menu_switch = window.findViewById(R.id.rail_layout_setup_switch_button);
        LinearLayout menu_text = window.findViewById(R.id.rail_layout_setup_switch_text);
        LinearLayout menu_input = window.findViewById(R.id.rail_layout_setup_switch_input);
        EditText text_number = window.findViewById(R.id.rail_layout_setup_switch_number);
        EditText text_address = window.findViewById(R.id.rail_layout_setup_switch_address);
        Button button_setup_ok = window.findViewById(R.id.rail_layout_setup_switch_ok);
        Button button_setup_cancel = window.findViewById(R.id.rail_layout_setup_switch_cancel);
        TextView text_test = window.findViewById(R.id.rail_layout_setup_switch_test);


        // The preview box is two thirds of the dialog height (252 px at 378), with a twentieth of
        // it as padding.
        LinearLayout.LayoutParams display_param = (LinearLayout.LayoutParams) menu_display.getLayoutParams();
        display_param.width = dialog_height * 2 / 3;
        display_param.height = dialog_height * 2 / 3;
        menu_display.setLayoutParams(display_param);
        menu_display.setPadding(dialog_height / 20, dialog_height / 20, dialog_height / 20, dialog_height / 20);

        /*
            Preview and config
         */

        RCSwitch rcSwitch = new RCSwitch(this.getBaseContext());

        // A separate RCSwitch fills the preview box, so testing and toggling change only the
        // preview until OK copies the fields back.
        RelativeLayout.LayoutParams rc_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rc_param.topMargin = 0;
        rc_param.leftMargin = 0;
        rcSwitch.setLayoutParams(rc_param);

        rcSwitch.setRow(0);
        rcSwitch.setColumn(0);

        rcSwitch.setBackgroundColor(Color.BLACK);

        rcSwitch.setRailType(rcRail.getRailType());
        rcSwitch.setRailColor(getResources().getColor(R.color.rail_icon_color_track_normal));
        rcSwitch.setForwardColor(getResources().getColor(R.color.rail_icon_color_switch_forward));
        rcSwitch.setReverseColor(getResources().getColor(R.color.rail_icon_color_switch_reverse));

        rcSwitch.setText(rcRail.getText());
        rcSwitch.setShowReverse(rcRail.getShowReverse());

        menu_display.addView(rcSwitch);

        text_number.setText(rcRail.getText());
        text_address.setText(String.valueOf(rcRail.getAddress()));
        reverse_switch.setChecked(rcRail.getIsReverse());


        LinearLayout.LayoutParams text_param = (LinearLayout.LayoutParams) menu_text.getLayoutParams();
        text_param.height = dialog_height;
        text_param.width = dialog_height * 3 / 4;
        menu_text.setLayoutParams(text_param);
        menu_text.setPadding((int) (text_param.height / 10f), 0, 0, 0);

        LinearLayout.LayoutParams input_param = (LinearLayout.LayoutParams) menu_input.getLayoutParams();
        input_param.height = dialog_height;
        menu_input.setLayoutParams(input_param);

        LinearLayout.LayoutParams switch_param = (LinearLayout.LayoutParams) menu_switch.getLayoutParams();
        switch_param.height = dialog_height;
        switch_param.width = dialog_height * 2 / 3;
        menu_switch.setLayoutParams(switch_param);
        menu_switch.setPadding((int) (text_param.height / 10f), 0, 0, 0);

        /*
            OnClick Event Listener
         */


        rcSwitch.setOnClickListener(event -> {

            // The preview flips its shown position only when TestSwitch accepted the address and
            // sent the commands.
            HideSoftInput(dialog);
            if (TestSwitch(ParseAddress(text_address), rcSwitch.getShowReverse(), reverse_switch.isChecked())) {
                rcSwitch.setShowReverse(!rcSwitch.getShowReverse());
            }

        });

        // The test text does the same as tapping the preview.
        text_test.setOnClickListener(event -> {

            HideSoftInput(dialog);
            if (TestSwitch(ParseAddress(text_address), rcSwitch.getShowReverse(), reverse_switch.isChecked())) {
                rcSwitch.setShowReverse(!rcSwitch.getShowReverse());
            }

        });

        // Tapping anywhere on the dialog body hides the keyboard.
        menu_full.setOnClickListener(event -> {

            HideSoftInput(dialog);

        });

        reverse_switch.setOnCheckedChangeListener((compoundButton, checked) ->
        {

            HideSoftInput(dialog);

            // Changing the reverse setting also flips the preview's shown position, so the drawing
            // reflects the inverted mapping at once.
            rcSwitch.setIsReverse(reverse_switch.isChecked());
            rcSwitch.setShowReverse(!rcSwitch.getShowReverse());

        });


        button_setup_ok.setOnClickListener((v) -> {

            HideSoftInput(dialog);

            // Only OK writes number, address and reverse back to the placed switch and marks the
            // layout changed.
            rcRail.setText(text_number.getText().toString());
            rcRail.setAddress(ParseAddress(text_address));
            rcRail.setIsReverse(reverse_switch.isChecked());

            setLayoutChange();

            dialog.cancel();

        });

        button_setup_cancel.setOnClickListener(event -> {

            HideSoftInput(dialog);
            dialog.cancel();

        });

    }

    // An empty address field reads as 0, which is out of range, as a typed 0 is.
    private int ParseAddress(EditText text_address) {
        // Text that is not a number, or too large for an int, also reads as 0.
        try {
            return Integer.parseInt(text_address.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; without a focused view nothing is
     * done.
     */
    private void HideSoftInput(AlertDialog dialog) {

        if (dialog != null && dialog.getCurrentFocus() != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Collects the accessory group of every placed switch and sends each group one status packet
     * twice, with Env.LAYOUT_SWITCH_POWER_DELAY between the sends.
     */
    private void LoadAllRailStatus() {

        access_list.clear();

        /*
            Add all Accessory ID to list
         */

        for (ARail[] railRow : rails) {

            if (railRow != null) {

                for (ARail rail : railRow) {

                    if (rail != null && rail.getRailType() >= 200 && rail.getRailType() < 300) {

                        // Four addresses share a group: addresses 1 to 4 give group 1 and 6 gives
                        // (5)/4+1 = 2. Address 0 gives -1/4+1, which integer division makes 1.
                        int accessoryID = (((RCSwitch) rail).getAddress() - 1) / 4 + 1;

                        if (!access_list.containsKey(accessoryID)) {
                            access_list.put(accessoryID, accessoryID);
                        }

                    }


                }

            }

        }


        /*
            Send packet
         */

        if (!access_list.isEmpty()) {

            for (Integer a : access_list.keySet()) {

                /*
                    Create a packet and send
                */

                AccessoryControlDcc packet = new AccessoryControlDcc((byte) 1, true, a, 0);
                SendCommand(packet);

                Env.Delay(Env.LAYOUT_SWITCH_POWER_DELAY);

                SendCommand(packet);
            }

        }

    }

    private void PrintRails() {
    }

    /**
     * Writes to the trace log only when the debug switch is on.
     */
    private void PrintLog(String text) {
        if (DEBUG_SWITCH.DEBUG_ON) {
            TraceLog.Print(text);
        }
    }

    /**
     * Sets the unsaved-changes flag that the return and control buttons check.
     */
    private void setLayoutChange() {
        rail_changed = true;
    }

    private void LoadStation(int layout_id, int station_id) {

        // The rails already placed are cleared first, as the run screen does, so a reload on
        // resume neither brings deleted rails back nor leaves a moved rail standing twice.
        map_grid.removeAllViews();
        // The array is emptied along with the views so both stay in step.
        for (ARail[] railRow : rails) {
            Arrays.fill(railRow, null);
        }

        // Only layout 0, station 0 is loaded; for any other ids the grid stays empty.
        if (layout_id != 0 || station_id != 0) {

            return;
        }

        System.out.println("Start load layout json object");
        try {

            if (Env.CURRENT_LAYOUT == null) {

                System.out.println("Load layout json object is null");
                return;
            }

            if (Env.CURRENT_LAYOUT.getStations() == null || Env.CURRENT_LAYOUT.getStations().size() <= 0) {
                System.out.println("Load layout json station is null");
                return;
            }

            // station_id is used as the index into the station list.
            DXJSONStation station = Env.CURRENT_LAYOUT.getStations().get(station_id);
            if (station == null) {
                System.out.println("Load station data is null");
                return;
            }

            if (station.getGrids() == null || station.getGrids().size() <= 0) {
                System.out.println("Load station data is null");
                return;
            }

            for (int i = 0; i < station.getGrids().size(); i++) {

                DXJSONGrid grid = station.getGrids().get(i);
                if (grid != null) {
                    // A grid's X is its column and its Y its row; pixel positions are those times
                    // the cell size. The stored type and subtype go through
                    // LayoutFile.ConvertRailType to get the rail type.
                    int current_x = grid.getGridX() * map_grid_size_x;
                    int current_y = grid.getGridY() * map_grid_size_y;
                    AddRail(grid.getGridY(), grid.getGridX(), current_x, current_y, LayoutFile.ConvertRailType(grid.getGridType(), grid.getGridStype()), grid);
                } else {
                    System.out.println("Station grid [" + i + "] data is null");
                }
            }

        } catch (Exception e) {
            // An exception stops the load, but the rails already added stay on the grid.
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds station data from the array row by row and stores it in the current layout; it only
     * runs for layout_id 0.
     */
    private void SaveStation(int layout_id) {

        if (layout_id != 0) {

            return;
        }

        try {

            DXJSONStation station = new DXJSONStation();

            for (ARail[] rai_row : rails) {

                for (ARail rail : rai_row) {
                    if (rail != null) {

                        // Splits the rail type into stored type and subtype: 205 gives type 1,
                        // subtype 5, and 107 gives type 0, subtype 7.
                        int grid_type = (rail.getRailType() / 100) - 1;
                        int grid_stype = (rail.getRailType() % 100);

                        DXJSONGrid grid = new DXJSONGrid();

                        grid.setGridY(rail.getRow());
                        grid.setGridX(rail.getColumn());
                        grid.setGridType(grid_type);
                        grid.setGridStype(grid_stype);
                        grid.setGridText(rail.getText());

                        // Type 1 covers the switch range 200 to 299, so only switches get a branch
                        // with their address and reverse setting.
                        if (grid_type == 1) {

                            RCSwitch rcSwitch = (RCSwitch) rail;

                            DXJSONBranch branch = new DXJSONBranch();

                            branch.setDeviceID(rcSwitch.getAddress());
                            branch.setReverse(rcSwitch.getIsReverse() ? 1 : 0);

                            grid.setBranch(branch);

                        }

                        station.AddGrid(grid);
                    }
                }
            }

            // The station is stored under layout_id, which is 0 here. The dirty flag is cleared
            // only after the file is saved.
            Env.CURRENT_LAYOUT.setStation(layout_id, station);
            LayoutFile.saveLayout(getBaseContext(), Env.CURRENT_LAYOUT);
            ShowToast(R.string.layout_save_success);

            rail_changed = false;


        } catch (Exception e) {

            e.printStackTrace();
            // On any failure the user gets a failure toast and rail_changed stays set.
            ShowToast(R.string.layout_save_failure);

        }

    }

    /**
     * Sends two accessory packets to a switch address in 1 to Env.DCC_ACCSSORY_SIZE and returns
     * true; an address out of range is only logged and returns false.
     */
    private boolean TestSwitch(int id, boolean rail_status, boolean status_reverse) {

        TraceLog.Print(String.format(Locale.getDefault(), "Testing switch [%04d] show position [%s], reverse [%s]", id, rail_status, status_reverse));

        if (id > 0 && id <= Env.DCC_ACCSSORY_SIZE) {

            // Address 6 gives group (5)/4+1 = 2 and index 5 % 4 = 1 within that group.
            int accessory_group = (id - 1) / 4 + 1;
            int accessory_index = (id - 1) % 4;

            // The requested state is true when the reverse setting equals the shown position, so a
            // reversed switch gets the opposite command.
            boolean accesory_status = (status_reverse == rail_status);

            AccessoryControlDcc packet1 = new AccessoryControlDcc((byte) 1, true, accessory_group, accessory_index, accesory_status, true);
            AccessoryControlDcc packet2 = new AccessoryControlDcc((byte) 1, true, accessory_group, accessory_index, accesory_status, false);
            // The two packets differ only in their last flag and are sent
            // Env.LAYOUT_SWITCH_POWER_DELAY apart. True is returned even when SendCommand could
            // not send.
            SendCommand(packet1);

            Env.Delay(Env.LAYOUT_SWITCH_POWER_DELAY);

            SendCommand(packet2);
            return true;
        } else {

            TraceLog.Print("Accessory address out range! [" + id + "]");
        }

        return false;

    }

    /**
     * Redraws switches from feedback sent by the device whose address equals Env.DCC_ACCSSORY_ID;
     * block messages are only logged.
     */
    @Override
    public void onReceiveData(byte[] data) {
        BasePacket packet = new BasePacket(data);

        switch (packet.getCommandType()) {

            case T_COMMAND_NET_DEVICE_STATUS:

                if (packet.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION) {
                    if (packet.getDeviceAddress() == Env.DCC_ACCSSORY_ID) {

                        DeviceFeedback deviceFeedback = new DeviceFeedback(packet);

                        if (deviceFeedback.getDCCAccessoryAddress() > 0 && deviceFeedback.getDCCAccessoryAddress() <= Env.DCC_ACCSSORY_SIZE) {

                            // A feedback group covers four addresses: group 2 covers 5 to 8.
                            int start_address = (deviceFeedback.getDCCAccessoryAddress() - 1) * 4 + 1;
                            int end_address = (deviceFeedback.getDCCAccessoryAddress() - 1) * 4 + 4;

                            PrintLog("Accessory address range : " + start_address + "," + end_address);

                            for (ARail[] railRow : rails) {

                                if (railRow != null) {

                                    for (ARail rail : railRow) {

                                        if (rail != null && rail.getRailType() >= 200 && rail.getRailType() < 300) {

                                            RCSwitch rcSwitch = (RCSwitch) rail;

                                            if (rcSwitch.getAddress() >= start_address && rcSwitch.getAddress() <= end_address) {

                                                // The switch's index within its group, (address-1) %
                                                // 4, selects its state. RIGHT shows the switch as
                                                // its reverse setting and LEFT as the opposite, and
                                                // the view updates run on the UI thread.
                                                if (deviceFeedback.getDCCAccessorySwitch((rcSwitch.getAddress() - 1) % 4) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_RIGHT) {

                                                    runOnUiThread(() -> rcSwitch.setShowReverse(rcSwitch.getIsReverse()));

                                                } else if (deviceFeedback.getDCCAccessorySwitch((rcSwitch.getAddress() - 1) % 4) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_LEFT) {

                                                    runOnUiThread(() -> rcSwitch.setShowReverse(!rcSwitch.getIsReverse()));

                                                }

                                            }


                                        }

                                    }

                                }

                            }

                        }

                    }

                }

                break;

            case T_COMMAND_LOCO_BLOCK:

                LocoBlock block = new LocoBlock(packet);

                // The logged number is (address-1)*16 + port + 1; address 2, port 3 gives 20.
                PrintLog("receive a block message : " + ((block.getDeviceAddress() - 1) * 16 + block.getPort_Index() + 1));


                break;

        }


    }

    /**
     * Sends the packet bytes only while the UDP connection reports connected; otherwise the packet
     * is logged with an error prefix and dropped.
     */
    public void SendCommand(BasePacket data) {

        if (UDPConnection.isConnected) {

            UDPConnection.SendData(data.data);
            TraceLog.PrintSend(data.ToString());

        } else {

            TraceLog.PrintSend("error - " + data.ToString());

        }

    }

    /**
     * Shows a short toast centred on screen; a failure to show it is printed instead of thrown.
     */
    public void ShowToast(int res_id) {

        try {

            Toast toast = Toast.makeText(this, res_id, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

}
