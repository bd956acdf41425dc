/*
 * Reads and writes counters in the records table through two columns, num_zone and num_device. The
 * updates run with no where clause, so each one changes every row in the table. The getters run
 * the same full-table query and return the value from the last row, or -1 when the table is empty.
 * open() must run before any update or getter, since it assigns the database field they use.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecordDB{
	public RecordDB(Context context) { 
		dbHelper = new iGlooDBHelper(context); 		
	} 

	private SQLiteDatabase database;
	private iGlooDBHelper dbHelper;
	/**
	 * getZoneNumber reads index 0 of this projection and the other getters read index 1.
	 */
	private String[] allColumns = { 
			"num_zone",
			"num_device"};
	
	public void open() throws SQLException { 
		database = dbHelper.getWritableDatabase(); 
	} 
	
	public void close() { 
		dbHelper.close(); 
	} 

	

	/**
	 * Sets num_device to new_num in every row and returns a status string in place of the row
	 * count.
	 */
	public String updateDevice(int new_num){
		
		ContentValues values = new ContentValues();
		values.put("num_device", new_num);

		String title = "";
		int numrows = database.update("records", values, null, null);
		if (numrows < 0)
		{
			title = "Update failed";
		} else {
			title = "Successfully edited";
		}
		return title;
	}

	public String updateGeoFence(int new_num){
		
		ContentValues values = new ContentValues();
		values.put("num_device", new_num);

		String title = "";
		int numrows = database.update("records", values, null, null);
		if (numrows < 0)
		{
			title = "Update failed";
		} else {
			title = "Successfully edited";
		}
		return title;
	}
	/**
	 * Sets num_zone in every row and leaves num_device unchanged.
	 */
	public String updateZone(int new_num){
		
		ContentValues values = new ContentValues();
		values.put("num_zone", new_num);

		String title = "";
		int numrows = database.update("records", values, null, null);
		if (numrows < 0)
		{
			title = "Update failed";
		} else {
			title = "Successfully edited";
		}
		return title;
	}
	/**
	 * Starts at -1 so that an empty records table returns -1; with several rows, the last row read
	 * wins.
	 */
	public int getDeviceNumber() { 
		int num_device = -1;
		Cursor cursor = database.query("records", 
				allColumns, null,null, null, null, null); 

		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) { 
			num_device = cursor.getInt(1); 
			cursor.moveToNext(); 
		} 

		cursor.close(); 
		return num_device; 
	} 

	public int getGeofenceNumber() { 
		int num_geofence = -1;
		Cursor cursor = database.query("records", 
				allColumns, null, null, null, null, null); 

		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) { 
			num_geofence = cursor.getInt(1); 
			cursor.moveToNext(); 
		} 

		cursor.close(); 
		return num_geofence; 
	} 

	/**
	 * Same full-table scan as getDeviceNumber, but reads num_zone at index 0.
	 */
	public int getZoneNumber() { 
		int num_zone = -1;
		Cursor cursor = database.query("records", 
				allColumns, null, null, null, null, null); 

		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) { 
			num_zone = cursor.getInt(0); 
			cursor.moveToNext(); 
		} 

		cursor.close(); 
		return num_zone; 
	} 


}
