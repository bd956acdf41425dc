/*
 * Runs the grill screen in Bluetooth mode against a Grill object that advertises itself, so the
 * zone's scan finds it in range. GrillSetUp gives each test its own grill, and openInRange then
 * opens the screen. Readings reach the views only as the main looper is moved on, so tests change
 * a Grill field and then call logUntil. Settings, unit, Wi-Fi credentials and the timer are driven
 * through the screen's controls. They are checked on the grill's fields, in preferences, and in
 * the alarm and notification services.
 */
package com.TorteRel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grill screen in Bluetooth mode: JSON-RPC commands to the grill, readings from its status lines. */
@RunWith(RobolectricTestRunner.class)
public class GrillBluetoothTest extends GrillSetUp {
    /**
     * JUnit runs GrillSetUp's setUp first, so grill already exists here.
     */
    @Before
    public void openInRange() {
        // Advertising makes the zone's scan see the grill as in range, which the true passed to
        // open waits for.
        grill.advertise();
        screen = GrillWifiTest.open(grill, R.id.bleMode, true);
        // The screen is usable only once its waiting overlay has gone.
        Host.waitFor(() -> screen.waitingscreenLayout.getVisibility() == View.GONE);
    }

    /** Lets the grill log its state (every second) and waits until the view shows the text. */
    private void logUntil(int id, String text) {
        // One second is enough for the next state line to be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor(() -> text(screen, id).equals(text));
    }

    @Test
    public void theReadingsFollowTheGrill() {
        // Starting values of the grill: 340 current, 350 target, 120 and 130 on the probes, 90
        // minutes elapsed.
        logUntil(R.id.currentTemperatureTextView, "340");
        assertEquals("350", text(screen, R.id.targetTemperatureTextView));
        assertEquals("120", text(screen, R.id.leftTemp));
        assertEquals("130", text(screen, R.id.rightTemp));
        assertEquals("Elapsed: 01:30", text(screen, R.id.timerMessage));
        grill.grillTemp = 365;
        logUntil(R.id.currentTemperatureTextView, "365");
        // Once the grill reports off, the current reading is replaced by "--".
        grill.on = false;
        logUntil(R.id.offButtonLabel, "Off");
        assertEquals("--", text(screen, R.id.currentTemperatureTextView));
    }

    @Test
    public void smokeRoastAndGrillSetTheGrillsModeAndPreset() {
        setEachMode();
        grill.grillTemp = 580;
        logUntil(R.id.currentTemperatureTextView, "580");
    }

    @Test
    public void powerOffAsksFirstThenTurnsTheGrillOff() {
        // Waiting for "On" makes sure the first state line has arrived before any command.
        logUntil(R.id.offButtonLabel, "On");
        powerOff(this::logUntil);
    }

    @Test
    public void theDialSetsTheGrillAndEachProbe() {
        logUntil(R.id.offButtonLabel, "On");
        // In this mode the right half moon brings up Probe2 first, then Probe1.
        turnDialForEach(R.id.rightTemp, "Probe2", "Probe1");
    }

    @Test
    public void theUnitChosenInSettingsIsKeptAndSent() {
        logUntil(R.id.offButtonLabel, "On");
        Host.tap(screen, "Settings");
        ((RadioButton) screen.findViewById(R.id.rdb_celsius)).setChecked(true);
        screen.findViewById(R.id.btn_ok).performClick();
        // The chosen unit is sent to the grill as well as stored.
        Host.waitFor(() -> !grill.fahrenheit);
        // The default true applies only if nothing was written, so false proves the choice was
        // saved.
        assertFalse(PreferenceHelper.read("Is_Fahrenheit_Mode", true));
        ZoneContentsActivity zone = ZoneContentsTest.settled(Host.next(screen, ZoneContentsActivity.class));
        // Flipping the grill back checks that reopening the screen sends the saved unit again.
        grill.fahrenheit = true;
        screen = GrillWifiTest.tapTile(zone, R.id.bleMode, true);
        Host.waitFor(() -> !grill.fahrenheit);
        // 340 °F is (340 − 32) × 5 / 9 = 171.1 °C and 350 °F is 176.7 °C, shown as 171 and 177.
        logUntil(R.id.currentTemperatureTextView, "171");
        assertEquals("177", text(screen, R.id.targetTemperatureTextView));
        assertTrue(((RadioButton) screen.findViewById(R.id.rdb_celsius)).isChecked());
    }

