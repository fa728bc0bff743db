/*
 * Robolectric tests for the garage tab: listing, sorting, adding, editing and deleting locos and
 * wagons. Each test checks both the views and the local database afterwards. The helpers seed rows
 * through Loco.SaveToData and switch the tab host to GARAGE. They find the edit fragment the
 * garage places in its child fragment manager and work AlertDialogs through ShadowAlertDialog.
 * They read list rows as maps keyed "name". Each test ends with syncFails, which runs SyncLocoData
 * and checks that the LocoTemp queue count and the local loco names are the same before and after.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;

import com.evvadex.d9000.control.FunctionGridEditAdapter;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.database.DataBase;
import com.evvadex.d9000.entity.Loco;
import com.evvadex.d9000.tab.TabGarage;
import com.evvadex.d9000.tab.TabGarageLocoWagonEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbLocoFunction;

/** J9 garage lists and sorting, J10 add/edit a loco or wagon, J11 delete after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest {

    @Test
    public void listsShowLocosWagonsAndSortMovesARow() throws Exception {
        MainActivity main = Host.main();
        // Rows are stored in this order, and the lists are expected to show them in the same
        // order.
        store("Alpha", false);
        store("Beta", false);
        store("Gamma", false);
        store("Wagon 1", true);
        TabGarage garage = garage(main);
        View v = garage.getView();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(v, R.id.group_list_locos));
        assertEquals(Arrays.asList("Wagon 1"), names(v, R.id.group_list_wagons));
        // No trains were stored, so the trains list is empty.
        assertEquals(0, ((ListView) v.findViewById(R.id.group_list_trains)).getAdapter().getCount());
        // a touch the list loses (a parent takes the gesture) leaves it as it is
        v.findViewById(R.id.group_list_locos).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The wagon tab shows only the wagon list. The loco tab is restored next so that sorting
        // works on locos.
        v.findViewById(R.id.group_tab_wagon).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.group_list_wagons).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.group_list_locos).getVisibility());
        v.findViewById(R.id.group_tab_loco).performClick();

        // sort mode shows the arrows; Gamma moves up, the order is stored and read back
        v.findViewById(R.id.group_list_button_sort).performClick();
        // Row 2 is Gamma, built fresh by the adapter so its arrow buttons have listeners.
        View gamma = row(v, R.id.group_list_locos, 2);
        assertEquals(View.VISIBLE, gamma.findViewById(R.id.group_list_item_start).getVisibility());
        // Moving up swaps Gamma with Beta, the row above it.
        gamma.findViewById(R.id.group_list_item_move_up).performClick();
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), names(v, R.id.group_list_locos));
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), dbNames(false));
        // LoadList reads the database again, which proves the new order was stored and not only
        // shown.
        garage.LoadList();
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), names(v, R.id.group_list_locos));
        // Four stores leave four queued changes, and the move adds none.
        syncFails(4);
    }

    @Test
    public void addThenEditALocoWithImageAndFunctions() throws Exception {
        MainActivity main = Host.main();
        // The image menu's camera and gallery paths need these permissions granted before the edit
        // screen uses them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabGarage garage = garage(main);
        garage.getView().findViewById(R.id.group_list_button_add).performClick();
        // The add button puts the edit fragment in the garage's child manager; edit waits until it
        // has resumed.
        TabGarageLocoWagonEdit edit = edit(garage);
        View e = edit.getView();
        ((EditText) e.findViewById(R.id.loco_edit_name)).setText("BR 01");
        ((EditText) e.findViewById(R.id.loco_edit_address)).setText("1234");
        // built-in image: the image menu, then the third picture of the loco set
        e.findViewById(R.id.groupedit_image_loco_edit).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        shadowOf(latestDialog()).clickOnItem(2);
        // The id of that third picture is what the saved loco must keep as its image url.
        int image = Env.GET_LOCO_ARRAY(main).get(2).id;

        // functions F0-F4: add one (next number), rename F1 as momentary, remove F0, move F2 first
        GridView grid = e.findViewById(R.id.garage_edit_grid_loco_wagon);
        // Tiles 0 to 4 are F0 to F4, so tile 5 is the add tile; confirming it adds F05 with number
        // 5.
        tile(grid, 5, R.id.groupedit_grid_button_function).performClick();
        confirm(latestDialog());
        tile(grid, 1, R.id.groupedit_grid_button_function).performClick();
        AlertDialog change = latestDialog();
        find(change.getWindow().getDecorView(), EditText.class).setText("Horn");
        // Switching this on makes F1 momentary, stored as mode 1.
        find(change.getWindow().getDecorView(), Switch.class).setChecked(true);
        confirm(change);
        // Deleting F0 leaves Horn, F2, F3, F4 and F05; the swap of positions 1 and 0 then puts F2
        // first.
        tile(grid, 0, R.id.groupedit_grid_button_delete).performClick();
        ((FunctionGridEditAdapter) grid.getAdapter()).swapView(1, 0);
        e.findViewById(R.id.garage_loco_edit_save).performClick();
        // Saving finishes on the looper, so it is run before the database is read.
        Host.run(300);

        dbLocoData saved = DBLocoManage.GetLocalLoco(Env.UserID).get(0);
        assertEquals("BR 01", saved.loco_name);
        assertEquals(1234, saved.loco_address);
        // No active switch was touched, so a new loco is saved as active.
        assertTrue(saved.loco_active);
        assertEquals(String.valueOf(image), saved.loco_imageurl);
        List<dbLocoFunction> f = DBLocoManage.GetFunctionDEC(saved.loco_function);
        assertEquals(Arrays.asList("F2", "Horn", "F3", "F4", "F05"), functionNames(f));
        assertEquals(1, f.get(1).mode);
        assertEquals(5, f.get(4).add);
        assertEquals(Arrays.asList("BR 01"), names(garage.getView(), R.id.group_list_locos));
        assertEquals(Arrays.asList("BR 01"), names(main.getWindow().getDecorView(), R.id.leftmenu_list_locos));
        // After the save the edit fragment is removed and the list is showing again.
        assertTrue(garage.getChildFragmentManager().getFragments().isEmpty());

        // edit it again: a camera photo, cropped, becomes the stored image; inactive leaves the drawer
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        row(garage.getView(), R.id.group_list_locos, 0).findViewById(R.id.group_list_item_left).performClick();
        edit = edit(garage);
        e = edit.getView();
        assertEquals("BR 01", ((EditText) e.findViewById(R.id.loco_edit_name)).getText().toString());
        e.findViewById(R.id.groupedit_image_loco_edit).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        ShadowActivity activity = shadowOf(main);
        Intent camera = activity.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera step is played by writing a 1200x800 PNG to the file the intent names.
        photo(camera, 1200, 800);
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = activity.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must work on the camera's output file.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // The cropped 900x180 bytes are what the loco must store as its image data.
        byte[] png = photo(crop, 900, 180);
        activity.receiveResult(crop, Activity.RESULT_OK, null);
        ((Switch) e.findViewById(R.id.loco_edit_active)).setChecked(false);
        e.findViewById(R.id.garage_loco_edit_save).performClick();
        Host.run(300);

        saved = DBLocoManage.GetLocalLoco(Env.UserID).get(0);
        assertArrayEquals(png, saved.loco_imagedata);
        // With stored image data, the url is "-1" instead of a built-in picture id.
        assertEquals("-1", saved.loco_imageurl);
        assertFalse(saved.loco_active);
        assertEquals(5, DBLocoManage.GetFunctionDEC(saved.loco_function).size());
        assertEquals(Arrays.asList("BR 01"), names(garage.getView(), R.id.group_list_locos));
        // An inactive loco stays in the garage but leaves the drawer's loco list.
        assertTrue(names(main.getWindow().getDecorView(), R.id.leftmenu_list_locos).isEmpty());
        // After an add and an edit, the queue holds one entry.
        syncFails(1);
    }

    @Test
    public void deleteAWagonAfterTheConfirm() throws Exception {
        MainActivity main = Host.main();
        store("Coach", true);
        TabGarage garage = garage(main);
        // Reloads the drawer so it lists the wagon stored after start.
        main.TabLocoMenuReload();
        View v = garage.getView();
        View drawer = main.getWindow().getDecorView();
        assertEquals(Arrays.asList("Coach"), names(drawer, R.id.leftmenu_list_wagons));
        v.findViewById(R.id.group_tab_wagon).performClick();
        row(v, R.id.group_list_wagons, 0).findViewById(R.id.group_list_item_delete).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals(main.getString(R.string.dialog_msg_delete_wagon), shadowOf(confirm).getTitle().toString());
        confirm(confirm);

        // With no wagons left, GetLocalWagon returns null rather than an empty list.
        assertNull(DBLocoManage.GetLocalWagon(Env.UserID));
        assertTrue(names(v, R.id.group_list_wagons).isEmpty());
        assertTrue(names(drawer, R.id.leftmenu_list_wagons).isEmpty());
        // never uploaded, so its queued add goes too and nothing is left to sync
        syncFails(0);
    }

    // ---------------------------------------------------------------- helpers

    /** A loco or wagon as the edit screen's Loco stores it. */
    static void store(String name, boolean wagon) {
        Loco loco = new Loco();
        loco.setLocoName(name);
        loco.setIsWagon(wagon);
        // SaveToData reports the insert; a false here stops the test before any list check.
        assertTrue(loco.SaveToData());
    }

    /** Shows the GARAGE tab, which loads its lists. */
    static TabGarage garage(MainActivity main) {
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("GARAGE");
        // The garage fragment lives in main_fragment_group once its tab is current.
        return (TabGarage) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_group);
    }

    /** The edit screen MainActivity puts over the garage list. */
    static TabGarageLocoWagonEdit edit(TabGarage garage) {
        // Waits up to 3000 ms, because the fragment is added and resumed through the looper, not
        // at once.
        assertTrue(Host.until(() -> !garage.getChildFragmentManager().getFragments().isEmpty()
                && garage.getChildFragmentManager().getFragments().get(0).isResumed(), 3000));
        return (TabGarageLocoWagonEdit) garage.getChildFragmentManager().getFragments().get(0);
    }

    static AlertDialog latestDialog() {
        // The dialog is shown through the looper, so it runs before the latest dialog is taken.
        Host.run(50);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's confirm button; the dialog hands the press on through the looper. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(50);
    }

    static List<String> names(View root, int listId) {
        ListView list = root.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("name")));
        return names;
    }

    static List<String> dbNames(boolean wagon) {
        List<String> names = new ArrayList<>();
        for (dbLocoData d : wagon ? DBLocoManage.GetLocalWagon(Env.UserID) : DBLocoManage.GetLocalLoco(Env.UserID))
            names.add(d.loco_name);
        return names;
    }

    static List<String> functionNames(List<dbLocoFunction> functions) {
        List<String> names = new ArrayList<>();
        for (dbLocoFunction f : functions) names.add(f.name);
        return names;
    }

    /** A list row as the list shows it (the adapter sets its listeners). */
    static View row(View root, int listId, int position) {
        ListView list = root.findViewById(listId);
        // The position must be below the adapter's count.
        return list.getAdapter().getView(position, null, list);
    }

    /** A button of the function grid's tile. */
    static View tile(GridView grid, int position, int buttonId) {
        return grid.getAdapter().getView(position, null, grid).findViewById(buttonId);
    }

    /**
     * Depth-first, root first, children in order; returns the first match, or null if none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The camera or crop app: writes a picture where the intent asks for it. */
    static byte[] photo(Intent intent, int w, int h) throws Exception {
        // The intent's EXTRA_OUTPUT Uri gives the file path to write.
        File out = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream o = new FileOutputStream(out)) {
            // The quality value does not matter for PNG, which is lossless.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The bytes are returned as written, for an exact comparison with the stored image.
        return Files.readAllBytes(out.toPath());
    }

    static int queued() {
        // Each LocoTemp row is one queued change waiting for upload.
        Cursor c = DataBase.connection.rawQuery("select * from LocoTemp", null);
        return c.getCount();
    }

    /**
     * The cloud sync after a change: the service can't be reached, so the sync the thread runs
     * changes no local row and leaves the queue for the next try.
     */
    static void syncFails(int queue) {
        assertEquals(queue, queued());
        // null stands for no local locos, so the comparison also holds when the list is empty.
        List<String> locos = DBLocoManage.GetLocalLoco(Env.UserID) == null ? null : dbNames(false);
        // SyncLocoData must return a result even when the service cannot be reached.
        assertNotNull(DBLocoManage.SyncLocoData(Env.UserID));
        assertEquals(locos, DBLocoManage.GetLocalLoco(Env.UserID) == null ? null : dbNames(false));
        // The queue is unchanged, so the failed sync lost no entry.
        assertEquals(queue, queued());
    }
}
