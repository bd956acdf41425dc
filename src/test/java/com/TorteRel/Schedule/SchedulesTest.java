package com.TorteRel.Schedule;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.TorteRel.Device.Blind.BlindMultiChannelActivity;
import com.TorteRel.Device.Device;
import com.TorteRel.Host;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.standin.ScheduleServer;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ScheduleDB;
import com.torvoto.db.ZoneDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    static final String BLIND = "BND-M1";
    /**
     * Each day is one bit; MONDAY | WEDNESDAY is 2 | 8 = 10, which the list shows as "Mon Wed".
     */
    static final int MONDAY = 1 << 1, WEDNESDAY = 1 << 3;

    @Before
    public void setUp() {
        Host.install();
        ScheduleServer.start();
    }

    /** A zone holding the device; its screen (or, for a thermostat, the schedules it opens) with the zone's extras. */
    static Activity open(Class<? extends Activity> screen, String name, String type) {
        Context app = RuntimeEnvironment.getApplication();
        ZoneDB zones = new ZoneDB(app);
        zones.open();
        // Zone id 1 is the zone Host.storeDevice puts each device in.
        zones.createZone(1, "Kitchen", "Home", 51.5, -0.1);
        Zone zone = zones.getAllZones().get(0);
        zones.close();
        int id = Host.storeDevice(name, type, "Unknown");
        DeviceDB devices = new DeviceDB(app);
        devices.open();
        // Channel 1 matches the channel that store and stored pass to ScheduleDB.
        devices.updateDeviceChannel(id, 1);
        // Taking the first device relies on this zone holding only the one just stored.
        Device device = devices.getAllDevicesByZone(zone.getZoneID()).get(0);
        devices.close();
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("Device", new Device(device))
                .putExtra("Zone", zone)).setup().get();
    }

    /** The blind's screen, its Timer button, and the schedules it opens. */
    static SchedulesActivity openFromBlindScreen() {
        Activity screen = open(BlindMultiChannelActivity.class, BLIND, "Blind MultiChannel");
        Host.click(screen, "Timer");
        return Host.next(screen, SchedulesActivity.class);
    }

    static View row(SchedulesActivity schedules, int position) {
        // Running the looper once lets the list take in pending updates before a row is built.
        Host.waitFor(() -> true);
        ListView list = (ListView) schedules.findViewById(R.id.timer_schedule);
        // The row view is built straight from the adapter, so it can be read without the list
        // having laid out any children.
        return list.getAdapter().getView(position, null, list);
    }

    static long store(int hour, int minute, int days, String operation) {
        ScheduleDB db = new ScheduleDB(RuntimeEnvironment.getApplication());
        db.open();
        // The row is for channel 1 of BLIND and is switched on; the id it returns is the key sent
        // uses on the server.
        long id = db.createSchedule(RuntimeEnvironment.getApplication(), BLIND, 1, hour, minute, true, days, operation, "", "");
        db.close();
        return id;
    }

    static List<ScheduleUnit> stored() {
        ScheduleDB db = new ScheduleDB(RuntimeEnvironment.getApplication());
        db.open();
        List<ScheduleUnit> units = db.getAllSchedulesByDevice(BLIND, 1);
        db.close();
        return units;
    }

    /** The server already holds the stored schedule, as it was sent before. */
    static void sent(long id) {
        Map<String, String> fields = new HashMap<>();
        // The server keys entries by the id as a string, the same key later lookups use.
        fields.put("id", "" + id);
        ScheduleServer.schedules.put("" + id, fields);
    }

    @Test
    public void listShowsTheDevicesStoredSchedules() {
        store(7, 30, MONDAY | WEDNESDAY, "OPEN");
        store(21, 5, 1, "CLOSE");
        SchedulesActivity schedules = openFromBlindScreen();

        assertEquals(2, ((ListView) schedules.findViewById(R.id.timer_schedule)).getAdapter().getCount());
        View first = row(schedules, 0);
        assertEquals(" 7:30 AM", text(first, R.id.schedule_item_time));
        assertEquals("Mon Wed", text(first, R.id.schedule_item_days));
        assertEquals("OPEN", text(first, R.id.schedule_item_operation));
        // 21:05 is shown on a 12-hour clock, with a space padding the one-digit hour.
        assertEquals(" 9:05 PM", text(row(schedules, 1), R.id.schedule_item_time));
    }

    @Test
    public void timePickerKeepsTheNewTime() {
        sent(store(7, 30, MONDAY, "OPEN"));
        SchedulesActivity schedules = openFromBlindScreen();

        // Tapping the time opens a TimePickerDialog, which may appear only after the looper runs,
        // hence the wait.
        row(schedules, 0).findViewById(R.id.schedule_item_time).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(" 6:45 PM", text(row(schedules, 0), R.id.schedule_item_time));
        // stored re-reads the database, so this checks the new time was saved and not only shown.
        assertEquals(18, stored().get(0).getHourOfDay());
        assertEquals(45, stored().get(0).getMinute());
    }

    @Test
    public void switchingARowOffKeepsItOff() {
        long id = store(7, 30, MONDAY, "OPEN");
        sent(id);
        SchedulesActivity schedules = openFromBlindScreen();

        // The switch starts on, as store saves rows switched on, so one click turns it off.
        row(schedules, 0).findViewById(R.id.schedule_item_switch).performClick();

        assertFalse(stored().get(0).isOnoff_state());
        // The phone's row changes at once, but the server's state only later, so the server is
        // polled.
        Host.waitFor(() -> "off".equals(ScheduleServer.schedules.get("" + id).get("state")));
    }

    @Test
    public void deletingARowRemovesItOnThePhoneAndTheServer() {
        long id = store(7, 30, MONDAY, "OPEN");
        sent(id);
        SchedulesActivity schedules = openFromBlindScreen();

        row(schedules, 0).findViewById(R.id.schedule_item_delete).performClick();

        assertEquals(0, ((ListView) schedules.findViewById(R.id.timer_schedule)).getAdapter().getCount());
        assertTrue(stored().isEmpty());
        // The row leaves the phone's list and database at once, while the server's copy is removed
        // later.
        Host.waitFor(() -> ScheduleServer.schedules.isEmpty());
    }

    @Test
    public void serverRefusingARequestIsShown() {
        store(7, 30, MONDAY, "OPEN"); // kept on the phone only: the server does not know it
        SchedulesActivity schedules = openFromBlindScreen();

        row(schedules, 0).findViewById(R.id.schedule_item_delete).performClick();

        // The delete request fails on the server and the screen reports it with a toast.
        Host.waitFor(() -> "The schedule could not be sent to the server.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
