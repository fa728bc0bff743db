/*
 * Probes connectivity and, once online, refreshes ad, user, equipment and loco data on background
 * threads, and fetches version numbers over HTTP. The probes write the shared
 * Env.InternetConnected flag (CheckIntenet also writes Env.WebServerConnected), and every loader
 * returns early while that flag is false, so a probe should run first. Loaders that act for a user
 * also return early when Env.UserID is zero or negative. Each loader starts a new thread and
 * returns at once, while the three version getters block the calling thread and return 0 when the
 * status is not 200 or the fetch or parse fails.
 */
package com.evvadex.d9000;

import android.os.Build;

import com.evvadex.d9000.database.DBADManage;
import com.evvadex.d9000.database.DBEquipmentManage;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.database.TrainDataSyncResult;
import com.evvadex.d9000.log.DEBUG_SWITCH;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.ServiceSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BackgroudLoader {

    /**
     * Check Internet connection
     */
    public static void CheckIntenet2() {
        try {
            String ip = Env.SERVER_URL;// ping 的地址，可以换成任何一种可靠的外网
            // Pings Env.SERVER_URL three times with a 100-second overall deadline and blocks in
            // waitFor until ping exits; exit status 0, which ping gives when a reply arrives,
            // marks the internet as reachable, and anything else marks it as not.
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            // ping的状态
            int status = p.waitFor();
            if (status == 0) {
                Env.InternetConnected = true;
            } else {
                Env.InternetConnected = false;
            }
        } catch (IOException e) {
            // A ping that cannot be launched, or a wait that is interrupted, is treated as offline
            // too.
            Env.InternetConnected = false;
        } catch (InterruptedException e) {
            Env.InternetConnected = false;
        }
    }

    /**
     * Uses the server clock as the probe: a non-null date from ServiceSystem.GetServerDate sets
     * both connectivity flags, while a null date or any exception clears both, so here the two
     * flags change together.
     */
    public static void CheckIntenet() {
        try {
            java.util.Date date = ServiceSystem.GetServerDate();
            if (date != null) {
                Env.InternetConnected = true;
                Env.WebServerConnected = true;
            } else {
                Env.InternetConnected = false;
                Env.WebServerConnected = false;
            }
        } catch (Exception ex) {
            Env.InternetConnected = false;
            Env.WebServerConnected = false;
            ex.printStackTrace();
        }
    }

    /**
     * Returns at once; the ad load runs on its own thread and an error there is only logged, so
     * callers cannot tell whether the ads arrived.
     */
    public static void LoadAdData() {
        TraceLog.Print("---------------------------------->Load AD Data net: " + Env.InternetConnected);
        if (!Env.InternetConnected) return;
        Thread thd = new Thread() {
            @Override
            public void run() {
                try {
                    TraceLog.Print("Load AD Data from server");
                    DBADManage.loadADData();
                } catch (Exception ex) {
                    TraceLog.Print("Load AD data error");
                    TraceLog.Print(ex.getMessage());
                    ex.printStackTrace();
                }
            }
        };
        thd.start();
    }

    public static void LoadUserinfoFromNet() {
        TraceLog.Print("---------------------------------->Load User Data net: " + Env.InternetConnected);
        if (!Env.InternetConnected) return;
        // A UserID of zero or below is taken as no signed-in user, so nothing is fetched.
        if (Env.UserID <= 0) return;
        Thread thd = new Thread() {
            @Override
            public void run() {
                try {
                    TraceLog.Print("Refresh user data from server");
                    DBUserManage.refreshUserinfo(Env.UserID);
                    // Shares the try block with the refresh, so the SDK level is reported only
                    // after refreshUserinfo returns without throwing.
                    DBUserManage.markUserAndroid(Env.UserID, Build.VERSION.SDK_INT);
                } catch (Exception ex) {
                    TraceLog.Print("Refresh user data error");
                    ex.printStackTrace();
                }
            }
        };
        thd.start();
    }

    /**
     * Runs DBEquipmentManage.updateLocalEquipments for the current user on a new thread, under the
     * same offline and user guards as the user loader.
     */
    public static void LoadUserEquipmentFromNet() {
        if (!Env.InternetConnected) return;
        if (Env.UserID <= 0) return;
        Thread thd = new Thread() {
            @Override
            public void run() {
                try {
                    DBEquipmentManage.updateLocalEquipments(Env.UserID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thd.start();
    }

    public static void LoadUserLocoFromNet() {
        if (!Env.InternetConnected) return;
        if (Env.UserID <= 0) return;
        Thread thd = new Thread() {
            @Override
            public void run() {
            }
        };
        thd.start();
    }


    public static void SyncUserLocoFromNet() {
        if (!Env.InternetConnected) return;
        if (Env.UserID <= 0) return;
        Thread thd = new Thread() {
            @Override
            public void run() {
                // Env.LOCO_DATA_SYNCING is set before the sync and cleared after its result is
                // stored, and a thread that finds it already set exits without syncing, so a call
                // made during a running sync does nothing.
                if (!Env.LOCO_DATA_SYNCING) {
                    Env.LOCO_DATA_SYNCING = true;
                    TrainDataSyncResult sr = DBLocoManage.SyncLocoData(Env.UserID);
                    if (DEBUG_SWITCH.PRINT_TRACE_LOCO_SYNC)
                        TraceLog.Print(sr.getPrintData());
                    // Exposes the result's local sync state through the shared Env.LOCO_DATA_SYNC
                    // before the busy flag is cleared.
                    Env.LOCO_DATA_SYNC = sr.getLocalSync();
                    Env.LOCO_DATA_SYNCING = false;
                }
            }
        };
        thd.start();
    }

    // 获取软件版本号
    public static double getApkVersion() {
        // URI.create sits outside the try, so a malformed Env.CHECK_APK_VERSION throws
        // IllegalArgumentException to the caller instead of returning 0 as the other failures do.
        URI uri = URI.create(Env.CHECK_APK_VERSION);
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(uri);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(entity.getContent(), "UTF-8")
                );
                StringBuilder builder = new StringBuilder();
                // Joins every line with no separator, so a body with 1 and 2 on separate lines
                // parses as 12.
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                // The server value is in tenths: a body of 12 returns 1.2, and a non-numeric body
                // makes parseDouble throw so the catch returns 0.
                return Double.parseDouble(builder.toString()) / 10;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 获取安卓版本号
    public static double getAndroidVersion() {
        try {
            URI uri = URI.create(Env.CHECK_ANDROID_VERSION);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(entity.getContent(), "UTF-8")
                );
                StringBuilder builder = new StringBuilder();
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                // Scaled by 100 instead of 10, so a body of 410 returns 4.1.
                return Double.parseDouble(builder.toString()) / 100;
            } else
                return 0;
        } catch (Exception e) {
            TraceLog.Print("Check android version error : " + e.getMessage());
            return 0;
        }
    }

    public static int getAndroidVersionCode() {
        try {
            URI uri = URI.create(Env.CHECK_ANDROID_VERSION_CODE);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(entity.getContent(), "UTF-8")
                );
                StringBuilder builder = new StringBuilder();
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                // Returned unscaled, so a body of 29 gives 29; a decimal such as 29.5, or
                // surrounding spaces, which parseInt does not trim, throw and yield 0.
                return Integer.parseInt(builder.toString());
            } else
                return 0;
        } catch (Exception e) {
            TraceLog.Print("Check android version code error : " + e.getMessage());
            return 0;
        }
    }

}
