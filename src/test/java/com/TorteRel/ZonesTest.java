/*
 * Robolectric tests that drive the zone list and zone creation screens through Host's helpers,
 * then check both the views and what ZoneDB and DeviceDB hold. Most tests sign in from a fresh
 * start, open a new zone and wait until its address field is filled, then type an address, save,
 * edit or delete. Saving a new zone goes through Save and then Agree on the privacy policy, while
 * saving an edit returns straight to the zone list. The storage helpers open their own database
 * handle and close it after each read, so assertions see what was written rather than an
 * activity's in-memory list.
 */
package com.TorteRel;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.Login.LoginActivity;
import com.TorteRel.Device.Device;
import com.TorteRel.standin.Geocoding;
import com.google.android.gms.maps.model.LatLng;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ZoneDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.TorteRel.Host.tap;
import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    /**
     * JUnit runs this before every test, so each test starts from Host.install()'s setup.
     */
    @Before
    public void setUp() {
        Host.install();
    }

    /** Opens a new zone and waits for the address of where the phone is. */
    private static ZoneCreationActivity newZone(ZonesActivity zones) {
        tap(zones, "Add zone");
        ZoneCreationActivity creation = Host.next(zones, ZoneCreationActivity.class);
        // The address field is empty until the phone's place has been looked up, so callers that
        // read or replace it would otherwise race that lookup.
        Host.waitFor(() -> !text(creation, R.id.fullAddressValue).isEmpty());
        return creation;
    }

    /** A new zone whose address was typed as "high street", once it has been placed in Oxford. */
    private static ZoneCreationActivity newZoneTypedInOxford() {
        ZoneCreationActivity creation = newZone(Host.signIn(Host.start()));
        EditText address = (EditText) creation.findViewById(R.id.fullAddressValue);
        address.setText("high street");
        // Sending IME_ACTION_DONE is what makes the screen act on the typed address; setText alone
        // does not trigger the lookup.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait ends only when the place label reads Oxford, so callers can assert on the
        // looked-up address and the camera at once.
        Host.waitFor(() -> text(creation, R.id.zoneLocationValue).equals("Oxford"));
        return creation;
    }

    /**
     * Covers the new-zone path only: after Save it taps Agree on the privacy policy before
     * expecting the zone list.
     */
    private static ZonesActivity save(ZoneCreationActivity creation, String name) {
        ((EditText) creation.findViewById(R.id.zoneNameValue)).setText(name);
        tap(creation, "Save");
        tap(creation, "Agree");
        return Host.next(creation, ZonesActivity.class);
    }

    private static List<Zone> storedZones() {
        // A fresh handle on the application context reads what was committed, independent of any
        // activity's copy; it is closed again before returning.
        ZoneDB zoneDB = new ZoneDB(RuntimeEnvironment.getApplication());
        zoneDB.open();
        List<Zone> zones = zoneDB.getAllZones();
        zoneDB.close();
        return zones;
    }

    private static List<Device> storedDevices(int zoneID) {
        DeviceDB deviceDB = new DeviceDB(RuntimeEnvironment.getApplication());
        deviceDB.open();
        List<Device> devices = deviceDB.getAllDevicesByZone(zoneID);
        deviceDB.close();
        return devices;
    }

    private static GridView grid(ZonesActivity zones) {
        GridView grid = (GridView) zones.findViewById(R.id.zoneGrid);
        // Running the pending main-thread work lets the grid lay out its cells, so getChildAt
        // returns views for callers.
        shadowOf(zones.getMainLooper()).idle();
        return grid;
    }

    /** Long-presses the zone and chooses the item of its menu. */
    private static void choose(ZonesActivity zones, int position, String item) {
        grid(zones).getChildAt(position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every item whose text equals the wanted one is clicked, with no early exit; if none
        // matches, nothing is clicked.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i).toString().equals(item)) {
                menu.getListView().performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void signingOutOfThePoolOpensSignInAndSigningInReturnsToTheZones() {
        ZoneCreationActivity creation = newZone(Host.signIn(Host.start()));
        // Signing out from the creation screen must lead to LoginActivity, and a new start must
        // then sign in and reach the zones again.
        tap(creation, "Sign out");
        Host.next(creation, LoginActivity.class);
        Host.signIn(Host.start());
    }

    @Test
    public void helpShowsTheHelpPage() throws Exception {
        ZonesActivity zones = Host.signIn(Host.start());
        tap(zones, "Help");
        HelpZonesActivity help = Host.next(zones, HelpZonesActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.helpPage)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help/help.html", url);
        // Opening the asset throws if help/help.html is absent, so the test fails when the URL
        // points at a file that is not packaged.
        help.getAssets().open("help/help.html").close();
    }

    @Test
    public void aNewZoneStartsWhereThePhoneIs() {
        ZoneCreationActivity creation = newZone(Host.signIn(Host.start()));
        assertEquals("New Zone", text(creation, R.id.headerTitle));
        // London and latitude 51.5007 come from the phone's last fix; the 1e-9 tolerance demands
        // the exact value, not a nearby one.
        assertEquals("London", text(creation, R.id.zoneLocationValue));
        assertEquals("Parliament Square, London SW1P 3BD", text(creation, R.id.fullAddressValue));
        assertEquals(51.5007, creation.googleMap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void anAddressTypedMovesTheMapThereAndMyLocationBack() {
        ZoneCreationActivity creation = newZoneTypedInOxford();
        assertEquals("1 High Street, Oxford OX1 4AP", text(creation, R.id.fullAddressValue));
        LatLng target = creation.googleMap.getCameraPosition().target;
        assertEquals(51.7520, target.latitude, 1e-9);
        assertEquals(-1.2577, target.longitude, 1e-9);

        // My location must undo the typed address: the label returns to London and the camera to
        // 51.5007.
        tap(creation, "My location");
        Host.waitFor(() -> text(creation, R.id.zoneLocationValue).equals("London"));
        assertEquals(51.5007, creation.googleMap.getCameraPosition().target.latitude, 1e-9);
        Zone saved = save(creation, "Kitchen").zones.get(0);
        // The saved zone takes the camera's current target, London's 51.5007, -0.1246, not the
        // Oxford address typed earlier.
        assertEquals(51.5007, saved.getLatitude(), 1e-9);
        assertEquals(-0.1246, saved.getLongitude(), 1e-9);
    }

    @Test
    public void anAddressNotFoundLeavesTheMapAndTheFields() {
        ZoneCreationActivity creation = newZone(Host.signIn(Host.start()));
        EditText address = (EditText) creation.findViewById(R.id.fullAddressValue);
        address.setText("Nowhere Lane");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waiting until the address appears in Geocoding.ASKED only proves the lookup was made;
        // idling the looper next lets any posted reply run before the assertions.
        Host.waitFor(() -> Geocoding.ASKED.contains("Nowhere Lane"));
        shadowOf(creation.getMainLooper()).idle();
        // A failed lookup changes neither the place label, the typed text nor the camera, and
        // saving still stores London's latitude.
        assertEquals("London", text(creation, R.id.zoneLocationValue));
        assertEquals("Nowhere Lane", address.getText().toString());
        assertEquals(51.5007, creation.googleMap.getCameraPosition().target.latitude, 1e-9);
        Zone saved = save(creation, "Kitchen").zones.get(0);
        assertEquals(51.5007, saved.getLatitude(), 1e-9);
    }

    @Test
    public void savingShowsThePrivacyPolicyUntilAgreedAndStoresTheZoneWithItsWeather() throws Exception {
        ZoneCreationActivity creation = newZone(Host.signIn(Host.start()));
        ((EditText) creation.findViewById(R.id.zoneNameValue)).setText("Kitchen");
        tap(creation, "Save");
        assertTrue(text(creation, R.id.contentPrivacyPolicy).startsWith("Privacy policy"));
        // Disagree must leave storage empty; the zone is stored only once Agree is tapped.
        tap(creation, "Disagree");
        assertTrue(storedZones().isEmpty());
        assertEquals(null, Host.follow(null));

        ZonesActivity zones = save(creation, "Kitchen");
        View cell = grid(zones).getChildAt(0);
        assertEquals("Kitchen", text(cell, R.id.zoneName));
        assertEquals("London", text(cell, R.id.zoneLocationField));
        Zone zone = storedZones().get(0);
        assertEquals(-0.1246, zone.getLongitude(), 1e-9);
        // Saving a zone also stores a device for it, and the first of that zone's devices has type
        // Weather.
        assertEquals("Weather", storedDevices(zone.getZoneID()).get(0).getType());
    }

    @Test
    public void savingEmptyFieldsWithNoKnownLocationStoresTheDefaults() {
        // Only the GPS fix is cleared, so this test also relies on the network and passive
        // providers having no fix for the toast to appear.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ZonesActivity zones = Host.signIn(Host.start());
        tap(zones, "Add zone");
        ZoneCreationActivity creation = Host.next(zones, ZoneCreationActivity.class);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Last Location available, Please check your location service.", ShadowToast.getTextOfLatestToast());
        // An empty name with no location stores "default" as both name and place, and latitude
        // -8.783195.
        Zone zone = save(creation, "").zones.get(0);
        assertEquals("default", zone.getName());
        assertEquals("default", zone.getLocation());
        assertEquals(-8.783195, zone.getLatitude(), 1e-9);
    }

    @Test
    public void editingAZoneKeepsItsPlace() {
        ZonesActivity zones = save(newZone(Host.signIn(Host.start())), "Kitchen");
        // Edit reopens the same creation screen, titled Edit Zone and filled with the zone's name.
        choose(zones, 0, "Edit");
        ZoneCreationActivity edit = Host.next(zones, ZoneCreationActivity.class);
        assertEquals("Edit Zone", text(edit, R.id.headerTitle));
        assertEquals("Kitchen", text(edit, R.id.zoneNameValue));
        ((EditText) edit.findViewById(R.id.zoneNameValue)).setText("Pantry");
        tap(edit, "Save");
        zones = Host.next(edit, ZonesActivity.class);
        assertEquals("Pantry", text(grid(zones).getChildAt(0), R.id.zoneName));
        // Renaming updates the zone in place: storage still holds one zone at London's latitude.
        assertEquals(1, storedZones().size());
        assertEquals(51.5007, storedZones().get(0).getLatitude(), 1e-9);
    }

    @Test
    public void deletingAZoneRemovesItAndItsDevices() {
        ZonesActivity zones = save(newZone(Host.signIn(Host.start())), "Kitchen");
        // The ID is read before deleting, because afterwards the list has no zone to read it from.
        int zoneID = zones.zones.get(0).getZoneID();
        choose(zones, 0, "Delete");
        assertEquals(0, grid(zones).getAdapter().getCount());
        assertTrue(storedZones().isEmpty());
        // Deleting must remove the zone's devices as well, including the one stored on save.
        assertTrue(storedDevices(zoneID).isEmpty());
    }

    @Test
    public void backOnTheNewZoneAfterSavingKeepsTheTypedPlaceAndSavesAgain() {
        ZoneCreationActivity creation = newZoneTypedInOxford();
        // Going back from the zone list returns to the same creation screen, which still holds the
        // typed Oxford address.
        Host.back(save(creation, "Kitchen"), creation);
        tap(creation, "Save");
        // A second Save stores another zone, so index 1 is the new one, placed at Oxford's
        // 51.7520.
        assertEquals(2, storedZones().size());
        assertEquals("Oxford", storedZones().get(1).getLocation());
        assertEquals(51.7520, storedZones().get(1).getLatitude(), 1e-9);
    }

    @Test
    public void storingAZoneUnderATakenIdStoresNothing() {
        ZoneContentsTest.zone("Kitchen", 51.5, -0.1);
        // A second zone under the taken ID gives null, and the first stored zone still reads
        // Kitchen.
        assertEquals(null, ZoneContentsTest.zone("Pantry", 51.7, -1.2));
        assertEquals("Kitchen", storedZones().get(0).getName());
    }
}
