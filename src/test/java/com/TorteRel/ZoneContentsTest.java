/*
 * Exercises ZoneContentsActivity on zone 1. The tests cover the scan marking found devices blue
 * and the rest silver, toggle and log-fire tiles acting on a BlePeripheral, unanswered commands
 * ending in toasts, the log fire's low-battery warning, and removal and cloud flags from the
 * context menu. A stored device starts at address "Unknown". Tests put a peripheral advertising
 * its name at ADDRESS in range, then wait for its dot to turn blue before tapping. Other test
 * classes open their devices through these same static helpers.
 */
package com.TorteRel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.TorteRel.Device.Device;
import com.TorteRel.standin.BlePeripheral;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ZoneDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The zone's devices: the grid and its scan, the tiles that act over Bluetooth, the context menu. */
@RunWith(RobolectricTestRunner.class)
public class ZoneContentsTest {
    /**
     * One address serves every peripheral in this class; each test puts at most one device in
     * range.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        kitchen();
    }

    /** The stand-ins in place and a zone, the kitchen, stored with its weather as a new zone is. */
    static void kitchen() {
        Host.install();
        zone("Kitchen", 51.5, -0.1);
        Host.storeWeather();
    }

    /** Stores zone 1, at Home, with the given name and place. */
    static Zone zone(String name, double latitude, double longitude) {
        ZoneDB zoneDB = new ZoneDB(RuntimeEnvironment.getApplication());
        zoneDB.open();
        // The zone id is fixed at 1, which is why stored() reads zone 1 and openZone taps grid
        // position 0.
        Zone zone = zoneDB.createZone(1, name, "Home", latitude, longitude);
        zoneDB.close();
        return zone;
    }

    /** Stores a device in the kitchen, as the phone holds it once added, at no address until a scan finds it. */
    static void store(String name, String type) {
        Host.storeDevice(name, type, "Unknown");
    }

    static List<Device> stored() {
        DeviceDB deviceDB = new DeviceDB(RuntimeEnvironment.getApplication());
        deviceDB.open();
        // Leaves out the weather row that kitchen() stores, so index 0 is the first device tile.
        List<Device> devices = deviceDB.getAllDevicesWithoutWeatherByZone(1);
        deviceDB.close();
        return devices;
    }

    /** Signs in, opens the kitchen and waits until its tiles take taps. */
    static ZoneContentsActivity openZone() {
        ZonesActivity zones = Host.signIn(Host.start());
        // The kitchen is the only zone, so it is the tile at position 0.
        shadowOf((GridView) zones.findViewById(R.id.zoneGrid)).performItemClick(0);
        return settled(Host.next(zones, ZoneContentsActivity.class));
    }

    static ZoneContentsActivity settled(ZoneContentsActivity zone) {
        // Taps wait until pbProtection is GONE. Tests also settle the new screen that replaces
        // this one after a removal.
        Host.waitFor(() -> zone.findViewById(R.id.pbProtection).getVisibility() == View.GONE);
        return zone;
    }

    static GridView grid(ZoneContentsActivity zone) {
        return (GridView) zone.findViewById(R.id.lists);
    }

    static View tile(ZoneContentsActivity zone, int position) {
        // Passing no view to reuse builds a fresh tile from the adapter's current data on each
        // call.
        return grid(zone).getAdapter().getView(position, null, grid(zone));
    }

    static int dot(ZoneContentsActivity zone, int position) {
        // Returns the drawable resource the indicator came from: dot_blue once the scan found the
        // device, dot_silver otherwise.
        return shadowOf(((ImageView) tile(zone, position).findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId();
    }

    /** Stores the device, puts it in range answering nothing, taps its tile and waits for the toast. */
    static BlePeripheral tapASilentTile(String name, String type) {
        store(name, type);
        BlePeripheral silent = new BlePeripheral(name, ADDRESS) {
            @Override
            protected byte[] answer(byte[] written) {
                return null;
            }
        }.advertise();
        ZoneContentsActivity zone = openZone();
        Host.waitFor(() -> dot(zone, 0) == R.drawable.dot_blue);
        shadowOf(grid(zone)).performItemClick(0);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        return silent;
    }

    /** Long-presses the tile and picks the item of its context menu. */
    static void menu(ZoneContentsActivity zone, int position, String item) {
        // Uses the laid-out child rather than an adapter view, so the long press reaches the grid
        // item that owns the context menu.
        grid(zone).getChildAt(position).performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).clickFirstItemContainingText(item);
    }

    @Test
    public void aDeviceFoundByTheScanShowsConnected() {
        store("HZN-Lamp", "Toggle");
        store("BND-S2", "Blind");
        Host.peripheral("HZN-Lamp", ADDRESS);
        ZoneContentsActivity zone = openZone();
        Host.waitFor(() -> dot(zone, 0) == R.drawable.dot_blue);
        // The second device has no peripheral in range, so its dot stays silver.
        assertEquals(R.drawable.dot_silver, dot(zone, 1));
        assertEquals(View.VISIBLE, tile(zone, 0).findViewById(R.id.device_item_wrapper).getVisibility());
    }

    @Test
    public void aToggleTileFlipsThePin() {
        store("HZN-Lamp", "Toggle");
        BlePeripheral lamp = Host.peripheral("HZN-Lamp", ADDRESS);
        ZoneContentsActivity zone = openZone();
        Host.waitFor(() -> dot(zone, 0) == R.drawable.dot_blue);
        shadowOf(grid(zone)).performItemClick(0);
        // The second tap comes only after the lamp has disconnected from the first. Turning on
        // sets BEFC to 3FF, and turning off sets AFTC to 000.
        Host.waitFor(() -> "1".equals(lamp.pins.get("B")) && !lamp.isConnected());
        assertEquals("3FF", lamp.settings.get("BEFC"));
        shadowOf(grid(zone)).performItemClick(0);
        Host.waitFor(() -> "0".equals(lamp.pins.get("B")) && !lamp.isConnected());
        assertEquals("000", lamp.settings.get("AFTC"));
    }

    @Test
    public void aCommandWithNoReplyInTimeFailsTheTile() {
        BlePeripheral lamp = tapASilentTile("HZN-Lamp", "Toggle");
        assertEquals("Action Task failed, selected_dev:HZN-Lamp", ShadowToast.getTextOfLatestToast());
        // Pin B was never written, so the unanswered command changed nothing on the device.
        assertFalse(lamp.pins.containsKey("B"));
    }

    @Test
    public void aLogFireBelow77WarnsOfItsBattery() {
        BlePeripheral fire = tapALogFireLowOnBattery();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("LOW BATTERY WARNING", shadowOf(warning).getTitle().toString());
        assertTrue(shadowOf(warning).getMessage().toString().contains("3 x AAA BATTERIES"));
        // The fire is already on before OK is pressed; the warning does not hold back the command.
        assertEquals("1", fire.pins.get("B"));
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !fire.isConnected());
        assertEquals("On", stored().get(0).getState());
        // The peripheral's battery level of 60 is stored with the device.
        assertEquals(60, stored().get(0).getBattery_level());
    }

