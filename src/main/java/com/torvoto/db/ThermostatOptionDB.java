/*
 * Stores one options row per thermostat name in the thermostat_option table: mode, fan, last and
 * set temperatures, unit, a favourite mode and a JSON set of custom modes. In practice the name is
 * the key: insertThermostatOption skips the insert when the name already exists, and update,
 * delete and lookup all match thermostat_name through a bound argument. cursorToThermostatOption
 * turns rows into ThermostatOption objects, reading columns by their position in allColumns.
 * open() must be called first, since it assigns the database field that every method uses.
 */
package com.torvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.TorteRel.Device.Thermostat.ThermostatOption;

public class ThermostatOptionDB {
    public static final String TAG = "ThermostatDB";
    
    private SQLiteDatabase database;
    private iGlooDBHelper dbHelper;
    
    public ThermostatOptionDB(Context context){
    	dbHelper = new iGlooDBHelper(context);
    }
    
    public void open() throws SQLException { 
    	database = dbHelper.getWritableDatabase();
	} 
    
    public void close() { 
		dbHelper.close(); 
	} 
    
    /**
     * cursorToThermostatOption reads the indices in this order, with thermostat_fav_mode at 9 and
     * thermostat_custom_mode_set at 10.
     */
    public static final String[] allColumns = { 
    				"thermostat_id",
    				"thermostat_name",
    				"thermostat_mode",
    				"thermostat_fan",
        			"thermostat_last_temp",
        			"thermostat_set_temp_heat",
        			"thermostat_set_temp_cool",
        			"thermostat_unit",
        			"thermostat_set_temp_manual",
        			"thermostat_fav_mode",
        			"thermostat_custom_mode_set"
        			};
        			
    
    /**
     * Works as insert-if-absent. When a row with the same name exists, its thermostat_id is
     * returned and nothing is written; otherwise the new row id is returned, or -1 if the insert
     * throws. A new row starts with empty strings for the favourite mode and the custom mode set,
     * which only updateThermostatOption fills in. The context argument is unused.
     */
    public long insertThermostatOption(Context context, ThermostatOption option){
    	ContentValues values = new ContentValues();
		values.put("thermostat_name", option.getThermostat_name());
		values.put("thermostat_mode", option.getTemp_mode());
		values.put("thermostat_fan", option.getFan_mode());
		values.put("thermostat_last_temp", option.getLast_temp());
		values.put("thermostat_set_temp_heat", option.getSet_temp_heat());
		values.put("thermostat_set_temp_cool", option.getSet_temp_cool());
		values.put("thermostat_unit", option.getUnit());
		values.put("thermostat_set_temp_manual", option.getSet_temp_manual());
		values.put("thermostat_fav_mode", "");
		values.put("thermostat_custom_mode_set", "");
		
		
		long insertId = -1;
		
		// The lookup runs before the insert, so a second call with the same name returns the first
		// row's id and adds no duplicate row.
		Cursor cursor = database.query("thermostat_option", allColumns, 
				"thermostat_name = ?", new String[]{option.getThermostat_name()}, null, null, null);
		if (cursor != null){
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				Log.e(TAG, "insertThermostatOption: found a record already exist, do not insert ");
				
				// Column 0 of allColumns is thermostat_id, so this is the id of the existing row.
				insertId =  cursor.getInt(0);
				
        		cursor.close();
				return insertId;
			}
			
			try {
				// A failed insert throws SQLException here; it is logged and insertId stays at -1.
				insertId = database.insertOrThrow("thermostat_option", null, values);
	
			} catch(SQLException e) {
				e.getMessage();
				Log.e(TAG, "createThermostatOption: " +  e.getMessage());
			}
	
			if (insertId <= -1)
				Log.e(TAG, "createThermostatOption: insertation failed ");
			
			
			cursor.close();
		}
		else {
			Log.e(TAG, "insertThermostatOption: error with database.");
		}
		return insertId;

    }
    
    /**
     * Finds the row by the option's current name and writes that same name back. Unlike insert, it
     * also fills the favourite mode from getCustom_mode and the custom mode set from
     * getCustom_modes_set_json.
     */
    public void updateThermostatOption(ThermostatOption option){
		ContentValues values = new ContentValues();
		values.put("thermostat_name", option.getThermostat_name());
		values.put("thermostat_mode", option.getTemp_mode());
		values.put("thermostat_fan", option.getFan_mode());
		values.put("thermostat_last_temp", option.getLast_temp());
		values.put("thermostat_set_temp_heat", option.getSet_temp_heat());
		values.put("thermostat_set_temp_cool", option.getSet_temp_cool());
		values.put("thermostat_unit", option.getUnit());
		values.put("thermostat_set_temp_manual", option.getSet_temp_manual());
		values.put("thermostat_fav_mode", option.getCustom_mode());
		values.put("thermostat_custom_mode_set", option.getCustom_modes_set_json());
				
		int numrows = database.update("thermostat_option", values, 
				"thermostat_name = ?", new String[]{option.getThermostat_name()});
		
		Log.e(TAG, "updateThermostatOption: update values: " + values.toString());
		if (numrows < 0)
		{
			Log.d(TAG, "updateThermostatOption failed: " + numrows);
		} 
		else 
		{
			Log.d(TAG, "updateThermostatOption Successfully" );
		}
	}
    
    /**
     * Removes every row with that name; a name not in the table removes nothing.
     */
    public void deleteThermostatOption(String thermostatName){
    	Log.d(TAG, "deleteThermostatOption: delete records of " + thermostatName);
    	
    	database.delete("thermostat_option", "thermostat_name = ?",  new String[]{thermostatName});
    }
    
    
    /**
     * Returns null both when the query gives no cursor and when no row has the name; otherwise it
     * returns the first matching row.
     */
    public ThermostatOption getThermostatOptionBasedOnName(String name){
    	
    	ThermostatOption thermostatOption = null;
    	Cursor cursor = database.query("thermostat_option", allColumns, "thermostat_name = ?",  new String[]{name},
    			null, null, null);
    	
    	
    	if (cursor == null){
    		Log.e(TAG, "getThermostatOptionBasedOnName: cursor is null");
    		return null;
    	}
    	else if(cursor.getCount() == 0) {
    		Log.e(TAG, "getThermostatOptionBasedOnName: cursor is empty");
    		cursor.close();
    		return null;
    	}
    	else {
	    	cursor.moveToFirst();
	    	thermostatOption = cursorToThermostatOption(cursor);
	    	cursor.close();
    	}
		return thermostatOption;
    	
    }

    /**
     * Column 9, thermostat_fav_mode, is passed as the constructor's custom mode argument, the same
     * field updateThermostatOption writes from getCustom_mode. Temperatures are read as float, and
     * thermostat_id is read as an int and widened to long.
     */
    private ThermostatOption cursorToThermostatOption(Cursor cursor){
    	long thermostat_id = cursor.getInt(0);
    	String thermostat_name = cursor.getString(1);
    	int thermostat_mode = cursor.getInt(2);
    	int thermostat_fan = cursor.getInt(3) ;
    	float thermostat_last_temp = cursor.getFloat(4);
    	float thermostat_set_temp_heat = cursor.getFloat(5);
    	float thermostat_set_temp_cool = cursor.getFloat(6);
    	int thermostat_unit = cursor.getInt(7);
    	float thermostat_set_temp_manual = cursor.getFloat(8);
    	String custom_modes = cursor.getString(9);
    	String custom_modes_set_json = cursor.getString(10);
    	
    	ThermostatOption thermostatOption = new ThermostatOption(thermostat_id, thermostat_name, thermostat_mode, thermostat_fan, 
    			thermostat_last_temp, thermostat_set_temp_heat, thermostat_set_temp_cool, thermostat_unit, thermostat_set_temp_manual, custom_modes, custom_modes_set_json);
    	return thermostatOption;
    			
    }
}
