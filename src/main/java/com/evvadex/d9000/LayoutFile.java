/*
 * Static helpers that store text in the app's private internal storage and in its external files
 * directory, and that save and load a layout as JSON in Env.LAYOUT_DEFAULT_FILE. readLayout and
 * saveLayout go through readFileData and writeFileData, with Gson turning the DXJSONLayout tree
 * into a string and back. I/O errors are printed and swallowed rather than thrown, so reads fall
 * back to an empty string and readLayout to null. getDemoLayout builds a station in memory from
 * fixed grid coordinates.
 */
package com.evvadex.d9000;

import android.content.Context;

import com.evvadex.d9000.layout.json.DXJSONBranch;
import com.evvadex.d9000.layout.json.DXJSONGrid;
import com.evvadex.d9000.layout.json.DXJSONLayout;
import com.evvadex.d9000.layout.json.DXJSONStation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LayoutFile {

    /**
     * Encodes with the platform default charset and opens in MODE_PRIVATE, which replaces any
     * existing file; any exception is printed and the caller gets no sign of failure.
     */
    public static void writeFileData(Context context, String name, String content) {
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFileData(Context context, String path) {
        // Stays "" when the file is missing or reading fails.
        String result = "";
        try {
            FileInputStream fileInputStream = context.openFileInput(path);
            // The buffer is sized from available(), and the text is then decoded as UTF-8.
            byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            result = new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void writeExtFileData(Context context, String name, String content) {
        // The name is resolved inside the app-specific external files directory.
        File file = new File(context.getExternalFilesDir("/"), name);
        FileOutputStream fileWriter = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // A FileOutputStream without append mode truncates the file, so the old content is
            // fully replaced.
            fileWriter = new FileOutputStream(file);
            fileWriter.write(content.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the UTF-8 text with surrounding whitespace trimmed, or "" on any IOException, which
     * includes a missing file, since FileNotFoundException is a subclass.
     */
    public static String readExtFileData(Context context, String path) {
        File file = new File(context.getExternalFilesDir("/"), path);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int length = -1;
            byte[] temp = new byte[1024];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((length = in.read(temp)) != -1) {
                // Chunks of up to 1024 bytes are collected; the whole text is decoded and trimmed once.
                sb.write(temp, 0, length);
            }
            return new String(sb.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Only id 0 is handled, and it maps to the default layout file; any other id, or an empty or
     * unreadable file, yields null.
     */
    public static DXJSONLayout readLayout(Context ctx, int id) {
        DXJSONLayout layout = null;
        if (id == 0) {
            String jstr = readFileData(ctx, Env.LAYOUT_DEFAULT_FILE);
            System.out.println("READ JSON : " + jstr);
            if (jstr != null && !jstr.equals("")) {
                Gson gson = new Gson();
                layout = gson.fromJson(jstr, DXJSONLayout.class);
            }
        }
        return layout;
    }

    public static boolean saveLayout(Context ctx, DXJSONLayout layout) {
        boolean result = false;
        if (layout != null) {
            try {
                GsonBuilder builder = new GsonBuilder();
                // serializeNulls keeps null fields as explicit keys in the saved JSON instead of
                // omitting them.
                Gson gson = builder.serializeNulls().create();
                String jstr = gson.toJson(layout);
                System.out.println("SAVE JSON : " + jstr);
                writeFileData(ctx, Env.LAYOUT_DEFAULT_FILE, jstr);
                // writeFileData catches its own exceptions, so true here means the JSON was built
                // and the write was attempted; only a serialization failure leaves false.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Packs a type and a number into one code, e.g. type 0 and number 5 give 105, and type 2 and
     * number 12 give 312; codes stay distinct only while number is in 0..99, since type 0 with
     * number 100 also gives 200, the same as type 1 with number 0.
     */
    public static int  ConvertRailType(int type,int number){
        return (type+1)*100+number;
    }
    /**
     * Builds a fixed demo layout with id 100 and one station: type-0 track grids followed by
     * type-1 device grids, each placed at explicit x/y grid coordinates.
     */
    public static DXJSONLayout getDemoLayout() {
        DXJSONLayout layout = new DXJSONLayout();
        layout.setLayoutName("Default Layout");
        layout.setLayoutID(100);
        layout.setLayoutUser(98);
        DXJSONStation station = new DXJSONStation();
        station.setStationName("S_NAME "+0);
        station.setStationID(1);
        // fixed track pieces
        DXJSONGrid grid=new DXJSONGrid();
        grid.setGridY(3);grid.setGridX(2);grid.setGridType(0);grid.setGridStype(8);
        station.AddGrid(grid);
        grid=new DXJSONGrid();
        grid.setGridY(2);grid.setGridX(15);grid.setGridType(0);grid.setGridStype(7);
        station.AddGrid(grid);
        grid=new DXJSONGrid();
        grid.setGridY(3);grid.setGridX(15);grid.setGridType(0);grid.setGridStype(7);
        station.AddGrid(grid);
        // straight rails
        int[] xxx={3,6,7,6,7,8,7,8,11,13,14,14};
        int[] yyy={3,2,2,3,3,3,4,4,3,3,3,2};
        for (int i=0;i<xxx.length;i++){
            grid=new DXJSONGrid();
            grid.setGridY(yyy[i]);grid.setGridX(xxx[i]);grid.setGridType(0);grid.setGridStype(0);
            station.AddGrid(grid);
        }
        int[] xxx2={5,13};
        int[] yyy2={2,2};
        for (int i = 0; i < xxx2.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(yyy2[i]);grid.setGridX(xxx2[i]);grid.setGridType(0);grid.setGridStype(4);
            station.AddGrid(grid);
        }
        int[] xxx3={8};
        int[] yyy3={2};
        for (int i = 0; i < xxx3.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(yyy3[i]);grid.setGridX(xxx3[i]);grid.setGridType(0);grid.setGridStype(3);
            station.AddGrid(grid);
        }
        int[] xxx4={6};
        int[] yyy4={4};
        for (int i = 0; i < xxx4.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(yyy4[i]);grid.setGridX(xxx4[i]);grid.setGridType(0);grid.setGridStype(5);
            station.AddGrid(grid);
        }

        int[] xxx5={9};
        int[] yyy5={4};
        for (int i = 0; i < xxx5.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(yyy5[i]);grid.setGridX(xxx5[i]);grid.setGridType(0);grid.setGridStype(6);
            station.AddGrid(grid);
        }


        // device grids, numbered consecutively from 1
        int did=0;
        int[] signalx={4,12};
        int[] signaly={3,3};
        for (int i = 0; i < signalx.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(signaly[i]);grid.setGridX(signalx[i]);grid.setGridType(1);grid.setGridStype(0);
            grid.setGridText("S"+(did));
            DXJSONBranch branch=new DXJSONBranch();
            branch.setDeviceID(++did);
            grid.setBranch(branch);
            station.AddGrid(grid);
        }
        int[] left={10};
        int[] ly={3};
        for (int i = 0; i < left.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(ly[i]);grid.setGridX(left[i]);grid.setGridType(1);grid.setGridStype(1);
            grid.setGridText("S"+did);
            DXJSONBranch branch=new DXJSONBranch();
            branch.setDeviceID(++did);
            grid.setBranch(branch);
            station.AddGrid(grid);
        }
        int[] dp={5};
        int[] dpy={3};
        for (int i = 0; i < left.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(dpy[i]);grid.setGridX(dp[i]);grid.setGridType(1);grid.setGridStype(5);
            grid.setGridText("S"+did);
            DXJSONBranch branch=new DXJSONBranch();
            branch.setDeviceID(++did);
            grid.setBranch(branch);
            station.AddGrid(grid);
        }
        int[] fake={9};
        int[] fy={3};
        for (int i = 0; i < left.length; i++) {
            grid=new DXJSONGrid();
            grid.setGridY(fy[i]);grid.setGridX(fake[i]);grid.setGridType(1);grid.setGridStype(4);
            grid.setGridText("S"+did);
            DXJSONBranch branch=new DXJSONBranch();
            branch.setDeviceID(++did);
            // Only this last device's branch is marked reversed.
            branch.setReverse(1);
            grid.setBranch(branch);
            station.AddGrid(grid);
        }

        // The station reaches the returned layout only if getStations() already holds an entry,
        // which it then replaces at index 0; otherwise the layout is returned without this
        // station.
        if (layout.getStations().size() > 0) {
            layout.setStation(0, station);
        }
        return layout;
    }


}
