/*
 * Shows the current user's locally stored locos as a list, with an add button and a sort button.
 * onAttach requires the host activity to implement FragmentEvent, and the add button calls its
 * ChangeEditItemFragment(0). onCreateView keeps the inflater and container, then builds the view
 * and sizes the button rows from the device width. It loads rows from DBLocoManage.GetLocalLoco
 * for Env.UserID as maps keyed by field name. RefreshData reloads the same list in place and works
 * only once the adapter exists.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.LocoListEditAdapter;
import com.evvadex.d9000.control.PullListView;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.webservice.data.dbLocoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabGroup extends Fragment{
	/**
	 * Host activity seen as FragmentEvent; set in onAttach and cleared in onDetach.
	 */
	FragmentEvent listener;
	private LocoListEditAdapter adapter;
	/**
	 * Row maps shared with the adapter; the list is created in onCreateListView, and getmData must
	 * not run before that because it calls clear on it.
	 */
	private ArrayList<Map<String, Object>> mData;
	private RelativeLayout listBlank;
	private RelativeLayout listSort;
	private PullListView listLocos;

	private LayoutInflater m_inflater;
	private ViewGroup m_container;
	private Bundle m_savedInstanceState;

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
		try {
			listener = (FragmentEvent) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement FragmentChange");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.m_inflater = inflater;
		this.m_container = container;
		this.m_savedInstanceState = savedInstanceState;
		return onCreateListView();
	}

	protected View onCreateListView() {
		// With attachToRoot set to false, the inflated view is returned for the fragment to add
		// rather than attached to the container here.
		View mainView = m_inflater.inflate(R.layout.tab_group_layout, m_container, false);
		ImageButton buttonAdd =(ImageButton)mainView.findViewById(R.id.group_list_button_add);
		ImageButton buttonSort =(ImageButton)mainView.findViewById(R.id.group_list_button_sort);
		buttonAdd.setOnClickListener( view ->{
				listener.ChangeEditItemFragment(0);
		});

		buttonSort.setOnClickListener(view ->{
				if (adapter != null) {
					adapter.ShowSortButton();
				}
		});


		listBlank = (RelativeLayout)mainView.findViewById(R.id.group_button_layout);
		listSort =(RelativeLayout)mainView.findViewById(R.id.group_sort_layout);
		listLocos =(PullListView)mainView.findViewById(R.id.group_list_locos);


		// Side length equals the device width times the scale, capped at the full width. For
		// example, a width of 1080 with a scale of 0.15 gives 162, and a scale of 1 or more gives
		// 1080. The width is computed the same way, so both rows are square.
		int btnSH = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * (DeviceDefine.BUTTON_POWER_SCALE >= 1 ? 1.0f : DeviceDefine.BUTTON_POWER_SCALE));
		int btnSW = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * (DeviceDefine.BUTTON_POWER_SCALE >= 1 ? 1.0f : DeviceDefine.BUTTON_POWER_SCALE));
		// The cast relies on the rows sitting inside a LinearLayout in tab_group_layout.
		LinearLayout.LayoutParams list_params = (LinearLayout.LayoutParams) listBlank.getLayoutParams();
		list_params.height=btnSH;list_params.width=btnSW;
		listBlank.setLayoutParams(list_params);

		list_params = (LinearLayout.LayoutParams) listSort.getLayoutParams();
		list_params.height=btnSH;list_params.width=btnSW;
		listSort.setLayoutParams(list_params);

		RelativeLayout.LayoutParams btn_sort_params = (RelativeLayout.LayoutParams) buttonAdd.getLayoutParams();
		// Each button is 80% of the row, with a 10% top and left margin; for a 162-pixel row that
		// is 129 and 16 after truncation.
		int btnLW = (int)(btnSH*0.8f);
		int btnTP = (int)(btnSH*0.1f);
		btn_sort_params.height=btnLW;btn_sort_params.width=btnLW;
		btn_sort_params.topMargin=btnTP;btn_sort_params.leftMargin=btnTP;
		buttonAdd.setLayoutParams(btn_sort_params);

		btn_sort_params = (RelativeLayout.LayoutParams) buttonSort.getLayoutParams();
		btn_sort_params.height=btnLW;btn_sort_params.width=btnLW;
		btn_sort_params.topMargin=btnTP;btn_sort_params.leftMargin=btnTP;
		buttonSort.setLayoutParams(btn_sort_params);

		listLocos.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// long clicks are consumed without action
		listLocos.setOnItemLongClickListener((parent, view, position, id) -> {
            return true;
        });
        mData = new ArrayList<>();
		LoadList();
		return mainView;
	}

	/**
	 * Builds a new adapter on each call. Only the "name" key is bound to the row's text view; the
	 * other keys stay in the maps for the adapter.
	 */
	public void LoadList() {
		getmData();
		adapter = new LocoListEditAdapter(getActivity(),
				mData, R.layout.list_item_tab_group,
				new String[] { "name" },
				new int[] { R.id.group_list_item_name });
		listLocos.setAdapter(adapter);
	}

	/**
	 * Does nothing until LoadList has created the adapter, so a call before the view is built is
	 * ignored.
	 */
	public void RefreshData() {
		if (adapter != null) {
			getmData();
			adapter.SetDataList(mData);
			adapter.notifyDataSetChanged();
		}
	}

	private void getmData() {
		mData.clear();
		List<dbLocoData> db_locolist=DBLocoManage.GetLocalLoco(Env.UserID);
		// A null or empty result leaves mData empty, because it was cleared above.
		if (db_locolist != null && db_locolist.size() > 0) {
			for (dbLocoData dl : db_locolist) {
				Map<String, Object> map = new HashMap<>();
				map.put("id", dl._id);
				map.put("locoid", dl.locoid);
				map.put("image", dl.loco_imagedata);
				map.put("imagesrc", dl.loco_imageurl);
				map.put("address", dl.loco_address);
				map.put("name", dl.loco_name);
				map.put("sort", dl.loco_sort);
				map.put("active", dl.loco_active);
				mData.add(map);
			}

		}
	}

}
