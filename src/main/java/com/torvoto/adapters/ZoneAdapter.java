/*
 * Lists zones as grid cells showing each zone's name, in a font from the app's assets, and its
 * location. Cells are recycled through convertView, and both texts are set on every call, so a
 * reused cell never keeps the previous zone's text.
 */
package com.torvoto.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TorteRel.R;
import com.TorteRel.Zone;

import java.util.List;

public class ZoneAdapter extends BaseAdapter {

	private Context mContext;
    private List<Zone> mItems;
    
    public ZoneAdapter(Context context,List<Zone> items) {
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

	@Override
	public long getItemId(int pos) {
		// Uses the position as the ID; the adapter keeps no other key for a zone.
		return pos;
	}	
	
	@Override
	public View getView(int pos,View convertView,ViewGroup parent){
		
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			// Inflated against parent without attaching, so the cell gets the parent's layout
			// parameters and the grid adds it itself.
			rowView = inflater.inflate(R.layout.zone_grid_item, parent, false);
		}
		Zone item = mItems.get(pos);
		
		TextView zoneName = (TextView) rowView.findViewById(R.id.zoneName);
		zoneName.setText(item.getName());
		// The font file is read from assets every time a cell is bound.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        zoneName.setTypeface(tf);

		TextView zoneLocation = (TextView) rowView.findViewById(R.id.zoneLocationField);
		zoneLocation.setText(item.getLocation());
		
		return rowView;
	}

}
