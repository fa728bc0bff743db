/*
 * Holds SQLite statement text as string constants for a caller to run against a local database.
 * Most tables get a Create statement guarded by IF NOT EXISTS, a Clear that empties rows but keeps
 * the schema, and a Drop guarded by IF EXISTS; the TB_ tables have only Create and Drop. Because
 * Create leaves an existing table unchanged, a changed column list only takes effect after the
 * matching Drop runs first.
 */
package com.evvadex.d9000.base;

public class DEFAULT_TABLE_SQL {

    /**
     * Every fragment ends with a comma and space so the joined text is a valid column list, and
     * only the last one closes the parenthesis. groupid, loco_sort, loco_wagon and
     * loco_wagon_motor become 0 when omitted, while locoid, userid, loco_address, loco_type and
     * loco_active have no default, so an insert without them fails.
     */
    public static final String CreateLocoData = "CREATE TABLE IF NOT EXISTS LocoData ( "+
            "  _id                 INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "  locoid              INT NOT NULL, " +
            "  userid              INT NOT NULL, " +
            "  groupid             INT NOT NULL default(0), " +
            "  loco_address        INT NOT NULL, " +
            "  loco_name           VARCHAR, " +
            "  loco_type           INT NOT NULL, " +
            "  loco_imageurl       VARCHAR, " +
            "  loco_imagedata      BLOB, " +
            "  loco_function       VARCHAR, " +
            "  loco_active         INT NOT NULL, " +
            "  loco_time           BLOB, " +
            "  loco_sort           INT NOT NULL default(0), " +
            "  loco_wagon          TINYINT NOT NULL default(0), " +
            "  loco_wagon_motor    TINYINT NOT NULL default(0))";

    /**
     * Deleting rows does not reset the AUTOINCREMENT counter, so new _id values continue above the
     * highest one used before.
     */
    public static final String ClearLocoData = "DELETE FROM LocoData";
    public static final String DropLocoData = "DROP TABLE IF EXISTS LocoData";

    /**
     * train_active defaults to 1 and train_sort to 0; train_name, train_items, train_batches and
     * train_time are NOT NULL with no default and must be given on every insert.
     */
    public static final String CreateTrainData = "CREATE TABLE IF NOT EXISTS TrainData ( "+
            "  _id                INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "  trainid            INT NOT NULL, "+
            "  userid             INT NOT NULL, "+
            "  train_name         VARCHAR NOT NULL, "+
            "  train_active       TINYINT NOT NULL default(1), "+
            "  train_sort         INT NOT NULL default(0), "+
            "  train_items        VARCHAR NOT NULL, "+
            "  train_batches      VARCHAR NOT NULL, "+
            "  train_time         BLOB NOT NULL)";
    public static final String ClearTrainData = "DELETE FROM TrainData";
    public static final String DropTrainData = "DROP TABLE IF EXISTS TrainData";

    /**
     * No key is declared, so the schema does not stop two rows with the same groupid and userid.
     */
    public static final String CreateGroupData = "CREATE TABLE IF NOT EXISTS GroupData ( "+
            "  groupid             INT NOT NULL, "+
            "  userid              INT NOT NULL, "+
            "  group_name          VARCHAR )";
    public static final String ClearGroupData = "DELETE FROM GroupData";
    public static final String DropGroupData = "DROP TABLE IF EXISTS GroupData";


    /**
     * imageid is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid: a caller may
     * supply its own id, and inserting an id already present is a constraint error.
     */
    public static final String CreateLocoImage = "CREATE TABLE IF NOT EXISTS LocoImage ( " +
            "  imageid            INTEGER PRIMARY KEY, " +
            "  imagedata          BLOB NOT NULL, " +
            "  imageversion       INT NOT NULL)";
    public static final String ClearLocoImage = "DELETE FROM LocoImage";
    public static final String DropLocoImage = "DROP TABLE IF EXISTS LocoImage";


