package com.TorteRel;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.Login.LoginActivity;
import com.TorteRel.Device.Blind.BlindMultiChannelActivity;
import com.TorteRel.Device.Blind.BlindSettingsActivity;
import com.TorteRel.Schedule.SchedulesActivity;
import com.TorteRel.Device.Device;
import com.TorteRel.standin.HubShadow;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.RecordDB;
import com.torvoto.db.ZoneDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlindMultiChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HubShadow hub;
    private Zone zone;

    @Before
    public void setUp() {
        Host.install();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ZoneDB zoneDB = new ZoneDB(app);
        zoneDB.open();
        zone = zoneDB.createZone(1, "Lounge", "Home", 48.2, 16.4);
        zoneDB.close();
    }

    @After
    public void tearDown() {
        if (hub != null) hub.close();
    }

    /** Stores a device as AddDeviceActivity (or, for a hub, WifiControllerActivity) does. */
    private int store(String name, String type) {
        RecordDB recordDB = new RecordDB(app);
        DeviceDB deviceDB = new DeviceDB(app);
        recordDB.open();
        deviceDB.open();
        int id = recordDB.getDeviceNumber() + 1;
        deviceDB.createDevice(app, id, 1, "default_make", name, type, "model", "Off", "00:11:22:33:44:55",
                "default_password", 0, "default", "", "Channel 1", 0, "Channel 2", 0, "Channel 3", 0, "Channel 4", 0,
                "Channel 5", 0);
        recordDB.updateDevice(id);
        deviceDB.close();
        recordDB.close();
        return id;
    }

    /** Signs in, opens the zone and taps the device's tile once the zone's scan is over. */
    private BlindMultiChannelActivity openFromZone() {
        LoginActivity login = Host.next(Host.start(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText("ann");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.bLogin).performClick();
        ZonesActivity zones = Host.next(login, ZonesActivity.class);
        GridView zoneGrid = (GridView) zones.findViewById(R.id.zoneGrid);
        zoneGrid.performItemClick(zoneGrid.getChildAt(0), 0, 0);
        ZoneContentsActivity contents = Host.next(zones, ZoneContentsActivity.class);
        GridView grid = (GridView) contents.findViewById(R.id.lists);
        Host.waitFor(() -> !contents.isFinishing() && grid.getChildCount() > 0);
        Device tile = (Device) grid.getAdapter().getItem(0);
        Host.waitFor(() -> tile.isConnected() || tile.isCloudInternetConnected() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final Activity[] shown = {contents};
        Host.waitFor(() -> (shown[0] = Host.follow(contents)) != contents);
        return (BlindMultiChannelActivity) shown[0];
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void timerGeofenceAndSettingsButtonsOpenTheirScreens() throws Exception {
        store("BND-M01", "Blind MultiChannel");
        store("HUB-G90153C", "Hub");
        BlindMultiChannelActivity blind = openFromZone();
        click(blind, "Timer");
        Host.next(blind, SchedulesActivity.class);
        click(blind, "Geofence");
        Host.next(blind, GeoFenceActivity.class);
        click(blind, "Settings");
        Host.next(blind, BlindSettingsActivity.class);
    }

    @Test
    public void blindSettingsAreSavedAndShownAgain() throws Exception {
        store("BND-M01", "Blind MultiChannel");
        store("HUB-G90153C", "Hub");
        BlindMultiChannelActivity blind = openFromZone();
        click(blind, "Settings");
        BlindSettingsActivity settings = Host.next(blind, BlindSettingsActivity.class);
        ((EditText) settings.findViewById(R.id.inputChannel2)).setText("Patio");
        click(settings, R.id.switchBtnChannel2);
        settings.onBackPressed();

        click(blind, "Settings");
        settings = Host.next(blind, BlindSettingsActivity.class);
        assertEquals("Patio", ((EditText) settings.findViewById(R.id.inputChannel2)).getText().toString());
        assertTrue(((Switch) settings.findViewById(R.id.switchBtnChannel2)).isChecked());
        assertEquals("Channel 1", ((EditText) settings.findViewById(R.id.inputChannel1)).getText().toString());
        assertFalse(((Switch) settings.findViewById(R.id.switchBtnChannel1)).isChecked());
    }

    @Test
    public void channelCountFollowsTheRemotesName() {
        int id = store("BEC-D12", "Blind MultiChannel");
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        Device remote = Device.toChildrenType(deviceDB.getDevice(id));
        deviceDB.close();
        remote.setIsConnected(true);
        Intent intent = new Intent(app, BlindMultiChannelActivity.class).putExtra("Device", new Device(remote))
                .putExtra("Zone", zone);
        BlindMultiChannelActivity blind = Robolectric.buildActivity(BlindMultiChannelActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, blind.findViewById(R.id.imgChannel4).getVisibility());
        assertEquals(View.GONE, blind.findViewById(R.id.imgChannel5).getVisibility());
        assertEquals(View.GONE, blind.findViewById(R.id.imgChannel6).getVisibility());
    }

    @Test
    public void cloudCommandReachesTheHubShadow() throws Exception {
        store("BND-M01", "Blind MultiChannel");
        store("HUB-G90153C", "Hub");
        hub = new HubShadow("HUB-G_90153C");
        BlindMultiChannelActivity blind = openFromZone();
        click(blind, R.id.imgChannel3);
        click(blind, R.id.bBlindDownButton);
        Host.waitFor(() -> !hub.commands.isEmpty());
        JSONObject command = hub.commands.get(0);
        assertEquals("DOWN", command.getString("CMD_Name"));
        assertEquals("90153C", command.getString("hubID"));
        assertEquals("BND-M01", command.getString("BT_ID"));
        assertEquals(3, command.getInt("channel"));
        StringBuilder steps = new StringBuilder();
        JSONArray list = command.getJSONArray("CMD_steps");
        for (int i = 0; i < list.length(); i++) steps.append(list.getJSONObject(i).getString("C")).append(' ');
        assertEquals("CON001122334455 70 71 50 51 50 51 50 51 41 40 NAME? RESET ", steps.toString());
    }
}
