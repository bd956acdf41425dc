/*
 * Lets the user create or edit a geofence for the device passed in the launching intent, on a map
 * centred on the current fix or on the stored geofence. onCreate binds the form views, and
 * setContent decides between new and edit from the "GeoFence" extra and fills in the form. The
 * Google API client connects in onStart, and onConnected then moves the camera and starts a
 * reverse-geocode task. Plain fields such as name, latitude and the open/close settings hold what
 * the save listener writes to GeoFenceDB: a new row numbered from RecordDB's counter, or an update
 * of the existing one. The listener then opens GeoFenceActivity. Location permission is requested
 * from onMapReady and handled again in onRequestPermissionsResult.
 */
package com.TorteRel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.Device.Device;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torvoto.db.GeoFenceDB;
import com.torvoto.db.RecordDB;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implements the map and API client callback interfaces, so this activity itself receives
 * onMapReady, onConnected, suspension and failure notifications.
 */
public class GeofenceCreationActivity
        extends Activity
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GeofenceCreationActivity";
    /**
     * Default coordinates, saved with a new geofence when neither a last known location nor a
     * stored geofence replaces latitude and longitude.
     */
    private static final double PACIFIC_OCEAN_LATITUDE = -8.783195;
    private static final double PACIFIC_OCEAN_LONGITUDE = -124.508523;

    /**
     * Stays null until onMapReady runs; onConnected checks for null before moving the camera,
     * while changeMap expects it to be set.
     */
    GoogleMap googleMap;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;


    Context context = this;
    Button saveButton;
    public Device selected_dev;
    GeoFenceDB geofenceDB;
    RecordDB recordDB;
    GeoFence geoFence;
    TextView headerTitle;
    MapFragment mapFragment;


    EditText mGeofenceChannel;
    CheckBox mGeofenceOpen, mGeofenceClose;
    RadioGroup mGeofenceOpenUponEntry, mGeofenceCloseUponEntry;
    EditText mGeofenceOpenMile, mGeofenceCloseMile;
    RadioButton mGeofenceOpenUponEntryRadioBtn, mGeofenceCloseUponEntryRadioBtn;

    boolean isDeviceMultiChannel = false;
    /**
     * Form values start as defaults ("d" as name, 0 for flags and miles, null for entry modes),
     * and the save listener overwrites each only when the matching view has a value; an empty
     * channel field therefore saves a new geofence named "d".
     */
    String name = "d";
    int isGeofenceOpen = 0;
    String GeofenceOpenUponEntry = null;
    int geofenceOpenMile = 0;
    int isGeofenceClose = 0;
    String GeofenceCloseUponEntry = null;
    int geofenceCloseMile = 0;
    String location = "default";
    double latitude = PACIFIC_OCEAN_LATITUDE;
    double longitude = PACIFIC_OCEAN_LONGITUDE;
    /**
     * Set by setContent; true when no "GeoFence" extra arrived, which makes saving create rather
     * than update and makes onConnected use the last fix rather than stored coordinates.
     */
    boolean isNew = true;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the fine-location request
     * made by this activity.
     */
    private static final int MY_REQUEST_PERMISSION_CODE = 233;
    /**
     * Kept so the dialog's anonymous click listener can pass this activity to requestPermissions.
     */
    Activity thisActivity = this;
    ImageButton addNewGeofence;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_creation);
        Intent intent = getIntent();
        // The device extra is needed: its name decides whether the channel section shows, and its
        // ID is stored with a new geofence.
        selected_dev = (Device) intent.getSerializableExtra("selected_dev");
        RelativeLayout channelSection = (RelativeLayout) findViewById(R.id.geofenceRelatative);
        geofenceDB = new GeoFenceDB(context);
        recordDB = new RecordDB(context);
        // GeoFenceDB is opened here and closed in onDestroy; the save listener also opens and
        // closes it around each write.
        geofenceDB.open();


        // Only names starting with "BND-M" show the channel-name section.
        if (selected_dev.getName().startsWith("BND-M")) {
            channelSection.setVisibility(View.VISIBLE);
        } else {
            channelSection.setVisibility(View.GONE);
        }

        mGeofenceChannel = (EditText) findViewById(R.id.geofenceDeviceChannel);

        mGeofenceOpen = (CheckBox) findViewById(R.id.openCheckBox);
        mGeofenceOpenUponEntry = (RadioGroup) findViewById(R.id.openUponRadio);
        mGeofenceOpenMile = (EditText) findViewById(R.id.openMile);
        mGeofenceClose = (CheckBox) findViewById(R.id.closeCheckBox);
        mGeofenceCloseUponEntry = (RadioGroup) findViewById(R.id.closeUponRadio);
        mGeofenceCloseMile = (EditText) findViewById(R.id.closeMile);
        saveButton = (Button) findViewById(R.id.saveBtn);

        headerTitle = (TextView) findViewById(R.id.headerTitle);

        saveButton.setOnClickListener(saveButtonListener);
        Typeface roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        mGeofenceChannel.setTypeface(roboto);
        saveButton.setTypeface(roboto);
        headerTitle.setTypeface(roboto);
        // setContent must run after the form views are looked up, because the edit path writes the
        // stored values into them.
        setContent();

        // The client is built here but connected in onStart; onConnected then centres the camera.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives asynchronously, so googleMap may still be null when onConnected runs.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onStart() {
        // Connecting in onStart pairs with the disconnect in onStop, so the client is connected
        // only while the activity is visible.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        geofenceDB.close();
        super.onDestroy();
    }

    View.OnFocusChangeListener geofencingFocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    TextView.OnEditorActionListener fullAddressEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

                handled = true;
            }
            return handled;
        }
    };


    /**
     * Each click reads the form into the fields, writes them to GeoFenceDB, then opens
     * GeoFenceActivity for the same device. A new geofence is numbered from RecordDB's counter
     * plus one: with a counter of 4 the row gets 5, and the counter moves to 5 only if
     * createGeofence succeeds.
     */
    View.OnClickListener saveButtonListener = new View.OnClickListener(){
        public void onClick(View arg0){
            if(!mGeofenceChannel.getText().toString().equals("")) {
                name = mGeofenceChannel.getText().toString();
            }
            if(mGeofenceOpen.isChecked()){
                isGeofenceOpen = 1;
            }
            int openRadioId = mGeofenceOpenUponEntry.getCheckedRadioButtonId();
            mGeofenceOpenUponEntryRadioBtn = (RadioButton) findViewById(openRadioId);
            // The radio button's text becomes the stored mode string; setContent matches these
            // same texts, "Upon Entry" and "Upon Exit", when editing.
            if(!mGeofenceOpenUponEntryRadioBtn.getText().toString().equals("")) {
                GeofenceOpenUponEntry = mGeofenceOpenUponEntryRadioBtn.getText().toString();
            }
            if(!mGeofenceOpenMile.getText().toString().equals("")) {
                // Miles are stored as whole numbers parsed from the field text.
                geofenceOpenMile = Integer.parseInt(mGeofenceOpenMile.getText().toString());
            }
            if(mGeofenceClose.isChecked()){
                isGeofenceClose = 1;
            }
            int closeRadioId = mGeofenceCloseUponEntry.getCheckedRadioButtonId();
            mGeofenceCloseUponEntryRadioBtn = (RadioButton) findViewById(closeRadioId);
            if(!mGeofenceCloseUponEntryRadioBtn.getText().toString().equals("")) {
                GeofenceCloseUponEntry = mGeofenceCloseUponEntryRadioBtn.getText().toString();
            }
            if(!mGeofenceCloseMile.getText().toString().equals("")) {
                geofenceCloseMile = Integer.parseInt(mGeofenceCloseMile.getText().toString());
            }

            // Opened again here, as an earlier save on this screen closed it.
            geofenceDB.open();
            if(isNew) {
                recordDB.open();
                int geofenceNum = recordDB.getGeofenceNumber();
                long newRowId = geofenceDB.createGeofence(getApplicationContext(), geofenceNum + 1, selected_dev.getDeviceID(), name, isGeofenceOpen, GeofenceOpenUponEntry, geofenceOpenMile, isGeofenceClose, GeofenceCloseUponEntry, geofenceCloseMile, location, latitude, longitude);
                // createGeofence signals failure with a row ID of -1, so the counter advances only
                // after a successful insert, and a failed insert does not use up a number.
                if(newRowId > -1) {
                    recordDB.updateDevice(geofenceNum + 1);
                }
                geofenceDB.close();
                recordDB.close();
            }
            else {
                // The edit path keeps the geofence ID from the intent extra and overwrites the
                // other columns with the form values.
                geofenceDB.updateGeoFence(geoFence.getGeoFenceID(), name, isGeofenceOpen, GeofenceOpenUponEntry, geofenceOpenMile, isGeofenceClose, GeofenceCloseUponEntry, geofenceCloseMile, location, latitude, longitude);
            }
            geofenceDB.close();
            recordDB.close();
            // Refresh geofence activity
            Intent intent = new Intent(context, GeoFenceActivity.class);
            // The device is passed on so the refreshed GeoFenceActivity shows that same device's
            // geofences.
            intent.putExtra("selected_dev", selected_dev);
            context.startActivity(intent);
        }
    };

    /**
     * Runs once from onCreate. Without a "GeoFence" extra only the header text changes; otherwise
     * the stored coordinates, location text and form controls are copied from that geofence.
     */
    private void setContent() {
        Intent intent = getIntent();
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        geoFence = (GeoFence) intent.getSerializableExtra("GeoFence");
        if (geoFence == null) {
            isNew = true;
            headerTitle.setText("New GeoFence");
        } else {
            isNew = false;
            // Stored coordinates replace the Pacific defaults, so saving an edit without moving
            // the map keeps the original position.
            latitude = geoFence.getLatitude();
            longitude = geoFence.getLongitude();
            location = geoFence.getLocation();
            headerTitle.setText("Edit GeoFence");
            System.out.println("GeoFence: " + geoFence.getName());
            mGeofenceChannel.setText(geoFence.getName());
            if(geoFence.getIsGeofenceOpen() == 1) {
                mGeofenceOpen.setChecked(true);
            }
            else {
                mGeofenceOpen.setChecked(false);
            }
            // Only the exact texts "Upon Entry" and "Upon Exit" select a radio button; any other
            // stored value leaves the group as the layout set it.
            if(geoFence.getGeofenceOpenUponEntry().equals("Upon Entry")) {
                mGeofenceOpenUponEntryRadioBtn = (RadioButton) findViewById(R.id.uponEntryRadio);
                mGeofenceOpenUponEntryRadioBtn.setChecked(true);
            }
            if(geoFence.getGeofenceOpenUponEntry().equals("Upon Exit")) {
                mGeofenceOpenUponEntryRadioBtn = (RadioButton) findViewById(R.id.uponExitRadio);
                mGeofenceOpenUponEntryRadioBtn.setChecked(true);
            }
            mGeofenceOpenMile.setText(String.valueOf(geoFence.getGeofenceOpenMile()));
            if(geoFence.getIsGeofenceClose() == 1) {
                mGeofenceClose.setChecked(true);
            }
            else {
                mGeofenceClose.setChecked(false);
            }
            if(geoFence.getGeofenceCloseUponEntry().equals("Upon Entry")) {
                mGeofenceCloseUponEntryRadioBtn = (RadioButton) findViewById(R.id.closeUponEntryRadio);
                mGeofenceCloseUponEntryRadioBtn.setChecked(true);
            }
            if(geoFence.getGeofenceCloseUponEntry().equals("Upon Exit")) {
                mGeofenceCloseUponEntryRadioBtn = (RadioButton) findViewById(R.id.closeUponExitRadio);
                mGeofenceCloseUponEntryRadioBtn.setChecked(true);
            }
            mGeofenceCloseMile.setText(String.valueOf(geoFence.getGeofenceCloseMile()));

        }
    }

    public void changeMap(double latitude, double longitude) {
       /* Changes MapFragment according to latitude and longitude param
        * To use as if it has been loaded with new paramater for
        * latitude and longitude */
        this.latitude = latitude;
        this.longitude = longitude;
        
        LatLng location = new LatLng(latitude, longitude);

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        // Zoom 15 is one step closer than the 14 that onConnected uses.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        // Reverse-geocodes the new centre in the background.
        new GetAddressTask(context).execute(location);
    }

    /**
     * Runs when the map has loaded. With fine location granted, it turns on the my-location layer
     * and connects the client; otherwise it requests the permission, and
     * onRequestPermissionsResult calls back here once it is granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Record googleMap
        Log.e(TAG, "onMapReady: it is called and set to true" );
        this.googleMap = googleMap;

        int checkSelfLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if(checkSelfLocationPermission == PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "onMapReady: get granted" );
            this.googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    Location curr = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if(curr != null) {
                        new GetAddressTask(context).execute(
                                new LatLng(curr.getLatitude(), curr.getLongitude())
                        );
                    } else {
                        Toast.makeText(context, "iGloo app can not access recent last location.\nPlease check the location service.", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false lets the map also apply its default behaviour of centring on
                    // the user's location.
                    return false;
                }
            });
            mGoogleApiClient.connect();
        } else {
            Log.e(TAG, "onMapReady: need to get permission" );
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    MY_REQUEST_PERMISSION_CODE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == MY_REQUEST_PERMISSION_CODE) {
            // The length check comes first, so an empty result goes to the dialog branch instead
            // of reading grantResults[0].
            if(permissions.length == 1 &&
                    Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling onMapReady again with the stored map enables the location layer now that
                // permission is held.
                onMapReady(googleMap);
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("Location Request denied");
                dialogBuilder.setMessage("Without Location permission, we can not locate you. You could put your desired location into FullAddress. And the zone would be assigned that location. ");
                // "Request Again" repeats the request with the same code, so the answer comes back
                // to this method.
                dialogBuilder.setNegativeButton("Request Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(
                                thisActivity,
                                new String[] {
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                },
                                MY_REQUEST_PERMISSION_CODE
                        );
                    }
                });

                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "onClick: If it is ok, just do nothing.");
                    }
                });
                dialogBuilder.show();
            }
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // New geofences start at the device's last known fix; existing ones centre on their stored
        // coordinates. If the map is not ready yet, the camera is left where it is.
        if(isNew) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude))
                        .zoom(14)
                        .build();
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                // The address lookup starts even when the map is not ready yet, since it needs
                // only the coordinates.
                new GetAddressTask(context).execute(
                        new LatLng(latitude, longitude)
                );
            } else {
                Log.e(TAG, "onConnected: location is null.");
                Toast.makeText(this, "No Last Location available, Please check your location service.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "onConnected: Not a new zone, located to zone location." );
            // Uses the geofence's stored coordinates, which setContent also copied into latitude
            // and longitude.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(geoFence.getLatitude(), geoFence.getLongitude()))
                    .zoom(14)
                    .build();
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(context, "Google service connection is suspended.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(context, "Google service connection failed.", Toast.LENGTH_LONG).show();
    }

    /**
     * The last address found by either geocoding task, written from their background work.
     */
    Address savedAddress;

    /**
     * Looks up the first address for a LatLng with the platform Geocoder off the main thread; an
     * I/O error, rejected coordinates or no match all yield null.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, Address> {
        Context mContext;
        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        protected Address doInBackground(LatLng... args) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            LatLng latLng = args[0];
            List<Address> addresses = null;

            try {
                addresses = geocoder.getFromLocation(
                        latLng.latitude,
                        latLng.longitude,
                        1
                );
            } catch (IOException e1) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                e1.printStackTrace();
                return null;
            } catch (IllegalArgumentException e2) {
                Log.e("LocationSampleActivity", "Illegal arguments " +
                        Double.toString(latLng.latitude) + " , " +
                        Double.toString(latLng.longitude) +
                        " passed to address service");
                e2.printStackTrace();
                return null;
            }

            // Geocoder can return null or an empty list when nothing matches; both cases return
            // null.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                savedAddress = address;
                return address;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Address address) {
            if (address != null) {
                String locality = address.getLocality();
                String fullAddress = address.getAddressLine(0);
            }
        }
    }

    /**
     * Resolves an address string to the coordinates of its first match, off the main thread.
     * onPostExecute then passes them to changeMap, which moves the map, stores the coordinates for
     * saving and reverse-geocodes them.
     */
    private class GetLatLongTask extends AsyncTask<String, Void, LatLng> {
        Context mContext;
        public GetLatLongTask(Context context) {
            super();
            mContext = context;
        }

        protected LatLng doInBackground(String... args) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            String addressName = args[0];
            List<Address> addresses = null;


            try {
                addresses = geocoder.getFromLocationName(addressName, 1);
            } catch (IOException e1) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocationName()");
                e1.printStackTrace();
                return null;
            } catch (IllegalArgumentException e2) {
                Log.e("LocationSampleActivity", "Illegal arguments " +
                        addressName + " passed to address service");
                e2.printStackTrace();
                return null;
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                savedAddress = address;
                LatLng latLng = new LatLng(
                        (address.getLatitude()),
                        (address.getLongitude()));
                return latLng;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            // A null result from a failed or empty lookup leaves the map and the stored
            // coordinates unchanged.
            if (latLng != null) {
                changeMap(latLng.latitude, latLng.longitude);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // After the default back handling finishes this activity, ZonesActivity is started
        // explicitly.
        super.onBackPressed();
        Intent intent = new Intent(this, ZonesActivity.class);
        startActivity(intent);
    }
}
