/*
 * Holds the table and column names of the app's SQLite schema as string constants, grouped per
 * table in nested abstract classes that are never instantiated. iGlooDBHelper builds every create
 * and alter statement from these constants, so changing a value renames the table or column in the
 * SQL. Queries elsewhere should use these constants as well. Devices point at zones through a zone
 * id. Geofences and logfire rows point at devices through a device id. Schedules and thermostat
 * options are keyed only by their own id and a name.
 */
package com.torvoto.db;

public class iGlooContract {
    /**
     * Zone rows are identified by "_id", an autoincrement primary key that devices reference
     * through their zone id column.
     */
    public static abstract class Zone {
        public static final String TABLE_ZONE = "zones";
        public static final String COLUMN_ZONE_ID = "_id";
        public static final String ZONE_NAME = "zone_name";
        public static final String ZONE_LOCATION = "zone_location";
        public static final String ZONE_LATITUDE = "zone_latitude";
        public static final String ZONE_LONGITUDE = "zone_longitude";
    }

    /**
     * COLUMN_DEVICE_ZONE_ID links a device to zones._id with ON DELETE CASCADE. DEVICE_CLOUD_CON
     * and DEVICE_BATTERY_LEVEL are not in the create statement; upgrade steps 4 and 5 add them
     * with ALTER TABLE.
     */
    public static abstract class Device {
        public static final String TABLE_DEVICE = "devices";
        public static final String COLUMN_DEVICE_ZONE_ID = "zone_id";
        public static final String COLUMN_DEVICE_ID = "device_id";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_MAKE = "device_make";
        public static final String DEVICE_MODEL = "device_model";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_STATE = "device_state";
        public static final String DEVICE_ADDRESS = "device_address";
        public static final String DEVICE_PASSWORD = "device_password";
        public static final String DEVICE_CHANNEL = "device_channel";
        public static final String DEVICE_DESCRIPTION = "device_description";
        public static final String DEVICE_DEALER = "device_dealer";
        /**
         * The constant name and its string value differ ("device_last_access"), so SQL built by
         * hand with the long spelling would not match the column.
         */
        public static final String DEVICE_LAST_ACCESSED = "device_last_access";
        public static final String DEVICE_CLOUD_CON = "device_cloud_connectivity";
        public static final String DEVICE_BATTERY_LEVEL = "device_battery_level";
        /**
         * Five fixed name and flag pairs, one per channel. Each flag is an integer column
         * defaulting to 0, so a new device starts with every flag at 0.
         */
        public static final String DEVICE_CHANNEL_1_NAME = "device_channel_1_name";
        public static final String IS_DEVICE_CHANNEL_1 = "is_device_channel_1";
        public static final String DEVICE_CHANNEL_2_NAME = "device_channel_2_name";
        public static final String IS_DEVICE_CHANNEL_2 = "is_device_channel_2";
        public static final String DEVICE_CHANNEL_3_NAME = "device_channel_3_name";
        public static final String IS_DEVICE_CHANNEL_3 = "is_device_channel_3";
        public static final String DEVICE_CHANNEL_4_NAME = "device_channel_4_name";
        public static final String IS_DEVICE_CHANNEL_4 = "is_device_channel_4";
        public static final String DEVICE_CHANNEL_5_NAME = "device_channel_5_name";
        public static final String IS_DEVICE_CHANNEL_5 = "is_device_channel_5";
    }

    /**
     * COLUMN_LOGFIRE_ID holds a devices.device_id and is the table's only link to a device. The
     * table has no primary key or unique constraint, so nothing stops two rows for the same
     * device.
     */
    public static abstract class Logfire {
        public static final String TABLE_LOGFIRE = "logfire";
        public static final String COLUMN_LOGFIRE_ID = "device_id";
        public static final String COLUMN_LOGFIRE_BURNER_LEVEL = "burner_level";
        public static final String COLUMN_LOGFIRE_FLAME_LEVEL = "flame_level";
        public static final String COLUMN_LOGFIRE_FAN_LEVEL = "fan_level";
    }

