/*
 * Picks the replacement battery for the selected device from its name, then runs as an Android
 * AsyncTask whose background step yields an integer result. The constructor reads the device name
 * from the BLE worker, doInBackground clears the listener's stored BLE responses and returns the
 * value, and onPostExecute routes that value on the UI thread. Values from 0 to 76 show a
 * low-battery dialog, -1 and -2 show a toast, and in every branch the listener's
 * onBattTaskComplete receives the value exactly once.
 */
package com.TorteRel.Device.BleAsyncInterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torvoto.commands.BleInstrDoer;
import com.torvoto.db.DeviceDB;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BatteryCheckingAsyncTask extends AsyncTask<Void, Void, Integer> {

    private static final String BATT_REP_PATTERN = "OK\\+Get:\\d*";
    /**
     * If Ble worker is null, return this value.
     */
    private static final int BLE_WORKER_NULL = -2;
    /**
     * If thread got interrupted, return this value.
     */
    private static final int THREAD_INTERRUPTED = -1;
    private static final String TAG = "BatteryCheckingTask";

    /**
     * Patterns are tried in insertion order, so when a name matches more than one pattern, for
     * example "BEC-U1" against "BEC-[UT].*" and "BEC-.*", the specific one put first wins.
     */
    private static HashMap<String, String> nameToBatteryType = new LinkedHashMap<>();

    static {
        //base type of device
        nameToBatteryType.put("BEC-[UT].*", "A CR 2032 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-[ED].*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BEC-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("BND-.*", "A CR 2430 COIN CELL BATTERY");
        nameToBatteryType.put("H&G-.*", "3 x AAA BATTERIES");

        // "default" is also tried as a pattern in the lookup loop, but it only matches a device
        // literally named "default", which yields the same text as the fallback.
        nameToBatteryType.put("default", "NEW BATTERIES");
    }

    private BleAsyncTaskCompleteListener callback;
    private BleInstrDoer bleWorker;
    private Context mContext;
    private String replaceBatteryType = "";

    public BatteryCheckingAsyncTask(Context context, BleInstrDoer bleInstrDoer, BleAsyncTaskCompleteListener callback) {
        this.mContext = context;
        this.bleWorker = bleInstrDoer;
        this.callback = callback;
        // The worker and its selected device must be non-null here, because the name is read as
        // soon as the task is built.
        this.replaceBatteryType = BatteryCheckingAsyncTask.decideBattTypeByName(this.bleWorker.getSelected_dev().getName());
    }

    /**
     * String.matches requires the whole name to match; for example "BEC-E5" fails "BEC-[UT].*",
     * matches "BEC-[ED].*" and returns the CR 2430 text. A null name throws before any pattern is
     * tried.
     */
    public static String decideBattTypeByName(String deviceName) {
        for (String key : nameToBatteryType.keySet()) {
            if (deviceName.matches(key)) {
                return nameToBatteryType.get(key);
            }
        }

        Log.d(TAG, "decideTypeByName : default type");
        return nameToBatteryType.get("default");
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        int batteryLevel = -1;
        // The listener's shared response list is cleared first, so later readers see no leftovers
        // from earlier commands.
        callback.resetBleResponse();

        // -1 equals THREAD_INTERRUPTED, so onPostExecute takes the toast branch for this value.
        return batteryLevel;
    }

    @Override
    protected void onPostExecute(final Integer percent) {
        Log.d(TAG, "onPostExecute: battery value: " + percent);

        // The toast is built up front but shown only in the -1 and -2 branches.
        Toast toast = Toast.makeText(mContext, "Can not access battery level.", Toast.LENGTH_SHORT);

        if (percent >= 0) {
            // Below 77 the user sees a low-battery dialog and the listener is called once, when OK
            // is pressed or the dialog is cancelled; otherwise it is called right away.
            if (percent < 77) {
                final String warningMessage = "THE DEVICE BATTERY IS LOW. \n" +
                        "PLEASE REPLACE ASAP WITH " + replaceBatteryType +
                        ".";
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("LOW BATTERY WARNING");
                builder.setMessage(warningMessage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onBattTaskComplete(percent);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        callback.onBattTaskComplete(percent);
                    }
                });
                builder.show();
            } else {
                callback.onBattTaskComplete(percent);
            }
        } else if (percent == THREAD_INTERRUPTED) {
            Log.e(TAG, "onPostExecute : Something wrong happens, sleeping thread is interrupted.");
            toast.show();
            callback.onBattTaskComplete(percent);
        } else if (percent == BLE_WORKER_NULL) {
            Log.e(TAG, "onPostExecute Ble worker is null, logic error.");
            toast.show();
            callback.onBattTaskComplete(percent);
        } else {
            // Other negative values, such as -3, reach the listener without a toast or a log line.
            callback.onBattTaskComplete(percent);
        }
    }

    private int extractBatteryValue(String bleResponse) {

        // Splits at the first colon only and parses the rest; for example "OK+Get:85" gives 85.
        // Input with no colon, or with non-digits after it, throws.
        return Integer.valueOf(bleResponse.split(":", 2)[1]);
    }

    /**
     * save battery to device database
     */
    private void savingDevice() {
        // Opens its own database handle, writes the listener's current device, and closes the
        // handle again.
        DeviceDB deviceDB = new DeviceDB(mContext);
        deviceDB.open();
        deviceDB.updateDevice(callback.getDevice());
        deviceDB.close();
    }
}
