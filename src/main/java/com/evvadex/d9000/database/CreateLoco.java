/*
 * Seeds the database with one default locomotive group and a fixed set of sample locomotives, each
 * with its function rows. CreateLocos first inserts the group and stores its row id in the static
 * defaultGroup. Each CreateLoco* builder then fills a 13-slot loco parameter array and a list of
 * 6-slot function rows and passes them to AddLoco. AddLoco inserts the loco through DBAddLoco,
 * reads back its row id, writes that id into slot 0 of every function row and inserts each row.
 * Group creation has to come first, since every builder copies defaultGroup into its loco row and
 * DBAddLoco refuses to insert while defaultGroup is not positive.
 */
package com.evvadex.d9000.database;

import android.database.Cursor;

import com.evvadex.d9000.base.LOCO_ACTIVE;
import com.evvadex.d9000.base.LOCO_PROTOCOL;
import com.evvadex.d9000.base.LOCO_SPEED_TYPE;
import com.evvadex.d9000.log.TraceLog;

import evvadex.Netpacket.V2.base._DXDCNET_LOCO_SPEED_MODE;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateLoco {
    /**
     * Row id of the group inserted by CreateDefaultGroup. It keeps the static default 0 when the
     * connection was null or closed, or when the id query returned no row; DBAddLoco then returns
     * -1 for every loco, so nothing else is written.
     */
    private static int defaultGroup;

    public static void CreateLocos() {
        // Must run before the builders below, because each builder reads defaultGroup into
        // locoInfo[3] at the moment it is called, not when the row is inserted.
        CreateDefaultGroup();

        CreateDefaultLoco3();
        CreateLocoQJ();
        CreateLocoSS1();
        CreateLocoJS();
        CreateLocoDF4();
        CreateLocoCRH3();
        CreateLocoHXN5();

        CreateLocoDF11();
    }

    /**
     * Returns -1 when the connection is null or closed or no group exists, 0 when the id query
     * yields no row, and otherwise the new loco's row id. AddLoco treats only values above 0 as
     * success.
     */
    private static int DBAddLoco(Object[] parameter) {
        int lastID = -1;

        if (DataBase.connection != null) {
            if (DataBase.connection.IsOpen()) {
                if (defaultGroup <= 0) {
                    return -1;
                }
                // The same trace text is printed for every loco insert, whichever builder called
                // in.
                TraceLog.Print("CreateDefaultLoco3");
                // The 13 placeholders bind, in order, to the 13 slots of the parameter array. The
                // first column is given NULL and the last is filled by SQLite with the local
                // current time, so callers never supply either.
                DataBase.connection.execSQL("INSERT INTO locos VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'))", parameter);
                // last_insert_rowid() is per connection, so it reports the row just inserted
                // through this same connection. Because of the FROM clause, the query returns one
                // row per row in locos, all carrying the same value, and only the first is read.
                Cursor cursor =   DataBase.connection.rawQuery("select last_insert_rowid() from locos", null);
                lastID = 0;
                if ( cursor.moveToFirst()) {
                    lastID = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return lastID;
    }

    /**
     * Does no connection check of its own. It relies on AddLoco calling it only after DBAddLoco
     * has returned a positive id, which required an open connection.
     */
    private static void DBAddFunction(Object[] parameter) {
        DataBase.connection.execSQL("INSERT INTO functions VALUES (NULL, ?, ?, ?, ?, ?, ?)", parameter);
    }

    /**
     * Links function rows to their loco by writing the loco's row id into each row's slot 0. The
     * caller's arrays are changed in place. A null or empty function list still inserts the loco.
     */
    private static void AddLoco(Object[] locoInfo, List <Object[]> functions) {
        int lastID = DBAddLoco(locoInfo);

        if (lastID > 0) {
            if ((functions != null) && (functions.size() > 0)) {
                for (int i=0; i<functions.size(); i++) {
                    Object[] func = functions.get(i);
                    // Replaces the 0 placeholder each builder puts in slot 0. For example, if the
                    // loco was stored with row id 4, every one of its function rows is inserted
                    // with 4 in its first column.
                    func[0] = lastID;
                    DBAddFunction(func);
                }
            }
        }
    }


    /**
     * Inserts one group row with 9 bound values after the NULL first column. defaultGroup is set
     * only if the id query returns a row, and it is left untouched when the connection is null or
     * closed.
     */
    private static void CreateDefaultGroup() {
        if (DataBase.connection != null) {
            if (DataBase.connection.IsOpen()) {
                TraceLog.Print("CreateDefaultGroup");
                DataBase.connection.execSQL("INSERT INTO locogroup VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{"默认车组", "192.168.10.1", 12000,
                    24.0, 5.0, 85.0, 0,
                    1, "系统初始化默认沙盘"});
                // Uses the same last_insert_rowid() lookup as DBAddLoco. It must run on the same
                // connection right after the insert so that it returns the group's id.
                Cursor cursor = DataBase.connection.rawQuery("select last_insert_rowid() from locogroup", null);
                if (cursor.moveToFirst()) {
                    defaultGroup = cursor.getInt(0);
                }
            }
        }
    }

    private static void CreateDefaultLoco3() {
        // Slot layout shared by all builders: 0 is the name, 1 is 3 in every builder (the loop
        // index in CreateLocoList), 3 is the group id, and 12 is a free-text description. Slots 8
        // to 11 store enum ordinals, so reordering those enums' constants would change the meaning
        // of rows already stored.
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "默认列车-3";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 0;
        locoInfo[5] = 120;
        locoInfo[6] = 0;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "默认列车，3号";

        List <Object[]> functions = new ArrayList<Object[]>();
        // Builds 29 generic rows, numbered 0 to 28. Slot 1 is always 0, and slots 2 and 3 both
        // carry i.
        for (int i = 0; i < 29; i++) {
            DecimalFormat myNum = new DecimalFormat();
            // The "#00" pattern pads to at least two digits: i = 5 gives "F05" and i = 28 gives
            // "F28".
            myNum.applyPattern("#00");
            Object[] func = new Object[]{0,
                    0,
                    i,
                    i,
                    "F" + myNum.format(i),
                    ""};
            functions.add(func);
        }
        AddLoco(locoInfo, functions);
    }

    private static void CreateLocoQJ() {
        // Same layout as the default loco except slots 4 and 5, which are 1 and 85 here instead of
        // 0 and 120.
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "前进型蒸汽机车";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 1;
        locoInfo[5] = 85;
        locoInfo[6] = 0;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "";

        // Function row layout is {loco id placeholder, slot-1 code, number, number, label, ""}. In
        // every builder the two numbers match each other and the row's position in the list. Here
        // there are 18 rows, 0 to 17.
        List <Object[]> functions = new ArrayList<Object[]>();
        functions.add(new Object[]{0, 1, 0, 0, "车灯", ""});
        functions.add(new Object[]{0, 2, 1, 1, "发动机音效", ""});
        functions.add(new Object[]{0, 3, 2, 2, "汽笛", ""});
        functions.add(new Object[]{0, 2, 3, 3, "喇叭", ""});
        functions.add(new Object[]{0, 5, 4, 4, "鼓风机", ""});
        functions.add(new Object[]{0, 7, 5, 5, "水泵声", ""});
        functions.add(new Object[]{0, 6, 6, 6, "添煤一", ""});
        functions.add(new Object[]{0, 2, 7, 7, "刹车效果", ""});
        functions.add(new Object[]{0, 2, 8, 8, "给水器", ""});
        functions.add(new Object[]{0, 2, 9, 9, "发电机", ""});
        functions.add(new Object[]{0, 6, 10, 10, "添煤二", ""});
        functions.add(new Object[]{0, 6, 11, 11, "添煤三", ""});
        functions.add(new Object[]{0, 2, 12, 12, "安全阀", ""});
        functions.add(new Object[]{0, 4, 13, 13, "发车铃", ""});
        functions.add(new Object[]{0, 2, 14, 14, "缓解", ""});
        functions.add(new Object[]{0, 2, 15, 15, "发车音乐一", ""});
        functions.add(new Object[]{0, 2, 16, 16, "发车音乐二", ""});
        functions.add(new Object[]{0, 2, 17, 17, "发车音乐三", ""});

        AddLoco(locoInfo, functions);
    }

    private static void CreateLocoJS() {
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "建设型蒸汽机车";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 1;
        locoInfo[5] = 85;
        // Slot 6 varies between builders: 0 for the default loco, QJ and CRH3, 1 for the test
        // list, 2 for SS1, 3 for DF4, 4 here, 5 for HXN5 and 6 for DF11.
        locoInfo[6] = 4;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "机车全长23389毫米，构造速度每小时85公里，模数牵引力250千牛，轴式1—4—1。1957年试制出第一台，1988年停止生产，共制造1916台。";

        // Four rows, 0 to 3, all with 0 in slot 1, unlike the QJ list, which uses several
        // different slot-1 codes.
        List <Object[]> functions = new ArrayList<Object[]>();
        functions.add(new Object[]{0, 0, 0, 0, "车灯", ""});
        functions.add(new Object[]{0, 0, 1, 1, "发动机音效", ""});
        functions.add(new Object[]{0, 0, 2, 2, "汽笛一", ""});
        functions.add(new Object[]{0, 0, 3, 3, "汽笛二", ""});

        AddLoco(locoInfo, functions);
    }

    private static void CreateLocoDF4() {
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "东风DF4型内燃机车";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 0;
        locoInfo[5] = 120;
        locoInfo[6] = 3;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "1984年由大连、资阳、大同机车厂生产的干线客货运内燃机车。机车标称功率增加到1985kW。最大速度，货运100km/h，客运120km/h，车长20500mm，轴式C0-C0，传动方式为直-直流电传动。";

        // Twenty rows, numbered 0 to 19, with slot-1 codes 1, 2, 4 and 5.
        List <Object[]> functions = new ArrayList<Object[]>();
        functions.add(new Object[]{0, 1, 0, 0, "行车灯", ""});
        functions.add(new Object[]{0, 2, 1, 1, "发动机音效", ""});
        functions.add(new Object[]{0, 2, 2, 2, "长鸣笛", ""});
        functions.add(new Object[]{0, 2, 3, 3, "短鸣笛", ""});
        functions.add(new Object[]{0, 5, 4, 4, "空压机", ""});
        functions.add(new Object[]{0, 2, 5, 5, "喷砂", ""});
        functions.add(new Object[]{0, 1, 6, 6, "驾驶室灯", ""});
        functions.add(new Object[]{0, 1, 7, 7, "机舱灯", ""});
        functions.add(new Object[]{0, 2, 8, 8, "气缸排气", ""});
        functions.add(new Object[]{0, 1, 9, 9, "检修灯", ""});
        functions.add(new Object[]{0, 1, 10, 10, "号牌灯", ""});
        functions.add(new Object[]{0, 4, 11, 11, "发车铃声", ""});
        functions.add(new Object[]{0, 2, 12, 12, "站台广播1", ""});
        functions.add(new Object[]{0, 2, 13, 13, "站台广播2", ""});
        functions.add(new Object[]{0, 2, 14, 14, "站台广播3", ""});
        functions.add(new Object[]{0, 2, 15, 15, "发车音乐", ""});
        functions.add(new Object[]{0, 2, 16, 16, "行车电脑1", ""});
        functions.add(new Object[]{0, 2, 17, 17, "行车电脑2", ""});
        functions.add(new Object[]{0, 2, 18, 18, "车载电台1", ""});
        functions.add(new Object[]{0, 2, 19, 19, "车载电台2", ""});

        AddLoco(locoInfo, functions);
    }

    private static void CreateLocoDF11() {
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "东风DF11型内燃机车";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 0;
        locoInfo[5] = 120;
        locoInfo[6] = 6;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "";

        // Sixteen rows, numbered 0 to 15.
        List <Object[]> functions = new ArrayList<Object[]>();
        functions.add(new Object[]{0, 1, 0, 0, "行车灯", ""});
        functions.add(new Object[]{0, 2, 1, 1, "发动机音效", ""});
        functions.add(new Object[]{0, 2, 2, 2, "长鸣笛", ""});
        functions.add(new Object[]{0, 2, 3, 3, "短鸣笛", ""});
        functions.add(new Object[]{0, 1, 4, 4, "驾驶室灯", ""});
        functions.add(new Object[]{0, 1, 5, 5, "维修灯", ""});
        functions.add(new Object[]{0, 1, 6, 6, "尾灯", ""});
        functions.add(new Object[]{0, 2, 7, 7, "空气制动", ""});
        functions.add(new Object[]{0, 3, 8, 8, "缓解", ""});
        functions.add(new Object[]{0, 4, 9, 9, "发车铃", ""});
        functions.add(new Object[]{0, 2, 10, 10, "解钩", ""});
        functions.add(new Object[]{0, 2, 11, 11, "挂钩", ""});
        functions.add(new Object[]{0, 2, 12, 12, "行车电脑", ""});
        functions.add(new Object[]{0, 2, 13, 13, "发车音乐", ""});
        functions.add(new Object[]{0, 2, 14, 14, "站台广播", ""});
        functions.add(new Object[]{0, 5, 15, 15, "气泵声", ""});

        AddLoco(locoInfo, functions);
    }

    private static void CreateLocoSS1() {
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "韶山1型电力机车(SS1)";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 0;
        locoInfo[5] = 120;
        locoInfo[6] = 2;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "";

        // Twelve rows, numbered 0 to 11. This list alone uses slot-1 code 8, for row 9.
        List <Object[]> functions = new ArrayList<Object[]>();
        functions.add(new Object[]{0, 1, 0, 0, "行车灯", ""});
        functions.add(new Object[]{0, 2, 1, 1, "发动机音效", ""});
        functions.add(new Object[]{0, 2, 2, 2, "长鸣笛", ""});
        functions.add(new Object[]{0, 2, 3, 3, "短鸣笛", ""});
        functions.add(new Object[]{0, 5, 4, 4, "风机", ""});
        functions.add(new Object[]{0, 3, 5, 5, "缓解", ""});
        functions.add(new Object[]{0, 4, 6, 6, "发车铃", ""});
        functions.add(new Object[]{0, 2, 7, 7, "站台音乐1", ""});
        functions.add(new Object[]{0, 2, 8, 8, "站台音乐2", ""});
        functions.add(new Object[]{0, 8, 9, 9, "轨道声", ""});
        functions.add(new Object[]{0, 5, 10, 10, "风扇声", ""});
        functions.add(new Object[]{0, 2, 11, 11, "气泵声", ""});

        AddLoco(locoInfo, functions);
    }

    private static void CreateLocoCRH3() {
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "CRH3和谐号动车组";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 2;
        // Slot 5 is 350 here, the highest value any builder uses; the others use 85, 120 or 200.
        locoInfo[5] = 350;
        locoInfo[6] = 0;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "CRH3型电力动车组，是中华人民共和国铁道部为营运新建的高速城际铁路及客运专线，而向德国西门子公司和中国北车集团唐山轨道客车有限责任公司订购的CRH系列高速动车组。";

        // Four rows with 0 in slot 1. The last row keeps the generic label "F3" rather than a
        // descriptive name.
        List <Object[]> functions = new ArrayList<Object[]>();
        functions.add(new Object[]{0, 0, 0, 0, "行车灯", ""});
        functions.add(new Object[]{0, 0, 1, 1, "发动机音效", ""});
        functions.add(new Object[]{0, 0, 2, 2, "车厢灯", ""});
        functions.add(new Object[]{0, 0, 3, 3, "F3", ""});

        AddLoco(locoInfo, functions);
    }

    private static void CreateLocoHXN5() {
        Object[] locoInfo = new Object[13];
        locoInfo[0] = "和谐HXN5型内燃机车";
        locoInfo[1] = 3;
        locoInfo[2] = false;
        locoInfo[3] = defaultGroup;
        locoInfo[4] = 2;
        locoInfo[5] = 120;
        locoInfo[6] = 5;
        locoInfo[7] = "";
        locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
        locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
        locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
        locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
        locoInfo[12] = "和谐内5";

        // Thirteen rows, numbered 0 to 12.
        List <Object[]> functions = new ArrayList<Object[]>();
        functions.add(new Object[]{0, 1, 0, 0, "行车灯", ""});
        functions.add(new Object[]{0, 2, 1, 1, "发动机音效", ""});
        functions.add(new Object[]{0, 2, 2, 2, "长鸣笛", ""});
        functions.add(new Object[]{0, 2, 3, 3, "短鸣笛", ""});
        functions.add(new Object[]{0, 5, 4, 4, "风扇", ""});
        functions.add(new Object[]{0, 2, 5, 5, "气泵", ""});
        functions.add(new Object[]{0, 2, 6, 6, "挂钩", ""});
        functions.add(new Object[]{0, 2, 7, 7, "解钩", ""});
        functions.add(new Object[]{0, 2, 8, 8, "撂闸", ""});
        functions.add(new Object[]{0, 2, 9, 9, "机车缓解", ""});
        functions.add(new Object[]{0, 2, 10, 10, "车厢缓解", ""});
        functions.add(new Object[]{0, 2, 11, 11, "站台音乐1", ""});
        functions.add(new Object[]{0, 2, 12, 12, "站台音乐2", ""});

        AddLoco(locoInfo, functions);
    }

    /**
     * Inserts count test locos named with their index, storing the index in slot 1 as well, so
     * loco 2 gets 2 there. A count of 0 or less inserts nothing. Each loco goes through AddLoco
     * separately and is skipped if no group exists.
     */
    private static void CreateLocoList(int count) {
        for (int i=0; i<count; i++) {
            Object[] locoInfo = new Object[13];
            locoInfo[0] = "测试车编号#" + i;
            locoInfo[1] = i;
            locoInfo[2] = false;
            locoInfo[3] = defaultGroup;
            locoInfo[4] = 9;
            locoInfo[5] = 200;
            locoInfo[6] = 1;
            locoInfo[7] = "";
            locoInfo[8] = LOCO_PROTOCOL.DCC.ordinal();
            locoInfo[9] = _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128.ordinal();
            locoInfo[10] = LOCO_SPEED_TYPE.DCC_STEP.ordinal();
            locoInfo[11] = LOCO_ACTIVE.ACTIVE.ordinal();
            locoInfo[12] = "";

            List <Object[]> functions = new ArrayList<Object[]>();
            for (int funcCount = 0; funcCount < 6; funcCount ++) {
                // Unlike the fixed builders, slot 3 is always 0 here while slot 2 counts 0 to 5.
                // The labels are unpadded, "F0" through "F5".
                functions.add(new Object[]{0, 0, funcCount, 0, "F" + funcCount, ""});
            }
            AddLoco(locoInfo, functions);
        }
    }


    private static void CreateLocoSS4() {

    }

}
