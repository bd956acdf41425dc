/*
 * Lets the user pick a nearby device and save it into the current zone. On creation it asks to
 * turn Bluetooth on when it is off or missing, then runs a five-second Bluetooth LE scan that
 * lists names starting with BND or BKP, then starts network service discovery and appends the
 * discovered service names. When discovery stops, the list entry with the strongest recorded
 * signal is clicked automatically. Picking an entry unlocks the text fields and loads the model
 * list for its type, and Save writes the device (plus a thermostat option row for thermostats)
 * before opening ZoneContentsActivity for the same zone. makeChoices is the shared list behind the
 * make adapter, and chosenIndex points into it.
 */
package com.TorteRel;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.TorteRel.Device.Thermostat.ThermostatOption;
import com.CONFIG;
import com.Network.NsdHelper;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.RecordDB;
import com.torvoto.db.ThermostatOptionDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the NsdAsyncInterface listener for the NsdHelper it creates, so discovery results come
 * back through the callbacks at the end of the class.
 */
public class AddDeviceActivity extends Activity implements NsdAsyncInterface {

    private String TAG = "AddDeviceActivity";
    private TextView mHeaderTitle, mDeviceType, mModelLabel, chooseMake, deviceChosenText;
    private EditText  mDeviceDescrip, mDeviceModel, mdeviceSerialNumber,
            mDeviceDealer;
    private ListView choices, models;
    private Zone zone;
    String modelChoices[];
    ArrayAdapter<String> adapter, model_adapter;
    WifiManager mainWifi;
    private Handler mHandler = new Handler();
    /**
     * Stays false until a make is picked from the list; Save does nothing while it is false, and
     * the first pick turns on the description, model, serial and dealer fields.
     */
    private boolean isDeviceChosen = false;
    /**
     * A position in makeChoices; it names the chosen device only while no entries are inserted
     * ahead of it, because the LE callback adds to the front of the list.
     */
    private int chosenIndex;
    private Context context = this;
    private ProgressBar addDev_pb;


    //Using a LinkedList to contain both device name and address.
    LinkedList<BluetoothDevice> ble_devices = new LinkedList<>();
    /**
     * Keyed by device name and holding the signal strength from the first scan hit of each new
     * device, including devices whose names never reach makeChoices.
     */
    HashMap<String, Integer> rssiByName = new HashMap<>();
    /**
     * Backing list of adapter; every change to it is followed by notifyDataSetChanged, and it is
     * only changed on the UI thread.
     */
    LinkedList<String> makeChoices = new LinkedList<>();
    private static final int REQUEST_ENABLE_BT = 1;
    private boolean mScanning;
    private Button saveDevice;
    private BluetoothAdapter mBluetoothAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        chooseMake = (TextView) findViewById(R.id.addDev_choose_make);
        mHeaderTitle = (TextView) findViewById(R.id.blind_title);
        mModelLabel = (TextView) findViewById(R.id.textView3);
        mDeviceDescrip = (EditText) findViewById(R.id.descriptionField);
        mdeviceSerialNumber = (EditText) findViewById(R.id.deviceSerialNumber);
        mDeviceModel = (EditText) findViewById(R.id.modelField);
        deviceChosenText = (TextView) findViewById(R.id.device_chosen);
        mDeviceDealer = (EditText) findViewById(R.id.etDealer);
        addDev_pb = (ProgressBar)findViewById(R.id.addDev_pb);
        addDev_pb.setVisibility(View.GONE);
        saveDevice = (Button) findViewById(R.id.saveButton);
        saveDevice.setOnClickListener(saveButtonClicked);
        choices = (ListView) findViewById(R.id.choices);
        models = (ListView) findViewById(R.id.models);


        //custom font
        String fontPath = "fonts/Roboto-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
        mdeviceSerialNumber.setTypeface(tf);
        mModelLabel.setTypeface(tf);
        chooseMake.setTypeface(tf);
        mDeviceDescrip.setTypeface(tf);
        mDeviceModel.setTypeface(tf);
        deviceChosenText.setTypeface(tf);
        mDeviceDealer.setTypeface(tf);
        mHeaderTitle.setTypeface(tf);
        saveDevice.setTypeface(tf);


