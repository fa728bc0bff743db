/*
 * Robolectric tests that drive the garage tab's UI and then check both the lists on screen and the
 * local database rows behind them. Each test starts from Host.main(), which signs in and opens
 * MainActivity. It then uses GarageTest's static helpers to show the garage tab, open the edit
 * screen, press list rows and grid tiles, and read names back. State is shared through Env.UserID
 * and DataBase.connection: DBLocoManage queries and the LocoTemp table show what a change stored
 * and what it queued for the server. Host.run and the dialog helpers advance the main looper,
 * because saves, toasts and dialog presses only take effect once the posted messages run.
 */
package com.evvadex.d9000;

import static com.evvadex.d9000.GarageTest.confirm;
import static com.evvadex.d9000.GarageTest.dbNames;
import static com.evvadex.d9000.GarageTest.edit;
import static com.evvadex.d9000.GarageTest.garage;
import static com.evvadex.d9000.GarageTest.latestDialog;
import static com.evvadex.d9000.GarageTest.names;
import static com.evvadex.d9000.GarageTest.photo;
import static com.evvadex.d9000.GarageTest.row;
import static com.evvadex.d9000.GarageTest.store;
import static com.evvadex.d9000.GarageTest.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.database.DataBase;
import com.evvadex.d9000.entity.Loco;
import com.evvadex.d9000.tab.TabGarage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbLocoFunction;

/** The rules under the garage jobs: save checks, the function list's limits, sort order, delete marks, image sources. */
@RunWith(RobolectricTestRunner.class)
public class GarageRulesTest {