    @Test
    public void theWifiNameAndPasswordAreKeptAndSentWithACountdown() {
        logUntil(R.id.offButtonLabel, "On");
        Host.tap(screen, "Settings");
        ((EditText) screen.findViewById(R.id.editTextWiFi)).setText("Garden net");
        ((EditText) screen.findViewById(R.id.editTextWifiPassword)).setText("s3cret pass");
        screen.findViewById(R.id.btn_ok).performClick();
        Host.waitFor(() -> "s3cret pass".equals(grill.password));
        assertEquals("Garden net", grill.ssid);
        // The SSID is also kept in shared preferences named after the package, under Wifi_SSID.
        assertEquals("Garden net", screen.getSharedPreferences(screen.getPackageName(), 0).getString("Wifi_SSID", null));
        assertFalse(screen.findViewById(R.id.setting_page_overlay).isShown());
        assertTrue(screen.findViewById(R.id.remainingSecondTextView).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds after sending, the countdown reads 15.
        assertEquals("15", text(screen, R.id.remainingSecondTextView));
        screen.onBackPressed();
        // Back during the countdown starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Sixteen more seconds run the countdown past zero, after which the zone screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Host.next(screen, ZoneContentsActivity.class);
    }

    @Test
    public void theTimerKeepsTheHoursShownWhenOnlyTheMinutesChange() {
        grill.timer(1, 30);
        logUntil(R.id.timerMessage, "Timer: 1 hours 30 minutes");
        ((View) screen.findViewById(R.id.timerMessage).getParent()).performClick();
        NumberPicker minutes = (NumberPicker) screen.findViewById(R.id.numberPickerMins);
        // setValue does not call the change listener, so the test calls it by hand as a user's
        // scroll would.
        minutes.setValue(45);
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 30, 45);
        Host.tap(screen, "Set timer");
        Host.waitFor(() -> grill.alarmMinuteSet == 45);
        // Only minutes changed, yet the hour sent stays 1, taken from the running timer.
        assertEquals(1, grill.alarmHourSet);
    }

    @Test
    public void theTimerSetsTheAlarmWhoseNotificationShowsAndCancelClearsIt() throws Exception {
        logUntil(R.id.offButtonLabel, "On");
        ((View) screen.findViewById(R.id.timerMessage).getParent()).performClick();
        NumberPicker hours = (NumberPicker) screen.findViewById(R.id.numberPickerHours),
                minutes = (NumberPicker) screen.findViewById(R.id.numberPickerMins);
        hours.setValue(1);
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 0, 1);
        minutes.setValue(30);
        shadowOf(minutes).getOnValueChangeListener().onValueChange(minutes, 0, 30);
        Host.tap(screen, "Set timer");
        Host.waitFor(() -> grill.alarmMinuteSet == 30);
        assertEquals(1, grill.alarmHourSet);
        logUntil(R.id.timerMessage, "Timer: 1 hours 30 minutes");

        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 1 h 30 min is 90 × 60000 ms from now; a second of slack covers the time the test took.
        assertEquals(System.currentTimeMillis() + 90 * 60000, alarm.getTriggerAtMs(), 1000);
        // Firing the alarm's PendingIntent stands in for the alarm going off.
        alarm.operation.send();
        Host.waitFor(() -> !shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification shown = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Grill timer is complete", shadowOf(shown).getContentTitle().toString());

        ((View) screen.findViewById(R.id.timerMessage).getParent()).performClick();
        Host.tap(screen, "Cancel timer");
        // Cancelling sends a zero timer to the grill and removes the scheduled alarm.
        Host.waitFor(() -> grill.alarmMinuteSet == 0 && grill.alarmHourSet == 0);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
