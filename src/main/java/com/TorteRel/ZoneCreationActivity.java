/*
 * Lets the user create a new zone or edit one passed in the launching Intent, placing it on a map
 * and saving its name, location label and coordinates to a local zone database. The position lives
 * in the latitude and longitude fields. They start from the stored zone or the fallback point. For
 * a new zone, the first API connection replaces them with the last known device location. Typing a
 * full address replaces them through forward geocoding and changeMap. GetAddressTask
 * reverse-geocodes a coordinate into the location and full-address fields. Saving requires a
 * stored privacy-policy agreement; without it the policy panel appears, and agreeing there saves
 * with the same steps, also adding a weather device for each new zone.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.Device.WeatherHideTests.mqttTest2;
import com.Login.AppHelper;
import com.Login.LoginActivity;
import com.PreferenceHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.RecordDB;
import com.torvoto.db.ZoneDB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own map-ready and Google API client callback target, so the map, the location
 * client and the form fields all read and write the same instance state.
 */
public class ZoneCreationActivity extends Activity
        implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = "ZoneCreationActivity";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on results
     * carrying this value.
     */
    static final private int MY_REQUEST_PERMISSION_CODE = 233;
    private static final double PACIFIC_OCEAN_LATITUDE = -8.783195;
    private static final double PACIFIC_OCEAN_LONGITUDE = -124.508523;

    /**
     * Zone being edited, read from the "Zone" Intent extra in setContent; null means a new zone,
     * which is what sets isNew to true.
     */
    Zone zone;
    /**
     * Refers to this activity; the listener objects and task constructors use it as their Context,
     * where a bare this would mean the anonymous object.
     */
    Context context = this;
    /**
     * Both helpers are opened and closed around each save; zoneDB is additionally opened in
     * onCreate and closed in onDestroy.
     */
    ZoneDB zoneDB;
    RecordDB recordDB;

    EditText mZoneName;
    EditText mZoneLocation;
    EditText mFullAddress;
    Button saveButton;
    TextView headerTitle;
    ImageButton addNewZone;


    /**
     * Fallback name and location label written on save when the matching field is left empty.
     */
    String name = "default";
    String location = "default";
    // default values point to a spot in the Pacific Ocean.
    double latitude = PACIFIC_OCEAN_LATITUDE;
    double longitude = PACIFIC_OCEAN_LONGITUDE;

    /**
     * Picks create or update on save and decides whether onConnected centres on the device or on
     * the stored zone; setContent sets it from the Intent.
     */
    boolean isNew = true;

    /**
     * Used by the Request Again dialog button, where this would refer to the click listener
     * instead of the activity.
     */
    Activity thisActivity = this;
    /**
     * Fused-location client, connected in onStart and again in onMapReady once permission is held,
     * and disconnected in onStop or in onConnected when the permission is missing.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Last known device location, filled on the first successful connection for a new zone; once
     * non-null it keeps onConnected from moving the map back to the device on later connections.
     */
    Location mLastLocation;
    GoogleMap googleMap;
    MapFragment mapFragment;
    /**
     * Latest result from either geocoding task, written from their background work.
     */
    Address savedAddress;

    // Privacy Policy
    private TextView contentPrivacyPolicy;
    private RelativeLayout privatePolicyRelativeLayout;

    /* **************************************************************************************************** *
     *                            Activity Override Section                                                 *
     * **************************************************************************************************** */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_creation);

        // zoneDB is opened here and closed in onDestroy; recordDB is only opened inside a save.
        zoneDB = new ZoneDB(context);
        recordDB = new RecordDB(context);
        zoneDB.open();
        mZoneName = (EditText) findViewById(R.id.zoneNameValue);
        mZoneLocation = (EditText) findViewById(R.id.zoneLocationValue);
        mFullAddress = (EditText) findViewById(R.id.fullAddressValue);
        saveButton = (Button)findViewById(R.id.saveButton);
        headerTitle = (TextView) findViewById(R.id.headerTitle);

        // The listener field is assigned by its initializer below, which runs while the activity
        // object is constructed and so before onCreate; it is therefore non-null here.
        saveButton.setOnClickListener(saveButtonListener);

        //define typeface
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        // One Roboto typeface loaded from assets is applied to every text view of the form and the
        // save button.
        mZoneName.setTypeface(myTypeface);
        mZoneLocation.setTypeface(myTypeface);
        mFullAddress.setTypeface(myTypeface);
        saveButton.setTypeface(myTypeface);
        headerTitle.setTypeface(myTypeface);
        // Must run after the views are found, because for an edited zone it fills the name and
        // location fields and sets latitude and longitude before the map or API client can use
        // them.
        setContent();

        // Set up GoogleApiClient in order to assist showing live location.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // getMapAsync calls onMapReady later on the UI thread; until then googleMap stays null,
        // which is why onConnected checks it before moving the camera.
        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Privacy Policy Setting
        contentPrivacyPolicy = findViewById(R.id.contentPrivacyPolicy);
        // The panel holding the policy text stays hidden until a save is tried without a stored
        // agreement.
        privatePolicyRelativeLayout = findViewById(R.id.privacy_policy_relative_layout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the policy asset on every resume, replacing whatever the text view showed.
        loadPrivacyPolicy();
    }


    /* **************************************************************************************************** *
     *                            Google Map Settings                                                           *
     * **************************************************************************************************** */
    @Override
    protected void onStart() {
        // Connecting here pairs with the disconnect in onStop, so onConnected can run again each
        // time the screen returns to the foreground.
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
        // Pairs with the open in onCreate.
        zoneDB.close();
        super.onDestroy();
    }

    /* **************************************************************************************************** *
 *                            Geocoding Task Section                                                    *
 * **************************************************************************************************** */


    private class GetLatLongTask extends AsyncTask<String, Void, LatLng> {

        /**
         * Context handed to the Geocoder; the activity passes itself in.
         */
        Context mContext;

        public GetLatLongTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Get a Geocoder instance, look up the given address
         * and return its latitude and longitude
         *
         * @return The position of the address, or null
         */
        @Override
        protected LatLng doInBackground(String... params) {
            // Locale.getDefault makes the returned address fields come back in the device
            // language.
            Geocoder geocoder =
                    new Geocoder(mContext, Locale.getDefault());

            String address = params[0];
            List<Address> addresses = null;

            try {
                // Asks for at most one match, and the first one becomes the zone position.
                addresses = geocoder.getFromLocationName(address, 1);
            } catch (IOException e1) {
                // A network or service failure returns null, which onPostExecute treats as no
                // match, leaving the map and coordinates unchanged.
                Log.e("LocationSampleActivity",
                        "IO Exception in getFromLocationName()");
                e1.printStackTrace();
                return null;
            } catch (IllegalArgumentException e2) {
                // Print the error message
                Log.e("LocationSampleActivity",
                        "Illegal arguments " +
                                address +
                                " passed to address service");
                e2.printStackTrace();
                return null;
            }

            // An empty or null result list, for example text the service cannot resolve, also
            // returns null.
            if (addresses != null && addresses.size() > 0) {
                Address addr1 = addresses.get(0);
                savedAddress = addr1;
                LatLng latLng = new LatLng(addr1.getLatitude(), addr1.getLongitude());
                return latLng;

            } else {
                return null;
            }

        }

        /**
         * A method that's called once doInBackground() completes. Moves the
         * map to the found position. This method runs on the UI thread.
         */
        @Override
        protected void onPostExecute(LatLng latLng) {

            // On a match the position goes through changeMap, which stores it and starts a reverse
            // lookup, so the typed address is then replaced by the geocoder's own wording of it.
            if (latLng != null) {
                changeMap(latLng.latitude, latLng.longitude);
            }
        }
    }


    /**
     * Reverse geocoding: turns a coordinate into an address, then writes its locality and first
     * address line into the form.
     */
    private class GetAddressTask extends AsyncTask<LatLng, Void, Address> {

        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Get a Geocoder instance, get the latitude and longitude
         * look up the address, and return it
         *
         * @return A address
         */
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder =
                    new Geocoder(mContext, Locale.getDefault());

            LatLng latLng = params[0];
            List<Address> addresses = null;

            try {
                // maxResults of 1 keeps only the first address returned for the point.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e1) {
                Log.e("LocationSampleActivity",
                        "IO Exception in getFromLocation()");
                e1.printStackTrace();
                return null;
            } catch (IllegalArgumentException e2) {
                // Print the error message
                Log.e("LocationSampleActivity",
                        "Illegal arguments " +
                                Double.toString(latLng.latitude) +
                                " , " +
                                Double.toString(latLng.longitude) +
                                " passed to address service");
                e2.printStackTrace();
                return null;
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                savedAddress = address;
                return address;
            } else {
                return null;
            }

        }

        /**
         * A method that's called once doInBackground() completes. Set the text
         * of the UI element that displays the address. This method runs on the
         * UI thread.
         */
        @Override
        protected void onPostExecute(Address address) {
            // On failure both fields get this message, so a later save stores it as the location
            // label unless the user edits the field first.
            String areaString = "Can not locate your address";
            String addressString = "Can not locate your address";
            if (address != null) {
                areaString = address.getLocality();
                addressString = address.getAddressLine(0);
            }
            mZoneLocation.setText(areaString);
            mFullAddress.setText(addressString);

        }

    }


    /**
     * Reads the optional "Zone" extra; when it is absent the fallback coordinates and default
     * texts remain in place.
     */
    private void setContent() {
        Intent i = getIntent();
        // Local variable resolving to the same view as the headerTitle field found in onCreate.
        TextView headerTitle = (TextView)findViewById(R.id.headerTitle);

        zone = (Zone)i.getSerializableExtra("Zone");
        if (zone == null) {
            // new zone
            isNew = true;
            headerTitle.setText("New Zone");

        } else {
            isNew = false;
            headerTitle.setText("Edit Zone");
            System.out.println("Zone: " + zone.getName());
            mZoneName.setText(zone.getName());
            // The stored coordinates start at the zone's own and follow the map once it moves.
            mZoneLocation.setText(zone.getLocation());
            latitude = zone.getLatitude();
            longitude = zone.getLongitude();
        }

    }

    /**
     * The point where a geocoded position becomes the zone position. It overwrites the coordinate
     * fields that save reads, recentres the camera and reverse-geocodes the point to refresh the
     * location and address fields. Within this file it is called only from
     * GetLatLongTask.onPostExecute.
     */
    public void changeMap(double latitude, double longitude){

        this.latitude = latitude;
        this.longitude = longitude;

        LatLng mPosition = new LatLng(latitude, longitude);
        Log.e(TAG, "changeMap LatLng: " + mPosition.toString());

        Log.d(TAG, "changeMap CameraUpdateFactory "+ CameraUpdateFactory.newLatLng(mPosition).toString());
        if (googleMap == null) {
            Log.d(TAG, "changeMap : googleMap is null. Why?" );
        }
        // moveCamera jumps straight to the point, then animateCamera zooms to level 15 while
        // keeping that centre.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(mPosition));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        (new GetAddressTask(context)).execute(mPosition);


    }
    /**
     * Manipulates the map once available.
     * This callback is invoked when the map is ready to be used.
     * Without the location permission, the permission is requested first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The address listeners are attached only here, so a typed address cannot move the map
        // before the map exists.
        mFullAddress.setOnFocusChangeListener(fullAddressFocusChanged);
        mFullAddress.setOnEditorActionListener(fullAddressEditorListener);

        Log.e(TAG, "onMapReady: it is called and set to true");

        // The map is stored before the permission check, so a later grant can rerun this method
        // with the same map.
        this.googleMap = googleMap;
         //check permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "onMapReady: get granted");
            // setMyLocationEnabled needs the fine location permission, which is why it only runs
            // in the granted branch.
            this.googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // check final Location again. Just in case, user does not know which part is clickable.
                    Location newLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (newLocation != null) {
                        latitude = newLocation.getLatitude();
                        longitude = newLocation.getLongitude();
                        (new GetAddressTask(context)).execute(new LatLng(newLocation.getLatitude(),newLocation.getLongitude()));
                    }
                    else {
                        Toast.makeText(context, "iGloo app can not access recent last location.\n" +
                                "Please check the location service.", Toast.LENGTH_SHORT).show();
                    }

                    // Returning false lets the map also perform its default action of centring on
                    // the device location.
                    return false;
                }
            });
            // Connecting here after permission is granted gives onConnected a chance to read the
            // last location, which it could not do while the permission was missing.
            mGoogleApiClient.connect();

        } else {
            Log.e(TAG, "onMapReady: need to get permission");
            // The answer arrives in onRequestPermissionsResult under this request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_REQUEST_PERMISSION_CODE);
        }

    }

    // After getting permission for map
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request is handled; any other request code does nothing here.
        switch (requestCode) {
            case MY_REQUEST_PERMISSION_CODE: {
                // Checks the single requested permission by name; a cancelled request delivers
                // empty arrays and so takes the denial branch.
                if (permissions.length == 1
                        && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Reruns the map setup with the stored map, which now takes the granted
                    // branch.
                    onMapReady(googleMap);

                } else {
                    // On denial the user can ask again, which leads back into this callback, or
                    // dismiss the dialog and type an address, which still reaches the map through
                    // the full-address listeners.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                    dialog.setTitle("Location Request denied");
                    dialog.setMessage("Without Location permission, we can not locate you. You could put your desired location into FullAddress. And the zone would be assigned that location. ");

                    dialog.setNegativeButton("Request Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(thisActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_REQUEST_PERMISSION_CODE);
                        }
                    });

                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "onClick: If it is ok, just do nothing.");
                        }
                    });

                    dialog.show();
                }
                return;
            }
        }
    }

    /* **************************************************************************************************** *
              * Implementation of GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener. *
              * **************************************************************************************************** */

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // A new zone starts at the user's last known location, taken on the first connection only so
        // that coming back to the screen keeps what the user set; an edited zone keeps its own
        // stored position. If the map is not ready yet, the camera is left where it is.
        if (isNew && mLastLocation == null) {
            // For a new zone, the device's last fix replaces the fallback coordinates; a later
            // changeMap or my-location click can overwrite them again before save.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
                // Zoom 14 here is one step wider than the 15 that changeMap uses.
                CameraPosition myPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude))      // Sets the center of the map to location user
                        .zoom(14)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(myPosition));
                }

                (new GetAddressTask(context)).execute(new LatLng(latitude, longitude));
            }
            else {
                // With no location and no permission, the client disconnects; onMapReady
                // reconnects after a grant, which brings another onConnected call.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    mGoogleApiClient.disconnect();
                }
                else {
                    Log.e(TAG, "onConnected: location is null.");
                    // Permission is held but the provider has no cached fix, so the fallback or
                    // previously set coordinates stay in place.
                    Toast.makeText(this, "No Last Location available, Please check your location service.",Toast.LENGTH_SHORT).show();
                }

            }


        } else if (!isNew) {
            // Not a new zone, need to locate the zone location, not user location.
            Log.e(TAG, "onConnected: Not a new zone, located to zone location.");
            // Centres on the coordinates held in the zone object, which this screen never changes;
            // the latitude and longitude fields may already differ after the map has moved.
            CameraPosition myPosition = new CameraPosition.Builder()
                    .target(new LatLng(zone.getLatitude(), zone.getLongitude()))      // Sets the center of the map to the zone location
                    .zoom(14)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(myPosition));
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only a notice is shown; the client's own retry is left as is.
        Toast.makeText(context, "Google service connection is suspended." , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a notice is shown; location features stay unavailable until the next connect in
        // onStart or onMapReady.
        Toast.makeText(context, "Google service connection failed." , Toast.LENGTH_LONG).show();
    }
    // for setting Android Back button
    @Override
    public void onBackPressed() {
        // After the default handling finishes this activity, the zone list is started as a fresh
        // screen.
        super.onBackPressed();
        startActivity(new Intent(this, ZonesActivity.class));
    }

    public void signOut(View view) {
        // Signs out the current pool user, opens the login screen and finishes this one so back
        // does not return here.
        AppHelper.getPool().getCurrentUser().signOut();
        Intent signoutIntent = new Intent(this, LoginActivity.class);
        startActivity(signoutIntent);
        finish();
    }

    public void cognitoTest(View view) {
        // Opens the mqttTest2 screen without finishing this one.
        Intent cognitoIntent = new Intent(this, mqttTest2.class);
        startActivity(cognitoIntent);
    }

    // Privacy policy stuffs

    public void loadPrivacyPolicy() {
        // Reads privacy_policy.txt from assets into one string and shows it. Because setText sits
        // in finally, a read error still shows whatever lines were read before it, after the error
        // toast.
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("privacy_policy.txt")));

            // read line by line until end of file
            String aux = "";
            // readLine strips line terminators, so each line gets its newline back when appended.
            while ((aux = reader.readLine()) != null) {
                builder.append(aux);
                builder.append('\n');
            }
        } catch (IOException e) {
            // show alert
            Toast.makeText(getApplicationContext(), "Error reading file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            // The reader is null when the asset could not be opened, so only an opened stream is
            // closed; a failing close is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            contentPrivacyPolicy.setText(builder);
        }
    }


    /* **************************************************************************************************** *
         *                            Event Listener Section                                                   *
         * **************************************************************************************************** */

    View.OnFocusChangeListener fullAddressFocusChanged = new View.OnFocusChangeListener() {
        // Losing focus, not each keystroke, starts a forward lookup of the typed text; a lookup
        // that finds nothing leaves the map and coordinates unchanged.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String address = mFullAddress.getText().toString();
                (new GetLatLongTask(context)).execute(address);

            }

        }
    };

    TextView.OnEditorActionListener fullAddressEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is consumed; returning false for other actions leaves them to
            // the default editor handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // hide the keyboard once you finish input the address.
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the map is visible when the lookup moves it.
                keyboard.hideSoftInputFromWindow(mFullAddress.getWindowToken(), 0);

                String address = mFullAddress.getText().toString();
                (new GetLatLongTask(context)).execute(address);
                return true;
            }
            return false;
        }
    };

    /**
     * Save is gated by the stored agreement flag. When the flag is false nothing is written and
     * the policy panel is shown. Agreeing on the panel then saves through agreeButtonOnClick.
     */
    View.OnClickListener saveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isAgreedToPrivacyPolicy = PreferenceHelper.read("Is Privacy Policy Agreed",false);

            if (isAgreedToPrivacyPolicy) {
                // An empty field keeps the previous value of name or location, which is the
                // fallback text unless an earlier save on this screen set it.
                if (!mZoneName.getText().toString().equals("")) {
                    name = mZoneName.getText().toString();
                }
                if (!mZoneLocation.getText().toString().equals("")) {
                    location = mZoneLocation.getText().toString();
                }

                // Opened again here, as an earlier save on this screen closed it.
                zoneDB.open();
                if (isNew) {
                    // Create a new zone
                    recordDB.open();
                    // The new zone id is the RecordDB zone counter plus one; a stored counter of
                    // 3, for example, gives zone 4.
                    int zoneNumber = recordDB.getZoneNumber();

                    Zone newZone = zoneDB.createZone(zoneNumber + 1, name, location, latitude, longitude);
                    if (newZone != null) {

                        // The counter advances only when createZone returns a zone, so a failed
                        // insert leaves the same number for the next attempt.
                        recordDB.updateZone(zoneNumber + 1);

                        // add weather value
                        int deviceNumber = recordDB.getDeviceNumber();
                        DeviceDB deviceDB = new DeviceDB(context);
                        deviceDB.open();

                        long d = deviceDB.createDevice(getApplicationContext(), deviceNumber + 1, newZone.getZoneID(),
                                "Weather", location, "Weather",
                                "", "20", "Unknown", "unknown",  0, "Unavailable","dealer","Channel 1", 0,"Channel 2", 0, "Channel 3", 0, "Channel 4", 0, "Channel 5", 0);

                        // The device counter advances only when createDevice returns an id of zero
                        // or more.
                        if (d > -1) {
                            System.out.println("Weather id : " + (deviceNumber + 1));
                            recordDB.updateDevice(deviceNumber + 1);
                        }

                        deviceDB.close();

                    }
                } else {
                    // Edit an existing zone
                    zoneDB.updateZone(zone.getZoneID(), name, location, latitude, longitude);

                }
                // Both helpers are closed and the zone list is started after every agreed save;
                // this activity itself is not finished here.
                zoneDB.close();
                recordDB.close();
                Intent i = new Intent(context, ZonesActivity.class);
                context.startActivity(i);
            }
            else {
                privatePolicyRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Stores the agreement and hides the panel, then saves at once without re-reading the flag,
     * using the same create-or-update steps as the save button.
     */
    public void agreeButtonOnClick(View view) {
        // Set value in the preference
        System.out.println("SSS agree button is pressed.");
        PreferenceHelper.write("Is Privacy Policy Agreed", true);
        privatePolicyRelativeLayout.setVisibility(View.GONE);


        if (!mZoneName.getText().toString().equals("")) {
            name = mZoneName.getText().toString();
        }
        if (!mZoneLocation.getText().toString().equals("")) {
            location = mZoneLocation.getText().toString();
        }


        zoneDB.open();
        if (isNew) {
            // Create a new zone
            recordDB.open();
            int zoneNumber = recordDB.getZoneNumber();

            // Same id rule as the save button: counter plus one, advanced only when a zone is
            // returned.
            Zone newZone = zoneDB.createZone(zoneNumber + 1, name, location, latitude, longitude);
            if (newZone != null) {

                recordDB.updateZone(zoneNumber + 1);

                // add weather value
                int deviceNumber = recordDB.getDeviceNumber();
                DeviceDB deviceDB = new DeviceDB(context);
                deviceDB.open();

                long d = deviceDB.createDevice(getApplicationContext(), deviceNumber + 1, newZone.getZoneID(),
                        "Weather", location, "Weather",
                        "", "20", "Unknown", "unknown",  0, "Unavailable","dealer","Channel 1", 0,"Channel 2", 0, "Channel 3", 0, "Channel 4", 0, "Channel 5", 0);

                if (d > -1) {
                    System.out.println("Weather id : " + (deviceNumber + 1));
                    // As in the save button, the device counter moves only after a successful
                    // insert.
                    recordDB.updateDevice(deviceNumber + 1);
                }

                deviceDB.close();

            }
        } else {
            // Edit an existing zone
            zoneDB.updateZone(zone.getZoneID(), name, location, latitude, longitude);

        }
        // Closes both helpers and opens the zone list, leaving this activity on the back stack.
        zoneDB.close();
        recordDB.close();
        Intent i = new Intent(context, ZonesActivity.class);
        context.startActivity(i);
    }


    /**
     * Stores refusal and hides the panel without saving; the next press of save shows the panel
     * again.
     */
    public void disagreeButtonOnClick(View view) {
        // Set value in the preference
        System.out.println("SSS disagree button is pressed.");
        PreferenceHelper.write("Is Privacy Policy Agreed", false);
        privatePolicyRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the agreement without touching the panel, so the next save asks again.
     */
    public void resetUserChoiceTesting(View view) {
        // Set value in the preference
        System.out.println("SSS reset is done.");
        PreferenceHelper.write("Is Privacy Policy Agreed", false);
    }

}