    /**
     * Only serverid may be null; with no key, the same localid can appear in several rows.
     */
    public static final String CreateLocoTemp = "CREATE TABLE IF NOT EXISTS LocoTemp ( "+
            "  serverid            INT, "+
            "  localid             INT NOT NULL, "+
            "  operation           INT NOT NULL)" ;
    public static final String ClearLocoTemp = "DELETE FROM LocoTemp";
    public static final String DropLocoTemp = "DROP TABLE IF EXISTS LocoTemp";


    /**
     * equip_enabled defaults to 1; equip_type is text here, while MacDeviceData declares it INT.
     */
    public static final String CreateEquipmentData = "CREATE TABLE IF NOT EXISTS EquipmentData ( "+
            "  equipid             INT NOT NULL, "+
            "  userid              INT, "+
            "  equip_type          VARCHAR NOT NULL, "+
            "  equip_hver          INT NOT NULL, "+
            "  equip_sver          INT NOT NULL, "+
            "  equip_mac           VARCHAR NOT NULL, "+
            "  equip_bindcode      VARCHAR NOT NULL, "+
            "  equip_binddate      DATETIME, "+
            "  equip_alias         VARCHAR, "+
            "  equip_productcode   VARCHAR, "+
            "  equip_enabled       INTEGER  NOT NULL DEFAULT (1))" ;
    public static final String ClearEquipmentData = "DELETE FROM EquipmentData";
    public static final String DropEquipmentData = "DROP TABLE IF EXISTS EquipmentData";

    //MAC的Device 数据表。
    public static final String CreateMacDeviceData = "CREATE TABLE IF NOT EXISTS MacDeviceData ( "+
            "  equipid             INT NOT NULL, "+
            "  userid              INT, "+
            "  equip_type          INT NOT NULL, "+
            "  equip_hver          INT NOT NULL, "+
            "  equip_sver          INT NOT NULL, "+
            "  equip_mac           VARCHAR NOT NULL, "+
            "  equip_enabled       INTEGER  NOT NULL DEFAULT (1))";
    /**
     * Empties only MacDeviceData, whose rows lack the bind, alias and product code columns of
     * EquipmentData.
     */
    public static final String ClearMacDeviceData = "DELETE FROM MacDeviceData";
    public static final String DropMacDeviceData = "DROP TABLE IF EXISTS MacDeviceData";


    /**
     * Fragments here end with a bare comma and rely on the next fragment's leading spaces. SQLite
     * does not enforce the VARCHAR lengths, so longer text is stored as given.
     */
    public static final String CreateAdData = "CREATE TABLE IF NOT EXISTS AdData ("+
            "    adid         INTEGER PRIMARY KEY,"+
            "    ad_name      VARCHAR (200),"+
            "    ad_url       VARCHAR (500),"+
            "    ad_startdate DATETIME,"+
            "    ad_enddate   DATETIME,"+
            "    ad_clickurl  VARCHAR (500),"+
            "    ad_specified INTEGER,"+
            "    ad_imagedata BLOB)";
    public static final String ClearAdData = "DELETE FROM AdData";
    public static final String DropAdData = "DROP TABLE IF EXISTS AdData";
    
