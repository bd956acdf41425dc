/*
 * Robolectric tests of adding a device from a zone's screen. Each test first makes the devices to
 * be found available: it advertises Bluetooth peripherals or creates a LanThermostat. It then
 * opens the add screen from the zone's add button and advances the main looper past the scan time.
 * From there it drives the make and model lists, the text fields and the save button. Results are
 * checked in the zone's grid, in ZoneContentsTest.stored, or on the thermostat screen opened from
 * the new tile.
 */
package com.TorteRel;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.Thermostat.ThermostatActivity;
import com.TorteRel.standin.LanThermostat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    @Before
    public void setUp() {
        // Every test here starts from the zone state prepared by ZoneContentsTest.kitchen.
        ZoneContentsTest.kitchen();
    }

    /** Opens the zone's add screen and lets its 5 s Bluetooth scan end. */
    private static AddDeviceActivity openAddScreenAfterItsScan() {
        ZoneContentsActivity zone = ZoneContentsTest.openZone();
        zone.findViewById(R.id.addNewDevice).performClick();
        AddDeviceActivity add = Host.next(zone, AddDeviceActivity.class);
        // Robolectric's main looper runs delayed work only when idled. Advancing 5 seconds runs
        // everything the screen posted within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return add;
    }

    @Test
    public void addingADeviceStoresItInTheZone() {
        // The second peripheral reuses ZoneContentsTest.ADDRESS, and the count of 1 below expects
        // only BND-S2 to be offered.
        Host.peripheral("BND-S2", "00:11:22:33:44:66");
        Host.peripheral("HZN-Lamp", ZoneContentsTest.ADDRESS);
        AddDeviceActivity add = openAddScreenAfterItsScan();

        ListView choices = (ListView) add.findViewById(R.id.choices);
        assertEquals(1, choices.getAdapter().getCount()); // the toggle is not offered
        shadowOf(choices).clickFirstItemContainingText("BND-S2");
        // The models list follows the chosen make, as aMakeOfNoKnownTypeOffersNoModels shows, so
        // the make is clicked first.
        shadowOf((ListView) add.findViewById(R.id.models)).clickFirstItemContainingText("Somfy1Channel");
        ((EditText) add.findViewById(R.id.descriptionField)).setText("Patio");
        ((EditText) add.findViewById(R.id.etDealer)).setText("Shop");
        add.findViewById(R.id.saveButton).performClick();

        // Saving opens the zone screen again, and its grid should now hold exactly the new device.
        ZoneContentsActivity zone = ZoneContentsTest.settled(Host.next(add, ZoneContentsActivity.class));
        assertEquals(1, ZoneContentsTest.grid(zone).getAdapter().getCount());
        Device blind = ZoneContentsTest.stored().get(0);
        // Joins six stored fields into one string, so a mismatch shows all of them at once. The
        // type Blind was never entered on the screen.
        assertEquals("BND-S2 Blind Somfy1Channel 00:11:22:33:44:66 Patio Shop", blind.getName() + " " + blind.getType()
                + " " + blind.getModel() + " " + blind.getDeviceAddress() + " " + blind.getDescription() + " " + blind.getDealer());
    }

    @Test
    public void aThermostatOnTheNetworkIsOfferedAndItsTileOpensIt() {
        // The LanThermostat is created for the add screen to find on the network, and no reference
        // to it is kept.
        new LanThermostat(ThermostatLanTest.NAME);
        AddDeviceActivity add = openAddScreenAfterItsScan();
        // Waits for the heading to read Choose the make before reading the list, since the network
        // result can arrive after the scan time has passed.
        Host.waitFor(() -> Host.text(add, R.id.addDev_choose_make).equals("Choose the make"));

        ListView choices = (ListView) add.findViewById(R.id.choices);
        assertEquals(ThermostatLanTest.NAME, choices.getAdapter().getItem(0));
        shadowOf(choices).clickFirstItemContainingText(ThermostatLanTest.NAME);
        ListView models = (ListView) add.findViewById(R.id.models);
        assertEquals(1, models.getAdapter().getCount());
        shadowOf(models).clickFirstItemContainingText("SMT-770");
        add.findViewById(R.id.saveButton).performClick();

        // Reaching the reading 21.5° through the new tile checks that the saved device leads to
        // the network thermostat.
        ThermostatActivity screen = ThermostatLanTest.openTile(Host.next(add, ZoneContentsActivity.class));
        Host.waitFor(() -> Host.text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
    }

    @Test
    public void aPhoneWithoutBluetoothStillSearchesTheNetwork() {
        new LanThermostat(ThermostatLanTest.NAME);
        ZoneContentsActivity zone = ZoneContentsTest.openZone();
        // Bluetooth is switched off after the zone opens and before the add button is pressed, so
        // only the add screen meets a phone without Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        zone.findViewById(R.id.addNewDevice).performClick();
        // The add screen is built from the intent the zone started and taken through setup to the
        // resumed state.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.waitFor(() -> Host.text(add, R.id.addDev_choose_make).equals("Choose the make"));
        assertEquals(ThermostatLanTest.NAME, ((ListView) add.findViewById(R.id.choices)).getAdapter().getItem(0));
    }

    @Test
    public void aMakeOfNoKnownTypeOffersNoModels() {
        Host.peripheral("BND-01", "00:11:22:33:44:66");
        AddDeviceActivity add = openAddScreenAfterItsScan();
        shadowOf((ListView) add.findViewById(R.id.choices)).clickFirstItemContainingText("BND-01");
        // The models adapter exists but is empty for this make.
        assertEquals(0, ((ListView) add.findViewById(R.id.models)).getAdapter().getCount());
    }
}
