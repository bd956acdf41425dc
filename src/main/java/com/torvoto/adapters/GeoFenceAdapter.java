/*
 * Lists geofences as rows showing the open and close distances, the trigger for each and a channel
 * label, with delete and edit controls tagged by row position. Rows are recycled through
 * convertView, so views whose state depends on the item are set for every case. Deleting removes
 * the fence through GeoFenceDB, refills mItems in place with the fences loaded for the same
 * device, then redraws. Editing loads the fence's Device from DeviceDB and opens
 * GeofenceCreationActivity with both the device and the fence as extras.
 */
package com.torvoto.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.TorteRel.GeoFence;
import com.TorteRel.GeofenceCreationActivity;
import com.TorteRel.R;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.GeoFenceDB;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the list last read from the database on deletion.
     */
    private List<GeoFence> GeoFences;
    /**
     * Holds the item most recently bound in getView; the click handlers read the tapped row.
     */
    GeoFence item;

    private GeoFenceDB geoFenceDB;
    /**
     * The caller's list itself, refilled in place on deletion, so the caller sees the change.
     */
    private List<GeoFence> mItems;

    public GeoFenceAdapter(Context context,List<GeoFence> items) {
        GeoFences = new ArrayList<GeoFence>();
        mContext = context;
        mItems = items;
    }
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return mItems.get(pos);
    }

    View.OnClickListener deleteGeofence_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if (pos >= 0) {
                // Read before the delete and the clear so its device ID is still at hand for the
                // reload.
                GeoFence geofence = mItems.get(pos);
                geoFenceDB = new GeoFenceDB(mContext);
                geoFenceDB.open();
                geoFenceDB.deleteGeoFence(mItems.get(pos));
                mItems.clear();
                // Reloads by the deleted fence's device ID, so afterwards the list holds whatever
                // the database returns for that device.
                GeoFences = geoFenceDB.getAllGeofences(geofence.getDeviceID());
                mItems.addAll(GeoFences);
                geoFenceDB.close();
                GeoFenceAdapter.this.notifyDataSetChanged();
            }
        }
    };

    View.OnClickListener editGeofence_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if (pos >= 0) {
                DeviceDB deviceDB = new DeviceDB(mContext);
                deviceDB.open();
                Log.d("asdsa",String.valueOf(mItems.get(pos).getDeviceID()));
                // The device is looked up by the fence's device ID and the database closed before
                // the activity starts.
                Device selectedDevice = deviceDB.getDevice(mItems.get(pos).getDeviceID());
                deviceDB.close();
                Intent intent = new Intent(mContext,GeofenceCreationActivity.class);
                // The opened activity finds the device under "selected_dev" and the fence under
                // "GeoFence".
                intent.putExtra("selected_dev",selectedDevice);
                intent.putExtra("GeoFence", mItems.get(pos));
                mContext.startActivity(intent);
            }
        }
    };
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given and inflates only when convertView is null.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.geofence_grid_item, parent, false);
        }

        TextView geofenceDelete = (TextView) rowView.findViewById(R.id.geofenceDelete);
        // Tags are reset on each bind, since a recycled row may have held another position.
        geofenceDelete.setTag(pos);
        geofenceDelete.setOnClickListener(deleteGeofence_clicked);

        TextView geofenceEdit = (TextView) rowView.findViewById(R.id.geofenceEdit);
        geofenceEdit.setTag(pos);
        geofenceEdit.setOnClickListener(editGeofence_clicked);

        LinearLayout geofenceOpenLayout = (LinearLayout) rowView.findViewById(R.id.geofenceOpenLayout);
        LinearLayout geofenceCloseLayout = (LinearLayout) rowView.findViewById(R.id.geofenceCloseLayout);

        item = mItems.get(pos);
        TextView geofenceOpenMile = (TextView) rowView.findViewById(R.id.geofenceOpenMile);
        // Shows the open distance followed by " Miles".
        geofenceOpenMile.setText(item.getGeofenceOpenMile() + " Miles");

        System.out.println(item.getName() + "abc");



        // Any name other than "d" shows a channel label: a fence named "3" gets "CH 3", and its
        // open label's layout height is set to 90 pixels.
        if(!item.getName().equals("d")) {
            TextView geofenceOpen = (TextView) rowView.findViewById(R.id.geofenceOpen);
            ViewGroup.LayoutParams params = geofenceOpen.getLayoutParams();
            params.height = 90;

            TextView geofenceDeviceChannelOpen = (TextView) rowView.findViewById(R.id.geofenceDeviceChannelOpen);
            geofenceDeviceChannelOpen.setVisibility(View.VISIBLE);
            geofenceDeviceChannelOpen.setText("CH " + item.getName());
        }else{
            // Hidden in this branch because a recycled row may still show the label from another
            // fence.
            TextView geofenceDeviceChannelOpen = (TextView) rowView.findViewById(R.id.geofenceDeviceChannelOpen);
            geofenceDeviceChannelOpen.setVisibility(View.GONE);
        }

        TextView geofenceCloseMile = (TextView) rowView.findViewById(R.id.geofenceCloseMile);
        geofenceCloseMile.setText(item.getGeofenceCloseMile() + " Miles");

        // The close side follows the same rule as the open side above.
        if(!item.getName().equals("d")) {
            TextView geofenceClose = (TextView) rowView.findViewById(R.id.geofenceClose);
            ViewGroup.LayoutParams params = geofenceClose.getLayoutParams();
            params.height = 90;

            TextView geofenceDeviceChannelClose = (TextView) rowView.findViewById(R.id.geofenceDeviceChannelClose);
            geofenceDeviceChannelClose.setVisibility(View.VISIBLE);
            geofenceDeviceChannelClose.setText("CH " + item.getName());
        }else{
            TextView geofenceDeviceChannelClose = (TextView) rowView.findViewById(R.id.geofenceDeviceChannelClose);
            geofenceDeviceChannelClose.setVisibility(View.GONE);
        }


        // The open block shows only when the flag is 1; any other value hides it.
        if (item.getIsGeofenceOpen() == 1) {
            geofenceOpenLayout.setVisibility(View.VISIBLE);
            ImageView imageView1 = (ImageView) rowView.findViewById(R.id.imageView1);


            // The trigger text picks the icon; any text other than these two leaves the image the
            // row already had.
            if (item.getGeofenceOpenUponEntry().equals("Upon Entry")) {
                imageView1.setImageResource(R.drawable.upon_entry);

            } else if (item.getGeofenceOpenUponEntry().equals("Upon Exit")) {
                imageView1.setImageResource(R.drawable.upon_exit);
            }

        } else {
            geofenceOpenLayout.setVisibility(View.GONE);
        }

        // The close block shows only when its flag is 1, and its icon is chosen the same way.
        if (item.getIsGeofenceClose() == 1) {
            geofenceCloseLayout.setVisibility(View.VISIBLE);

            ImageView imageView2 = (ImageView) rowView.findViewById(R.id.imageView2);

            if (item.getGeofenceCloseUponEntry().equals("Upon Entry")) {
                imageView2.setImageResource(R.drawable.upon_entry);

            } else if (item.getGeofenceCloseUponEntry().equals("Upon Exit")) {
                imageView2.setImageResource(R.drawable.upon_exit);
            }
        } else {
            geofenceCloseLayout.setVisibility(View.GONE);
        }

        // The font file is read from assets each time a row is bound.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        geofenceOpenMile.setTypeface(tf);
        geofenceCloseMile.setTypeface(tf);

        return rowView;

    }

}
