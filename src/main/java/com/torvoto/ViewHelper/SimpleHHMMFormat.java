/*
 * Holds a time of day as a 24-hour hour and minute, built from two numbers (out-of-range values
 * are logged and replaced by 0) or parsed from an "H:MM" string with an optional AM/PM suffix.
 * toString gives a zero-padded 24-hour string and toString12HourForm a space-padded 12-hour string
 * with AM/PM, while updateHourMinute and the getters replace or read the stored pair directly.
 */
package com.torvoto.ViewHelper;

import android.util.Log;

public class SimpleHHMMFormat {

	private final String TAG = "SimpleHHMMFormat";
	int hour, minute;
	
	String time_str;
	
	final String AM = "AM";
	final String PM = "PM";
	
	public SimpleHHMMFormat(int hour, int minute)
	{
		if( hour < 0 || hour > 23 ){
			Log.e(this.TAG, "SimpleHHMMFormat: hour not in legitimate range (0~23): " + hour);
			hour = 0;
		}
		if( minute < 0 || minute > 59 ){
			Log.e(this.TAG, "SimpleHHMMFormat: minute not in legitimate range (0~59): " + minute);
			minute = 0;
		}
		
		this.hour = hour;
		this.minute = minute;
	}// SimpleHHMMFormat
	
	
	
	/**
	 * Only the part after the colon is checked for the suffix, so "7:30 PM" splits into ["7", "30
	 * PM"] and gives hour 19, minute 30; parsed values are not range-checked, and a non-numeric
	 * part makes Integer.parseInt throw NumberFormatException.
	 */
	public SimpleHHMMFormat(String time_str)
	{
		String[] split = time_str.split(":");
		if( split.length != 2 ){
			Log.e(this.TAG, "SimpleHHMMFormat: unexpected string values : " + time_str );
			this.hour = 0;
			this.minute = 0;
		}else{
			// if time_str comes with AM/PM
			if( split[1].contains(this.AM) )
			{
				split[1] = split[1].replace(this.AM, "");
				split[1] = split[1].replace(" ", "");
				split[0] = split[0].replace(" ", "");
				this.hour = Integer.parseInt(split[0]);
				this.minute = Integer.parseInt(split[1]);
				// 12 AM is midnight, so "12:15 AM" yields hour 0.
				if( this.hour == 12 ){
					this.hour = 0;
				}
			}
			else if( split[1].contains(this.PM) ){
				split[1] = split[1].replace(this.PM, "");
				split[1] = split[1].replace(" ", "");
				split[0] = split[0].replace(" ", "");
				this.hour = Integer.parseInt(split[0]);
				this.minute = Integer.parseInt(split[1]);
				if( this.hour == 12 ){
					this.hour = 12;
				}else{
					// 1 to 11 PM map to hours 13 to 23, e.g. "3:00 PM" gives 15.
					this.hour += 12;
				}
			}// if-else-if to see if "AM" or "PM" exists
			else{
				// string value does not have AM/PM attached
				this.hour = Integer.parseInt(split[0]);
				this.minute = Integer.parseInt(split[1]);
			}// else
		}// else
	}// SimpleHHMMFormat
	
	
	
	/**
	 * Pads both fields to two digits, e.g. hour 9 and minute 5 give "09:05".
	 */
	@Override
	public String toString(){
		String time_str = "";
		
		if( this.hour < 10 )
			time_str = "0"+this.hour;
		else
			time_str = ""+this.hour;
		
		time_str += ":";
		
		if( this.minute < 10 )
			time_str += "0"+this.minute;
		else
			time_str += ""+this.minute;
		
		return time_str;
	}// toString
	
	
	public String toString12HourForm(){
		String hour_str="";
		String af_str="";
		int temp_hour;
		
		if( this.hour < 0 || this.hour > 23 ){
			Log.e(this.TAG, "getTimeStr12HourForm: incorrect hour: " + this.hour);
			hour_str = "";
			af_str = " ";
		}else{
			// Hour 0 is shown as 12 AM, and hours 1 to 9 get a leading space so the hour field is
			// always two characters wide, e.g. 0:30 gives "12:30 AM".
			if( this.hour >= 0 && this.hour < 12 ){
				af_str = this.AM;
				if( this.hour == 0 ){
					temp_hour = 12;
					hour_str = ""+temp_hour;
				}else{
					temp_hour = this.hour;
					if( temp_hour >= 10 ){
						hour_str = ""+temp_hour;
					}else{
						hour_str = " "+temp_hour;
					}
				}// else
			}// if
			else if( this.hour >= 12 && this.hour < 24 ){
				af_str = this.PM;
				if( this.hour == 12){
					temp_hour = 12;
					hour_str = ""+temp_hour;
				}else{
					// Hours 13 to 21 become " 1" to " 9" and 22, 23 become "10", "11", e.g. 21:05
					// gives " 9:05 PM".
					if( this.hour < 22){
						temp_hour = this.hour - 12;
						hour_str = " "+temp_hour;
					}else{
						temp_hour = this.hour - 12;
						hour_str = "" + temp_hour;
					}
				}
			}// else if
			else{
				hour_str = "";
				af_str = " ";
			}// else
		}// else
		
		String minute_str="";
		if( this.minute < 0 || this.minute > 59 ){
			Log.e(this.TAG, "getTimeStr: incorrect minute"+this.minute);
			minute_str = "";
		}else{
			if( this.minute < 10 )
				minute_str = "0"+this.minute;
			else 
				minute_str = this.minute+"";
		}
		
		String resultStr = hour_str + ":" + minute_str + " " + af_str;
		
		return resultStr;
	}
	
	
	
	/**
	 * Stores the values without the constructor's range check, so out-of-range values reach
	 * toString12HourForm, which logs them and leaves that field empty.
	 */
	public void updateHourMinute(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}
	
	public int getHour() {
		return this.hour;
	}
	
	public int getMinute() {
		return this.minute;
	}
	
}// class
