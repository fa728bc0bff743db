/*
 * Hosts the CV programming screen. It inflates a header sized from the device width, fills a
 * ViewPager with five tab fragments and their titles, and links the pager to a TabLayout. The host
 * activity must implement FragmentEvent, which onAttach checks. Reset and decoder-update calls go
 * to the first page (TabCv1), while compatibility requests and incoming packets go to whichever
 * page is currently shown, cast to TabCvBase. These routing methods depend on Init having filled
 * fragmentList and set tab_view during onCreateView.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.PagerTabAdapter;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;
import com.google.android.material.tabs.TabLayout;

import evvadex.Netpacket.V3.BasePacket;

import java.util.ArrayList;
import java.util.Objects;

public class TabCV extends Fragment {

    /**
     * Host activity, cast in onAttach and set to null in onDetach, so HideSoftInput only works
     * while the fragment is attached.
     */
    FragmentEvent listener;

    /**
     * Pages in tab order; each index matches its ViewPager position, which SetCVCompatibility and
     * RecieveData rely on when they look up the current item.
     */
    private final ArrayList<Fragment> fragmentList = new ArrayList<>();

    /**
     * Tab titles, kept parallel to fragmentList by index.
     */
    private final ArrayList<String> list_Title = new ArrayList<>();
    private ViewPager tab_view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a readable message when the host does not implement
        // FragmentEvent, instead of failing later on first use.
        try {
            listener = (FragmentEvent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_program_cv, container, false);
        LinearLayout tab_head = root.findViewById(R.id.tab_cv_head);

        // Header height follows the screen width, scaled down when the power button scale is below 1
        float factor = 1.0f;
        // Example: with a scale of 0.8 and a width of 1080 pixels the header is 864 pixels tall;
        // any scale of 1 or more keeps the full 1080.
        if (!(DeviceDefine.BUTTON_POWER_SCALE >= 1.0f))
            factor *= DeviceDefine.BUTTON_POWER_SCALE;
        else
            factor *= 1.0f;
        int height = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * factor);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab_head.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        tab_head.setLayoutParams(layoutParams);

        Init(root);
        return root;
    }

    private void Init(View root)
    {
        TabLayout tab_h = root.findViewById(R.id.tab_cv_tab);

        tab_view = root.findViewById(R.id.tab_cv_tabview);

        // Clearing first keeps exactly five entries when the view is recreated, instead of
        // appending a second set.
        fragmentList.clear();
        list_Title.clear();
        fragmentList.add(new TabCv1());
        fragmentList.add(new TabCv2());
        fragmentList.add(new TabCv3());
        fragmentList.add(new TabCv4());
        fragmentList.add(new TabCv5());

        list_Title.add(getString(R.string.program_tab_base));
        list_Title.add(getString(R.string.program_tab_number));
        list_Title.add(getString(R.string.program_tab_speed));
        list_Title.add(getString(R.string.program_tab_aux));
        list_Title.add(getString(R.string.program_tab_edit));

        // Fragments and titles are handed over together, so both lists must keep the same length
        // and order.
        PagerTabAdapter adapter = new PagerTabAdapter(Objects.requireNonNull(getActivity()).getSupportFragmentManager(),getActivity(),fragmentList,list_Title);

        tab_view.setAdapter(adapter);
        tab_h.setupWithViewPager(tab_view);
    }

    public void HideSoftInput()
    {
        listener.HideSoftInput();
    }

    public void ResetCVToFactory()
    {
        // Returns quietly before onCreateView has filled the list; the cast below relies on TabCv1
        // being added first in Init.
        if (fragmentList.size() <= 0 || fragmentList.get(0) == null)
            return;
        try {
            ((TabCv1)fragmentList.get(0)).ResetDefault();
        }
        catch (Exception ex)
        {
            TraceLog.Print("Reset cv factort : " + ex.getMessage());
        }
    }

    public void UpdateDecoder()
    {
        if (fragmentList.size() <= 0 || fragmentList.get(0) == null)
            return;
        try {
            ((TabCv1)fragmentList.get(0)).UpdateDecoder();
        }
        catch (Exception ex)
        {
            TraceLog.Print("Update decoder : " + ex.getMessage());
        }
    }

    public void SetCVCompatibility()
    {
        // Any failure, such as a cast error or tab_view still being null before the view exists,
        // is only logged.
        try
        {
            ((TabCvBase)fragmentList.get(tab_view.getCurrentItem())).SetCVCompatibility();
        }
        catch (Exception ex)
        {
            TraceLog.Print(ex.getMessage());
        }
    }
    
    public void RecieveData(BasePacket ipacket) {
        // Only status, programming, configuration, parameter and version packets are passed on,
        // and only to the visible page; every other type is dropped.
        switch (ipacket.getCommandType()) {
            case T_COMMAND_NET_DEVICE_STATUS:
            case T_COMMAND_PROGRAMMER:
            case T_COMMAND_PROGRAMMER_ACK:
            case T_COMMAND_PROGRAMMER_VALUE:
            case T_COMMAND_DEVICE_CONFIG_ACK:
            case T_COMMAND_PARAMETER_VALUE:
            case T_COMMAND_VERSION_DATA:
                try
                {
                    ((TabCvBase)fragmentList.get(tab_view.getCurrentItem())).RecieveData(ipacket);
                }
                catch (Exception ex)
                {
                    TraceLog.Print(ex.getMessage());
                }
                break;
            default:
                break;
        }
    }
}
