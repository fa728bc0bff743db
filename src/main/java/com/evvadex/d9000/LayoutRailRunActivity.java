/*
 * Shows one station of a rail layout as a scrollable grid of track and switch cells. A tap on a
 * switch cell becomes a DCC accessory command sent over UDP, and status packets coming back
 * repaint the switches. onCreate sizes the toolbar, grid and buttons from the screen, and onResume
 * registers for UDP data and loads the station into both map_grid and the rails array. Each grid
 * layout change queries every accessory group in use. A touch records the cell under the finger; a
 * drag of more than half a cell turns the gesture into a manual scroll, otherwise release runs
 * OnExecute.
 */
package com.evvadex.d9000;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evvadex.d9000.event.UdpEvent;
import com.evvadex.d9000.layout.controls.ARail;
import com.evvadex.d9000.layout.controls.LayoutMapGrid;
import com.evvadex.d9000.layout.controls.RCRail;
import com.evvadex.d9000.layout.controls.RCSwitch;
import com.evvadex.d9000.layout.json.DXJSONGrid;
import com.evvadex.d9000.layout.json.DXJSONLayout;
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

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

//
//  运行图
//
public class LayoutRailRunActivity extends Activity implements UdpEvent, View.OnTouchListener {
    protected LayoutMapGrid map_grid;
    protected ImageView control_button;
    protected ImageView edit_button;
    protected HorizontalScrollView scrollH;
    protected ScrollView scrollV;
    protected RelativeLayout toolbar;
    //
    protected ARail[][] rails = null;
    /**
     * Used as a set of accessory group addresses, one group per four switch addresses; each value
     * equals its key.
     */
    protected HashMap<Integer, Integer> access_list = new HashMap();
    //
    protected float touch_move_range = 0.5f; //上下左右1/2单元格
    /**
     * Set when a touch lands on an occupied cell and cleared once the finger drags too far, so
     * only a tap without a real drag triggers OnExecute.
     */
    protected boolean touch_move_execute = false;
    /**
     * Cell picked by the last touch, reset to -1 after OnExecute.
     */
    protected int execute_col = -1;
    protected int execute_row = -1;
    //
    protected int toolbar_height = 0;
    protected float screen_width = 0;
    protected float screen_height = 0;

    /**
     * Lets FixCutout measure the cutout offset once only, on the first touch.
     */
    protected boolean screen_cutout_fixed = false;
    protected int screen_cutout_x = 0;
    protected int screen_cutout_y = 0;

    /**
     * Scroll position when the touch began, so each move sets an absolute scroll from that base
     * instead of adding up small deltas.
     */
    protected int map_scroll_x = 0;
    protected int map_scroll_y = 0;
    protected int touch_start_x = 0;
    protected int touch_start_y = 0;

    /**
     * Cell size in pixels, set by CreateUI and used to turn pixels into cells and cells into
     * margins.
     */
    protected int map_grid_size_x = 0;
    protected int map_grid_size_y = 0;

    /**
     * Grid's screen position, filled after the first layout pass; OnMapTouch subtracts it from raw
     * touch coordinates.
     */
    protected int map_left = 0;
    protected int map_top = 0;

