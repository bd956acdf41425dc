/*
 * Manages named zones in the zones table, each with a location string and coordinates. createZone
 * inserts a row with the caller's id and reads it straight back, so the Zone it returns is built
 * through cursorToZone, the same way getAllZones builds its zones. Updates and deletes match on
 * _id. Every method needs open() to have set the database field first.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.TorteRel.Zone;

import java.util.ArrayList;
import java.util.List;

public class ZoneDB{
	public ZoneDB(Context context) { 
		dbHelper = new iGlooDBHelper(context); 		
	} 

	private SQLiteDatabase database;
	private iGlooDBHelper dbHelper;
	/**
	 * cursorToZone reads _id at 0, name and location at 1 and 2, and the coordinates at 3 and 4.
	 */
	private String[] allColumns = { 
			"_id",
			"zone_name",
			"zone_location",
			"zone_latitude",
			"zone_longitude"};
	
	public void open() throws SQLException { 
		database = dbHelper.getWritableDatabase(); 
	} 
	public void close() { 
		dbHelper.close(); 
	} 

	/**
	 * Reads the row back after inserting it. If the insert fails, insertId is -1, the query finds
	 * nothing, and null is returned.
	 */
	public Zone createZone(int zoneID, String name, String location, double latitude, double longitude) {
		ContentValues values = new ContentValues();
		values.put("_id", zoneID);
		values.put("zone_name", name);
		values.put("zone_location", location);
		values.put("zone_latitude", latitude);
		values.put("zone_longitude", longitude);
		// The row is read back by the row id that insert returns, not by zoneID, so the Zone
		// returned reflects what the table stored.
		long insertId = database.insert("zones", null, values); 
		Cursor cursor = database.query("zones", 
				allColumns, "_id = " + insertId, null, null, null, null); 
		cursor.moveToFirst(); 
		// An empty cursor means no row has that id, so null is returned and no empty cursor is
		// read.
		Zone newZone = cursor.isAfterLast() ? null : cursorToZone(cursor); 
		cursor.close(); 
		return newZone;
	} 

	/**
	 * Leaves _id unchanged and rewrites the name, the location and both coordinates.
	 */
	public String updateZone(int zoneID, String name, String location, double latitude, double longitude){
		ContentValues values = new ContentValues();
		values.put("zone_name", name);
		values.put("zone_location", location);
		values.put("zone_latitude", latitude);
		values.put("zone_longitude", longitude);

		String title = "Successfully edited";
		// A count of 0, for an unknown id, returns "Update failed".
		int numrows = database.update("zones", values, "_id = " + zoneID, null);
		if (numrows < 1)
		{
			title = "Update failed";
		}
		return title;
	}


	/**
	 * Only the zone's id is used; an id that is not in the table deletes nothing.
	 */
	public void deleteZone(Zone zone) { 
		int id = zone.getZoneID(); 
		System.out.println("Zone deleted with id: " + id); 
		database.delete("zones", "_id = " + id, null); 
	} 

	/**
	 * Returns every zone with no filter; an empty table gives an empty list.
	 */
	public List<Zone> getAllZones() { 
		List<Zone> zones = new ArrayList<Zone>(); 

		Cursor cursor = database.query("zones", 
				allColumns, null, null, null, null, null); 

		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) { 
			Zone zone = cursorToZone(cursor); 
			zones.add(zone); 
			cursor.moveToNext(); 
		} 

		cursor.close(); 
		return zones; 
	} 

	/**
	 * Zone's constructor takes only the name and location, so the id and coordinates are set after
	 * it is built.
	 */
	private Zone cursorToZone(Cursor cursor) { 
		int id = cursor.getInt(0);
		String name = cursor.getString(1);
		String location = cursor.getString(2);

		Zone zone = new Zone(name, location); 
		zone.setZoneID(id);
		zone.setLatitude(cursor.getDouble(3));
		zone.setLongitude(cursor.getDouble(4));
		System.out.println(zone.getLocation());
		return zone; 
	} 
}
