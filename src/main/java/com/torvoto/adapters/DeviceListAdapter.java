/*
 * Lists a zone's devices as rows, each with an info icon and a delete control tagged with the row
 * position. Each Device draws its own row contents through showInAdapter. Deleting removes the
 * device through DeviceDB, refills mItems in place from the database by zone ID and redraws, so
 * the list passed to the constructor changes as well.
 */
package com.torvoto.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.torvoto.db.DeviceDB;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list itself; deletion clears and refills it.
     */
    private ArrayList<Device> mItems;
    private ZoneContentsActivity mActivity;
    private DeviceDB deviceDB;
    private Zone zone;
    /**
     * Holds the list last loaded from the database when a device was deleted.
     */
    private List<Device> devices;
    private final DeviceListAdapter adapter;

    public DeviceListAdapter(final ZoneContentsActivity activity, Context context, ArrayList<Device> items, Zone zone) {

        devices = new ArrayList<Device>();
        mActivity = activity;
        mContext = context;
        mItems = items;
        this.zone = zone;
        adapter = this;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return mItems.get(pos);
    }

    public void setItem(int pos, Device item) {
        mItems.set(pos, item);
    }

    @Override
    public long getItemId(int pos) {
        // Uses the position as the ID, so a row's ID shifts after a deletion above it.
        return pos;
    }

    View.OnClickListener deleteDevice_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in getView gives the row position of the tapped control.
            int pos = (Integer) v.getTag();
            if (pos >= 0) {
                deviceDB = new DeviceDB(mContext);
                deviceDB.open();
                // Deletes before reloading, so the refill from the zone's devices no longer
                // contains it.
                deviceDB.deleteDevice(mItems.get(pos));

                mItems.clear();
                devices = deviceDB.getAllDevicesWithoutWeatherByZone(zone.getZoneID());
                mItems.addAll(devices);
                deviceDB.close();
                // Redraws every row, so each delete tag again matches its row's position.
                DeviceListAdapter.this.notifyDataSetChanged();
            }
        }
    };

    View.OnClickListener controller_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if (pos >= 0) {
                Device item = mItems.get(pos);
            }
        }
    };



    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {

        Device device = mItems.get(pos);
        View rowView = null;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflates a new row on every call without reusing inView, so the tags and listeners are
        // always set on a fresh view.
        rowView = inflater.inflate(R.layout.device_list_item, null);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        TextView tvDelete  = (TextView) rowView.findViewById(R.id.tvDelete);

        ImageView info_list = (ImageView) rowView.findViewById(R.id.info_list);

        info_list.setTag(pos);
        info_list.setOnClickListener(controller_clicked);

        tvDelete.setTag(pos);
        tvDelete.setOnClickListener(deleteDevice_clicked);

        // The device fills in the row's remaining views itself.
        device.showInAdapter(mContext, rowView);
        return rowView;
    }


}
