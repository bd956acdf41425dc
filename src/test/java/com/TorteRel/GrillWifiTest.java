/*
 * Holds the steps the grill tests share to reach the screen (open and tapTile) and the dialog and
 * dial helpers (answer and turnDial). It also holds the Wi-Fi mode tests. Readings change only
 * once the looper is idled past the screen's poll, so tests set a Grill field and then call
 * pollUntil. The later tests make the shadow stale, offline or without firmware, or open the
 * timer, and check when and how the screen moves to Bluetooth.
 */
package com.TorteRel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.PreferenceHelper;
import com.TorteRel.Device.Blind.BlindActivity;
import com.TorteRel.standin.Grill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grill screen in Wi-Fi mode: the controls publish shadow updates and the readings follow the grill's shadow. */
@RunWith(RobolectricTestRunner.class)
public class GrillWifiTest extends GrillSetUp {
    /**
     * Stores the grill in the kitchen, signs in, opens the kitchen, chooses the connection mode and taps the grill's
     * tile once the scan has found it in Bluetooth range (when it is) or not (a Wi-Fi tile).
     */
    static BlindActivity open(Grill grill, int modeButton, boolean inRange) {
        // Stored with type "Blind", the type the zone screen turns into a BlindActivity tile.
        ZoneContentsTest.store(grill.name, "Blind");
        return tapTile(ZoneContentsTest.openZone(), modeButton, inRange);
    }

    static BlindActivity tapTile(ZoneContentsActivity zone, int modeButton, boolean inRange) {
        zone.findViewById(modeButton).performClick();
        // In range means the first device has a Bluetooth connection. Otherwise its cloud flag
        // must be 1 before the tile is tapped, or the tap would open the screen in the wrong
        // state.
        Host.waitFor(() -> inRange ? zone.getDBDevices().get(0).isConnected() : zone.getDBDevices().get(0).isCloudInternetConnected() == 1);
        shadowOf(ZoneContentsTest.grid(zone)).performItemClick(0);
        // The tile's tap may start the screen after other posted work, so this waits until an
        // activity has actually been started.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Host.next(zone, BlindActivity.class);
    }

    private void open() {
        screen = open(grill.cloud(), R.id.wifiMode, false);
        Host.waitFor(() -> screen.waitingscreenLayout.getVisibility() == View.GONE);
    }

    /** Lets the screen's 7 s poll run and waits until the view shows the text. */
    private void pollUntil(int id, String text) {
        // Seven seconds covers one poll of the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Host.waitFor(() -> text(screen, id).equals(text));
    }

