/*
 * Shows the left-hand vehicle menu: tabbed lists of locomotives, wagons and trains. Each list is a
 * ListView fed by a LocoListAdapter over a list of row maps, with a second map from id string to
 * row position. onAttach registers the fragment with its FragmentEvent host. onCreateView builds
 * the views and loads the loco and wagon rows, and ReloadList later reloads all lists and
 * reconciles Env.CurrentLocoID with what was loaded. Clicking a row writes its id to
 * Env.CurrentLocoID, saves it in the D9000_PARAM parameters, tells the host through
 * TabLocoMenuSelet and highlights the row, while m_show decides which list SelectByID searches.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.base.LOCO_EDIT;
import com.evvadex.d9000.control.LocoListAdapter;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;

import evvadex.android.Parameters;
import evvadex.webservice.data.dbLocoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TabLocoMenu extends Fragment {

    /**
     * Host callback, set in onAttach and cleared in onDetach, so every use checks it for null.
     */
    private FragmentEvent mListener;
    /**
     * One row map per database record, with keys id, image, imagesrc, address and name; the
     * adapter reads them by list position.
     */
    private ArrayList<Map<String, Object>> mData_loco;
    /**
     * Maps String.valueOf(record id) to the row's position as an Integer. If two records share an
     * id, the later row wins, and SelectByID uses this map to turn Env.CurrentLocoID into a row.
     */
    private Map<String, Object> mIndex_loco;
    private LocoListAdapter adapter_loco;
    private ListView listLocos;
    /**
     * Same structure as the loco fields, used for the wagon list.
     */
    private ArrayList<Map<String, Object>> mData_wagon;
    private Map<String, Object> mIndex_wagon;
    private LocoListAdapter adapter_wagon;
    private ListView listWagon;
    /**
     * Cleared by LoadTrainList; nothing in this class adds rows to it, and listTrain is never
     * given an adapter.
     */
    private ArrayList<Map<String, Object>> mData_train;
    private Map<String, Object> mIndex_train;
    private LocoListAdapter adapter_train;
    private ListView listTrain;
    private Button btn_locos;
    private Button btn_wagon;
    private Button btn_train;

    /**
     * The visible tab. It starts on LOCO to match the backgrounds set in onCreateView and is
     * changed only by ChangeTabColor.
     */
    private LOCO_EDIT m_show = LOCO_EDIT.LOCO;

    /**
     * Candidates for the current vehicle found while loading; ReloadList compares them against
     * Env.CurrentLocoID. They are reset to 0 at the start of each load.
     */
    private int new_current_loco = 0;
    private int new_current_wagon = 0;
    private int new_current_train = 0;

    public TabLocoMenu() {
        // Required empty public constructor
    }

    /**************************************************************************************************/
    /* Fragment 生命周期
    /**************************************************************************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that does not implement FragmentEvent, and the exception
            // is rethrown with the host's description in the message.
            mListener = (FragmentEvent) context;
            // Registers this fragment with the host before any view exists, so the host must not
            // call ReloadList until onCreateView has created the lists, maps and ListViews.
            mListener.TabLocoMenuSet(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the reference dropped, ReloadList and the click handlers still run after detach but
        // skip the host call.
        mListener = null;
    }

    /**************************************************************************************************/
    /* 功能
    /**************************************************************************************************/
    private void SelectByID(int id){
        // Searches only the index of the tab in m_show, so an id missing from that list, or any id
        // on the TRAIN tab, leaves the selection unchanged. Example: id 12 stored at position 3 in
        // the loco index highlights row 3 and scrolls the loco list to it.
        switch (m_show){
            case LOCO:
                if(mIndex_loco.get(String.valueOf(id)) != null){
                    int pos = Integer.parseInt(String.valueOf(mIndex_loco.get(String.valueOf(id))));
                    adapter_loco.changeSelected(pos);
                    listLocos.smoothScrollToPosition(pos);
                }
                break;
            case WAGON:
                if(mIndex_wagon.get(String.valueOf(id)) != null){
                    int pos = Integer.parseInt(String.valueOf(mIndex_wagon.get(String.valueOf(id))));
                    adapter_wagon.changeSelected(pos);
                    listWagon.smoothScrollToPosition(pos);
                }
                break;
            case TRAIN:
                break;
            default:
                break;
        }
    }
    /**
     * Clearing the wagon highlight with -1 ensures that only one list shows a selected vehicle.
     */
    private void SelectByLocoIndex(int index){
        adapter_loco.changeSelected(index);
        listLocos.smoothScrollToPosition(index);
        adapter_wagon.changeSelected(-1);
    }
    /**
     * Mirror of SelectByLocoIndex: it highlights a wagon row and clears the loco highlight.
     */
    private void SelectByWagonIndex(int index){
        adapter_wagon.changeSelected(index);
        listWagon.smoothScrollToPosition(index);
        adapter_loco.changeSelected(-1);
    }


    /**
     * Keeps Env.CurrentLocoID if it equals either list's candidate and otherwise replaces it with
     * the loco candidate. Example: with current id 7, locos 3 and 5 give candidate 3 and wagon 9
     * gives 9; neither equals 7, so the id becomes 3. With no locos the candidate is 0, so the id
     * becomes 0 unless it already was.
     */
    public void ReloadList(){
        LoadLocoList();
        LoadWagonList();
        LoadTrainList();

        //Select current
        if(new_current_loco == Env.CurrentLocoID || new_current_wagon == Env.CurrentLocoID){
            //id is unchanged
        }else{
            //Fall back to the loco chosen while loading the list
            Env.CurrentLocoID = new_current_loco;
        }

        //Select engines list item
        SelectByID(Env.CurrentLocoID);

        // The host is notified only after the id has been reconciled and selected.
        if(mListener != null){
            mListener.TabLocoMenuSelet();
        }
    }

    /**
     * Loads only the loco and wagon rows. Unlike ReloadList, it selects Env.CurrentLocoID as it
     * stands, without reconciling it or notifying the host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tab_loco_leftmenu,container,false);

        btn_locos = view.findViewById(R.id.leftmenu_tab_engine);
        btn_wagon = view.findViewById(R.id.leftmenu_tab_wagon);
        btn_train = view.findViewById(R.id.leftmenu_tab_train);

        // The loco tab starts with the selected background, matching the initial m_show.
        btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_background));
        btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));
        btn_train.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));

        // Each tab button switches tabs only when another tab is showing, so repeated taps on the
        // current tab do nothing.
        btn_locos.setOnClickListener(v -> {
            if(m_show != LOCO_EDIT.LOCO){
                ChangeTabColor(LOCO_EDIT.LOCO);
            }
        });
        btn_wagon.setOnClickListener(v -> {
            if(m_show != LOCO_EDIT.WAGON){
                ChangeTabColor(LOCO_EDIT.WAGON);
            }
        });
        btn_train.setOnClickListener(v -> {
            if(m_show != LOCO_EDIT.TRAIN){
                ChangeTabColor(LOCO_EDIT.TRAIN);
            }
        });

        listLocos = view.findViewById(R.id.leftmenu_list_locos);
        listWagon = view.findViewById(R.id.leftmenu_list_wagons);
        listTrain = view.findViewById(R.id.leftmenu_list_trains);

        ViewGroup.LayoutParams params1 = listLocos.getLayoutParams();
        // Each list takes a fixed share of the device width, truncated to whole pixels; for
        // example, 1080 pixels at a scale of 0.25 gives 270.
        params1.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LEFT_MENU_SCALE);
        params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listLocos.setLayoutParams(params1);
        // Single choice mode lets the list hold at most one checked row.
        listLocos.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        ViewGroup.LayoutParams params2 = listWagon.getLayoutParams();
        params2.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LEFT_MENU_SCALE);
        params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listWagon.setLayoutParams(params2);
        listWagon.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        ViewGroup.LayoutParams params3 = listTrain.getLayoutParams();
        params3.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LEFT_MENU_SCALE);
        params3.height = ViewGroup.LayoutParams.MATCH_PARENT;
        listTrain.setLayoutParams(params3);
        listTrain.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The lists and maps are created here because the first loads below clear and fill them.
        mData_loco = new ArrayList<>();
        mData_wagon = new ArrayList<>();
        mData_train = new ArrayList<>();
        mIndex_loco = new HashMap<>();
        mIndex_wagon = new HashMap<>();
        mIndex_train = new HashMap<>();

        //加载机车数据
        LoadLocoList();
        LoadWagonList();

        //Select id
        SelectByID(Env.CurrentLocoID);
        return view;
    }

    /**
     * Shows exactly one of the three lists and gives its button the selected background while the
     * other two get the unselected one. It does not reload or reselect rows, and any other type
     * changes nothing.
     */
    private void ChangeTabColor(LOCO_EDIT type) {
        switch (type) {
            case LOCO:
                m_show = LOCO_EDIT.LOCO;
                listLocos.setVisibility(View.VISIBLE);
                listWagon.setVisibility(View.GONE);
                listTrain.setVisibility(View.GONE);
                btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_background));
                btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));
                btn_train.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));
                break;
            case WAGON:
                m_show = LOCO_EDIT.WAGON;
                listLocos.setVisibility(View.GONE);
                listWagon.setVisibility(View.VISIBLE);
                listTrain.setVisibility(View.GONE);
                btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));
                btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_background));
                btn_train.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));
                break;
            case TRAIN:
                m_show = LOCO_EDIT.TRAIN;
                listLocos.setVisibility(View.GONE);
                listWagon.setVisibility(View.GONE);
                listTrain.setVisibility(View.VISIBLE);
                btn_locos.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));
                btn_wagon.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_tab_unselect));
                btn_train.setBackground(getResources().getDrawable(R.drawable.tab_loco_left_menu_background));
                break;
            default:
                break;
        }
    }

    /**************************************************************************************************/
    /* 机车列表显示
    /**************************************************************************************************/
    private void LoadLocoList(){
        // Clearing both first keeps every position in the index map aligned with a row of the
        // fresh list.
        mData_loco.clear();
        mIndex_loco.clear();
        new_current_loco = 0;

        // Reads the user's local locos; a null or empty result leaves the list empty and the
        // candidate at 0.
        List<dbLocoData> dbData = DBLocoManage.GetLocalLoco(Env.UserID, true);
        if((dbData != null) && (dbData.size()>0)) {

            int lineIndex = 0;
            for (dbLocoData locoData : dbData) {

                Map<String, Object> item_data = new HashMap<>();
                item_data.put("id", locoData._id);
                item_data.put("image", locoData.loco_imagedata);
                item_data.put("imagesrc", locoData.loco_imageurl);
                item_data.put("address", locoData.loco_address);
                item_data.put("name", locoData.loco_name);
                mData_loco.add(item_data);
                // SelectByID reads this position back, keyed by the id's string form.
                mIndex_loco.put(String.valueOf(locoData._id), lineIndex);
                lineIndex ++;

                // Only an active record matching the current id becomes the candidate; a matching
                // but inactive record falls through to the first-row default.
                if((locoData.loco_active) && (locoData._id == Env.CurrentLocoID)){
                    new_current_loco = locoData._id;
                }
            }

            //更新默认当前车辆
            if((new_current_loco <= 0) && (dbData.size() > 0)){
                // Without an active match, the first database row becomes the candidate; for
                // example, rows 4 and 8 with current id 8 marked inactive give 4.
                new_current_loco = dbData.get(0)._id;
            }
        }

        // A new adapter is built on every load, and only the name field is bound to the row's text
        // view.
        adapter_loco = new LocoListAdapter(
                this.getActivity(),
                mData_loco,
                R.layout.list_item_leftmenu,
                new String[]{"name"},
                new int[]{R.id.menu_item_text});
        adapter_loco.setEditType(LOCO_EDIT.LOCO);
        listLocos.setAdapter(adapter_loco);
        listLocos.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listLocos.setOnItemClickListener((parent, view, position, id) -> {

            // Positions at or past the end of the data rows are ignored.
            if(position < mData_loco.size()){
                // The id was stored as an Integer and is converted back through its string form.
                Env.CurrentLocoID = Integer.parseInt(String.valueOf(mData_loco.get(position).get("id")));

                //Save
                try {
                    // Saves the chosen id under D9000_PARAM_CURRENT_LOCO. If the fragment is
                    // detached, requireNonNull throws; the exception is caught and logged, so the
                    // id set in Env above still stands.
                    Parameters param = new Parameters(Objects.requireNonNull(this.getActivity()),"D9000_PARAM");
                    param.SaveInt("D9000_PARAM_CURRENT_LOCO", Env.CurrentLocoID);
                } catch (Exception e){
                    TraceLog.Print(e.getMessage());
                }


                if(mListener != null){
                    mListener.TabLocoMenuSelet();
                }
                // The row highlight changes last, after the host has been told, and it clears any
                // wagon highlight.
                SelectByLocoIndex(position);
            }
        });
    }

    /**
     * Mirror of LoadLocoList for wagons. Its click handler writes the same Env.CurrentLocoID and
     * saved key, so a wagon becomes the current vehicle in the same way a loco does.
     */
    private void LoadWagonList(){
        mData_wagon.clear();
        mIndex_wagon.clear();
        new_current_wagon = 0;

        List<dbLocoData> dbData = DBLocoManage.GetLocalWagon(Env.UserID, true);
        if((dbData != null) && (dbData.size()>0)) {

            int lineIndex = 0;
            for (dbLocoData locoData : dbData) {

                Map<String, Object> item_data = new HashMap<>();
                item_data.put("id", locoData._id);
                item_data.put("image", locoData.loco_imagedata);
                item_data.put("imagesrc", locoData.loco_imageurl);
                item_data.put("address", locoData.loco_address);
                item_data.put("name", locoData.loco_name);
                mData_wagon.add(item_data);
                mIndex_wagon.put(String.valueOf(locoData._id), lineIndex);
                lineIndex ++;

                if((locoData.loco_active) && (locoData._id == Env.CurrentLocoID)){
                    new_current_wagon = locoData._id;
                }
            }
            if((new_current_wagon <= 0) && (dbData.size() > 0)){
                new_current_wagon = dbData.get(0)._id;
            }
        }

        adapter_wagon = new LocoListAdapter(
                this.getActivity(),
                mData_wagon,
                R.layout.list_item_leftmenu,
                new String[]{"name"},
                new int[]{R.id.menu_item_text});
        adapter_wagon.setEditType(LOCO_EDIT.WAGON);
        listWagon.setAdapter(adapter_wagon);
        listWagon.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listWagon.setOnItemClickListener((parent, view, position, id) -> {
            if(position < mData_wagon.size()){
                Env.CurrentLocoID = Integer.parseInt(String.valueOf(mData_wagon.get(position).get("id")));

                //Save
                try {
                    Parameters param = new Parameters(Objects.requireNonNull(this.getActivity()),"D9000_PARAM");
                    param.SaveInt("D9000_PARAM_CURRENT_LOCO", Env.CurrentLocoID);
                } catch (Exception e){
                    TraceLog.Print(e.getMessage());
                }

                if(mListener != null){
                    mListener.TabLocoMenuSelet();
                }
                // Selecting a wagon clears the loco highlight.
                SelectByWagonIndex(position);
            }
        });
    }

    /**
     * Only empties the train data and index; no rows are loaded and no adapter is set.
     */
    private void LoadTrainList(){
        mData_train.clear();
        mIndex_train.clear();
    }
}
