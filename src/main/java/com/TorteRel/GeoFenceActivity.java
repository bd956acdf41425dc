/*
 * Shows the geofences of the device passed in the intent as a grid. The device is read once in
 * onCreate, and each onResume reads that device's fences from GeoFenceDB into a new
 * GeoFenceAdapter. The add button sends the same device on to GeofenceCreationActivity.
 */
package com.TorteRel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.torvoto.adapters.GeoFenceAdapter;
import com.torvoto.db.GeoFenceDB;

/**
 * The geofences of the device given as "selected_dev"; each row edits or deletes itself
 * (GeoFenceAdapter), the add button opens a new one. Read again whenever the screen shows.
 */
public class GeoFenceActivity extends Activity {
    Device selected_dev;
    GeoFenceDB geoFenceDB;
    GridView geofenceGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence);
        // If the extra is missing, selected_dev is null and the getDeviceID call in onResume
        // throws.
        selected_dev = (Device) getIntent().getSerializableExtra("selected_dev");
        geoFenceDB = new GeoFenceDB(this);

        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        geofenceGrid = (GridView) findViewById(R.id.geofenceGrid);

        findViewById(R.id.addNewGeofence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeoFenceActivity.this, GeofenceCreationActivity.class);
                // Only the device is sent, with no GeoFence extra, so the creation screen opens
                // for a new fence.
                intent.putExtra("selected_dev", selected_dev);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        geoFenceDB.open();
        // This runs on every resume, so fences saved or deleted on another screen show when the
        // user comes back.
        geofenceGrid.setAdapter(new GeoFenceAdapter(this, geoFenceDB.getAllGeofences(selected_dev.getDeviceID())));
        geoFenceDB.close();
    }
}
