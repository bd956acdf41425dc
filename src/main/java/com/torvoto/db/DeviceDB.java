/*
 * Reads and writes rows of the SQLite "devices" table through iGlooDBHelper and maps them to
 * Device objects. open() must be called before any other method, since it is the only place that
 * sets database. close() releases the helper afterwards. Rows become Device objects in
 * cursorToDevice, which reads columns by their position in allColumns. Creating a device whose
 * type contains "Log Fire" also opens a LogFireDB and creates a matching entry there.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.WeatherHideTests.Weather;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceDB 
{
    // Database fields
    private SQLiteDatabase database;
    private iGlooDBHelper dbHelper;
    /**
     * The order matters: cursorToDevice and getDeviceLastAccess read columns by index, so
     * device_last_access must stay at index 9. Reordering or inserting a column means updating
     * those indexes.
     */
    private String[] allColumns = { "zone_id", "device_id", "device_make", "device_name",
    								"device_type", "device_model", "device_state", "device_address", 
    								"device_password", "device_last_access", "device_channel", "device_description", 
    								"device_dealer","device_cloud_connectivity", "device_battery_level", "device_channel_1_name",
    								"is_device_channel_1", "device_channel_2_name",
    								"is_device_channel_2", "device_channel_3_name", "is_device_channel_3", "device_channel_4_name",
    								"is_device_channel_4", "device_channel_5_name", "is_device_channel_5"};
    
    public static final String TAG = "DeviceDB";
    
    public DeviceDB(Context context) {
        dbHelper = new iGlooDBHelper(context);
    }

    /**
     * Until this runs, database is null and every query or update throws.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }  
    
    /**
     * logfire_id is not stored in devices; it is used only for the LogFire entry. device_id is not
     * set here. Last access is set to the current time in milliseconds, cloud connectivity starts
     * as "Off" and battery level as 100.
     */
    public long createDevice(Context context, int logfire_id, int zone_id, String device_make, String device_name, String device_type, String device_model,
    							String device_state, String device_address, String device_password, int device_channel, String device_description, String device_dealer,
    							String device_channel1, int is_device_channel_1, String device_channel2, int is_device_channel_2,
    							String device_channel3, int is_device_channel_3, String device_channel4, int is_device_channel_4, String device_channel5, 
    							int is_device_channel_5) 
    {
    	
    	long currentTime = new Date().getTime();
    	
      	ContentValues values = new ContentValues();
    	values.put("zone_id", zone_id);
    	values.put("device_make", device_make);
    	values.put("device_name", device_name);
    	values.put("device_type", device_type);
    	values.put("device_model", device_model);
    	values.put("device_state", device_state);
    	values.put("device_address", device_address);
    	values.put("device_password", device_password);
    	values.put("device_last_access", currentTime);
    	values.put("device_channel", device_channel);
    	values.put("device_description", device_description);
    	values.put("device_dealer", device_dealer);
    	values.put("device_channel_1_name", device_channel1);
    	values.put("is_device_channel_1", is_device_channel_1);
    	values.put("device_channel_2_name", device_channel2);
    	values.put("is_device_channel_2", is_device_channel_2);
    	values.put("device_channel_3_name", device_channel3);
    	values.put("is_device_channel_3", is_device_channel_3);
    	values.put("device_channel_4_name", device_channel4);
    	values.put("is_device_channel_4", is_device_channel_4);
    	values.put("device_channel_5_name", device_channel5);
    	values.put("is_device_channel_5", is_device_channel_5);
    	values.put("device_cloud_connectivity", "Off");
    	values.put("device_battery_level", 100);
    	// Inserting Row
    	long insertId = database.insert("devices", null, values);
    	System.out.println("Device created on row : " + insertId);
    	
    	// SQLiteDatabase.insert returns -1 on failure, so the LogFire entry is created only after
    	// the device row succeeds.
    	if (insertId > -1)
    	{
    		// This is a case-sensitive substring match: "Log Fire Pro" matches but "log fire" does
    		// not. device_type must not be null here.
    		if(device_type.indexOf("Log Fire") > -1)
    		{
    			// create LogFire Entry
    			LogFireDB logFireDB = new LogFireDB(context);
    			logFireDB.open();
    			logFireDB.createLogFire(logfire_id);
    			logFireDB.close();
    		}
    		
    	}
    	else
		{
			// Toast.makeText needs a thread with a Looper, so this failure path expects to run on
			// such a thread. The method still returns -1.
			Toast.makeText(context, "Inserting Device DB failed", Toast.LENGTH_SHORT).show();
    	}
    	
    	return insertId;
    }
    
    /**
     * Writes the core fields only. Zone, last access and the five channel names and flags keep
     * their stored values.
     */
    public void updateDevice(Device device) {
    	ContentValues values = new ContentValues();
    	values.put("device_make", device.getDeviceMake());
    	values.put("device_name", device.getName());
    	values.put("device_type", device.getType());
    	values.put("device_model", device.getModel());
    	values.put("device_state", device.getState());
    	values.put("device_address", device.getDeviceAddress());
    	values.put("device_password", device.getPassword());
    	values.put("device_channel", device.getChannel());
    	values.put("device_description", device.getDescription());
    	values.put("device_dealer", device.getDealer());
    	values.put("device_cloud_connectivity", device.getIsCloudConnected());
    	values.put("device_battery_level", device.getBattery_level());
    	int rowsAffected = database.update("devices", values, "device_id = " + device.getDeviceID(), null);
		// An id with no row updates 0 rows and still takes the success branch.
		if(rowsAffected < 0){
			Log.d(TAG, "updateDevice failed: " + rowsAffected);
		}
		else
		{
			Log.d(TAG, "updateDevice Successfully");
		}
      }
    
    /**
     * Last access is stored as the text of the long. cursorToDevice reads that column as a string
     * and parses it, so the text and the numeric form from createDevice both load.
     */
    public void updateDeviceWeather(Device device) {
    	ContentValues values = new ContentValues();

    	values.put("device_state", device.getState());    	
    	values.put("device_channel", device.getChannel());
    	values.put("device_last_access", device.getLast_accessed() +"");
    	values.put("device_description", device.getDescription());
    	values.put("device_password", device.getPassword());
    	values.put("device_name", device.getName());
    	
    	int rowsAffected = database.update("devices", values, "device_id = " + device.getDeviceID(), null);
		if(rowsAffected < 0){
			Log.d(TAG, "updateDeviceWeather failed: " + rowsAffected);
		}
		else
		{
			Log.d(TAG, "updateDeviceWeather Successfully updated channel");
		}
      }    
    
    public void updateDeviceState(int deviceID, String state) 
    {
    	ContentValues values = new ContentValues();
    	values.put("device_state", state);
    	int rowsAffected = database.update("devices", values, "device_id = " + deviceID, null);
		if(rowsAffected < 0){
			Log.d(TAG, "updateDeviceChannel failed: " + rowsAffected);
		}
		else
		{
			Log.d(TAG, "updateDeviceChannel Successfully updated channel");
		}
      }
    
    public void updateDeviceChannel(int deviceID, int channel) 
    {
    	ContentValues values = new ContentValues();
    	values.put("device_channel", channel);
    	int rowsAffected = database.update("devices", values, "device_id = " + deviceID, null);
		if(rowsAffected < 0){
			Log.d(TAG, "updateDeviceChannel failed: " + rowsAffected);
		}
		else
		{
			Log.d(TAG, "updateDeviceChannel Successfully updated channel");
		}
      }
    
