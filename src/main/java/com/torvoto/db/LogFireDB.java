/*
 * Keeps one row of flame, burner and fan levels per device in the logfire table, keyed by
 * device_id. After open(), createLogFire inserts a row that holds only the device id, updateDevice
 * writes the three levels back, and getDevice reads them and pairs them with the Device that
 * DeviceDB holds for the same id. The Context given to the constructor is kept so it can open that
 * second DeviceDB and show a Toast when no device matches.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.LogFire;

public class LogFireDB {

	public LogFireDB(Context context) { 
		dbHelper = new iGlooDBHelper(context); 
		this.context = context;
	} 

	private SQLiteDatabase database;
	private iGlooDBHelper dbHelper;
	private Context context;
	/**
	 * cursorToLogFire reads indices 0 to 3 in this order.
	 */
	private String[] allColumns = { 
			"device_id",
			"flame_level",
			"burner_level",
			"fan_level"};
	

	public void open() throws SQLException { 
		database = dbHelper.getWritableDatabase(); 
	} 
	public void close() { 
		dbHelper.close(); 
	} 

	/**
	 * Only device_id is written; the level columns get whatever defaults the table defines.
	 */
	public long createLogFire(int deviceID) {
		ContentValues values = new ContentValues();
		values.put("device_id", deviceID);
		long id = database.insert("logfire", null, values); 
		System.out.println("Device created on row : " + id); 
		return id;
	} 

	public String updateDevice(LogFire logfire){
		ContentValues values = new ContentValues();
		values.put("device_id", logfire.getId());
		values.put("flame_level", logfire.getFlameLevel());
		values.put("burner_level", logfire.getBurnerLevel());
		values.put("fan_level", logfire.getFanLevel());

		String title = "Successfully updated";
		// The update also rewrites device_id with the same value it matches on. A count of 0 rows
		// returns "Update failed".
		int numrows = database.update("logfire", values, "device_id = " + logfire.getId(), null);
		if (numrows < 1)
		{
			title = "Update failed";
		}
		return title;
		
	}
	/**
	 * If several rows share the id, the loop keeps the last one. The result is null when no row
	 * matches, and also when cursorToLogFire finds no Device for the id.
	 */
	public LogFire getDevice(int id) { 
		LogFire fire = null;
		Cursor cursor = database.query("logfire", 
				allColumns, "device_id=" + id, null, null, null, null); 

		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) { 
			fire = cursorToLogFire(cursor); 
			cursor.moveToNext(); 
		} 

		cursor.close(); 
		return fire; 
	} 



	/**
	 * Opens and closes a separate DeviceDB for each row to look up the Device with the same id. A
	 * missing device shows a short Toast and gives null instead of a LogFire.
	 */
	private LogFire cursorToLogFire(Cursor cursor) { 
		int id = cursor.getInt(0);
		int flameLevel = cursor.getInt(1);
		int burnerLevel = cursor.getInt(2);
		int fanLevel = cursor.getInt(3);
		Device device;
		DeviceDB db = new DeviceDB(context);
		db.open();
		device = db.getDevice(id);
		db.close();
		
		if (device == null) {
			Toast.makeText(context, "No Device Found for Log Fire with ID : " + id, Toast.LENGTH_SHORT).show();
			return null;
		}
		
		LogFire fire = new LogFire(id, device); 
		fire.setFlameLevel(flameLevel);
		fire.setBurnerLevel(burnerLevel);
		fire.setFanLevel(fanLevel);
		return fire; 
	} 
}