    protected int current_layout_id = 0;
    protected int current_station_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rail_layout_run);
        ActivityList.addActivity(this);
        toolbar = (RelativeLayout) findViewById(R.id.layout_run_toolbar);
        map_grid = (LayoutMapGrid) findViewById(R.id.layout_run_main_grid);
        scrollV = (ScrollView) findViewById(R.id.layout_run_scroll_v);
        scrollH = (HorizontalScrollView) findViewById(R.id.layout_run_scroll_h);
        control_button = (ImageView) findViewById(R.id.layout_run_control_button);
        edit_button = (ImageView) findViewById(R.id.layout_run_edit_button);
        // The array must exist before LoadStation and the touch handlers index it; its shape
        // follows the grid, not the loaded station.
        rails = (ARail[][]) Array.newInstance(ARail.class, map_grid.getGridRows(), map_grid.getGridColumn());
        CreateUI();
        edit_button.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(LayoutRailRunActivity.this, LayoutRailEditActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        control_button.setOnClickListener(view -> {
            BackToMain();
        });
        scrollH.setOnTouchListener(this);
        scrollV.setOnTouchListener(this);
        //
        map_grid.post(() -> {
            int x[] = {0, 0};
            map_grid.getLocationOnScreen(x);
            map_left = x[0];
            map_top = x[1];
            int size_x = map_grid.getWidth();
            int size_y = map_grid.getHeight();
            int size = (int) map_grid.getBoxSize();
            System.out.println("grid size      (" + size_x + "," + size_y + ") , position (" + map_left + "," + map_top + ") size : " + size);
        });
        //
        map_grid.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
            LoadAllRailStatus();
        });
        //动态权限
        getPermissionRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so packets that arrive while this screen is in front reach
        // onReceiveData.
        UDPConnection.SetListener(this);
        // Posted to the grid's queue so the station is built once the view hierarchy is attached;
        // LoadStation clears any old cells first, so repeated resumes do not stack views.
        map_grid.post(() -> {
            // user refused permission , if readOnly model, recovery from normal model
            if (Env.hasPermissionStorageWrite == false || Env.hasPermissionStorageRead == false) {
                LoadStation(current_layout_id, current_station_id);
            } else {
                LoadStation(current_layout_id, current_layout_id);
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
        // Back opens the main screen through BackToMain instead of using the default handling;
        // every other key returns true and so is reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackToMain();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 199 is the request code passed to requestPermissions in getPermissionRequest.
        if (requestCode == 199) {//权限请求跳转
            // An empty result array, which happens when the request is interrupted, counts as both
            // permissions refused.
            if (grantResults.length > 0) {
                // 获取回复的条目结果集
                for (int index = 0; index < grantResults.length; index++) {
                    // 遍历条目结果集，并根据主机返回的条目结果决定之后的操作
                    // 判断是否获取指定的权限（主机上层返回0则表示获取对应的权限，其他情况表示失败或未获取
                    switch (permissions[index]) {
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            // A result of 0 is PackageManager.PERMISSION_GRANTED.
                            Env.hasPermissionStorageWrite = grantResults[index] == 0;
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            Env.hasPermissionStorageRead = grantResults[index] == 0;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Env.hasPermissionStorageWrite = false;
                Env.hasPermissionStorageRead = false;
            }
            if (Env.hasPermissionStorageRead == true && Env.hasPermissionStorageWrite == true) {
                TraceLog.Print("Get storage permission");
            } else {
                TraceLog.Print("Get storage permission");
            }
        }
    }

    /**
     * Fills the two Env storage flags. Before Android 6 permissions come with the install, so both
     * are set true. Otherwise, if both checks do not report granted, both permissions are
     * requested and the answer arrives later in onRequestPermissionsResult.
     */
    private void getPermissionRequest() {
        //是否是android6以上系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断我们需要获取的权限是否可用(是否已经在AndroidManifest.xml文件中获取的权限)
            if (checkCallingPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkCallingPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Env.hasPermissionStorageWrite = true;
                Env.hasPermissionStorageRead = true;
                TraceLog.Print("Permissions is allowed , SDK version is " + Build.VERSION.SDK_INT);
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 199);
                TraceLog.Print("Request permissions , SDK version is " + Build.VERSION.SDK_INT);
            }
        } else {
            TraceLog.Print("Ingore permission request , SDK version is " + Build.VERSION.SDK_INT);
            Env.hasPermissionStorageWrite = true;
            Env.hasPermissionStorageRead = true;
        }
    }


    /**
     * 动态刷新相关UI
     */
    private void CreateUI() {
        // Real metrics include system bars, so sizes come from the whole physical screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;

        //设置控件的大小和相互之间的位置关系
        toolbar_height = (int) (Math.min(screen_width, screen_height) / 6f); //矩形
        int grid_size_x = (int) Math.min(screen_width, screen_height) / 8; //轨道宽
        int grid_size_y = (int) Math.min(screen_width, screen_height) / 8; //轨道高
        //按钮大小和位置
        int button_l_margin = (toolbar_height - grid_size_y) / 2;
        int button_r_margin = (toolbar_height - grid_size_y) / 2;
        int button_t_margin = (toolbar_height - grid_size_y) / 2;
        //
        map_grid_size_x = grid_size_x;
        map_grid_size_y = grid_size_y;
        RelativeLayout.LayoutParams toolbar_lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        toolbar_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbar_lp.bottomMargin = toolbar_lp.leftMargin = toolbar_lp.rightMargin = toolbar_lp.topMargin = 0;
        toolbar_lp.height = toolbar_height;
        toolbar.setLayoutParams(toolbar_lp);
        //
        ViewGroup.LayoutParams grid_lp = (ViewGroup.LayoutParams) map_grid.getLayoutParams();
        // The grid is sized to hold every cell at full size, which is what makes the scroll views
        // able to scroll.
        grid_lp.height = map_grid.getGridRows() * grid_size_y;
        grid_lp.width = map_grid.getGridColumn() * grid_size_x;
        map_grid.setLayoutParams(grid_lp);
        //
        RelativeLayout.LayoutParams scrollV_lp = (RelativeLayout.LayoutParams) scrollV.getLayoutParams();
        scrollV_lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scrollV_lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        scrollV_lp.bottomMargin = scrollV_lp.leftMargin = scrollV_lp.rightMargin = 0;
        // Pushes the scroll area below the toolbar; FixCutout subtracts the same height when it
        // measures the offset.
        scrollV_lp.topMargin = toolbar_height; //滚动刚好在toolbar
        scrollV.setLayoutParams(scrollV_lp);

        RelativeLayout.LayoutParams control_lp = (RelativeLayout.LayoutParams) control_button.getLayoutParams();
        control_lp.width = grid_size_x;
        control_lp.height = grid_size_y;
        control_lp.leftMargin = button_l_margin;
        control_lp.topMargin = button_t_margin;
        //
        control_button.setLayoutParams(control_lp);
        // A tenth of the cell as padding, 13 px for a 135 px cell.
        int padding = grid_size_x / 10;
        control_button.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams edit_lp = (RelativeLayout.LayoutParams) edit_button.getLayoutParams();
        edit_lp.width = grid_size_x;
        edit_lp.height = grid_size_y;
        edit_lp.rightMargin = button_r_margin;
        edit_lp.topMargin = button_t_margin;
        edit_button.setLayoutParams(edit_lp);
    }

    /**
     * 返回主界面
     */
    private void BackToMain() {
        System.out.println("Back to Main Run");
        Intent intent = new Intent();
        intent.setClass(LayoutRailRunActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * On Android 9 and later it works out once how far the view's drawn origin sits from the raw
     * screen origin, for example on screens with a cutout. The offset is raw minus local
     * coordinate minus the view's own left or top; for the grid and scroll views the toolbar
     * height is removed as well. Below Android 9 the offset is simply zero.
     */
    private void FixCutout(View v, MotionEvent event) {
        if (Build.VERSION.SDK_INT>=28){
            if (screen_cutout_fixed == false)
            {
                screen_cutout_x =(int) ( event.getRawX()- event.getX() - v.getLeft()); //挖孔屏补偿
                screen_cutout_y =(int) ( event.getRawY()- event.getY() - v.getTop()); //挖孔屏补偿
                //scrollH是map_grid父，占据了toolbar，所以长（纵）向补偿移除toolbar长度
                if(v.getId() == R.id.layout_run_main_grid||
                        v.getId()== R.id.layout_run_scroll_h||v.getId()== R.id.layout_run_scroll_v)
                    screen_cutout_y -= toolbar_height;
                screen_cutout_fixed = true;
                PrintLog ("Android P cutout ("+screen_cutout_x+","+screen_cutout_y+")");
            }
        }else{//从截屏上看远低于28的计算会错误，因为不做怼大小和位置调整（按真实像素），所以设置0
            screen_cutout_fixed = true;
            screen_cutout_x =0;
            screen_cutout_y =0;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking the action lets second-finger down and up events fall into the same cases as the
        // first finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                FixCutout(v, event);
                switch (v.getId()) {
                    case R.id.layout_run_scroll_h:
                        // Keeps the vertical scroll view's parent from taking over the gesture, so
                        // the handlers here own the whole drag.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        OnMapTouch(event);
                        break;
                    case R.id.layout_run_scroll_v:
                        OnMapTouch(event);
                        // Returning false for the vertical scroll view lets the down event go on
                        // to the view's own handling after the touch start is recorded.
                        return false;
                    default:
                        return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (v.getId()) {
                    case R.id.layout_run_scroll_h:
                    case R.id.layout_run_scroll_v:
                        // Consuming moves here means scrolling is done by OnMapScroll and not by
                        // the scroll views themselves.
                        OnMapScroll(v, event);
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (v.getId()) {
                    case R.id.layout_run_scroll_h:
                    case R.id.layout_run_scroll_v:
                        // Only a gesture that started on an occupied cell and never moved past the
                        // threshold counts as a tap; cancel and second-finger up take the same
                        // path.
                        if (touch_move_execute) {
                            OnExecute();
                            touch_move_execute = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Saves the raw touch point and current scroll as the base for OnMapScroll, then records the
     * touched cell if it holds a rail.
     */
    private void OnMapTouch(MotionEvent event) {
        touch_start_x = (int) event.getRawX();
        touch_start_y = (int) event.getRawY();
        map_scroll_x = scrollH.getScrollX();
        map_scroll_y = scrollV.getScrollY();

        // The touch's raw screen position is turned into a cell by removing the grid's screen
        // origin and adding the current scroll, then dividing by the cell size. map_top and
        // map_left are set only in the post() in onCreate. A touch outside the grid gives an index
        // outside the array bounds and is ignored.
        int child_view_row = (int) (event.getRawY() - map_top + map_scroll_y) / map_grid_size_y; //行（纵向）
        int child_view_column = (int) (event.getRawX() - map_left + map_scroll_x) / map_grid_size_x; //列（横向）
        if (child_view_row >= 0 && child_view_row < rails.length
                && child_view_column >= 0 && child_view_column < rails[child_view_row].length
                && rails[child_view_row][child_view_column] != null) {
            execute_row = child_view_row;
            execute_col = child_view_column;
            touch_move_execute = true;
        }
    }

    /**
     * Scroll is set from the starting scroll minus the total finger travel, so dragging right by
     * 40 px from scroll 200 gives scroll 160. Travel beyond half a cell on either axis (67.5 px
     * for 135 px cells) cancels the pending tap.
     */
    private void OnMapScroll(View v, MotionEvent event) {
        if (v.getId() == scrollV.getId() || v.getId() == scrollH.getId()) {
            int move_x = (int) event.getRawX() - touch_start_x;
            int move_y = (int) event.getRawY() - touch_start_y;
            if (Math.abs(move_x) > map_grid_size_x * touch_move_range ||
                    Math.abs(move_y) > map_grid_size_y * touch_move_range) {
                touch_move_execute = false;
            }
            //
            scrollH.setScrollX(map_scroll_x - move_x);
            scrollV.setScrollY(map_scroll_y - move_y);
            //
            if (scrollH.getScrollX() <= 0) {
                map_scroll_x = 0;
            }
            if (scrollH.getScrollX() >= map_grid.getMeasuredWidth() - scrollH.getMeasuredWidth()) {
                map_scroll_x = map_grid.getMeasuredWidth() - scrollH.getMeasuredWidth();
            }
            if (scrollV.getScrollY() <= 0) {
                map_scroll_y = 0;
            }
            if (scrollV.getScrollY() >= map_grid.getMeasuredHeight() - scrollV.getMeasuredHeight()) {
                map_scroll_y = map_grid.getMeasuredHeight() - scrollV.getMeasuredHeight();
            }
        }
    }


    /**
     * Empties both the view tree and the rails array so that stale cells can be neither hit by
     * touches nor drawn.
     */
    private void ClearStation() {
        map_grid.removeAllViews();
        for (ARail[] r : rails) {
            Arrays.fill(r, null);
        }
    }

    /**
     * Rebuilds the map from the stored layout. Clearing comes first, so a failed or empty load
     * leaves a blank grid. A missing layout file installs an empty layout in Env.CURRENT_LAYOUT.
     * Each grid entry is placed at its grid X and Y times the cell size. Any exception while
     * reading or building is printed, and the cells added so far stay.
     */
    private void LoadStation(int layout_id, int station_index) {
        access_list.clear();
        ClearStation();
        //
        try {
            DXJSONLayout json_layout = LayoutFile.readLayout(this, layout_id);
            if (json_layout == null) {
                Env.CURRENT_LAYOUT = new DXJSONLayout();
                System.out.println("Load layout json object is null");
                return;
            } else {
                Env.CURRENT_LAYOUT = json_layout;
            }
            if (json_layout.getStations() == null || json_layout.getStations().size() <= 0) {
                System.out.println("Load layout json station is null");
                return;
            }
            DXJSONStation json_station = json_layout.getStations().get(station_index);
            if (json_station == null) {
                System.out.println("Load station data is null");
                return;
            }
            //
            if (json_station.getGrids() == null || json_station.getGrids().size() <= 0) {
                System.out.println("Load station data is null");
                return;
            }

            for (int index = 0; index < json_station.getGrids().size(); index++) {
                DXJSONGrid json_grid = json_station.getGrids().get(index);
                if (json_grid == null) {
                    System.out.println("Station grid [" + index + "] data is null");
                } else {
                    // Column is grid X and row is grid Y, so an entry at X 3, Y 2 with 135 px
                    // cells sits 405 px from the left and 270 px from the top.
                    int margin_left = map_grid_size_x * json_grid.getGridX();
                    int margin_top = map_grid_size_y * json_grid.getGridY();
                    AddRail(
                            json_grid.getGridY(),
                            json_grid.getGridX(),
                            margin_left,
                            margin_top,
                            LayoutFile.ConvertRailType(json_grid.getGridType(), json_grid.getGridStype()),
                            json_grid
                    );
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the upper bounds are checked. Types 100 to 199 become track views and 200 to 299 become
     * switch views; any other type adds nothing. Each view's id is row * 100 + column, for example
     * 312 for row 3, column 12, which OnExecute relies on to find the view again.
     */
    private void AddRail(int row, int column, int margin_left, int margin_top, int rail_type, DXJSONGrid grid) {
        if (row < rails.length && column < rails[0].length) {//数组越界判读
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(map_grid_size_x, map_grid_size_y);
            ((RelativeLayout.LayoutParams) layoutParams).topMargin = margin_top;
            ((RelativeLayout.LayoutParams) layoutParams).leftMargin = margin_left;

            if (rail_type >= 100 && rail_type <= 199) {
                RCRail rail_line = new RCRail(getBaseContext());
                rail_line.setId(row * 100 + column);
                rail_line.setRow(row);
                rail_line.setColumn(column);
                rail_line.setBackgroundColor(Color.TRANSPARENT);
                rail_line.setRailType(rail_type);

                rail_line.setRailColor(getResources().getColor(R.color.rail_icon_color_track_normal));
                rail_line.setTerminalColor(getResources().getColor(R.color.rail_icon_color_track_terminal));
                rail_line.setRailBlockColor(getResources().getColor(R.color.rail_icon_color_track_block));
                rail_line.setRailLockColor(getResources().getColor(R.color.rail_icon_color_track_lock));
                rail_line.setRailProtectColor(getResources().getColor(R.color.rail_icon_color_track_protect));
                rail_line.setRailErrorColor(getResources().getColor(R.color.rail_icon_color_track_error));
                rail_line.setText("");
                //
                rail_line.setLayoutParams((RelativeLayout.LayoutParams) layoutParams);
                map_grid.addView(rail_line);
                rails[row][column] = rail_line;
            } else if (rail_type >= 200 && rail_type <= 299) {
                RCSwitch rail_switch = new RCSwitch(getBaseContext());
                rail_switch.setId(row * 100 + column);
                rail_switch.setRow(row);
                rail_switch.setColumn(column);
                rail_switch.setLayoutParams((RelativeLayout.LayoutParams) layoutParams);
                rail_switch.setBackgroundColor(Color.TRANSPARENT);
                rail_switch.setRailType(rail_type);

                rail_switch.setRailColor(getResources().getColor(R.color.rail_icon_color_track_normal));
                rail_switch.setForwardColor(getResources().getColor(R.color.rail_icon_color_switch_forward));
                rail_switch.setReverseColor(getResources().getColor(R.color.rail_icon_color_switch_reverse));
                rail_switch.setRailBlockColor(getResources().getColor(R.color.rail_icon_color_switch_block));
                rail_switch.setRailLockColor(getResources().getColor(R.color.rail_icon_color_switch_lock));
                rail_switch.setRailProtectColor(getResources().getColor(R.color.rail_icon_color_switch_protect));
                rail_switch.setRailErrorColor(getResources().getColor(R.color.rail_icon_color_switch_error));
                //
                if (grid != null) {
                    rail_switch.setText(grid.getGridText());
                    // A switch's accessory address and its reverse flag come from the grid's
                    // branch entry; without one the address keeps the view's default.
                    if (grid.getBranch() != null) {
                        rail_switch.setAddress(grid.getBranch().getDeviceID());
                        rail_switch.setIsReverse(grid.getBranch().getReverse() == 1);
                    }
                }
                rail_switch.setLayoutParams((RelativeLayout.LayoutParams) layoutParams);
                map_grid.addView(rail_switch);
                rails[row][column] = rail_switch;
            }
        }
    }

    /**
     * Finds the tapped view again by the id rule from AddRail. Only switch types 200 to 299 react,
     * and the target is reset to -1 afterwards so a later release cannot act on it again.
     */
    private void OnExecute() {
        touch_move_execute = false;
        //根据execute_col，execute_row计算得到对应View
        View view = map_grid.findViewById(execute_row * 100 + execute_col);
        if (view != null) {
            ARail rail = (ARail) view;
            if (rail.getRailType() >= 200 && rail.getRailType() < 300) {
                ChangeSwitch((RCSwitch) rail);
            }
        }
        execute_row = -1;
        execute_col = -1;
    }

    /**
     * Gathers the distinct accessory groups used by the switches on the map, each group being four
     * consecutive addresses. Address 7 falls in group (7 - 1) / 4 + 1 = 2, and addresses 5 to 8
     * share that group, so it is queried only once.
     */
    private void LoadAllRailStatus() {
        access_list.clear();
        for (ARail[] rs : rails) {
            if (rs != null) {
                for (ARail r : rs) {
                    if (r != null) {
                        if (r.getRailType() >= 200 && r.getRailType() < 300) {
                            RCSwitch s = ((RCSwitch) r);
                            int access_ddress = (s.getAddress() - 1) / 4 + 1;
                            if (!access_list.containsKey(access_ddress)) {
                                access_list.put(access_ddress, access_ddress);
                            }
                        }
                    }
                }
            }
        }
        if (!access_list.isEmpty()) {
            Iterator<Integer> iterator = access_list.keySet().iterator();
            while (iterator.hasNext()) {
                //send command and get accessory response data
                AccessoryControlDcc cmd = new AccessoryControlDcc((byte) 1, true, iterator.next(), 0);
                SendCommand(cmd);
                Env.Delay(Env.LAYOUT_SWITCH_POWER_DELAY);
                SendCommand(cmd);
            }
        }
    }

    /**
     * Prints only when the debug switch is on.
     */
    private void PrintLog(String msg) {
        if (DEBUG_SWITCH.DEBUG_ON)
            TraceLog.Print(msg);
    }

    /**
     * Flips the shown position first, then sends the matching accessory command. The direction
     * flag is true when the configured reverse flag equals the position shown before the flip.
     * Address 7 becomes group 2, unit 2; an address outside 1 to DCC_ACCSSORY_SIZE only logs.
     */
    private void ChangeSwitch(RCSwitch sw) {
        int address = sw.getAddress();
        boolean vis_status = sw.getShowReverse();
        boolean xml_status = sw.getIsReverse();
        PrintLog(String.format(Locale.getDefault(), "Testing switch [%04d] show position [%s], reverse [%s]", address, vis_status, xml_status));
        if (address > 0 && address <= Env.DCC_ACCSSORY_SIZE) {
            sw.setShowReverse(!vis_status);
            int access = (address - 1) / 4 + 1;
            int unit = (address - 1) % 4;
            boolean reverse = xml_status == vis_status;
            AccessoryControlDcc cmd_open = new AccessoryControlDcc((byte) 1, true, access, unit, reverse, true);
            AccessoryControlDcc cmd_close = new AccessoryControlDcc((byte) 1, true, access, unit, reverse, false);
            // Sent as a pair: the same command with its last flag true, then after the power delay
            // with it false.
            SendCommand(cmd_open);
            Env.Delay(Env.LAYOUT_SWITCH_POWER_DELAY);
            SendCommand(cmd_close);
        } else {
            PrintLog("Accessory address out range! [" + address + "]");
        }
    }

    @Override
    public void onReceiveData(byte[] data) {
        // Called from the UDP connection; any change to a view is handed to the UI thread with
        // runOnUiThread.
        BasePacket packet = new BasePacket(data);
        switch (packet.getCommandType()) {
            case T_COMMAND_NET_DEVICE_STATUS:
                // Only status packets from the command station whose address equals
                // Env.DCC_ACCSSORY_ID are handled.
                if (packet.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION && packet.getDeviceAddress() == Env.DCC_ACCSSORY_ID) {
                    DeviceFeedback packet_device_status = new DeviceFeedback(packet);
                    if (packet_device_status.getDCCAccessoryAddress() > 0 && packet_device_status.getDCCAccessoryAddress() <= Env.DCC_ACCSSORY_SIZE) {

                        // A feedback packet reports one group of four switches; group 2 covers
                        // addresses 5 to 8, and each switch reads its slot (address - 1) % 4.
                        int accs_start_addr = (packet_device_status.getDCCAccessoryAddress() - 1) * 4 + 1;
                        int accs_end_addr = (packet_device_status.getDCCAccessoryAddress() - 1) * 4 + 4;
                        PrintLog("Accessory address : " + accs_start_addr + "," + accs_end_addr);
                        for (ARail[] rails_array : rails) {
                            if (rails_array != null) {
                                for (ARail rl : rails_array) {
                                    if (rl != null) {
                                        if (rl.getRailType() >= 200 && rl.getRailType() < 300) {
                                            RCSwitch s = ((RCSwitch) rl);
                                            if (s.getAddress() >= accs_start_addr && s.getAddress() <= accs_end_addr) {
                                                // RIGHT shows the switch as its configured reverse
                                                // flag and LEFT as the opposite; any other status
                                                // leaves the drawing unchanged.
                                                if (packet_device_status.getDCCAccessorySwitch((s.getAddress() - 1) % 4) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_RIGHT) {
                                                    runOnUiThread(() -> {
                                                        s.setShowReverse(s.getIsReverse());
                                                    });
                                                } else if (packet_device_status.getDCCAccessorySwitch((s.getAddress() - 1) % 4) == _DXDCNET_ACCESSORY_SWITCH_STATUS.T_ACCESSORY_LEFT) {
                                                    runOnUiThread(() -> {
                                                        s.setShowReverse(!s.getIsReverse());
                                                    });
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
                LocoBlock packet_block = new LocoBlock(packet);
                // The logged block number counts 16 ports per device from 1, so device 2, port
                // index 3 logs block 20.
                PrintLog("receive a block message : " + ((packet_block.getDeviceAddress() - 1) * 16 + packet_block.getPort_Index() + 1));
                break;
            default:
                break;
        }
    }

    /**
     * When there is no connection the packet is not sent and is logged with an "error - " prefix.
     */
    public void SendCommand(BasePacket packet) {
        if (UDPConnection.isConnected) {
            UDPConnection.SendData(packet.data);
            TraceLog.PrintSend(packet.ToString());
        } else {
            TraceLog.PrintSend("error - " + packet.ToString());
        }
    }
}
