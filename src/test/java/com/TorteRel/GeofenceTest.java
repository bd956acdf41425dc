/*
 * Drives a multi-channel blind's geofence screens under Robolectric. setUp places the phone's last
 * known GPS fix inside a stored zone, stores the blind and signs in. Each test then reaches
 * GeoFenceActivity through the blind's own screen. Rules go in either straight into GeoFenceDB
 * through storeGeofence or through GeofenceCreationActivity's form through save. They are checked
 * both in the grid's rows and back in the database through stored. Each database helper opens and
 * closes its own handle, so reads see what an activity wrote just before.
 */
package com.TorteRel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.TorteRel.Device.Blind.BlindMultiChannelActivity;
import com.TorteRel.Device.Device;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.GeoFenceDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp; openGeofences passes it as the Zone extra.
     */
    private Zone zone;
    /**
     * Row id of the stored blind; every geofence written or read here is keyed by it.
     */
    private int blindId;

    @Before
    public void setUp() {
        // Installed before anything else in setUp, ahead of the location, database and sign-in
        // steps.
        Host.install();
        // The phone's last known fix, in the zone.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Same coordinates as the zone below, so the fix lies in it; the creation test waits for
        // the map to centre on 48.2 and expects 16.4 to be saved.
        fix.setLatitude(48.2);
        fix.setLongitude(16.4);
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A zone holding a multi-channel blind, stored as ZoneCreationActivity and AddDeviceActivity do.
        zone = ZoneContentsTest.zone("Lounge", 48.2, 16.4);
        blindId = BlindMultiChannelTest.store("BND-M01", "Blind MultiChannel");
        Host.signIn(Host.start());
    }

    /**
     * Writes a rule directly, as if saved earlier. A null closeUpon stores the close flag as 0
     * with "Upon Entry" as placeholder text. The place is Vienna at 48.1, 16.3, unlike the phone's
     * fix, so the edit test can tell the stored place is kept.
     */
    private void storeGeofence(int id, String channel, String openUpon, int openMile, String closeUpon, int closeMile) {
        GeoFenceDB db = new GeoFenceDB(app);
        db.open();
        db.createGeofence(app, id, blindId, channel, 1, openUpon, openMile, closeUpon == null ? 0 : 1,
                closeUpon == null ? "Upon Entry" : closeUpon, closeMile, "Vienna", 48.1, 16.3);
        db.close();
    }

    /**
     * Rules stored for this test's blind, read with a fresh handle after the screens have written
     * theirs.
     */
    private List<GeoFence> stored() {
        GeoFenceDB db = new GeoFenceDB(app);
        db.open();
        List<GeoFence> all = db.getAllGeofences(blindId);
        db.close();
        return all;
    }

    /** The blind's screen as ZoneContentsActivity's tile tap opens it, then its Geofence button. */
    private GeoFenceActivity openGeofences() {
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        // The stored row is turned into its child type before it is copied into the intent, as the
        // zone screen's tile tap would pass it.
        Device blind = Device.toChildrenType(deviceDB.getDevice(blindId));
        deviceDB.close();
        Intent intent = new Intent(app, BlindMultiChannelActivity.class)
                .putExtra("Device", new Device(blind)).putExtra("Zone", zone);
        Activity blindScreen = Robolectric.buildActivity(BlindMultiChannelActivity.class, intent).setup().get();
        Host.click(blindScreen, "Geofence");
        return Host.next(blindScreen, GeoFenceActivity.class);
    }

    /**
     * Asks the adapter for a fresh view with no view to reuse, so a row's binding is checked
     * without waiting for the grid's layout.
     */
    private static View row(Activity list, int pos) {
        GridView grid = (GridView) list.findViewById(R.id.geofenceGrid);
        return grid.getAdapter().getView(pos, null, grid);
    }

    @Test
    public void listShowsTheDevicesGeofences() {
        // The first rule has channel 2 and both an open and a close rule. The second has channel
        // "d" and, with a null close, only an open rule.
        storeGeofence(7, "2", "Upon Entry", 3, "Upon Exit", 5);
        storeGeofence(8, "d", "Upon Exit", 1, null, 0);
        GeoFenceActivity list = openGeofences();
        assertEquals(2, ((GridView) list.findViewById(R.id.geofenceGrid)).getAdapter().getCount());

        View first = row(list, 0);
        // A distance is shown as its number plus " Miles"; the edit test shows that 1 also reads
        // "1 Miles".
        assertEquals("3 Miles", text(first, R.id.geofenceOpenMile));
        assertEquals("5 Miles", text(first, R.id.geofenceCloseMile));
        assertEquals("CH 2", text(first, R.id.geofenceDeviceChannelOpen));
        // imageView2 follows the close rule: here "Upon Exit".
        assertEquals(R.drawable.upon_exit, shadowOf(((ImageView) first.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        View second = row(list, 1);
        // The second row hides both the channel and the whole close block, leaving only its open
        // rule's exit icon below.
        assertEquals(View.GONE, second.findViewById(R.id.geofenceDeviceChannelOpen).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.geofenceCloseLayout).getVisibility());
        assertEquals(R.drawable.upon_exit, shadowOf(((ImageView) second.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
    }

    /** Fills the form as the user would and saves; returns the list it goes back to. */
    private static GeoFenceActivity save(GeofenceCreationActivity form, String channel, String openMile, int closeUpon,
                                         String closeMile) {
        ((EditText) form.findViewById(R.id.geofenceDeviceChannel)).setText(channel);
        // Each checkbox is clicked once, toggling it from the form's starting state before its
        // miles are typed.
        form.findViewById(R.id.openCheckBox).performClick();
        ((EditText) form.findViewById(R.id.openMile)).setText(openMile);
        form.findViewById(R.id.closeCheckBox).performClick();
        // closeUpon is the id of the close radio button to choose: entry or exit.
        form.findViewById(closeUpon).performClick();
        ((EditText) form.findViewById(R.id.closeMile)).setText(closeMile);
        form.findViewById(R.id.saveBtn).performClick();
        return Host.next(form, GeoFenceActivity.class);
    }

    @Test
    public void addingAGeofenceSavesItAtThePhonesPlace() {
        GeoFenceActivity list = openGeofences();
        list.findViewById(R.id.addNewGeofence).performClick();
        GeofenceCreationActivity form = Host.next(list, GeofenceCreationActivity.class);
        // The form has a map only once it is ready; its camera reaching 48.2 shows it centred on
        // the phone's fix from setUp.
        Host.waitFor(() -> form.googleMap != null && form.googleMap.getCameraPosition().target.latitude == 48.2);
        assertEquals(View.VISIBLE, form.findViewById(R.id.geofenceRelatative).getVisibility());

        list = save(form, "3", "4", R.id.closeUponExitRadio, "6");
        View row = row(list, 0);
        assertEquals("CH 3", text(row, R.id.geofenceDeviceChannelClose));
        assertEquals("4 Miles", text(row, R.id.geofenceOpenMile));
        assertEquals("6 Miles", text(row, R.id.geofenceCloseMile));
        GeoFence saved = stored().get(0);
        // No open radio is chosen in save, so "Upon Entry" is the open rule the form stores by
        // default.
        assertEquals("Upon Entry", saved.getGeofenceOpenUponEntry());
        assertEquals("Upon Exit", saved.getGeofenceCloseUponEntry());
        // 16.4 is the fix's longitude, not the 16.3 that storeGeofence uses.
        assertEquals(16.4, saved.getLongitude(), 1e-9);
    }

    @Test
    public void savingARuleWithNoMilesStoresZero() {
        GeoFenceActivity list = openGeofences();
        list.findViewById(R.id.addNewGeofence).performClick();
        // Empty channel and empty open miles: the row then reads 0 miles and shows no open
        // channel.
        list = save(Host.next(list, GeofenceCreationActivity.class), "", "", R.id.closeUponEntryRadio, "2");
        View row = row(list, 0);
        assertEquals("0 Miles", text(row, R.id.geofenceOpenMile));
        assertEquals(View.GONE, row.findViewById(R.id.geofenceDeviceChannelOpen).getVisibility());
    }

    /** The row as the grid shows it, after every row has been bound. */
    private static View shownRow(GeoFenceActivity list, int pos) {
        GridView grid = (GridView) list.findViewById(R.id.geofenceGrid);
        // Unlike row, the grid's own laid-out children carry the edit and delete listeners, so
        // this waits for one child per item.
        Host.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount());
        return grid.getChildAt(pos);
    }

    @Test
    public void editingChangesTheTouchedGeofence() {
        storeGeofence(7, "2", "Upon Entry", 3, "Upon Exit", 5);
        storeGeofence(8, "4", "Upon Exit", 1, null, 0);
        GeoFenceActivity list = openGeofences();
        shownRow(list, 0).findViewById(R.id.geofenceEdit).performClick();
        GeofenceCreationActivity form = Host.next(list, GeofenceCreationActivity.class);
        // The form opens filled from the touched rule: channel 2 and open miles 3.
        assertEquals("2", ((EditText) form.findViewById(R.id.geofenceDeviceChannel)).getText().toString());
        assertEquals("3", ((EditText) form.findViewById(R.id.openMile)).getText().toString());

        ((EditText) form.findViewById(R.id.openMile)).setText("9");
        form.findViewById(R.id.saveBtn).performClick();
        list = Host.next(form, GeoFenceActivity.class);
        assertEquals("9 Miles", text(row(list, 0), R.id.geofenceOpenMile));
        assertEquals("1 Miles", text(row(list, 1), R.id.geofenceOpenMile));
        // The edited rule keeps its stored place (48.1), not the phone's fix (48.2).
        assertEquals(48.1, stored().get(0).getLatitude(), 1e-9);
        assertEquals("Vienna", stored().get(0).getLocation());
    }

    @Test
    public void deletingRemovesTheTouchedGeofence() {
        storeGeofence(7, "2", "Upon Entry", 3, "Upon Exit", 5);
        storeGeofence(8, "4", "Upon Exit", 1, null, 0);
        GeoFenceActivity list = openGeofences();
        shownRow(list, 0).findViewById(R.id.geofenceDelete).performClick();
        // The list shrinks at once, without the screen being opened again.
        assertEquals(1, ((GridView) list.findViewById(R.id.geofenceGrid)).getAdapter().getCount());
        assertEquals("CH 4", text(shownRow(list, 0), R.id.geofenceDeviceChannelOpen));
        // Rule 8 is left, so the delete hit row 0's rule and not the other one.
        assertEquals(8, stored().get(0).getGeoFenceID());
    }

    @Test
    public void backOnTheFormAfterSavingSavesAgain() {
        GeoFenceActivity list = openGeofences();
        list.findViewById(R.id.addNewGeofence).performClick();
        GeofenceCreationActivity form = Host.next(list, GeofenceCreationActivity.class);
        // save returns to the list; going back shows the same form again, still in its saved
        // state.
        Host.back(save(form, "3", "4", R.id.closeUponExitRadio, "6"), form);
        form.findViewById(R.id.saveBtn).performClick();
        // A second save from that form adds a new row instead of updating the first.
        assertEquals(2, stored().size());
    }
}