/**
 * Switchbuttonid picks which channel's name and flag to write, by exact case-sensitive match. For
 * example, "switchBtnChannel3" sets the channel 3 columns. An unmatched id leaves values empty,
 * and SQLiteDatabase.update throws IllegalArgumentException on empty values.
 */
public void updateDeviceChannelName(int deviceID, int isOn, String name, String Switchbuttonid) 
    {
    	ContentValues values = new ContentValues();
    	
    	
    	if("switchBtnChannel1".equals(Switchbuttonid))
    	{
    		values.put("device_channel_1_name", name);
    		values.put("is_device_channel_1", isOn);
    	}
    	if("switchBtnChannel2".equals(Switchbuttonid))
    	{
    		values.put("device_channel_2_name", name);
    		values.put("is_device_channel_2", isOn);
    	}
    	if("switchBtnChannel3".equals(Switchbuttonid))
    	{
    		values.put("device_channel_3_name", name);
    		values.put("is_device_channel_3", isOn);
    	}
    	if("switchBtnChannel4".equals(Switchbuttonid))	
    	{
    		values.put("device_channel_4_name", name);
    		values.put("is_device_channel_4", isOn);
    	}
    	if("switchBtnChannel5".equals(Switchbuttonid))
    	{
    		values.put("device_channel_5_name", name);
    		values.put("is_device_channel_5", isOn);
    	}
    	
    	int rowsAffected = database.update("devices", values, "device_id = " + deviceID, null);
		if(rowsAffected < 0){
			Log.d(TAG, "updateDeviceChannel failed: " + rowsAffected);
		}
		else
		{
			Log.d(TAG, "updateDeviceChannel Successfully updated channel");
		}
      }
     
    public void updateDeviceCloudConnectivity(int deviceID, String cloudConnectivity) 
    {
    	ContentValues values = new ContentValues();
    	values.put("device_cloud_connectivity", cloudConnectivity);
    	int rowsAffected = database.update("devices", values, "device_id = " + deviceID, null);
		if(rowsAffected < 0){
			Log.d(TAG, "updateDeviceCloudConnectivity failed: " + rowsAffected);
		}
		else
		{
			Log.d(TAG, "updateDeviceCloudConnectivity Successfully updated cloud connectivity.");
		}
      }
    
    /**
     * Returns status text instead of a flag. Fewer than one matched row means no device had this
     * id.
     */
    public String updateDeviceCurrentTime(int deviceID) 
    {
    	String context = "Successfully edited";
    	ContentValues values = new ContentValues();
    	long currentTime = new Date().getTime();
    	values.put("device_last_access", currentTime);
    	int rowsAffected = database.update("devices", values, "device_id = " + deviceID, null);
    	if(rowsAffected < 1){
    		context = "Update failed";
    		
    	}
    	return context;
      }
    
    /**
     * Falls back to the current time when no row matches. If several rows matched, the last one
     * read would win. Index 9 is device_last_access in allColumns.
     */
    public long getDeviceLastAccess(int deviceID) 
    {
    	long current_time = new Date().getTime();

    	Cursor cursor = database.query("devices", allColumns, "device_id=" + deviceID, null, null, null, null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()){
    		current_time = cursor.getLong(9);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return current_time;
    }
    
    /**
     * Returns null when no row matches. Otherwise it returns the last row the cursor reached.
     */
    public Device getDevice(int deviceID) 
    {
    	Device device = null;

    	Cursor cursor = database.query("devices", allColumns, "device_id=" + deviceID, null, null, null, null);
    	cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			device = cursorToDevice(cursor);
			cursor.moveToNext();
		}
    	cursor.close();
    	return device;
    }
    
    /**
     * Queries only when the part before the first '-' is exactly "HUB". For example, "HUB-01" is
     * looked up, while "Fire-01" or "hub-01" return null without a query. A name with no '-' is
     * compared whole.
     */
    public Device getDeviceByName(String device_name) 
    {
    	Device device = null;
    	String[] nameSplit = device_name.split("-");
    	if (nameSplit[0].equals("HUB")) { 
	    	Cursor cursor = database.query("devices", allColumns, "device_name=?", new String[] { device_name }, null, null, null);
	    	cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				device = cursorToDevice(cursor);
				cursor.moveToNext();
			}
	    	cursor.close();
    	}
    	return device;
    }
    
    public Device getHubByPrefix(String prefix){
    	Device device = null;

    	// Matches names beginning with prefix followed by '-'. For example, "HUB" matches
    	// "HUB-01". SQLite LIKE ignores ASCII case by default, and any '%' or '_' inside prefix
    	// acts as a wildcard. The last matching row is returned.
    	Cursor cursor = database.query("devices", allColumns, "device_name LIKE ?", new String[] { prefix + "-%" }, null, null, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		device = cursorToDevice(cursor);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return device;
    }
    
    public void deleteDeviceByName(String device_name) 
    {  
        System.out.println("Device deleted with id: " + device_name);
        String[] nameSplit = device_name.split("-");
        // Only "HUB-" names are deleted; any other name is ignored without error.
        if (nameSplit[0].equals("HUB")) 
        {
	        database.delete("devices", "device_name = ?", new String[] { device_name });
	        Log.d("rowan", String.valueOf("devices,device_name = " + device_name));
	        	 
        }
    }
    
    public void deleteDevice(Device dv) 
    {
    	int device_id = dv.getDeviceID();
      System.out.println("Device deleted with id: " + device_id);
        // Deletes by the id carried in the given Device; its other fields are not checked.
        database.delete("devices", "device_id = " + device_id, null);
        Log.d("rowan", String.valueOf("devices,device_id = " + device_id));       
    }
    
    public List<Device> getAllDevicesByZone(int zoneID) 
    {
      List<Device> devices = new ArrayList<Device>();

      // Leaves out rows whose type is exactly 'Hub'. Rows with a NULL device_type are also left
      // out, because NULL != 'Hub' is not true in SQL. Each row is passed through
      // Device.toChildrenType before being added.
      Cursor cursor = database.query("devices", allColumns, "zone_id=" + zoneID + " and device_type != 'Hub'", null, null, null, null);
      System.out.println("Search all devices : " + zoneID);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
    	  Device temp =  cursorToDevice(cursor);
    	  Device device = Device.toChildrenType(temp);
    	  System.out.println("Device Found : " + temp.getName());
        devices.add(device);
        cursor.moveToNext();
      }

      cursor.close();
      return devices;
    }
    
    public List<Device> getAllDevicesWithoutWeatherByZone(int zoneID) 
    {
      List<Device> devices = new ArrayList<Device>();

      Cursor cursor = database.query("devices", allColumns, "zone_id=" + zoneID + " and device_type != 'Hub'", null, null, null, null);
      System.out.println("Search all devices : " + zoneID);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
    	  Device temp =  cursorToDevice(cursor);
    	  Device device = Device.toChildrenType(temp);
    	  System.out.println("Device Found : " + temp.getName());
    	  // Runs the same query as getAllDevicesByZone, then drops results that
    	  // Device.toChildrenType returned as Weather. Both branches advance the cursor, so the
    	  // loop always ends.
    	  if (!(device instanceof Weather))
    	  {
    		  devices.add(device);
    		  cursor.moveToNext();
    	  }
    	  else
    	  {
    		  cursor.moveToNext();
    	  }
          
      }

      cursor.close();
      return devices;
    }
    
    public List<Device> getAllDevices() 
    {
      List<Device> devices = new ArrayList<Device>();

      // Unlike the zone queries, this includes Hub rows and returns plain Device objects without
      // passing them through Device.toChildrenType.
      Cursor cursor = database.query("devices", allColumns, null, null, null, null, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
    	Device device = cursorToDevice(cursor);
        System.out.println("Device found : " + device.getZoneID());
        devices.add(device);
        cursor.moveToNext();
      }

      cursor.close();
      return devices;
    }
    
    private Device cursorToDevice(Cursor zCursor) 
    {
        // Each index follows the allColumns order used in every query of this class.
        int zone_id = zCursor.getInt(0);
        int device_id = zCursor.getInt(1);
        String device_make = zCursor.getString(2);
        String device_name = zCursor.getString(3);
        String device_type = zCursor.getString(4);
        String device_model = zCursor.getString(5);
        String device_state = zCursor.getString(6);
        String device_address = zCursor.getString(7);
        String device_password = zCursor.getString(8);
        // Read as text and parsed at setLast_accessed. A NULL value gives a null string, and
        // Long.valueOf then throws NumberFormatException.
        String device_last_access = zCursor.getString(9);
        int device_channel = zCursor.getInt(10);
        String device_description = zCursor.getString(11);
        String device_dealer = zCursor.getString(12);
        String device_cloud_connectivity = zCursor.getString(13);
        int device_battery_level = zCursor.getInt(14);
        String device_channel_1_name = zCursor.getString(15); 
        int is_device_channel_1 = zCursor.getInt(16);
        String device_channel_2_name = zCursor.getString(17); 
        int is_device_channel_2 = zCursor.getInt(18);
        String device_channel_3_name = zCursor.getString(19); 
        int is_device_channel_3 = zCursor.getInt(20);
        String device_channel_4_name = zCursor.getString(21); 
        int is_device_channel_4 = zCursor.getInt(22);
        String device_channel_5_name = zCursor.getString(23); 
        int is_device_channel_5 = zCursor.getInt(24);
        
        // The constructor takes only make, name, type and model; every other field is filled by
        // the setters below.
        Device device = new Device(device_make, device_name, device_type, device_model);
        
        System. out.println("device make : " + device_make);
        device.setDeviceMake(device_make);
        device.setZoneID(zone_id);
        device.setDeviceID(device_id);
        device.setState(device_state);
        device.setDeviceAddress(device_address);
        device.setPassword(device_password);
        device.setLast_accessed(Long.valueOf(device_last_access));
        device.setChannel(device_channel);
        device.setDescription(device_description);
        device.setDealer(device_dealer);
        device.setIsCloudConnected(device_cloud_connectivity);
        device.setBattery_level(device_battery_level);
        device.setChannel1_name(device_channel_1_name);
        device.setIsChannel1(is_device_channel_1);
        device.setChannel2_name(device_channel_2_name);
        device.setIsChannel2(is_device_channel_2);
        device.setChannel3_name(device_channel_3_name);
        device.setIsChannel3(is_device_channel_3);
        device.setChannel4_name(device_channel_4_name);
        device.setIsChannel4(is_device_channel_4);
        device.setChannel5_name(device_channel_5_name);
        device.setIsChannel5(is_device_channel_5);

        return device;
    }

}
