package com.evvadex.d9000;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.database.DataBase;
import com.evvadex.d9000.tab.TabGarage;
import com.evvadex.d9000.tab.TabGarageLocoWagonEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {
    @Test
    public void explore() throws Exception {
        MainActivity main = Host.main();
        TabHost tabs = main.findViewById(R.id.main_view_tabhost);
        tabs.setCurrentTabByTag("GARAGE");
        Host.run(200);
        Fragment garage = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_group);
        System.out.println("EXPL garage " + garage + " user " + Env.UserID + " internet " + Env.InternetConnected);
        garage.getView().findViewById(R.id.group_list_button_add).performClick();
        Host.run(300);
        System.out.println("EXPL children " + garage.getChildFragmentManager().getFragments());
        TabGarageLocoWagonEdit edit = (TabGarageLocoWagonEdit) garage.getChildFragmentManager().getFragments().get(0);
        ((EditText) edit.getView().findViewById(R.id.loco_edit_name)).setText("BR 01");
        ((EditText) edit.getView().findViewById(R.id.loco_edit_address)).setText("12");
        edit.getView().findViewById(R.id.garage_loco_edit_save).performClick();
        Host.run(300);
        System.out.println("EXPL list " + DBLocoManage.GetLocalLoco(Env.UserID));
        android.database.Cursor c = DataBase.connection.rawQuery("select _id, loco_name, loco_address, locoid, loco_sort from LocoData", null);
        while (c.moveToNext()) System.out.println("EXPL row " + c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
        c = DataBase.connection.rawQuery("select * from LocoTemp", null);
        while (c.moveToNext()) System.out.println("EXPL temp " + c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2));
        ListView l = garage.getView().findViewById(R.id.group_list_locos);
        System.out.println("EXPL garage list count " + l.getAdapter().getCount() + " children " + garage.getChildFragmentManager().getFragments());
        Host.until(() -> !Env.LOCO_DATA_CHANGED, 5000);
        System.out.println("EXPL changed " + Env.LOCO_DATA_CHANGED + " internet " + Env.InternetConnected + " syncing " + Env.LOCO_DATA_SYNCING);
    }
}