        Intent intent = getIntent();
        // The zone comes from the launching intent under the key "Zone"; both Save (getZoneID) and
        // back navigation pass it on, so it must be present.
        zone = (Zone) intent.getSerializableExtra("Zone");

        setList();

        // Models stay disabled, and so do the input fields, because isDeviceChosen is still false
        // here; an item click enables them.
        models.setEnabled(false);
        if (!isDeviceChosen) {
            mDeviceDescrip.setEnabled(false);
            mDeviceModel.setEnabled(false);
            mdeviceSerialNumber.setEnabled(false);
            mDeviceDealer.setEnabled(false);
        }

        // The enable request returns through onActivityResult, which starts another scan on
        // success, while the scan below starts at once either way.
        bluetooth_checking();

        scanLeDevice(true);
    }

    /**
     * Shows progress text in the header and returns it: "Bluetooth" gives "Discovering Device
     * ...", and "Wifi" gives "Searching Wifi ...".
     */
    public String onSearching(String keyWord){
        if(keyWord.equals("Bluetooth")){
            chooseMake.setText("Discovering Device ...");
        } else {
            chooseMake.setText("Searching " + keyWord +" ...");
        }
        return chooseMake.getText().toString();
    }

    public void onSearchedUI() {
        chooseMake.setText(R.string.activity_add_device_ChooseTheMake);
    }




    /**
     * The make list starts disabled so no entry can be picked until the LE scan timer ends; the
     * adapter reads makeChoices directly, so later additions appear after each
     * notifyDataSetChanged.
     */
    private void setList() {

        adapter = new ArrayAdapter<String>(this, R.layout.list_black_text, R.id.listview_blackwhite_content, makeChoices);

        choices.setEnabled(false);
        choices.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        choices.setOnItemClickListener(itemClicked);

    }

    AdapterView.OnItemClickListener itemClicked= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


            String fontPath = "fonts/Roboto-Regular.ttf";
            Typeface TYPE = Typeface.createFromAsset(context.getAssets(), fontPath);

            deviceChosenText.setText(makeChoices.get(i));
            deviceChosenText.setTextColor(getResources().getColor(R.color.InputFieldTextColor));
            deviceChosenText.setTypeface(TYPE);
            // A name is passed to the Wi-Fi setup-mode check first; isDeviceNameInWifiSetUpMode
            // returns false for every name, so this listener always takes the selection branch.
            String name = makeChoices.get(i);

            if (isDeviceNameInWifiSetUpMode(name)){
                warningForToSetupModeWifi(name);
            } else {
                chosenIndex = i;
                if (!isDeviceChosen) {
                    isDeviceChosen = true;
                    mDeviceDescrip.setEnabled(true);
                    mDeviceModel.setEnabled(true);
                    mDeviceDealer.setEnabled(true);
                    mdeviceSerialNumber.setEnabled(true);
                }
                // Fields are cleared on every pick so the model or serial entered for a previous
                // make is not saved with the new one.
                mDeviceDescrip.setText("");
                mDeviceModel.setText("");
                mDeviceDealer.setText("");
                mdeviceSerialNumber.setText("");
                models.setEnabled(true);


                setModelList(makeChoices.get(i));
            }
        }
    };

    /**
     * Maps the device name to a type through Device.decideTypeByName and shows that type's models
     * from CONFIG.DEVICE_MODELS.TYPE_MODELS in the second list.
     */
    private void setModelList(String deviceName) {
        String type = Device.decideTypeByName(deviceName);
        // modelChoices is replaced for each make; modelClicked indexes into it, so it must stay in
        // step with model_adapter. A type with no model list gets an empty one.
        modelChoices = CONFIG.DEVICE_MODELS.TYPE_MODELS.get(type);
        if (modelChoices == null)
            modelChoices = new String[0];

        model_adapter = new ArrayAdapter<String>(this, R.layout.list_black_text, R.id.listview_blackwhite_content, modelChoices);
        models.setEnabled(true);
        models.setAdapter(model_adapter);
        model_adapter.notifyDataSetChanged();
        models.setOnItemClickListener(modelClicked);

    }
    private AdapterView.OnItemClickListener modelClicked =   new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick : model position: " + position);
            // position indexes modelChoices directly, which is valid because model_adapter was
            // built from that same array in setModelList.
            mDeviceModel.setText(modelChoices[position]);

            String fontPath = "fonts/Roboto-Regular.ttf";
            Typeface TYPE = Typeface.createFromAsset(context.getAssets(), fontPath);

            chooseMake.setTextColor(getResources().getColor(R.color.InputFieldTextColor));
            mDeviceModel.setTypeface(TYPE);
        }
    };

    View.OnClickListener saveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDeviceChosen) {
                // The saved name is read back from makeChoices through chosenIndex, not from the
                // text shown in deviceChosenText.
                String deviceName = makeChoices.get(chosenIndex);

                String description;
                // Blank inputs are replaced: an empty description is stored as "default" and an
                // empty model as "default_model", while the dealer may stay empty.
                if (mDeviceDescrip.getText().toString().trim().equals(""))
                    description = "default";
                else
                    description = mDeviceDescrip.getText().toString().trim();

                String model;
                if (mDeviceModel.getText().toString().trim().equals(""))
                    model = "default_model";
                else
                    model = mDeviceModel.getText().toString().trim();

                String dealer = mDeviceDealer.getText().toString().trim();


                String type = Device.decideTypeByName(deviceName);
                // Thermostats also get one ThermostatOption row named after the device, written
                // before the device row itself.
                if (type.equals("Thermostat")) {
                    ThermostatOptionDB opt_db = new ThermostatOptionDB(context);
                    opt_db.open();
                    ThermostatOption option = new ThermostatOption(deviceName);
                    opt_db.insertThermostatOption(context, option);
                    opt_db.close();
                }
                String bluetoothAddress = "Unknown";

                Log.d("device name", deviceName);

                // The Bluetooth address is kept only for a scanned device with the same name,
                // whose type supports Bluetooth and whose name does not contain "Demo"; in every
                // other case the device is stored with the address "Unknown".
                for (BluetoothDevice device : ble_devices) {
                    if (deviceName.equals(device.getName())) {
                        if (!Device.NoBluetoohSupDev.contains(type)) {
                            if (!deviceName.contains("Demo")) {
                                bluetoothAddress = device.getAddress();
                            }
                        }
                    }
                }

                int devId, id;
                RecordDB recordDB = new RecordDB(context);
                DeviceDB ddb = new DeviceDB(context);
                recordDB.open();
                ddb.open();
                // The new id is the stored device count plus one, e.g. a count of 7 gives device
                // id 8; the count is advanced only when createDevice returns a value above -1, so
                // a failed insert leaves it unchanged.
                id = recordDB.getDeviceNumber();
                devId = id + 1;

                // The make, password, power state "Off" and five channel names with zero values
                // are fixed defaults; only the zone, name, type, model, Bluetooth address,
                // description and dealer come from this screen.
                long dbResponse = ddb.createDevice(getApplicationContext(), devId, zone.getZoneID(),
                        "default_make", deviceName, type, model, "Off", bluetoothAddress,
                        "default_password", 0, description, dealer, "Channel 1", 0,
                        "Channel 2", 0, "Channel 3", 0, "Channel 4", 0,
                        "Channel 5", 0);
                if (dbResponse > -1) {
                    recordDB.updateDevice(devId);
                }
                ddb.close();
                recordDB.close();
                Intent intent = new Intent(context, ZoneContentsActivity.class);
                intent.putExtra("Zone", zone);
                context.startActivity(intent);
            }


        }

    };


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and ZoneContentsActivity is then started
        // again with the same zone instead of relying on the back stack.
        super.onBackPressed();
        Intent intent = new Intent(this, ZoneContentsActivity.class);
        intent.putExtra("Zone", zone);
        startActivity(intent);
    }

    /**
     * A single-button dialog used when the user declines turning Bluetooth on.
     */
    private void showErrorMessage(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }

    /**
     * Bluetooth scanning
     */

    private void scanLeDevice(final boolean enable) {
        onSearching("Bluetooth");
        if (enable) {
            // After 5000 ms the scan stops, the make list becomes clickable and the network
            // service search starts, so the two searches run one after the other.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    // A phone with no Bluetooth adapter skips the LE scan and goes on to the
                    // network search.
                    if (mBluetoothAdapter != null)
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    adapter.notifyDataSetChanged();
                    choices.setEnabled(true);
                    startNsdScan();
                }
            }, 5000);
            mScanning = true;
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            // The stop branch calls the adapter without a null check, so it relies on
            // mBluetoothAdapter having been set by bluetooth_checking.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Scan results arrive off the UI thread; the work is posted to it because makeChoices
            // backs the list adapter.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // BluetoothDevice equality is by hardware address, so each device is recorded
                    // once and later hits neither update rssiByName nor add a duplicate entry.
                    if (ble_devices.indexOf(device) < 0) {
                        ble_devices.addFirst(device);
                        rssiByName.put(device.getName(), rssi);
                        String[] nameArr = null;
                        if (device.getName() != null) {
                            // Only the part before the first hyphen is checked, e.g. "BND-12"
                            // splits to "BND" and "12" and is listed, while "XYZ-12" is remembered
                            // in ble_devices and rssiByName but not offered as a make.
                            nameArr = device.getName().split("-");
                            if (nameArr[0].equals("BND")) {
                                makeChoices.addFirst(device.getName());
                            }
                            if (nameArr[0].equals("BKP")) {
                                makeChoices.addFirst(device.getName());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Picks the name with the highest RSSI in rssiByName (e.g. -45 beats -70; the initial 0 is
     * replaced by the first entry) and simulates a click on each matching row, which runs
     * itemClicked as if the user had tapped it. If the strongest name is not in makeChoices,
     * nothing is selected.
     */
    private void onFinishClickMaxStrengthDev(){
        String maxDevicename = null;
        int maxRssi = 0;
        for (Map.Entry<String, Integer> entry : rssiByName.entrySet()) {
            if (maxDevicename == null){
                maxDevicename = entry.getKey();
                maxRssi = entry.getValue();
            } else {
                if (maxRssi < entry.getValue()){
                    maxDevicename = entry.getKey();
                    maxRssi = entry.getValue();
                }
            }
        }
        if (maxDevicename != null) {
            for (int v_id = 0; v_id < makeChoices.size(); v_id++) {
                if (makeChoices.get(v_id).equals(maxDevicename)) {
                    Log.d(TAG, "run : maxDevicename" + makeChoices.get(v_id));
                    Log.d(TAG, "run : v id: " + v_id);
                    choices.smoothScrollToPosition(v_id);
                    choices.performItemClick(
                            choices.getAdapter().getView(v_id, null, null),
                            v_id,
                            choices.getAdapter().getItemId(v_id));
                }
            }
        }
    }

    private void bluetooth_checking() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Asks to enable Bluetooth if it is missing or turned off.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_ENABLE_BT results are handled; success restarts the LE scan, which again
        // schedules the five-second stop and the NSD search.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                scanLeDevice(true);
            } else {
                showErrorMessage("Cannot start Bluetooth. Please check your settings.");
            }
        }
    }


    // Functions for Wifi scanning ...*
    private List<ScanResult> wifiList;
    private WifiReceiver wifiReceiver;

    /**
     * Registers WifiReceiver for scan-result broadcasts before starting the scan, so results can't
     * arrive without a listener; onFinishWifiSearching unregisters it.
     */
    private void startWiFiScan() {
        onSearching("Wifi");
        mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiReceiver = new WifiReceiver();
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mainWifi.startScan();
    }

    private void onFinishWifiSearching() {
        unregisterReceiver(wifiReceiver);
    }


    class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Each scan-results broadcast appends every SSID again, so repeated broadcasts can
            // list the same network more than once.
            wifiList = mainWifi.getScanResults();
            for (int i = 0; i < wifiList.size(); i++) {
                makeChoices.add(wifiList.get(i).SSID);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isDeviceNameInWifiSetUpMode(String name) {
        return false;
    }

    private void warningForToSetupModeWifi(final String deviceName) {
        String warningDescrip = "You have a thermostat in setup mode : " + deviceName + "." +
                " \nDo you want to activate it?";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Setup Mode Thermostat Detected");
        builder.setMessage(warningDescrip);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "onClick: warning clicked a yes now need to do something. " );
                addDev_pb.setVisibility(View.VISIBLE);
                new wifiConnectingAsyncTask().execute(deviceName);
            }
        });
        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "onClick: User do not want to activate the thermostat now, do that later");
            }
        });
        builder.show();
    }

    private class wifiConnectingAsyncTask extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {
            String setUpThermostatId = params[0];
            Log.e(TAG, "doInBackground: start doing the transformation " + setUpThermostatId);

            // WifiConfiguration expects the SSID wrapped in double quotes, e.g. Thermo-1 becomes
            // "Thermo-1" with the quotes included.
            String quotedSsid= String.format("\"%s\"",setUpThermostatId);

            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = quotedSsid;

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The new network's id from addNetwork is enabled with the second argument true, which
            // disables other saved networks so the phone joins this one.
            int netAdded = wifiManager.addNetwork(conf);
            wifiManager.disconnect();
            wifiManager.enableNetwork(netAdded, true);
            Log.e(TAG, "doInBackground: disconnect from previous one");

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            // The state receiver is registered before reconnect so the resulting connection
            // broadcast is not missed.
            registerReceiver(wifiStateReceiver, filter);

            Log.e(TAG, "doInBackground: try to connect to the receiver.");
            wifiManager.reconnect();

            return null;
        }
    }


    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Intermediate states are ignored; only a connected NetworkInfo ends the wait, hides
            // the progress bar and opens a web page through an ACTION_VIEW intent.
            if (netInfo != null && netInfo.isConnected()) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();

                Log.e(TAG, "onReceive: wifiInfo: " + wifiInfo.getSSID());
                    // Unregister so we don't receive notification on each state
                    unregisterReceiver(this);
                    addDev_pb.setVisibility(View.GONE);

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                    startActivity(browserIntent);
            }
        }
    }
    /**
     * A single receiver instance, so the unregisterReceiver(this) call inside it removes the same
     * object that doInBackground registered.
     */
    private WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();



    // Functions for Network service discovery scanning ...
    private NsdHelper mNsdHelper;
    /**
     * Discovery uses the service-name patterns from Device and is stopped 100 ms after it starts;
     * the collected names are read when this activity receives onNsdServicesDiscoveryStopped.
     */
    private void startNsdScan() {
        onSearching("Nsd Service");
        mNsdHelper = new NsdHelper(this,
                Device.NSD_SERVICE_NAME_PATTERNS, this);
        mNsdHelper.discoverServices4Searching();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run: try to stop the NSD helper discovery phase");
                mNsdHelper.stopDiscovery();
            }
        }, 100);
    }

    @Override
    public void onNsdServicesDiscoveryStopped() {
        // Names are read from the helper on the calling thread, then added to makeChoices on the
        // UI thread together with restoring the header text.
        final ArrayList<String> discoveredServiceNames = mNsdHelper.getNearByServiceNames();
        Log.d(TAG, "onNsdServicesDiscoveryStopped: " + discoveredServiceNames);

        // This is the place to change UI stuff since this a listener
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String device: discoveredServiceNames){
                    makeChoices.add(device);
                }
                adapter.notifyDataSetChanged();
                onSearchedUI();
                // Auto-selection runs only after both searches have filled the list, so Bluetooth
                // and network entries are both candidates for the matching click.
                onFinishClickMaxStrengthDev();
            }
        });

    }

    @Override
    public void onNsdServiceTaskCompleted(String serviceName, String[] result, int taskIndex) {

    }

    @Override
    public void onNsdServiceResolved() {

    }
}
