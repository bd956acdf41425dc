/*
 * Each test stores devices in the Lounge zone, lets a BlePeripheral or a HubShadow answer for
 * them, and opens the blind from the zone's grid. It then checks what reached the device: the AT
 * commands written to a remote, the JSON a hub received, or values saved in DeviceDB. The written
 * list is filled by every remote made with remote(). Tests clear it once connecting is over, so
 * only the presses under test remain. A hub created by a test is closed after it.
 */
package com.TorteRel;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.TorteRel.Device.Blind.Blind;
import com.TorteRel.Device.Blind.BlindMultiChannel;
import com.TorteRel.Device.Blind.BlindMultiChannelActivity;
import com.TorteRel.Device.Blind.BlindSettingsActivity;
import com.TorteRel.Device.Device;
import com.TorteRel.standin.BlePeripheral;
import com.TorteRel.standin.HubShadow;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.torvoto.db.DeviceDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The multi-channel blind's screen, opened from its zone's tile: over Bluetooth when in range, else the cloud. */
@RunWith(RobolectricTestRunner.class)
public class BlindMultiChannelTest {
    /**
     * Every device stored here and every advertised remote uses this address, so an advertised
     * remote matches the stored blind.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * A thread-safe list, since answers may be added while waitFor polls it and the test clears
     * it.
     */
    private final List<String> written = new CopyOnWriteArrayList<>();
    private HubShadow hub;

    @Before
    public void setUp() {
        Host.install();
        ZoneContentsTest.zone("Lounge", 48.2, 16.4);
    }

    @After
    public void tearDown() {
        if (hub != null) hub.close();
    }

    /** Stores a device as AddDeviceActivity (or, for a hub, WifiControllerActivity) does. */
    static int store(String name, String type) {
        return Host.storeDevice(name, type, ADDRESS);
    }

    /** A device in range, its battery at 90, whose every command written is noted in the list. */
    static BlePeripheral remote(String name, final List<String> written) {
        // Overrides answer to note each command before the normal reply is returned.
        BlePeripheral remote = new BlePeripheral(name, ADDRESS) {
            @Override
            protected String answer(String command) {
                written.add(command);
                return super.answer(command);
            }
        };
        remote.battery = 90;
        return remote.advertise();
    }

    /** Opens the blind stored under id, in range, and waits until its reads on connecting are done. */
    private BlindMultiChannelActivity openConnected(int id) {
        BlindMultiChannelActivity blind = openFromZone();
        // A battery of 90 in DeviceDB can only come from this remote, so seeing it shows that the
        // reads made on connecting have reached storage.
        Host.waitFor(() -> battery(id) == 90);
        return blind;
    }

    private BlindMultiChannelActivity openFromZone() {
        return openFromZone(BlindMultiChannelActivity.class);
    }