    /**
     * Counter table with no key. The helper seeds it with one row of zeros right after creating
     * it.
     */
    public static abstract class Record {
        public static final String TABLE_RECORD = "records";
        public static final String NUM_ZONE = "num_zone";
        public static final String NUM_DEVICE = "num_device";
    }

    /**
     * COLUMN_GEOFENCE_DEVICE_ID references devices.device_id, so deleting a device removes its
     * geofences when foreign keys are on.
     */
    public static abstract class GeoFence {
        public static final String TABLE_GEOFENCE = "geofences";
        public static final String COLUMN_GEOFENCE_DEVICE_ID = "device_id";
        public static final String COLUMN_GEOFENCE_ID = "_id";
        public static final String GEOFENCE_NAME = "geofence_name";
        public static final String IS_GEOFENCE_OPEN = "is_geofence_open";
        public static final String GEOFENCE_OPEN_UPON_ENTRY = "geofence_open_upon_entry";
        public static final String GEOFENCE_OPEN_MILE = "geofence_open_mile";
        public static final String IS_GEOFENCE_CLOSE = "is_geofence_close";
        public static final String GEOFENCE_CLOSE_UPON_ENTRY = "geofence_close_upon_entry";
        public static final String GEOFENCE_CLOSE_MILE  ="geofence_close_mile";
        public static final String GEOFENCE_LOCATION  ="geofence_location";
        public static final String GEOFENCE_LATITUDE = "geofence_latitude";
        public static final String GEOFENCE_LONGITUDE  ="geofence_longitude";
    }

    /**
     * A schedule names its device by text in SCHEDULE_DEVICE_NAME rather than by id. No foreign
     * key ties it to devices, so deleting a device leaves its schedules in place.
     */
    public static abstract class Schedule{
        public static final String TABLE_SCHEDULE = "schedule";
        public static final String COLUMN_SCHEDULE_ID = "schedule_id";
        public static final String SCHEDULE_DEVICE_NAME = "schedule_device_name";
        public static final String SCHEDULE_DEVICE_CHANNEL = "schedule_device_channel";
        public static final String SCHEDULE_HOUR = "schedule_hour";
        public static final String SCHEDULE_MINUTE = "schedule_minute";
        public static final String SCHEDULE_ONOFF_STATE = "schedule_onoff_state";
        public static final String SCHEDULE_OPTION_BITS = "schedule_option_bits";
        public static final String SCHEDULE_OPERATION = "schedule_operation";
        // Extra operation columns added later to the schedule table
        public static final String SCHEDULE_OPERATION_2 = "schedule_operation_2";
        public static final String SCHEDULE_OPERATION_3 = "schedule_operation_3";
    }

    /**
     * THERMOSTAT_SET_TEMP_MANUAL, THERMOSTAT_CUSTOM_MODE and THERMOSTAT_CUSTOM_MODE_SET are not in
     * the create statement; upgrade steps 8 and 9 add them.
     */
    public static abstract class Thermostat {
        public static final String TABLE_THERMOSTAT_OPTION = "thermostat_option";
        public static final String COLUMN_THERMOSTAT_ID = "thermostat_id";
        public static final String THERMOSTAT_NAME = "thermostat_name";
        public static final String THERMOSTAT_MODE = "thermostat_mode";
        public static final String THERMOSTAT_FAN = "thermostat_fan";
        public static final String THERMOSTAT_LAST_TEMP = "thermostat_last_temp";
        public static final String THERMOSTAT_SET_TEMP_HEAT = "thermostat_set_temp_heat";
        public static final String THERMOSTAT_SET_TEMP_COOL = "thermostat_set_temp_cool";
        public static final String THERMOSTAT_SET_TEMP_MANUAL = "thermostat_set_temp_manual";
        public static final String THERMOSTAT_UNIT = "thermostat_unit";
        /**
         * The stored column is "thermostat_fav_mode", not a name ending in custom_mode.
         */
        public static final String THERMOSTAT_CUSTOM_MODE = "thermostat_fav_mode";
        public static final String THERMOSTAT_CUSTOM_MODE_SET = "thermostat_custom_mode_set";
    }
}
