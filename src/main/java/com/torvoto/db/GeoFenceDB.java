/*
 * Wraps the geofences table: callers build it, call open() to get a writable database, insert,
 * update, delete or list the rows for one device, then call close(). Every write and query goes
 * through the database field, which only open() assigns, so each method throws
 * NullPointerException until open() has run. Reads go through getAllGeofences, which walks a
 * cursor over allColumns and turns each row into a GeoFence with cursorToGeoFence, relying on the
 * column order of allColumns.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.TorteRel.GeoFence;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceDB{
	public GeoFenceDB(Context context) { 
		dbHelper = new iGlooDBHelper(context); 		
	} 

	private SQLiteDatabase database;
	private iGlooDBHelper dbHelper;
	/**
	 * The order of this array fixes the indices cursorToGeoFence reads: 0 is _id and 10 and 11 are
	 * latitude and longitude, so reordering it means changing those indices too.
	 */
	private String[] allColumns = { 
			"_id",
			"device_id",
			"geofence_name",
			"is_geofence_open",
			"geofence_open_upon_entry",
			"geofence_open_mile",
			"is_geofence_close",
			"geofence_close_upon_entry",
			"geofence_close_mile",
			"geofence_location",
			"geofence_latitude",
			"geofence_longitude"};
	public void open() throws SQLException { 
		database = dbHelper.getWritableDatabase(); 
	} 
	public void close() { 
		dbHelper.close(); 
	} 

	/**
	 * Inserts one row with an _id chosen by the caller instead of one the table assigns; the
	 * context argument is unused. Returns what SQLiteDatabase.insert returns: the new row id, or
	 * -1 when the insert fails, since insert logs the error instead of throwing it.
	 */
	public long createGeofence(Context context, int GeoFenceID, int deviceID, String geoFenceName, int geoFenceOpen, String geoFenceOpenTime, int geoFenceOpenMile,
			int geoFenceClose, String geoFenceCloseTime, int geoFenceCloseMile, String geoFenceLocation, double geoFenceLatitude, double geoFenceLongitude) {
		ContentValues values = new ContentValues();
		values.put("_id", GeoFenceID);
		values.put("device_id", deviceID);
		values.put("geofence_name", geoFenceName);
		values.put("is_geofence_open", geoFenceOpen);
		values.put("geofence_open_upon_entry", geoFenceOpenTime);
		values.put("geofence_open_mile", geoFenceOpenMile);
		values.put("is_geofence_close", geoFenceClose);
		values.put("geofence_close_upon_entry", geoFenceCloseTime);
		values.put("geofence_close_mile", geoFenceCloseMile);
		values.put("geofence_location", geoFenceLocation);

		values.put("geofence_latitude", geoFenceLatitude);
		values.put("geofence_longitude", geoFenceLongitude);
		long insertId = database.insert("geofences", null, values); 
		return insertId;
	} 

	/**
	 * Rewrites every column except _id and device_id on the row whose _id matches, and returns a
	 * message string in place of the row count.
	 */
	public String updateGeoFence(int GeoFenceID, String geoFenceName, int geoFenceOpen, String geoFenceOpenTime, int geoFenceOpenMile,
			int geoFenceClose, String geoFenceCloseTime, int geoFenceCloseMile, String geoFenceLocation, double geoFenceLatitude, double geoFenceLongitude){
		ContentValues values = new ContentValues();
		values.put("geofence_name", geoFenceName);
		values.put("is_geofence_open", geoFenceOpen);
		values.put("geofence_open_upon_entry", geoFenceOpenTime);
		values.put("geofence_open_mile", geoFenceOpenMile);
		values.put("is_geofence_close", geoFenceClose);
		values.put("geofence_close_upon_entry", geoFenceCloseTime);
		values.put("geofence_close_mile", geoFenceCloseMile);
		values.put("geofence_location", geoFenceLocation);
		values.put("geofence_latitude", geoFenceLatitude);
		values.put("geofence_longitude", geoFenceLongitude);

		String title;
		int numrows = database.update("geofences", values, "_id = " + GeoFenceID, null);
		// update() returns the number of rows changed; an id that matches no row gives 0 and
		// reports failure.
		if (numrows < 1)
		{
			title = "Update failed";
		} else {
			title = "Successfully edited";
		}
		return title;
	}


	/**
	 * Deletes by the id held in the passed GeoFence, so the object must carry the database _id, as
	 * set by cursorToGeoFence; its other fields are ignored. An id that is not in the table
	 * deletes nothing and raises no error.
	 */
	public void deleteGeoFence(GeoFence geofence) { 
		int id = geofence.getGeoFenceID(); 
		System.out.println("GeoFence deleted with id: " + id); 
		database.delete("geofences", "_id = " + id, null); 
	} 

	/**
	 * Returns every geofence whose device_id equals deviceid; with no matching rows the result is
	 * an empty list, not null.
	 */
	public List<GeoFence> getAllGeofences(int deviceid) { 
		List<GeoFence> geofences = new ArrayList<GeoFence>(); 

		Cursor cursor = database.query("geofences", 
				allColumns, "device_id=" + deviceid, null, null, null, null, null); 

		// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
		// runs.
		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) { 
			GeoFence geofence = cursorToGeoFence(cursor); 
			geofences.add(geofence); 
			cursor.moveToNext(); 
		} 

		cursor.close(); 
		return geofences; 
	} 

	/**
	 * Maps one row by column index, so the cursor must have been queried with allColumns. The two
	 * flag columns and the two mile columns are read as strings and parsed, so a NULL or
	 * non-numeric value in any of them throws NumberFormatException.
	 */
	private GeoFence cursorToGeoFence(Cursor cursor) { 
		int geoFenceID = cursor.getInt(0);
		int deviceID = cursor.getInt(1);
		String geoFenceName = cursor.getString(2);
		int geoFenceOpen = Integer.parseInt(cursor.getString(3));
		String geoFenceOpenTime = cursor.getString(4);
		int geoFenceOpenMile = Integer.parseInt(cursor.getString(5));
		int geoFenceClose = Integer.parseInt(cursor.getString(6));
		String geoFenceCloseTime = cursor.getString(7);
		int geoFenceCloseMile = Integer.parseInt(cursor.getString(8));
		String geoFenceLocation = cursor.getString(9);

		// The constructor takes neither the id nor the coordinates, so these are set afterwards.
		GeoFence geofence = new GeoFence(deviceID, geoFenceName, geoFenceOpen, geoFenceOpenTime, geoFenceOpenMile, geoFenceClose, geoFenceCloseTime, geoFenceCloseMile, geoFenceLocation); 
		geofence.setGeoFenceID(geoFenceID);
		geofence.setDeviceID(deviceID);
		geofence.setLatitude(cursor.getDouble(10));
		geofence.setLongitude(cursor.getDouble(11));
		System.out.println(geofence.getLocation());
		return geofence; 
	} 
}
