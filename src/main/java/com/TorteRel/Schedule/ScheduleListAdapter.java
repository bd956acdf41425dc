/*
 * Supplies one row per ScheduleUnit in a list. Each row is inflated from the schedule item layout
 * and filled by the unit's own initialView, which receives the adapter. Through the adapter's
 * getters the unit can reach the context, the selected device, the update callback, the shared
 * Calendar and the whole list. The list is held by reference, so changes made by its owner show up
 * after the data set is refreshed.
 */
package com.TorteRel.Schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.TorteRel.Device.Device;
import com.TorteRel.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleListAdapter extends BaseAdapter {

    private final String TAG = this.getClass().getSimpleName();
    Context mContext;
    private int su_position;
    /**
     * A single Calendar instance shared by every row through getCalendar.
     */
    private Calendar calendar = Calendar.getInstance();
    ArrayList<ScheduleUnit> scheduleUList;
    Device selected_dev;

    ScheduleLItemUpdateTimeCallBack callback;

    public ScheduleListAdapter(Context mContext, ArrayList<ScheduleUnit> scheduleUList, Device selected_dev, ScheduleLItemUpdateTimeCallBack callback) {
        this.mContext = mContext;
        this.scheduleUList = scheduleUList;
        this.selected_dev = selected_dev;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return scheduleUList.size();
    }

    @Override
    public Object getItem(int position) {
        return scheduleUList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's ID is its position, so IDs change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Records the position of the most recently built row.
        this.su_position = position;

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // XML to View
        View row = layoutInflater.inflate(
                R.layout.list_item_schedule, parent, false);


        // The unit fills in the row's views itself and is given this adapter for access to the
        // shared state.
        scheduleUList.get(position).initialView(row, this);

        return row;
    }

    public Context getmContext() {
        return mContext;

    }

    public Device getSelected_dev() {
        return selected_dev;
    }

    public ScheduleLItemUpdateTimeCallBack getCallback() {
        return callback;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public ArrayList<ScheduleUnit> getScheduleUList() {
        return scheduleUList;
    }

    /**
     * Package-private; lets a row report a time change for its position and ask the owner to
     * refresh the list.
     */
    interface ScheduleLItemUpdateTimeCallBack {
        public void scheduleItemTimeUpdate(int position, ScheduleUnit scheduleUnit);
        public void callAdapterNotifyDataSetChanged();
    }
}