    @Test
    public void removingADevice() {
        store("HZN-Lamp", "Toggle");
        store("BND-S2", "Blind");
        ZoneContentsActivity zone = openZone();
        menu(zone, 0, "Remove device");
        // Removing a device starts a new zone screen, so the test takes that instance and lets it
        // settle before reading its grid.
        zone = settled(Host.next(zone, ZoneContentsActivity.class));
        assertEquals(1, grid(zone).getAdapter().getCount());
        assertEquals("BND-S2", stored().get(0).getName());
        // The remaining tile's own delete view removes it at once, from both the grid and the
        // database.
        tile(zone, 0).findViewById(R.id.tvDelete).performClick();
        assertEquals(0, grid(zone).getAdapter().getCount());
        assertEquals(0, stored().size());
    }

    @Test
    public void cloudOnAndOff() {
        store("BND-S2", "Blind");
        ZoneContentsActivity zone = openZone();
        menu(zone, 0, "Cloud on");
        // The cloud flag is stored as the strings "On" and "Off".
        assertEquals("On", stored().get(0).getIsCloudConnected());
        menu(zone, 0, "Cloud off");
        assertEquals("Off", stored().get(0).getIsCloudConnected());
    }

    @Test
    public void aLogFireWarningPutAsideWithBackEndsTheTapToo() {
        BlePeripheral fire = tapALogFireLowOnBattery();
        // Cancelling the dialog, as Back does, still lets the tap finish: the fire disconnects and
        // its stored state is On.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Host.waitFor(() -> !fire.isConnected());
        assertEquals("On", stored().get(0).getState());
    }

    private BlePeripheral tapALogFireLowOnBattery() {
        store("H&G-1", "Log Fire");
        BlePeripheral fire = Host.peripheral("H&G-1", ADDRESS);
        // A level of 60 is below 77, so the tap raises the warning dialog this helper waits for.
        fire.battery = 60;
        ZoneContentsActivity zone = openZone();
        Host.waitFor(() -> dot(zone, 0) == R.drawable.dot_blue);
        shadowOf(grid(zone)).performItemClick(0);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return fire;
    }

    @Test
    public void aLogFireCommandWithNoReplyInTimeFailsTheTile() {
        tapASilentTile("H&G-1", "Log Fire");
        assertEquals("Action Task failed, selected_dev:H&G-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tilesThatDoNothingLeaveTheOthersTappable() {
        // Tile 0, the demo device, and tile 1, the unfound fan, are tapped between lamp taps. The
        // lamp at position 2 must still toggle each time, so those taps must not leave the grid
        // blocked.
        store("Demo Blind", "Demo");
        store("HZN-Fan", "Toggle");
        store("HZN-Lamp", "Toggle");
        BlePeripheral lamp = Host.peripheral("HZN-Lamp", ADDRESS);
        ZoneContentsActivity zone = openZone();
        Host.waitFor(() -> dot(zone, 2) == R.drawable.dot_blue);
        shadowOf(grid(zone)).performItemClick(0);
        shadowOf(grid(zone)).performItemClick(2);
        Host.waitFor(() -> "1".equals(lamp.pins.get("B")) && !lamp.isConnected());
        shadowOf(grid(zone)).performItemClick(1);
        shadowOf(grid(zone)).performItemClick(2);
        Host.waitFor(() -> "0".equals(lamp.pins.get("B")) && !lamp.isConnected());
    }

    @Test
    public void comingBackFromAnotherScreenReplacesThisOne() {
        ZoneContentsActivity zone = openZone();
        zone.findViewById(R.id.addNewDevice).performClick();
        // After Host.back returns from AddDeviceActivity, the original zone screen is finishing.
        Host.back(Host.next(zone, AddDeviceActivity.class), zone);
        assertTrue(zone.isFinishing());
    }
}