    /** Signs in, opens the zone and taps the device's tile once the zone's scan has found it in range or not. */
    static <T extends Activity> T openFromZone(Class<T> screen) {
        ZoneContentsActivity contents = ZoneContentsTest.openZone();
        GridView grid = ZoneContentsTest.grid(contents);
        // The grid fills asynchronously, so the test waits for a child before reading the adapter.
        Host.waitFor(() -> grid.getChildCount() > 0);
        Device tile = (Device) grid.getAdapter().getItem(0);
        // Waits until the tile is either connected over Bluetooth or has its cloud flag at 1, so
        // the screen opens after the scan has decided.
        Host.waitFor(() -> tile.isConnected() || tile.isCloudInternetConnected() == 1);
        shadowOf(grid).performItemClick(0);
        final Activity[] shown = {contents};
        // Polls Host.follow until it yields an activity other than the zone, and the one-element
        // array lets the lambda keep that activity.
        Host.waitFor(() -> (shown[0] = Host.follow(contents)) != contents);
        return screen.cast(shown[0]);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private void press(BlindMultiChannelActivity blind, int button, String last) {
        click(blind, button);
        // Waits until the last expected command is written and the screen has cleared
        // mIsProcessing, so the next press cannot overlap this one.
        Host.waitFor(() -> written.contains(last) && !blind.mIsProcessing);
    }

    static int battery(int id) {
        return device(id).getBattery_level();
    }

    static Device device(int id) {
        // A fresh DeviceDB is opened for each read, so the value is whatever is stored at that
        // moment.
        DeviceDB deviceDB = new DeviceDB(RuntimeEnvironment.getApplication());
        deviceDB.open();
        Device device = deviceDB.getDevice(id);
        deviceDB.close();
        return device;
    }

    @Test
    public void blindSettingsAreSavedAndShownAgain() {
        store("BND-M01", "Blind MultiChannel");
        store("HUB-G90153C", "Hub");
        BlindMultiChannelActivity blind = openFromZone();
        Host.click(blind, "Settings");
        BlindSettingsActivity settings = Host.next(blind, BlindSettingsActivity.class);
        ((EditText) settings.findViewById(R.id.inputChannel2)).setText("Patio");
        click(settings, R.id.switchBtnChannel2);
        // The settings are left with back, and the second visit expects the changes to be kept.
        settings.onBackPressed();

        Host.click(blind, "Settings");
        settings = Host.next(blind, BlindSettingsActivity.class);
        assertEquals("Patio", ((EditText) settings.findViewById(R.id.inputChannel2)).getText().toString());
        assertTrue(((Switch) settings.findViewById(R.id.switchBtnChannel2)).isChecked());
        // Channel 1 was not touched, so it keeps its default name and an unchecked switch.
        assertEquals("Channel 1", ((EditText) settings.findViewById(R.id.inputChannel1)).getText().toString());
        assertFalse(((Switch) settings.findViewById(R.id.switchBtnChannel1)).isChecked());
    }

    @Test
    public void channelCountFollowsTheRemotesName() {
        // For the name BEC-D12, channels up to 4 are shown and 5 and 6 are hidden.
        int id = store("BEC-D12", "Blind MultiChannel");
        remote("BEC-D12", written);
        BlindMultiChannelActivity blind = openConnected(id);
        assertEquals(View.VISIBLE, blind.findViewById(R.id.imgChannel4).getVisibility());
        assertEquals(View.GONE, blind.findViewById(R.id.imgChannel5).getVisibility());
        assertEquals(View.GONE, blind.findViewById(R.id.imgChannel6).getVisibility());
    }

    @Test
    public void cloudCommandReachesTheHubShadow() throws Exception {
        store("BND-M01", "Blind MultiChannel");
        store("HUB-G90153C", "Hub");
        // No remote advertises in this test, so the blind is reached only through the cloud and
        // the press must travel through this hub.
        hub = new HubShadow("HUB-G_90153C");
        BlindMultiChannelActivity blind = openFromZone();
        // Channel 3 is selected before down is pressed, and the JSON below carries channel 3.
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
        // The 50 51 pair occurs three times for channel 3. In
        // upDownAndStopPressTheChosenChannelsButtons it occurs twice for channel 2 and six times
        // for channel 6.
        assertEquals("CON001122334455 70 71 50 51 50 51 50 51 41 40 NAME? RESET ", steps.toString());
    }

    @Test
    public void anInvertedRemotesUpPressesItsOwnPin() {
        int id = store("BEC-U12", "Blind MultiChannel");
        remote("BEC-U12", written);
        BlindMultiChannelActivity blind = openConnected(id);
        // Clearing after connecting leaves only the writes made by the press under test.
        written.clear();
        press(blind, R.id.bBlindUpButton, "AT+PIOB0");
        // The inverted remote writes B1 before B0, the reverse of the plain remote's 20 then 21
        // for up.
        assertEquals(Arrays.asList("AT+PIOB1", "AT+PIOB0"), written);
    }

    @Test
    public void cloudCommandsExpectTheRepliesOfTheirPins() {
        int id = store("BND-M01", "Blind MultiChannel");
        // Built straight from the stored record, with no screen or connection. Each cmd in the
        // JSON is paired with the rpl the remote is expected to send back.
        String down = new BlindMultiChannel(id, device(id)).buildCmdJson(BlindMultiChannel.DOWN);
        assertTrue(down, down.contains("\"cmd\":\"AT+PIO40\",\"rpl\":\"OK+PIO4:0\""));
        // A plain Blind built from the same record uses pin 2 for UP.
        String up = new Blind(id, device(id)).buildCmdJson(Blind.UP);
        assertTrue(up, up.contains("\"cmd\":\"AT+PIO21\",\"rpl\":\"OK+PIO2:1\""));
    }

    @Test
    public void aDemoTileWithoutDigitsInItsNameShowsItsChannels() {
        store("Demo Blind multi-channel", "Demo");
        GridView grid = ZoneContentsTest.grid(ZoneContentsTest.openZone());
        Host.waitFor(() -> grid.getChildCount() > 0);
        // The tile shows C: 0/4 even though the name has no digits to read a channel count from.
        assertEquals("C: 0/4", Host.text(grid.getChildAt(0), R.id.value));
    }

    @Test
    public void aCloudTapBeforeTheClientConnectsIsDropped() {
        store("BND-M01", "Blind MultiChannel");
        store("HUB-G90153C", "Hub");
        CountDownLatch held = new CountDownLatch(1);
        // Holds the IoT stand-in's one client thread, so the screen's client is not connected yet.
        new AWSIotMqttManager("held", "iot-endpoint.example").connect(null, (status, error) -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The tap happens while the latch is held, and the test only requires that it finishes
        // without an exception.
        try {
            click(openFromZone(), R.id.bBlindDownButton);
        } finally {
            // Released in finally, so the held thread is freed even if the tap throws.
            held.countDown();
        }
    }

    @Test
    public void setChannelSavesTheChannelTheRemoteIsOn() {
        int id = store("BND-M01", "Blind MultiChannel");
        BlePeripheral remote = new BlePeripheral("BND-M01", ADDRESS) {
            @Override
            protected String answer(String command) {
                // Channel 2: only input 5 reads on.
                if (command.matches("AT\\+ADC.\\?")) return "OK+ADC" + command.charAt(6) + (command.charAt(6) == '5' ? ":3.1" : ":0.1");
                // Every other command, including the battery read, gets the usual reply.
                return super.answer(command);
            }
        };
        remote.battery = 90;
        remote.advertise();
        BlindMultiChannelActivity blind = openConnected(id);
        click(blind, R.id.bSetChannel);
        // mIsProcessing is already true right after the click, so the click starts work that
        // finishes later.
        assertTrue(blind.mIsProcessing);
        Host.waitFor(() -> !blind.mIsProcessing);
        assertEquals(2, device(id).getChannel());
    }

    @Test
    public void upDownAndStopPressTheChosenChannelsButtons() {
        int id = store("BND-M01", "Blind MultiChannel");
        remote("BND-M01", written);
        BlindMultiChannelActivity blind = openConnected(id);
        written.clear();
        click(blind, R.id.imgChannel2);
        // Up on channel 2 writes eight commands: 70 71, two 50 51 pairs, then 20 21.
        press(blind, R.id.bBlindUpButton, "AT+PIO21");
        click(blind, R.id.imgChannel6);
        press(blind, R.id.bBlindDownButton, "AT+PIO41");
        // Stop on the channel already chosen writes only 30 31, with no channel steps before it.
        press(blind, R.id.bBlindStopButton, "AT+PIO31");
        assertEquals(Arrays.asList("AT+PIO70", "AT+PIO71", "AT+PIO50", "AT+PIO51", "AT+PIO50", "AT+PIO51", "AT+PIO20", "AT+PIO21",
                "AT+PIO70", "AT+PIO71", "AT+PIO50", "AT+PIO51", "AT+PIO50", "AT+PIO51", "AT+PIO50", "AT+PIO51", "AT+PIO50",
                "AT+PIO51", "AT+PIO50", "AT+PIO51", "AT+PIO50", "AT+PIO51", "AT+PIO40", "AT+PIO41",
                "AT+PIO30", "AT+PIO31"), written);
    }

    @Test
    public void afterSettingsAndBackUpReachesTheRemote() {
        int id = store("BND-M01", "Blind MultiChannel");
        BlePeripheral remote = remote("BND-M01", written);
        BlindMultiChannelActivity blind = openConnected(id);
        // The battery is changed while the settings screen is open, so a stored 80 shows the
        // remote was read again after the return.
        remote.battery = 80;
        Host.click(blind, "Settings");
        Host.back(Host.next(blind, BlindSettingsActivity.class), blind);
        Host.waitFor(() -> battery(id) == 80);
        written.clear();
        press(blind, R.id.bBlindUpButton, "AT+PIO21");
        // Only the two up pins are written, with no channel steps before them.
        assertEquals(Arrays.asList("AT+PIO20", "AT+PIO21"), written);
    }

    @Test
    public void insideTemperatureShows() {
        int id = store("BND-M01", "Blind MultiChannel");
        remote("BND-M01", written).temperature = 21.5f;
        BlindMultiChannelActivity blind = openConnected(id);
        // The expected 71 matches 21.5 °C in Fahrenheit: 21.5 × 9 / 5 + 32 = 70.7, rounded to 71.
        assertEquals("71", Host.text(blind, R.id.leftTemp));
    }

    @Test
    public void batteryIsSaved() {
        int id = store("BEC-U4", "Blind MultiChannel");
        remote("BEC-U4", written).battery = 64;
        openFromZone();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("LOW BATTERY WARNING", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("CR 2032"));
        // While the dialog is open, the stored level is still 100. The 64 is saved only after the
        // positive button is pressed.
        assertEquals(100, battery(id));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> battery(id) == 64);
    }
}
