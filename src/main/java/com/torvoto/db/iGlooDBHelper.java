/*
 * Opens and versions the "igloo.db" SQLite database through SQLiteOpenHelper and builds its schema
 * from the iGlooContract constants. onCreate delegates to onUpgrade as if upgrading from version
 * 3. A fresh database and one at versions 1 to 3 therefore go through the same path: drop and
 * recreate the base tables, then apply every later step in order. Upgrades from version 4 or later
 * only add tables and columns, and existing rows stay. onOpen turns on foreign key enforcement for
 * each writable connection so that the ON DELETE CASCADE clauses take effect.
 */
package com.torvoto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class iGlooDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "iGlooDBHelper";
    private static final String DATABASE_NAME = "igloo.db";
    /**
     * onCreate relies on the switch in onUpgrade running its steps in sequence up to this number.
     * A schema change therefore needs both a raised version here and a matching new case.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * Cloud connectivity and battery level are absent here because cases 4 and 5 add them. Both
     * fresh installs and upgrades reach them through those steps. Deleting a zone cascades to its
     * devices, and from there to their geofences and logfire rows.
     */
    private static final String DATABASE_CREATE_DEVICE = "create table "
            + iGlooContract.Device.TABLE_DEVICE
            + " ("
            + iGlooContract.Device.COLUMN_DEVICE_ZONE_ID + " integer, "
            + iGlooContract.Device.COLUMN_DEVICE_ID + " integer primary key autoincrement, "
            + iGlooContract.Device.DEVICE_MAKE + " text not null,"
            + iGlooContract.Device.DEVICE_NAME + " text not null, "
            + iGlooContract.Device.DEVICE_TYPE + " text not null, "
            + iGlooContract.Device.DEVICE_MODEL + " text not null, "
            + iGlooContract.Device.DEVICE_STATE + " text not null, "
            + iGlooContract.Device.DEVICE_ADDRESS + " text not null, "
            + iGlooContract.Device.DEVICE_PASSWORD + " text, "
            + iGlooContract.Device.DEVICE_LAST_ACCESSED + " integer default 0, "
            + iGlooContract.Device.DEVICE_CHANNEL + " integer default 0, "
            + iGlooContract.Device.DEVICE_DESCRIPTION + " text, "
            + iGlooContract.Device.DEVICE_DEALER + " text not null,"
            + iGlooContract.Device.DEVICE_CHANNEL_1_NAME + " text, "
            + iGlooContract.Device.IS_DEVICE_CHANNEL_1 + " integer default 0, "
            + iGlooContract.Device.DEVICE_CHANNEL_2_NAME + " text, "
            + iGlooContract.Device.IS_DEVICE_CHANNEL_2 + " integer default 0, "
            + iGlooContract.Device.DEVICE_CHANNEL_3_NAME + " text, "
            + iGlooContract.Device.IS_DEVICE_CHANNEL_3 + " integer default 0, "
            + iGlooContract.Device.DEVICE_CHANNEL_4_NAME + " text, "
            + iGlooContract.Device.IS_DEVICE_CHANNEL_4 + " integer default 0, "
            + iGlooContract.Device.DEVICE_CHANNEL_5_NAME + " text, "
            + iGlooContract.Device.IS_DEVICE_CHANNEL_5 + " integer default 0, "
            + "FOREIGN KEY (" + iGlooContract.Device.COLUMN_DEVICE_ZONE_ID + ") REFERENCES " + iGlooContract.Zone.TABLE_ZONE + " (" + iGlooContract.Zone.COLUMN_ZONE_ID + ") ON DELETE CASCADE);";

    /**
     * Latitude and longitude default to 0 when an insert leaves them out.
     */
    private static final String DATABASE_CREATE_ZONE = "create table " + iGlooContract.Zone.TABLE_ZONE
            + "("
            + iGlooContract.Zone.COLUMN_ZONE_ID + " integer primary key autoincrement, "
            + iGlooContract.Zone.ZONE_NAME + " text not null, "
            + iGlooContract.Zone.ZONE_LOCATION + " text not null, "
            + iGlooContract.Zone.ZONE_LATITUDE + " REAL DEFAULT 0, "
            + iGlooContract.Zone.ZONE_LONGITUDE + " REAL DEFAULT 0"
            + ");";

    /**
     * Created without "if not exists", so it only runs safely after the matching DROP TABLE in
     * case 3.
     */
    private static final String DATABASE_CREATE_GEOFENCE = "create table " + iGlooContract.GeoFence.TABLE_GEOFENCE
            + " ("
            + iGlooContract.GeoFence.COLUMN_GEOFENCE_DEVICE_ID + " integer, "
            + iGlooContract.GeoFence.COLUMN_GEOFENCE_ID + " integer primary key autoincrement, "
            + iGlooContract.GeoFence.GEOFENCE_NAME + " text not null, "
            + iGlooContract.GeoFence.IS_GEOFENCE_OPEN + " integer default 0, "
            + iGlooContract.GeoFence.GEOFENCE_OPEN_UPON_ENTRY + " integer default 0, "
            + iGlooContract.GeoFence.GEOFENCE_OPEN_MILE + " integer default 0, "
            + iGlooContract.GeoFence.IS_GEOFENCE_CLOSE + " integer default 0, "
            + iGlooContract.GeoFence.GEOFENCE_CLOSE_UPON_ENTRY + " integer default 0, "
            + iGlooContract.GeoFence.GEOFENCE_CLOSE_MILE + " integer default 0, "
            + iGlooContract.GeoFence.GEOFENCE_LOCATION + " text not null, "
            + iGlooContract.GeoFence.GEOFENCE_LATITUDE + " REAL DEFAULT 0, "
            + iGlooContract.GeoFence.GEOFENCE_LONGITUDE + " REAL DEFAULT 0, "
            + "FOREIGN KEY (" + iGlooContract.GeoFence.COLUMN_GEOFENCE_DEVICE_ID + ") REFERENCES " + iGlooContract.Device.TABLE_DEVICE + " (" + iGlooContract.Device.COLUMN_DEVICE_ID + ") ON DELETE CASCADE);";

    /**
     * Default levels for a row inserted with only a device id: burner 20, flame 1, fan 0.
     */
    private static final String DATABASE_CREATE_LOGFIRE = "create table if not exists " + iGlooContract.Logfire.TABLE_LOGFIRE + " ("
            + iGlooContract.Logfire.COLUMN_LOGFIRE_ID + " integer default 0, "
            + iGlooContract.Logfire.COLUMN_LOGFIRE_BURNER_LEVEL + " integer default 20, "
            + iGlooContract.Logfire.COLUMN_LOGFIRE_FLAME_LEVEL + " integer default 1,"
            + iGlooContract.Logfire.COLUMN_LOGFIRE_FAN_LEVEL + " integer default 0,"
            + "FOREIGN KEY (" + iGlooContract.Logfire.COLUMN_LOGFIRE_ID + ") REFERENCES " + iGlooContract.Device.TABLE_DEVICE + " (" + iGlooContract.Device.COLUMN_DEVICE_ID + ") ON DELETE CASCADE);";

    /**
     * Holds only the first operation column. Case 10 adds the second and third with ALTER TABLE.
     * "if not exists" keeps case 6 from failing when the table is already present.
     */
    private static final String DATABASE_CREATE_SCHEDULE = "create table if not exists " + iGlooContract.Schedule.TABLE_SCHEDULE +" ("
            + iGlooContract.Schedule.COLUMN_SCHEDULE_ID + " integer primary key autoincrement, "
            + iGlooContract.Schedule.SCHEDULE_DEVICE_NAME + " text not null, "
            + iGlooContract.Schedule.SCHEDULE_DEVICE_CHANNEL + " integer default 0, "
            + iGlooContract.Schedule.SCHEDULE_HOUR + " integer default 1, "
            + iGlooContract.Schedule.SCHEDULE_MINUTE+ " integer default 1, "
            + iGlooContract.Schedule.SCHEDULE_ONOFF_STATE + " integer default 0, "
            + iGlooContract.Schedule.SCHEDULE_OPTION_BITS + " integer default 0, "
            + iGlooContract.Schedule.SCHEDULE_OPERATION + " text not null "
            + ");";

    /**
     * The manual set temperature and the two custom mode columns come later, from cases 8 and 9.
     */
    private static final String DATABASE_CREATE_THERMOSTAT_OPTION = "create table if not exists " + iGlooContract.Thermostat.TABLE_THERMOSTAT_OPTION + "("
            + iGlooContract.Thermostat.COLUMN_THERMOSTAT_ID + " integer primary key autoincrement, "
            + iGlooContract.Thermostat.THERMOSTAT_NAME + " text not null, "
            + iGlooContract.Thermostat.THERMOSTAT_MODE + " integer default 0, "
            + iGlooContract.Thermostat.THERMOSTAT_FAN + " integer default 0, "
            + iGlooContract.Thermostat.THERMOSTAT_LAST_TEMP + " real default 0, "
            + iGlooContract.Thermostat.THERMOSTAT_SET_TEMP_HEAT + " real default 0, "
            + iGlooContract.Thermostat.THERMOSTAT_SET_TEMP_COOL+ " real default 0, "
            + iGlooContract.Thermostat.THERMOSTAT_UNIT+ " integer default 0"
            + ");";

    private static final String DATABASE_CREATE_RECORD = "create table if not exists " + iGlooContract.Record.TABLE_RECORD + "("
            + iGlooContract.Record.NUM_ZONE + " integer default 0, "
            + iGlooContract.Record.NUM_DEVICE + " integer default 0);";

    /**
     * Gives the record table its single starting row, with both counters at 0. It runs only right
     * after case 3 drops and recreates the table, so the table never gets a second seed row.
     */
    private static final String INSERT_RECORD = "insert into " + iGlooContract.Record.TABLE_RECORD + "("
            + iGlooContract.Record.NUM_ZONE+ ","
            + iGlooContract.Record.NUM_DEVICE + ") values (0,0);";

    /**
     * The database is not opened here. SQLiteOpenHelper runs onCreate or onUpgrade and then onOpen
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    public iGlooDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 3 as the old version makes case 3 the entry point on a new database. Its DROP
        // statements do nothing on an empty file, its creates build the base tables, and the
        // fall-through then applies cases 4 to 11. With 8 passed instead, a new database would
        // lack the zone and device tables, and the first ALTER TABLE on a missing table would
        // fail.
        onUpgrade(db, 3, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(iGlooDBHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion
                        + ", which will destroy all old data");
        // Cases fall through so every later upgrade step runs as well
        switch (oldVersion)
        {
            // Cases 1 and 2 only log and then fall into the full rebuild in case 3.
            case 1:
                Log.d(TAG,"onUpgrade step into case 1");
            case 2:
                Log.d(TAG,"onUpgrade step into case 2");
            case 3:
                Log.d(TAG,"onUpgrade step into case 3");
                // Each base table is dropped if present because the zone, device and geofence
                // create statements lack "if not exists". Schedule and thermostat_option are not
                // dropped here, and cases 6 and 7 create them with "if not exists".
                db.execSQL("DROP TABLE IF EXISTS " +iGlooContract.Zone.TABLE_ZONE);
                Log.d(TAG, "onUpgrade : delete Device");
                db.execSQL("DROP TABLE IF EXISTS " +iGlooContract.Device.TABLE_DEVICE);
                Log.d(TAG, "onUpgrade : delete Record");
                db.execSQL("DROP TABLE IF EXISTS " +iGlooContract.GeoFence.TABLE_GEOFENCE);
                Log.d(TAG, "onUpgrade : delete Record");
                db.execSQL("DROP TABLE IF EXISTS " +iGlooContract.Record.TABLE_RECORD);
                Log.d(TAG, "onUpgrade : delete Logfire");
                db.execSQL("DROP TABLE IF EXISTS " +iGlooContract.Logfire.TABLE_LOGFIRE);
                db.execSQL(DATABASE_CREATE_RECORD);
                db.execSQL(INSERT_RECORD);
                System.out.println("Creating Record Database");
                // Zones are created before devices, and devices before geofences and logfire,
                // following the order in which their foreign keys reference each other.
                db.execSQL(iGlooDBHelper.DATABASE_CREATE_ZONE);
                System.out.println("Creating Zone Database");
                db.execSQL(iGlooDBHelper.DATABASE_CREATE_DEVICE);
                System.out.println("Creating Device Database");
                db.execSQL(iGlooDBHelper.DATABASE_CREATE_GEOFENCE);
                System.out.println("Creating GEOFENCE Database");
                db.execSQL(iGlooDBHelper.DATABASE_CREATE_LOGFIRE);
                System.out.println("Creating Logfire Database");
            case 4:
                Log.d(TAG,"onUpgrade step into case 4");
                // SQLite accepts a NOT NULL column in ALTER TABLE ADD COLUMN only with a non-null
                // default. 'Off' satisfies that and fills every existing device row.
                db.execSQL("ALTER TABLE " + iGlooContract.Device.TABLE_DEVICE + " ADD COLUMN " + iGlooContract.Device.DEVICE_CLOUD_CON + " TEXT NOT NULL DEFAULT 'Off';");
            case 5:
                Log.d(TAG,"onUpgrade step into case 5");
                // Existing devices get 100 in the new battery level column.
                db.execSQL("ALTER TABLE " + iGlooContract.Device.TABLE_DEVICE + " ADD COLUMN " + iGlooContract.Device.DEVICE_BATTERY_LEVEL + " integer default 100;");
            case 6:
                Log.d(TAG,"onUpgrade: step into case 6, creating Schedule table");
                Log.d(TAG,"onUpgrade: " + DATABASE_CREATE_SCHEDULE);
                db.execSQL(DATABASE_CREATE_SCHEDULE);
            case 7:
                Log.d(TAG,"onUpgrade: step into case 7, creating ThermostatOption table");
                Log.d(TAG,"onUpgrade: " + DATABASE_CREATE_THERMOSTAT_OPTION);
                db.execSQL(DATABASE_CREATE_THERMOSTAT_OPTION);
            case 8:
                Log.d(TAG,"onUpgrade: step into case 8, alternating the ThermostatOption table, add a new column for the manual temperature.");
                // Existing thermostat rows get a manual set temperature of 0.
                db.execSQL("ALTER TABLE " + iGlooContract.Thermostat.TABLE_THERMOSTAT_OPTION + " ADD COLUMN " + iGlooContract.Thermostat.THERMOSTAT_SET_TEMP_MANUAL + " REAL DEFAULT 0;");
            case 9:
                Log.d(TAG,"onUpgrade: step into case 9, inserting the configuration mode and mode description columns to the Thermostat option table.");
                // Both new TEXT NOT NULL columns carry a default so that SQLite accepts the ALTER
                // on a table that already has rows.
                db.execSQL("ALTER TABLE " + iGlooContract.Thermostat.TABLE_THERMOSTAT_OPTION + " ADD COLUMN " + iGlooContract.Thermostat.THERMOSTAT_CUSTOM_MODE + " TEXT NOT NULL " + "DEFAULT '' " +";");
                db.execSQL("ALTER TABLE " + iGlooContract.Thermostat.TABLE_THERMOSTAT_OPTION + " ADD COLUMN " + iGlooContract.Thermostat.THERMOSTAT_CUSTOM_MODE_SET + " TEXT NOT NULL " + "DEFAULT '' " +";");
            case 10:
                Log.d(TAG,"onUpgrade: step into case 10, inserting a column to the schedule table.I did not predict that there will be a need for extra options.Or I should put this option as json at the very first, but the format is fixed and I do not want to break it.");
                // The two extra operation columns follow the same NOT NULL with default pattern as
                // case 9, so existing schedules stay valid.
                db.execSQL("ALTER TABLE " + iGlooContract.Schedule.TABLE_SCHEDULE + " ADD COLUMN " + iGlooContract.Schedule.SCHEDULE_OPERATION_2 + " TEXT NOT NULL " + "DEFAULT '' " +";");
                db.execSQL("ALTER TABLE " + iGlooContract.Schedule.TABLE_SCHEDULE + " ADD COLUMN " + iGlooContract.Schedule.SCHEDULE_OPERATION_3 + " TEXT NOT NULL " + "DEFAULT '' " +";");
            // The final step matches DATABASE_VERSION 11 and only logs. A later schema change goes
            // in a new case after this one, which fresh installs then also reach through onCreate.
            case 11:
                Log.d(TAG,"onUpgrade: step into case 11, ");
        }
    }
}