    /**
     * Only user_member_level must be supplied; user_enable defaults to 1 and every other column,
     * userid included, may be null and has no uniqueness rule.
     */
    public static final String CreateUserinfo = "CREATE TABLE IF NOT EXISTS UserInfoData ("+
            "    userid            INT,"+
            "    user_check_key    VARCHAR,"+
            "    user_wechat_num   VARCHAR,"+
            "    user_tel_areacode VARCHAR,"+
            "    user_tel_num      VARCHAR,"+
            "    user_nick         VARCHAR,"+
            "    user_password     VARCHAR,"+
            "    user_head_url     VARCHAR,"+
            "    user_head_data    BLOB,"+
            "    user_sex          INTEGER,"+
            "    user_member_level INTEGER  NOT NULL,"+
            "    user_email        VARCHAR,"+
            "    user_regdate      DATETIME,"+
            "    user_enable       INTEGER  NOT NULL DEFAULT (1),"+
            "    user_reserve1     VARCHAR,"+
            "    user_reserve2     VARCHAR,"+
            "    user_reserve3     VARCHAR,"+
            "    user_reserve4     VARCHAR,"+
            "    user_reserve5     VARCHAR,"+
            "    user_reserve6     VARCHAR,"+
            "    user_reserve7     VARCHAR,"+
            "    user_reserve8     VARCHAR,"+
            "    user_reserve9     VARCHAR,"+
            "    user_reserve10    VARCHAR)";
    public static final String ClearUserinfo = "DELETE FROM UserInfoData";
    public static final String DropUserinfo = "DROP TABLE IF EXISTS UserInfoData";

    /**
     * key is not unique, so inserting the same key twice leaves two rows unless the caller updates
     * or deletes first.
     */
    public static final String TB_SETTINGS = "CREATE TABLE IF NOT EXISTS settings ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "key VARCHAR, " +
            "value VARCHAR)" ;
    public static final String TB_SETTINGS_DROP = "DROP TABLE IF EXISTS settings";

    /**
     * datatime is filled from datetime('now','localtime') when an insert omits it, giving local
     * time text rather than UTC; islongadd as BOOLEAN is stored by SQLite as a number such as 0 or
     * 1.
     */
    public static final String TB_LOCOS = "CREATE TABLE IF NOT EXISTS locos ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name VARCHAR, " +
            "address INTEGER, " +
            "islongadd BOOLEAN, " +
            "group_id INTEGER, " +
            "sort INTEGER, " +
            "maxspeed INTEGER, " +
            "imageid INTEGER, " +
            "imageSRC VARCHAR, " +
            "protocol SMALLINT, " +
            "dcctype SMALLINT, " +
            "speedtype SMALLINT, " +
            "active SMALLINT, " +
            "detail VARCHAR, " +
            "datatime TIMESTAMP default (datetime('now', 'localtime')))" ;
    public static final String TB_LOCOS_DROP = "DROP TABLE IF EXISTS locos";

    /**
     * Rows point at a locos row through loco_id, but no foreign key is declared, so deleting a
     * loco leaves its function rows in place.
     */
    public static final String TB_FUNCTIONS = "CREATE TABLE IF NOT EXISTS functions ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "loco_id INTEGER, " +
            "iconid INTEGER, " +
            "function INTEGER, " +
            "sort INTEGER, " +
            "name VARCHAR, " +
            "iconSRC VARCHAR)" ;
    public static final String TB_FUNCTIONS_DROP = "DROP TABLE IF EXISTS functions";

    /**
     * Creates the table locogroup, the same name TB_SANDTABLE_DROP removes.
     */
    public static final String TB_SANDTABLE = "CREATE TABLE IF NOT EXISTS locogroup ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name VARCHAR, " +
            "serverip VARCHAR, " +
            "serverport SMALLINT, " +
            "maxv FLOAT, " +
            "maxa FLOAT, " +
            "maxt FLOAT, " +
            "lastpower SMALLINT, " +
            "lastloco SMALLINT, " +
            "detail VARCHAR)" ;
    public static final String TB_SANDTABLE_DROP = "DROP TABLE IF EXISTS locogroup";

    /**
     * logtime defaults to local time as in locos, so an insert needs only key and value.
     */
    public static final String TB_LOG = "CREATE TABLE IF NOT EXISTS log ("+
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "key VARCHAR, " +
            "value VARCHAR, " +
            "logtime TIMESTAMP default (datetime('now', 'localtime')))" ;
    public static final String TB_LOG_DROP = "DROP TABLE IF EXISTS log";

}
