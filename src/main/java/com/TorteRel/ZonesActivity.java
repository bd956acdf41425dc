/*
 * Lists the stored zones in a grid and routes the user to other screens. onResume reloads the
 * zones from ZoneDB into the zones field and a new ZoneAdapter. Taps and context-menu picks use
 * the item position as an index into that same list. Edit and add both open ZoneCreationActivity;
 * only Edit sends a "Zone" extra. Delete removes the zone through ZoneDB and reloads the list.
 */
package com.TorteRel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torvoto.adapters.ZoneAdapter;
import com.torvoto.db.ZoneDB;

import java.util.List;

/**
 * The zone list: tap opens a zone, long-press offers Edit and Delete, the add and help buttons
 * open their screens. The list is read again from the database whenever the screen shows.
 */
public class ZonesActivity extends Activity {
    /**
     * Item ids compared in onContextItemSelected. Any other id falls through to the superclass.
     */
    private static final int MENU_EDIT = 1;
    private static final int MENU_DELETE = 2;

    ZoneDB zoneDB;
    /**
     * Must stay the exact list given to the adapter, because grid positions index into it.
     */
    List<Zone> zones;
    GridView zoneGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones);
        zoneDB = new ZoneDB(this);

        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));

        zoneGrid = (GridView) findViewById(R.id.zoneGrid);
        zoneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ZonesActivity.this, ZoneContentsActivity.class);
                intent.putExtra("Zone", zones.get(position));
                startActivity(intent);
            }
        });
        // Makes a long-press on a grid cell call onCreateContextMenu, with the cell's position
        // carried in AdapterContextMenuInfo.
        registerForContextMenu(zoneGrid);

        findViewById(R.id.addNewZone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZonesActivity.this, ZoneCreationActivity.class));
            }
        });
        findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZonesActivity.this, HelpZonesActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up zones added or renamed in ZoneCreationActivity once the user
        // returns.
        loadZones();
    }

    private void loadZones() {
        zoneDB.open();
        zones = zoneDB.getAllZones();
        zoneDB.close();
        // A fresh adapter over the freshly read list keeps grid positions and zones indices in
        // step.
        zoneGrid.setAdapter(new ZoneAdapter(this, zones));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_EDIT, 0, "Edit");
        menu.add(0, MENU_DELETE, 1, "Delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position is the long-pressed cell, e.g. the third cell gives 2, so zones.get(2).
        Zone zone = zones.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {
            case MENU_EDIT:
                // Sending the zone makes the creation screen edit it, unlike the add button.
                Intent intent = new Intent(this, ZoneCreationActivity.class);
                intent.putExtra("Zone", zone);
                startActivity(intent);
                return true;
            case MENU_DELETE:
                // The zone's devices (and their geofences) go with it through the foreign keys.
                zoneDB.open();
                zoneDB.deleteZone(zone);
                zoneDB.close();
                // Without this reload the deleted zone would stay in zones, and the grid and later
                // taps would use a stale entry.
                loadZones();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
}