    /**
     * Every bad name/address pair must raise its own toast and store nothing. A valid pair saved
     * with a double tap must then give exactly one row.
     */
    @Test
    public void saveChecksNameAndAddress() throws Exception {
        MainActivity main = Host.main();
        TabGarage garage = garage(main);
        garage.getView().findViewById(R.id.group_list_button_add).performClick();
        View e = edit(garage).getView();
        // This is 21 letters and is rejected as too long, while its 20-letter tail below is saved,
        // so the accepted names end at 20 characters.
        String tooLong = "ABCDEFGHIJKLMNOPQRSTU";
        // Each case is {name, address, expected toast id}. An address of 0 or 10000, or one
        // holding a letter, is rejected, while 9999 below is accepted.
        Object[][] cases = {
                {"", "3", R.string.loco_edit_nameisnull}, {tooLong, "3", R.string.loco_edit_nametoolong},
                {"A", "", R.string.loco_edit_numberisnull}, {"A", "0", R.string.loco_edit_numbererror},
                {"A", "10000", R.string.loco_edit_numbererror}, {"A", "12a", R.string.loco_edit_numbererror}};
        for (Object[] c : cases) {
            ((EditText) e.findViewById(R.id.loco_edit_name)).setText((String) c[0]);
            ((EditText) e.findViewById(R.id.loco_edit_address)).setText((String) c[1]);
            e.findViewById(R.id.garage_loco_edit_save).performClick();
            Host.run(50);
            // The message carries the failing pair, so a failed assert names its case.
            assertEquals(c[0] + "/" + c[1], main.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
            // These asserts rely on GetLocalLoco giving null, not an empty list, while no loco is
            // stored; so a rejected save wrote no row.
            assertNull(DBLocoManage.GetLocalLoco(Env.UserID));
        }
        ((EditText) e.findViewById(R.id.loco_edit_name)).setText(tooLong.substring(1));
        ((EditText) e.findViewById(R.id.loco_edit_address)).setText("9999");
        e.findViewById(R.id.garage_loco_edit_save).performClick();
        e.findViewById(R.id.garage_loco_edit_save).performClick(); // a second tap before the screen closes
        Host.run(100);
        // Exactly one row shows that the second tap stored no duplicate.
        assertEquals(1, DBLocoManage.GetLocalLoco(Env.UserID).size());
        assertEquals(9999, DBLocoManage.GetLocalLoco(Env.UserID).get(0).loco_address);
        // The garage list is reloaded after the save and shows the 20-letter name just stored.
        assertEquals(Arrays.asList(tooLong.substring(1)), names(garage.getView(), R.id.group_list_locos));
    }

    /**
     * A stored list of 68 functions can grow by one to 69 and no further, and a stored list of 70
     * shows no add tile and saves all 70 unchanged.
     */
    @Test
    public void functionListStopsAtSixtyNineAndAFullListIsKept() throws Exception {
        MainActivity main = Host.main();
        // Both are stored before the tab opens, so its first load lists them, at rows 0 and 1 in
        // save order.
        storeWithFunctions("Sound 68", 68);
        storeWithFunctions("Sound 70", 70);
        TabGarage garage = garage(main);

        // 68 functions and the add tile; adding gives F68, then the add tile at 69 is hidden
        row(garage.getView(), R.id.group_list_locos, 0).findViewById(R.id.group_list_item_left).performClick();
        View e = edit(garage).getView();
        GridView grid = e.findViewById(R.id.garage_edit_grid_loco_wagon);
        // 68 function tiles plus the add tile at position 68.
        assertEquals(69, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, tile(grid, 68, R.id.groupedit_grid_button_function).getVisibility());
        // The add tile opens a dialog, and confirming it appends a function.
        tile(grid, 68, R.id.groupedit_grid_button_function).performClick();
        confirm(latestDialog());
        assertEquals(70, grid.getAdapter().getCount());
        // Now 69 function tiles plus the add tile at 69, which stays in the adapter but is
        // invisible, so the count is 70 while the list holds 69.
        assertEquals(View.INVISIBLE, tile(grid, 69, R.id.groupedit_grid_button_function).getVisibility());
        e.findViewById(R.id.garage_loco_edit_save).performClick();
        Host.run(300);
        List<dbLocoFunction> f = functions("Sound 68");
        assertEquals(69, f.size());
        // The added function follows S0..S67: it is named F68 with add number 68, one past the
        // last stored add of 67.
        assertEquals("F68", f.get(68).name);
        assertEquals(68, f.get(68).add);

        // a full list (70, as a sound package may bring) has no add tile and keeps all on save
        row(garage.getView(), R.id.group_list_locos, 1).findViewById(R.id.group_list_item_left).performClick();
        e = edit(garage).getView();
        // 70 tiles, all of them functions; unlike the 68 case, no add tile is counted on top.
        assertEquals(70, ((GridView) e.findViewById(R.id.garage_edit_grid_loco_wagon)).getAdapter().getCount());
        e.findViewById(R.id.garage_loco_edit_save).performClick();
        Host.run(300);
        f = functions("Sound 70");
        assertEquals(70, f.size());
        // S69 at index 69 shows the 70th function was kept on save and not cut back to 69.
        assertEquals("S69", f.get(69).name);
    }

    /**
     * Sort moves reorder only the list of the shown tab and work for rows known only by their
     * local id.
     */
    @Test
    public void sortMovesRowsByLocalIdWithinOneList() throws Exception {
        MainActivity main = Host.main();
        // Three locos and two wagons, all stored locally and so all queued as adds.
        for (String name : new String[]{"A", "B", "C"}) store(name, false);
        store("W1", true);
        store("W2", true);
        TabGarage garage = garage(main);
        View v = garage.getView();
        View sort = v.findViewById(R.id.group_list_button_sort);
        // Sort mode gives each row its move arrows.
        sort.performClick();
        // none of these rows has a server id (the service is out of reach); the local id is enough
        row(v, R.id.group_list_locos, 0).findViewById(R.id.group_list_item_move_up).performClick();
        row(v, R.id.group_list_locos, 2).findViewById(R.id.group_list_item_move_down).performClick();
        assertEquals(Arrays.asList("A", "B", "C"), names(v, R.id.group_list_locos));
        // C up twice: each move stores the whole order again
        row(v, R.id.group_list_locos, 2).findViewById(R.id.group_list_item_move_up).performClick();
        row(v, R.id.group_list_locos, 1).findViewById(R.id.group_list_item_move_up).performClick();
        assertEquals(Arrays.asList("C", "A", "B"), names(v, R.id.group_list_locos));
        // The database order matches the shown order, so the moves were stored.
        assertEquals(Arrays.asList("C", "A", "B"), dbNames(false));

        // on the wagon tab, sort mode moves to the wagon list and leaves the loco list
        v.findViewById(R.id.group_tab_wagon).performClick();
        sort.performClick();
        // In GarageTest sort mode makes group_list_item_start visible; a loco row with it GONE
        // shows the loco list has left sort mode.
        assertEquals(View.GONE, row(v, R.id.group_list_locos, 0).findViewById(R.id.group_list_item_start).getVisibility());
        // W2 at index 1 moves above W1.
        row(v, R.id.group_list_wagons, 1).findViewById(R.id.group_list_item_move_up).performClick();
        assertEquals(Arrays.asList("W2", "W1"), dbNames(true));
        // The loco order set before is untouched by the wagon move.
        assertEquals(Arrays.asList("C", "A", "B"), dbNames(false));
        // the rows stay queued as adds (A1 locos, A2 wagons), each once
        Cursor c = DataBase.connection.rawQuery("select operation from LocoTemp order by localid", null);
        List<String> ops = new ArrayList<>();
        while (c.moveToNext()) ops.add(c.getString(0));
        // Five rows for the five stored items, so the four sort moves queued no operation of their
        // own.
        assertEquals(Arrays.asList("A1", "A1", "A1", "A2", "A2"), ops);
    }

    /**
     * Deleting a row that came from the server queues a delete with its server id, D2 for a wagon
     * and D1 for a loco; deleting a row never uploaded leaves nothing queued.
     */
    @Test
    public void deleteQueuesTheServerDeleteOfItsKind() throws Exception {
        // signIn creates the database and user. Env.UserID is set by hand because no MainActivity
        // runs in this test.
        Host.signIn();
        Env.UserID = Host.USER_ID;
        // Both rows enter without a queued add, so the only queue rows later are the deletes.
        int wagon = synced(501, true), loco = synced(502, false);
        store("Never uploaded", false);
        // This relies on local ids being handed out one after another, with the stored loco taking
        // the id right after the last synced row.
        int local = loco + 1;
        Loco.DeleteData(wagon);
        Loco.DeleteData(loco);
        Loco.DeleteData(local);
        // With every row deleted, both queries give null again.
        assertNull(DBLocoManage.GetLocalLoco(Env.UserID));
        assertNull(DBLocoManage.GetLocalWagon(Env.UserID));
        Cursor c = DataBase.connection.rawQuery("select localid, serverid, operation from LocoTemp order by localid", null);
        List<String> ops = new ArrayList<>();
        while (c.moveToNext()) ops.add(c.getInt(0) + ":" + c.getInt(1) + ":" + c.getString(2));
        // The never-uploaded row's queued add went with it, so only the two server deletes remain,
        // each with its server id.
        assertEquals(Arrays.asList(wagon + ":501:D2", loco + ":502:D1"), ops);
    }

    /**
     * The image button asks for permissions only while they are not granted. When they are denied
     * it offers only the built-in wagon pictures. When they are granted, the gallery's picture
     * goes through crop and the cropped file is saved as image data.
     */
    @Test
    public void imageAsksPermissionsOnceThenTakesTheGalleryPictureThroughCrop() throws Exception {
        MainActivity main = Host.main();
        TabGarage garage = garage(main);
        // Adding from the wagon tab opens the edit screen for a new wagon, so the image menu works
        // with the wagon picture set.
        garage.getView().findViewById(R.id.group_tab_wagon).performClick();
        garage.getView().findViewById(R.id.group_list_button_add).performClick();
        View e = edit(garage).getView();
        ShadowActivity activity = shadowOf(main);

        // not yet granted: asked; denied: only the built-in wagon pictures are offered
        e.findViewById(R.id.groupedit_image_loco_edit).performClick();
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        assertNotNull(asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        // A denial for every requested permission, fed back as the system would give it.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // The dialog has one entry per built-in wagon picture and no camera or gallery entry.
        assertEquals(Env.GET_WAGON_ARRAY(main).size(), latestDialog().getListView().getAdapter().getCount());
        latestDialog().dismiss();

        // granted: not asked again; the gallery's picture goes to crop, the cropped file is stored
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        e.findViewById(R.id.groupedit_image_loco_edit).performClick();
        // The same request object is still the last one, so the second press asked for nothing.
        assertSame(asked, activity.getLastRequestedPermission());
        // In this menu item 2 is the gallery; GarageTest uses 0 for the built-in set and 1 for the
        // camera.
        shadowOf(latestDialog()).clickOnItem(2);
        Intent gallery = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Any content uri serves; it is only checked to reach crop unchanged.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the pick to the activity's result handling, as the gallery would.
        activity.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = activity.getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        // photo writes a 900×180 PNG where the crop intent's EXTRA_OUTPUT points, acting as the
        // crop app.
        byte[] png = photo(crop, 900, 180);
        activity.receiveResult(crop, Activity.RESULT_OK, null);
        e.findViewById(R.id.garage_loco_edit_save).performClick();
        Host.run(300);
        dbLocoData saved = DBLocoManage.GetLocalWagon(Env.UserID).get(0);
        // No name was typed, so the default wagon name is stored.
        assertEquals(main.getString(R.string.loco_edit_name_wagon_default), saved.loco_name);
        assertArrayEquals(png, saved.loco_imagedata);
        // As in GarageTest, a cropped picture leaves "-1" in loco_imageurl, while a built-in
        // picture stores its id there as text.
        assertEquals("-1", saved.loco_imageurl);
    }

    // ---------------------------------------------------------------- helpers

    /** A loco whose function list came with it (as a sound package's does): S0, S1, ... */
    static void storeWithFunctions(String name, int count) {
        // Builds the Loco in memory and stores it through the same save as the edit screen.
        Loco loco = new Loco();
        loco.setLocoName(name);
        List<dbLocoFunction> functions = new ArrayList<>();
        // Add numbers run 0 to count-1 and names S0 to S(count-1); the byte cast holds for the
        // counts used here, 68 and 70.
        for (int i = 0; i < count; i++) {
            dbLocoFunction f = new dbLocoFunction();
            f.add = (byte) i;
            f.name = "S" + i;
            functions.add(f);
        }
        loco.setLocoFunctions(functions);
        // SaveToData reports success; a failed save stops the test here.
        assertTrue(loco.SaveToData());
    }

    /**
     * Returns the decoded function list of the first local loco with this name, or null if none
     * has it.
     */
    static List<dbLocoFunction> functions(String name) {
        for (dbLocoData d : DBLocoManage.GetLocalLoco(Env.UserID))
            if (d.loco_name.equals(name)) return DBLocoManage.GetFunctionDEC(d.loco_function);
        return null;
    }

    /** A row as the sync stores it from the server: with its server id, nothing queued. */
    static int synced(int serverId, boolean wagon) {
        // Only the fields the list and the sync read are filled; locoid carries the server id.
        dbLocoData d = new dbLocoData();
        d.locoid = serverId;
        d.loco_name = "Server " + serverId;
        d.loco_wagon = wagon;
        d.loco_sort = serverId;
        d.loco_time = new Date();
        // The false argument keeps the add out of LocoTemp, as the delete test's queue shows. The
        // returned long is the new local id.
        return (int) DBLocoManage.AddLocalLocoWagon(Env.UserID, d, false);
    }
}