    static void answer(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the dial at 3 o'clock: a quarter of the way from its minimum to its maximum. */
    static int turnDial(BlindActivity screen) {
        View dial = screen.findViewById(R.id.seekbar_point2);
        // One pixel in from the right edge at half height is the dial's 3 o'clock.
        float x = dial.getWidth() - 1, y = dial.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The value the dial set is read back from the target label, so callers compare the grill
        // against what the screen shows.
        return Integer.parseInt(text(screen, R.id.targetTemperatureTextView));
    }

    @Test
    public void theReadingsFollowTheGrill() {
        open();
        // In Wi-Fi mode the first readings are shown on opening, without a poll.
        assertEquals("340", text(screen, R.id.currentTemperatureTextView));
        assertEquals("350", text(screen, R.id.targetTemperatureTextView));
        assertEquals("120", text(screen, R.id.leftTemp));
        assertEquals("130", text(screen, R.id.rightTemp));
        assertEquals("Elapsed: 01:30", text(screen, R.id.timerMessage));
        grill.grillTemp = 365;
        grill.timer(1, 20);
        pollUntil(R.id.currentTemperatureTextView, "365");
        // A running timer replaces "Elapsed" with the time set.
        assertEquals("Timer: 1 hours 20 minutes", text(screen, R.id.timerMessage));
        grill.on = false;
        pollUntil(R.id.offButtonLabel, "Off");
        assertEquals("--", text(screen, R.id.currentTemperatureTextView));
    }

    @Test
    public void smokeRoastAndGrillSetTheGrillsModeAndPreset() {
        open();
        setEachMode();
        grill.grillTemp = 580;
        pollUntil(R.id.currentTemperatureTextView, "340"); // the first reading after a command is skipped
        pollUntil(R.id.currentTemperatureTextView, "580");
    }

    @Test
    public void powerOffAsksFirstThenTurnsTheGrillOff() {
        open();
        powerOff(this::pollUntil);
        // After shutdown the current reading shows "--".
        assertEquals("--", text(screen, R.id.currentTemperatureTextView));
        // Power pressed while the grill is off only reports that it is off.
        screen.findViewById(R.id.offButton).performClick();
        answer("Your Appliance Is Off", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theDialSetsTheGrillAndEachProbe() {
        open();
        // In Wi-Fi mode the left half moon brings up Probe1 first, then Probe2.
        turnDialForEach(R.id.leftTemp, "Probe1", "Probe2");
    }

    @Test
    public void inCelsiusAHalfMoonLetsTheDialReachTheProbesLeast() {
        // PreferenceHelper is initialised before writing, so Celsius is in place before the screen
        // opens.
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.write("Is_Fahrenheit_Mode", false);
        grill.fahrenheit = false;
        open();
        ((View) screen.findViewById(R.id.leftTemp).getParent()).performClick();
        View dial = screen.findViewById(R.id.seekbar_point2);
        long t = SystemClock.uptimeMillis();
        // A touch at the top centre, 12 o'clock, takes the probe dial to its least value.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 0, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, dial.getWidth() / 2f, 0, 0));
        assertEquals("10", text(screen, R.id.targetTemperatureTextView));
        // The screen shows 10 °C while the grill gets 10 × 9 / 5 + 32 = 50 °F.
        Host.waitFor(() -> grill.probe1Set == 50);
    }

    @Test
    public void aStaleShadowWithoutBluetoothReportsTheFailedConnection() {
        grill.online = false;
        // An offline grill with a report 600 units older gives a stale shadow.
        grill.reportedAt -= 600;
        screen = open(grill.cloud(), R.id.wifiMode, false);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // With nothing in Bluetooth range, the stale shadow ends in this dialog.
        answer("Pellet Grill Connection", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aStaleShadowFallsBackToBluetooth() {
        grill.online = false;
        grill.reportedAt -= 600;
        grill.advertise();
        screen = open(grill.cloud(), R.id.autoMode, true);
        // Auto mode leaves Wi-Fi for Bluetooth and connects to the advertising grill.
        Host.waitFor(() -> !screen.getIsOnWiFiMode() && grill.isConnected());
        Host.waitFor(() -> text(screen, R.id.currentTemperatureTextView).equals("340"));
        screen.findViewById(R.id.smokeButton).performClick();
        // Commands now reach the grill over Bluetooth: smoke sets mode 1.
        Host.waitFor(() -> grill.mode == 1);
    }

    @Test
    public void aShadowWithoutFirmwareFallsBackToBluetoothForTheWifiCredentials() {
        grill.firmware = null;
        grill.advertise();
        screen = open(grill.cloud(), R.id.autoMode, true);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A shadow without firmware asks for an update and then opens the settings.
        answer("FIRMWARE UPDATE REQUIRED", DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.findViewById(R.id.setting_page_overlay).isShown());
        Host.waitFor(() -> grill.isConnected() && text(screen, R.id.currentTemperatureTextView).equals("340"));
        ((EditText) screen.findViewById(R.id.editTextWiFi)).setText("Garden net");
        ((EditText) screen.findViewById(R.id.editTextWifiPassword)).setText("s3cret pass");
        screen.findViewById(R.id.btn_ok).performClick();
        // The credentials typed in settings reach the grill over the Bluetooth connection.
        Host.waitFor(() -> "Garden net".equals(grill.ssid));
    }

    @Test
    public void theTimerInWifiModeSwitchesToBluetooth() {
        grill.advertise();
        screen = open(grill.cloud(), R.id.wifiMode, true);
        Host.waitFor(() -> screen.waitingscreenLayout.getVisibility() == View.GONE);
        ((View) screen.findViewById(R.id.timerMessage).getParent()).performClick();
        answer("Switch to Bluetooth Mode", DialogInterface.BUTTON_POSITIVE);
        // Accepting the switch starts a new BlindActivity, this time in Bluetooth mode.
        BlindActivity bluetooth = Host.next(screen, BlindActivity.class);
        assertFalse(bluetooth.getIsOnWiFiMode());
        Host.waitFor(() -> text(bluetooth, R.id.currentTemperatureTextView).equals("340"));
        ((View) bluetooth.findViewById(R.id.timerMessage).getParent()).performClick();
        // In Bluetooth mode the timer opens its own panel instead of asking to switch.
        assertTrue(bluetooth.findViewById(R.id.timerRelativeLayout).isShown());
    }
}
