package com.torvoto.commands;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.LogFire;
import com.TorteRel.Zone;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the cloud state record for a device. Its fixed-width prefix is what CloudChecking reads
 * back.
 */
public class CloudCommands
{
	public static void saveToCloud(Zone zone, Device device)
	{
		String deviceID = device.getDeviceMake();
		deviceID = deviceID.replace("&", "");
		deviceID = convertDeviceMake(deviceID); // Remove & and replace - with 1
		
		System.out.println(deviceID);
		
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmma"); // e.g. 310120151911PM
		String dateNow = formatter.format(new Date());

		DecimalFormat formatterLatLong = new DecimalFormat();
		formatterLatLong.setMaximumFractionDigits(8);
		formatterLatLong.setMinimumFractionDigits(8);

		LogFire logFire = null;

		if (device instanceof LogFire)
		{
			logFire = (LogFire) device;
		}

		if (logFire != null)
		{
			System.out.println("Device state : " + device.getState());

			// Any state other than "Off" is encoded as "YES".
			String powerLetter = device.getState();

			if (powerLetter.equals("Off"))
			{
				powerLetter = "_NO";
			}
			else
			{
				powerLetter = "YES";
			}
			
			// To get the correct burner level
			String burnerLevel;  // Burner output  
			burnerLevel = "" + logFire.getBurnerLevel();
			
			// Pad with leading zeros to three digits
			while (burnerLevel.length() < 3)
			{
				burnerLevel = "0" + burnerLevel;
			}

			String tempData = ""; // Temp Data

			// Example: on at level 35 gives "PWOYESTEM035", with state at offsets 3-5 and level at
			// 9-11, as CloudChecking expects.
			tempData = "PWO" + powerLetter; // PWO = POWER MODE + Power State(Y or N)
			tempData = tempData + "TEM" + burnerLevel;  // Temperature or Burner Level ?
			tempData = tempData + "MIN009";  // Minimum BURNER OUTPUT
			tempData = tempData + "MAX035";  // Maximum BURNER OUTPUT
			tempData = tempData + "THM_NO";   // VALUE FOR THERMOCOUPLE
			tempData = tempData + "FLM000";   // FLAME
			tempData = tempData + "FAN000";   //   FAN 
			tempData = tempData + "AU1000";   //  AUGER 1
			tempData = tempData + "AU2000";   // AUGER 2
			tempData = tempData + "CLD_NO";   // TRUE WHEN FLAME FAILS 
			tempData = tempData + "HOO1234567";   // 7 DIGITS OF IGNITOR LIFE
			tempData = tempData + "TST";   // SMOKING LEVEL IS REPRESENTED BY FIRST DIGIT
			tempData = tempData + "ENAU" + dateNow; // Date

			// Serial Number - 3rd
			System.out.println("Temperature : " + burnerLevel);

			String Serial_Num_Visib = ""; // INVISIBLE IN APP. The Serial No value, it changes the fire bar along width
			tempData = tempData + "TML" + Serial_Num_Visib;

			if (powerLetter.equals("YES"))// powerLetter will be changed to "YES" if the device is ON
			{
				// Uses the last two padded digits: level 35 gives "035", then "35X".
				Serial_Num_Visib = "" + burnerLevel.charAt(1) + burnerLevel.charAt(2) + "X";
				tempData = tempData + Serial_Num_Visib;
			}
			else
			{
				tempData = tempData + "Off"; // If the device is OFF , tempData = TMLOff
			}

			tempData = tempData + "\t" + "Serial Number"; // Serial Number
			tempData = tempData + "\t" + zone.getLocation(); // Placement
			tempData = tempData + "\t" + formatterLatLong.format(zone.getLatitude());
			tempData = tempData + "\t" + formatterLatLong.format(zone.getLongitude());
			tempData = tempData + "\t7.61728382"; // Side right
			tempData = tempData + "\t7.60031414"; // Upper
			tempData = tempData + "\t7.63293791"; // Lower
			tempData = tempData + "\t0.00000000"; // Side Left

			String remoteURL = "http://device-cloud.example/iGloo/cgi-bin/s.php?n=DState.ds";
			String token = "YOUR_API_TOKEN";
			remoteURL = remoteURL + "&d=" + deviceID;
		    
		    // Encodes the tabs and spaces so the record fits in one query parameter. This overload
		    // uses the platform default charset.
		    tempData = URLEncoder.encode(tempData);
		    
		    remoteURL = remoteURL + "&c=" + tempData;
		    remoteURL = remoteURL + "&t=" + token;
			
		    // The token is masked before the URL is logged.
		    System.out.println("URL : " + remoteURL.replace(token, "***"));
	  	}
	}
	
   	/**
   	 * Example: "ab-c&d" becomes "ab1cd".
   	 */
   	public static String convertDeviceMake(String deviceMake)
   	{
   		return deviceMake.replace("&", "").replace('-', '1');
   	}
}
