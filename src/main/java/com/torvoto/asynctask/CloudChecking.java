package com.torvoto.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.LogFire;
import com.TorteRel.ZoneContentsActivity;
import com.Network.HttpURLi;
import com.torvoto.commands.CloudCommands;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.LogFireDB;

import java.net.URI;
import java.util.List;

/**
 * Background task that reads each device's state from the cloud and copies it into the local
 * database. Only "Log Fire" devices are updated; the result is always null.
 */
public class CloudChecking extends AsyncTask<List<Device>, Integer, Long>
{
	ZoneContentsActivity context;
	
	public CloudChecking(ZoneContentsActivity context)
	{
		this.context = context;
	}
	
	@Override
	protected Long doInBackground(List<Device>... params) 
	{
		// Only the first list passed to execute() is read; any further lists are ignored.
		for(int i = 0; i < params[0].size(); i++)
		{
			checkOnCloud(params[0].get(i));
		}
		
		return null;
	}
	
	private void checkOnCloud(Device device)
	{
		try
		{
			// The path segment goes through convertDeviceMake, the same conversion saveToCloud
			// applies to the device ID.
			URI uri = new URI("http://www.device-cloud.example/iGloo/database/" + CloudCommands.convertDeviceMake(device.getDeviceMake()) + "/DState.ds");

			HttpURLi httpURLn = new HttpURLi();
			String response = httpURLn.performGetCall(uri.toString());
			

			/**
			 * Update our local DB values to reflect what's up in the cloud
			 * noting we only do this for Log Fires. Other devices or other
			 * formats are not supported.
			 */
			if (device.getType().equals("Log Fire"))
			{
				if (response == null || response.isEmpty())
				{
					Log.e("Cloud checking", "checkOnCloud response is null. check the netaddress");
					return;
				}
				
				// Fixed layout written by saveToCloud: "PWO" at 0-2, state "YES"/"_NO" at 3-5,
				// "TEM" at 6-8, burner level at 9-11. A reply shorter than 12 characters throws;
				// the catch below logs it.
				if (response.substring(0, 3).equals("PWO"))
				{
					// Both databases are closed in the finally block, even when parsing fails
					// partway.
					DeviceDB deviceDB = new DeviceDB(context);
					LogFireDB logFireDB = new LogFireDB(context);
					deviceDB.open();
					logFireDB.open();
					try
					{
	
					boolean needToReloadDeviceList = false;
					boolean needToUpdateDevice = false;
					LogFire logFire;
					
					//Check to reload device state
					String theState = response.substring(3, 6); // Present On or Off state
				
					/** If the states are different then
					 *  switch the state of the DB
					 */
					
					if (device.getState().equals("On"))
					{
						// Every local state other than "On" takes the off branch, so only "YES"
						// can switch it on.
						if (theState.equals("_NO"))
						{
							// Device is off in the cloud so turn it off here
							device.setState("Off");
							needToReloadDeviceList = true;
						}
					}
					else 
					{
						// Here it is off
						if (theState.equals("YES"))
						{
							// Device is on in the cloud so turn it on here
							device.setState("On");
							needToReloadDeviceList = true;
						}
					}
					
					
					//Check to reload burner state
					String burnerLevel = response.substring(9,12);
					logFire = logFireDB.getDevice(device.getDeviceID());
					// A non-numeric level throws NumberFormatException. The outer catch logs it,
					// and neither update below runs.
					if (logFire.getBurnerLevel() != Integer.parseInt(burnerLevel))
					{
						logFire.setBurnerLevel(Integer.parseInt(burnerLevel));
						needToUpdateDevice = true;
					}
					
					
					
					if (needToReloadDeviceList)
					{
						deviceDB.updateDeviceState(device.getDeviceID(), device.getState());
						
					}
					
					if (needToUpdateDevice)
					{
						logFireDB.updateDevice(logFire);
					}
					
					
					}
					finally
					{
						logFireDB.close();
						deviceDB.close();
					}
				}
			}
		}
		catch (Exception e) 
		{
			// Any failure only skips this device; the loop in doInBackground goes on to the next
			// one.
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		return;
	}
}
