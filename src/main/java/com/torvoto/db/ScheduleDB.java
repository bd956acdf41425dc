/*
 * Stores schedule entries in the schedule table, each tied to a device name and channel, with an
 * hour, minute, on/off flag, option bits and up to three operation strings. After open(),
 * createSchedule and updateSchedule flatten values into ContentValues, while getSchedule and
 * getAllSchedulesByDevice read rows back through cursorToSCHEDULEUnit, which relies on the column
 * order of allColumns. The on/off flag is stored as 1 or 0 and reads back as true only for 1.
 * Insert and update failures are logged under TAG instead of being thrown.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.TorteRel.Schedule.ScheduleUnit;

import java.util.ArrayList;

/**
 * Stores and reads schedule entries in the local database.
 */
public class ScheduleDB {

	public static final String TAG = "ScheduleDB";

	public ScheduleDB(Context context) {
		dbHelper = new iGlooDBHelper(context);
	}

	private SQLiteDatabase database;
	private iGlooDBHelper dbHelper;
	/**
	 * cursorToSCHEDULEUnit reads columns by index in this order: schedule_id at 0 and the three
	 * operation columns at 7 to 9.
	 */
	private String[] allColumns = { 
			"schedule_id",
			"schedule_device_name",
			"schedule_device_channel",
			"schedule_hour",
			"schedule_minute",
			"schedule_onoff_state",
			"schedule_option_bits",
			"schedule_operation",
			"schedule_operation_2",
			"schedule_operation_3"};
	

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	public void close() {
		dbHelper.close();
	}

	/**
	 * No schedule_id is given, so the table assigns it; the context argument is unused.
	 * insertOrThrow raises SQLException when the insert fails; the exception is caught and logged,
	 * insertId stays at -1, and callers see -1 just as they would from insert().
	 */
	public long createSchedule(Context context, String deviceName, int deviceChannel, int hour, int mins,  boolean onoff ,int option_bits, String operation, String operation2, String operation3) {
		ContentValues values = new ContentValues();
		values.put("schedule_device_name", deviceName);
		values.put("schedule_device_channel", deviceChannel);
		values.put("schedule_hour", hour);
		values.put("schedule_minute", mins);
		// For example, onoff true stores 1, which cursorToSCHEDULEUnit turns back into true; false
		// stores 0.
		if (onoff)
			values.put("schedule_onoff_state", 1);
		else
			values.put("schedule_onoff_state", 0);
		values.put("schedule_option_bits", option_bits);
		values.put("schedule_operation", operation);
		values.put("schedule_operation_2", operation2);
		values.put("schedule_operation_3", operation3);
		
		Log.d(TAG, "createSchedule: values: " + values.toString());
		long insertId = -1;

		try {
			insertId = database.insertOrThrow("schedule", null, values);

		} catch(SQLException se) {
			se.getMessage();
			Log.e(TAG, "createSchedule: " +  se.getMessage());
		}

		if (insertId <= -1)
			Log.e(TAG, "createSchedule: insertation failed ");
		
		return insertId;
	}

	/**
	 * Matches on the unit's schedule_id and rewrites every other column. The result is only
	 * logged, so the caller gets no return value showing whether a row changed.
	 */
	public void updateSchedule(ScheduleUnit scheduleUnit){
		
		ContentValues values = new ContentValues();
		values.put("schedule_device_name", scheduleUnit.getScheduledDeviceName());
		values.put("schedule_device_channel", scheduleUnit.getChannel());
		values.put("schedule_hour", scheduleUnit.getHourOfDay());
		values.put("schedule_minute", scheduleUnit.getMinute());
		if (scheduleUnit.isOnoff_state())
			values.put("schedule_onoff_state", 1);
		else
			values.put("schedule_onoff_state", 0);
		values.put("schedule_option_bits", scheduleUnit.getOptionBits());
		values.put("schedule_operation", scheduleUnit.getOperation());
		values.put("schedule_operation_2", scheduleUnit.getOperation2());
		values.put("schedule_operation_3", scheduleUnit.getOperation3());
		
		int numrows = database.update("schedule", values, "schedule_id = " + scheduleUnit.getSchedule_id(), null);
		// No row updated means the schedule_id is missing.
		if (numrows < 1)
		{
			Log.d(TAG, "updateSCHEDULE failed: " + numrows);
		} 
		else 
		{
			Log.d(TAG, "updateSCHEDULE Successfully" );
		}
	}

	/**
	 * Returns null when no row has that id; if several rows match, the last one read is returned.
	 */
	public ScheduleUnit getSchedule(int schedule_id) {
		ScheduleUnit unit = null;

		Cursor cursor = database.query("schedule", 
				allColumns, "schedule_id = " + schedule_id, null, null, null, null); 

		cursor.moveToFirst(); 
		while (!cursor.isAfterLast()) { 
			unit = cursorToSCHEDULEUnit(cursor); 
			cursor.moveToNext(); 
		} 

		cursor.close(); 
		return unit;
	}  

	/**
	 * Deleting an id that is not in the table changes nothing.
	 */
	public void deleteSchedule(long id) {
		Log.d(TAG, "deleteSchedule: id: " + id);
		database.delete("schedule", "schedule_id=" + id, null);
	}


	/**
	 * Binds the name and the channel as arguments, passing the channel as its decimal string, so
	 * channel 2 becomes "2". A device with no schedules gives an empty list.
	 */
	public ArrayList<ScheduleUnit> getAllSchedulesByDevice(String device_name, int device_channel) {
		ArrayList<ScheduleUnit> list = new ArrayList<ScheduleUnit>();
		Cursor cursor = database.query("schedule", allColumns, "schedule_device_name = ? AND " +
				"schedule_device_channel = ?", new String[]{device_name, "" + device_channel}, null, null, null);
		

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ScheduleUnit unit = cursorToSCHEDULEUnit(cursor);
			list.add(unit);
			cursor.moveToNext();

		}

		cursor.close();	
		return list;
	}


	/**
	 * Public, so a caller holding its own cursor over allColumns can reuse it; a cursor with any
	 * other column order puts values into the wrong fields.
	 */
	public ScheduleUnit cursorToSCHEDULEUnit(Cursor cursor)
	{
		long schedule_id = cursor.getInt(0);
		String schedule_device_name = cursor.getString(1);
		int schedule_device_channel = cursor.getInt(2);
		int schedule_hour = cursor.getInt(3);
		int schedule_minute = cursor.getInt(4);
		boolean schedule_onoff_state = (cursor.getInt(5) == 1);
		int schedule_option_bits = cursor.getInt(6);
		String schedule_operation = cursor.getString(7);
		String schedule_operation_2 = cursor.getString(8);
		String schedule_operation_3 = cursor.getString(9);
		return new ScheduleUnit(schedule_id, schedule_device_name, schedule_device_channel,schedule_hour, schedule_minute, schedule_onoff_state, schedule_option_bits, schedule_operation, schedule_operation_2, schedule_operation_3);
	}

}
