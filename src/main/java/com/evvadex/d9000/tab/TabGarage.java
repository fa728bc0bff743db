/*
 * Shows three switchable lists for the current user (locomotives, wagons and trains), with a row
 * of tab buttons plus add and sort buttons, all sized from the device width in pixels.
 * onCreateView keeps the inflater and container and hands off to onCreateListView, which wires the
 * click handlers, sets the sizes, creates the three row lists and builds one LocoListEditAdapter
 * per list. Tab clicks go through ChangeTabColor, which updates m_edit, swaps list visibility and
 * tab backgrounds, then calls RefreshData to refill the rows from DBLocoManage. The host activity
 * must implement FragmentEvent, which receives add requests and messages.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.base.LOCO_EDIT;
import com.evvadex.d9000.control.LocoListEditAdapter;
import com.evvadex.d9000.control.PullListView;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.webservice.data.dbLocoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabGarage extends Fragment {
    private LayoutInflater m_inflater;
    private Bundle m_savedInstanceState;
    private ViewGroup m_container;
    /**
     * Selected tab; it starts at LOCO, matching the initial tab backgrounds, and decides what the
     * add and sort buttons do.
     */
    private LOCO_EDIT m_edit = LOCO_EDIT.LOCO;

    private PullListView listLocos;
    private PullListView listWagon;
    private PullListView listTrain;
    private LocoListEditAdapter adapter_loco;
    private LocoListEditAdapter adapter_wagon;
    private LocoListEditAdapter adapter_train;
    private Button btn_locos;
    private Button btn_wagon;
    private Button btn_train;
    /**
     * Each row list is created once in onCreateListView and then reused: the get*Data methods
     * clear and refill the same instance before RefreshData passes it back to its adapter.
     */
    private ArrayList<Map<String, Object>> mLocoData;
    private ArrayList<Map<String, Object>> mWagonData;
    private ArrayList<Map<String, Object>> mTrainData;
    private RelativeLayout listBlank;
    private RelativeLayout listSort;

    /**
     * Set in onAttach and cleared in onDetach; the click handlers call it directly, so they depend
     * on the fragment being attached.
     */
    FragmentEvent listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // If the host does not implement FragmentEvent the cast fails, and the exception is
        // rethrown with the host's toString in its message, so attaching stops at once.
        try {
            listener = (FragmentEvent) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the detached activity.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These are stored because onCreateListView takes no arguments and reads the inflater and
        // container from the fields.
        m_inflater = inflater;
        m_container = container;
        m_savedInstanceState = savedInstanceState;
        return onCreateListView();
    }

    /**
     * Must run after onCreateView has filled m_inflater and m_container, since the inflate call
     * reads them.
     */
    protected View onCreateListView() {
        View v = m_inflater.inflate(R.layout.tab_garage_layout, m_container, false);

        ImageButton btn_add = (ImageButton) v.findViewById(R.id.group_list_button_add);
        ImageButton btn_sort = (ImageButton) v.findViewById(R.id.group_list_button_sort);

        // Add is refused with a message when m_edit is null or TRAIN, so only LOCO or WAGON ever
        // reaches ChangeEditLocoItemFragment, with 0 passed as the first argument.
        btn_add.setOnClickListener(v1 -> {
            if (m_edit == null) {
                listener.ShowMessageByID(R.string.operation_not_avilable);
            } else
            if (m_edit == LOCO_EDIT.TRAIN) {
                listener.ShowMessageByID(R.string.operation_not_avilable);
            }
            else {
                listener.ChangeEditLocoItemFragment(0, m_edit);
            }
        });

        // For LOCO or WAGON, calls ShowSortButton on the current tab's adapter, and calls it on
        // the other of those two adapters only when its getSortStatus returns true; a null m_edit
        // does nothing and TRAIN shows a message.
        btn_sort.setOnClickListener(v12 -> {
            if (m_edit == null) return;
            if (m_edit == LOCO_EDIT.TRAIN) {
                listener.ShowMessageByID(R.string.operation_not_avilable);
            }
            else
            if (m_edit == LOCO_EDIT.LOCO) {
                if (adapter_loco != null)
                    adapter_loco.ShowSortButton();

                if (adapter_wagon.getSortStatus())
                    adapter_wagon.ShowSortButton();
            }
            else
            if (m_edit == LOCO_EDIT.WAGON) {
                if (adapter_wagon != null)
                    adapter_wagon.ShowSortButton();

                if (adapter_loco.getSortStatus())
                    adapter_loco.ShowSortButton();
            }
        });

        listBlank = (RelativeLayout) v.findViewById(R.id.group_button_layout);
        listSort = (RelativeLayout) v.findViewById(R.id.group_sort_layout);
        listLocos = (PullListView)v.findViewById(R.id.group_list_locos);
        listWagon = (PullListView)v.findViewById(R.id.group_list_wagons);
        listTrain = (PullListView)v.findViewById(R.id.group_list_trains);
        btn_locos = (Button)v.findViewById(R.id.group_tab_loco);
        btn_wagon = (Button)v.findViewById(R.id.group_tab_wagon);
        btn_train = (Button)v.findViewById(R.id.group_tab_train);

        // Initial backgrounds mark the loco tab as selected, matching the initial value of m_edit.
        btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background));
        btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));
        btn_train.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));

        btn_locos.setOnClickListener(arg0 -> {
            if (m_edit != LOCO_EDIT.LOCO) ChangeTabColor(LOCO_EDIT.LOCO);
        });

        btn_wagon.setOnClickListener(arg0 -> {
            if (m_edit != LOCO_EDIT.WAGON) ChangeTabColor(LOCO_EDIT.WAGON);
        });

        btn_train.setOnClickListener(arg0 -> {
            if (m_edit != LOCO_EDIT.TRAIN) ChangeTabColor(LOCO_EDIT.TRAIN);
        });

        // Panel size: 80% of screen width, scaled down when the button scale is below 1
        float w_y = DeviceDefine.DEVICE_WIDTH_PIXELS * 0.8F
                * (DeviceDefine.BUTTON_POWER_SCALE >= 1.0F ? 1.0F : DeviceDefine.BUTTON_POWER_SCALE);
        // The panel is square: with a width of 1080 px and BUTTON_POWER_SCALE 0.9 the side is 1080
        // * 0.8 * 0.9 = 777.6, truncated to 777; any scale of 1 or more gives 864.
        int panel_w = (int) w_y;
        int panel_h = (int) w_y;

        // This local named R hides the resource class R for the rest of the method, so any later
        // resource lookup here would need the fully qualified name. The cast requires both panels
        // to sit in a LinearLayout parent.
        LinearLayout.LayoutParams R = (LinearLayout.LayoutParams) listBlank.getLayoutParams();
        R.height = panel_h;
        R.width = panel_w;
        listBlank.setLayoutParams(R);

        R = (LinearLayout.LayoutParams) listSort.getLayoutParams();
        R.height = panel_h;
        R.width = panel_w;
        listSort.setLayoutParams(R);

        RelativeLayout.LayoutParams RR = (RelativeLayout.LayoutParams) btn_add.getLayoutParams();
        w_y = (float)panel_h;
        // Buttons take 80% of the panel side, with 10% top and left margins; for a 777 side the
        // margin is 77 and the button side is 621, which leaves about 10% free on the right and
        // bottom.
        int margin = (int)(w_y * 0.1F);
        panel_w = (int)(w_y * 0.8F);
        panel_h = panel_w;
        RR.height = panel_h;
        RR.width = panel_w;
        RR.topMargin = margin;
        RR.leftMargin = margin;
        btn_add.setLayoutParams(RR);

        RR = (RelativeLayout.LayoutParams) btn_sort.getLayoutParams();
        RR.height = panel_h;
        RR.width = panel_w;
        RR.topMargin = margin;
        RR.leftMargin = margin;
        btn_sort.setLayoutParams(RR);

        LinearLayout.LayoutParams L6 = (LinearLayout.LayoutParams) btn_locos.getLayoutParams();
        LinearLayout.LayoutParams L3 = (LinearLayout.LayoutParams) btn_wagon.getLayoutParams();
        LinearLayout.LayoutParams L1 = (LinearLayout.LayoutParams) btn_train.getLayoutParams();

        // Each tab button gets a third of the screen width, a tenth of it as height and a
        // thirtieth as pixel text size; for 1080 px that is 360 x 108 with 36 px text.
        panel_w = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS / 3.0F);
        panel_h = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS / 10.0F);
        float textSize = DeviceDefine.DEVICE_WIDTH_PIXELS / 30.0F;

        L1.width = panel_w;
        L3.width = panel_w;
        L6.width = panel_w;

        L1.height = panel_h;
        L3.height = panel_h;
        L6.height = panel_h;

        btn_locos.setLayoutParams(L6);
        btn_wagon.setLayoutParams(L3);
        btn_train.setLayoutParams(L1);

        btn_locos.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
        btn_wagon.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
        btn_train.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);

        listLocos.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Returning true consumes the long click, so no further long-click handling follows on the
        // loco list.
        listLocos.setOnItemLongClickListener((parent, view, position, id) -> {
            return true;
        });

        // The lists must exist before the Load calls, because each get*Data method begins by
        // clearing its list.
        mLocoData = new ArrayList<>();
        mWagonData = new ArrayList<>();
        mTrainData = new ArrayList<>();

        LoadLocoList();
        LoadWagonList();
        LoadTrainList();

        return v;
    }

    /**
     * Called only when the clicked tab differs from m_edit. Each case shows one list, marks one
     * button as selected, and then refreshes all three adapters, not just the visible one.
     */
    private void ChangeTabColor(LOCO_EDIT edit) {
        switch (edit) {
            case LOCO:
                m_edit = LOCO_EDIT.LOCO;
                listLocos.setVisibility(View.VISIBLE);
                listWagon.setVisibility(View.GONE);
                listTrain.setVisibility(View.GONE);
                btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background));
                btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));
                btn_train.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));
                RefreshData();
                break;
            case WAGON:
                m_edit = LOCO_EDIT.WAGON;
                listLocos.setVisibility(View.GONE);
                listWagon.setVisibility(View.VISIBLE);
                listTrain.setVisibility(View.GONE);
                btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));
                btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background));
                btn_train.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));
                RefreshData();
                break;
            case TRAIN:
                m_edit = LOCO_EDIT.TRAIN;
                listLocos.setVisibility(View.GONE);
                listWagon.setVisibility(View.GONE);
                listTrain.setVisibility(View.VISIBLE);
                btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));
                btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background_unselect));
                btn_train.setBackground(getResources().getDrawable(R.drawable.tab_group_tab_background));
                RefreshData();
                break;
        }
    }

    /**
     * Builds new adapters for all three lists, replacing the old ones; the list views must already
     * exist, so this only works after onCreateListView.
     */
    public void LoadList() {
        LoadLocoList();
        LoadWagonList();
        LoadTrainList();
    }

    /**
     * Each block reloads its rows from the database and notifies the adapter so the list redraws;
     * any adapter that is still null is skipped.
     */
    public void RefreshData() {
        if (adapter_loco != null) {
            getLocoData();
            adapter_loco.SetDataList(mLocoData);
            adapter_loco.notifyDataSetChanged();
        }
        if (adapter_wagon != null) {
            getWagonData();
            adapter_wagon.SetDataList(mWagonData);
            adapter_wagon.notifyDataSetChanged();
        }
        if (adapter_train != null){
            getTrainData();
            adapter_train.SetDataList(mTrainData);
            adapter_train.notifyDataSetChanged();
        }
    }

    /**
     * The from/to arrays bind only the "name" key of each row map to group_list_item_name; the
     * other keys stay in the map without being bound by these arrays.
     */
    private void LoadLocoList() {
        getLocoData();

        adapter_loco = new LocoListEditAdapter(getActivity(), mLocoData,//数据源
                R.layout.list_item_loco_edit,//ListItem的XML实现
                //动态数组与ListItem对应的子项
                new String[] {"name"},
                //ListItem的XML文件里面的TextView ID
                new int[] {R.id.group_list_item_name});
        adapter_loco.setEditType(LOCO_EDIT.LOCO);
        listLocos.setAdapter(adapter_loco);
    }

    /**
     * Same construction as the loco list but fed by mWagonData and tagged WAGON, so one adapter
     * class serves both lists.
     */
    private void LoadWagonList() {
        getWagonData();

        adapter_wagon = new LocoListEditAdapter(getActivity(), mWagonData,//数据源
                R.layout.list_item_loco_edit,//ListItem的XML实现
                //动态数组与ListItem对应的子项
                new String[] {"name"},
                //ListItem的XML文件里面的TextView ID
                new int[] {R.id.group_list_item_name});
        adapter_wagon.setEditType(LOCO_EDIT.WAGON);
        listWagon.setAdapter(adapter_wagon);
    }

    /**
     * Fed by mTrainData, which getTrainData only clears, so the train adapter starts with no rows.
     */
    private void LoadTrainList() {
        getTrainData();

        adapter_train = new LocoListEditAdapter(getActivity(), mTrainData,//数据源
                R.layout.list_item_loco_edit,//ListItem的XML实现
                //动态数组与ListItem对应的子项
                new String[] {"name"},
                //ListItem的XML文件里面的TextView ID
                new int[] {R.id.group_list_item_name});
        adapter_train.setEditType(LOCO_EDIT.TRAIN);
        listTrain.setAdapter(adapter_train);
    }

    /**
     * Clearing first keeps repeated refreshes from duplicating rows. A null or empty result from
     * GetLocalLoco leaves the list empty. Each record becomes one map whose keys match those used
     * in getWagonData.
     */
    private void getLocoData() {
        mLocoData.clear();
        List<dbLocoData> res = DBLocoManage.GetLocalLoco(Env.UserID);
        if ((res != null) && (res.size() > 0))
        {
            for (dbLocoData r : res) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("id", r._id);
                m.put("locoid", r.locoid);
                m.put("image", r.loco_imagedata);
                m.put("imagesrc", r.loco_imageurl);
                m.put("address", r.loco_address);
                m.put("name", r.loco_name);
                m.put("sort", r.loco_sort);
                m.put("active", r.loco_active);
                mLocoData.add(m);
            }
        }
    }

    /**
     * Same mapping as getLocoData, using GetLocalWagon for the same user, so wagon rows carry the
     * same keys and work with the same adapter layout.
     */
    private void getWagonData() {
        mWagonData.clear();
        List<dbLocoData> res = DBLocoManage.GetLocalWagon(Env.UserID);
        if ((res != null) && (res.size() > 0))
        {
            for (dbLocoData r : res) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("id", r._id);
                m.put("locoid", r.locoid);
                m.put("image", r.loco_imagedata);
                m.put("imagesrc", r.loco_imageurl);
                m.put("address", r.loco_address);
                m.put("name", r.loco_name);
                m.put("sort", r.loco_sort);
                m.put("active", r.loco_active);
                mWagonData.add(m);
            }
        }
    }

    /**
     * Only clears the list, so in this code the train tab always shows an empty list after a
     * refresh.
     */
    private void getTrainData() {
        mTrainData.clear();
    }
}
