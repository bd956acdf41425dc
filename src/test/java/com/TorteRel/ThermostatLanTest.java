/*
 * Drives ThermostatActivity against a LanThermostat reached over the local network, found by NSD
 * under NAME. The tests cover the first reading, writes of mode, fan and set point, the 30-second
 * re-read, error replies that leave the last reading, and recovery after the thermostat drops off
 * the network. The `thermostat` and `screen` fields come from ThermostatSetUp. Tests change
 * `thermostat.registers` directly to alter what the next poll reads. ThermostatTest reuses the
 * static helpers to open the screen, compare icons and move the set point.
 */
package com.TorteRel;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.TorteRel.Device.Thermostat.ThermostatActivity;
import com.TorteRel.Device.Thermostat.ThermostatOption;
import com.TorteRel.DeviceMessenger.DeviceMessageListener;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.TorteRel.DeviceMessenger.httpmessenger.NetMessenger;
import com.TorteRel.standin.LanThermostat;
import com.torvoto.db.ThermostatOptionDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.TorteRel.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThermostatLanTest extends ThermostatSetUp {
    /**
     * Signs in and opens a zone at the given place, stored with its weather as a new zone is, holding the thermostat
     * as AddDeviceActivity stores one (its device row and its option row); taps its tile once it shows connected.
     */
    static ThermostatActivity open(Application app, String name, double lat, double lng) {
        // Every row is written before openZone starts the app: the zone, its weather, the device,
        // then its option row. This way the screens load them on their first read.
        ZoneContentsTest.zone("Lounge", lat, lng);
        Host.storeWeather();
        ZoneContentsTest.store(name, "Thermostat");
        storeOption(app, name);
        return openTile(ZoneContentsTest.openZone());
    }

    /** Taps the zone's first tile, a thermostat, once it shows connected. */
    static ThermostatActivity openTile(ZoneContentsActivity zone) {
        // A tap made earlier would hit a tile not yet linked to a found thermostat. Host.waitFor
        // polls until the first tile's dot is drawn from dot_blue.
        Host.waitFor(() -> ZoneContentsTest.dot(zone, 0) == R.drawable.dot_blue);
        shadowOf(ZoneContentsTest.grid(zone)).performItemClick(0);
        // Half a second of main-looper time lets the click's posted work run and start
        // ThermostatActivity before Host.next looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return Host.next(zone, ThermostatActivity.class);
    }

    /** The thermostat's option row, as AddDeviceActivity stores it with a new thermostat. */
    static void storeOption(Application app, String name) {
        ThermostatOptionDB optionDB = new ThermostatOptionDB(app);
        optionDB.open();
        optionDB.insertThermostatOption(app, new ThermostatOption(name));
        optionDB.close();
    }

    static int image(ThermostatActivity screen, int id) {
        // Robolectric records the resource a drawable was created from. Tests can therefore assert
        // icons such as thermo_heating_100_red by id rather than by comparing bitmaps.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void foundByNsdItShowsWhatTheThermostatReports() {
        screen = open(app, NAME, 48.2, 16.4);
        // 21.5° is the room reading of the LanThermostat as set up. The set point shows as the
        // whole part 22, with the fraction view holding only "°".
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        assertEquals("22", text(screen, R.id.thermostat_tv_tempV));
        assertEquals("°", text(screen, R.id.thermostat_tv_tempV_fraction));
        assertEquals(R.drawable.thermo_heating_100_red, image(screen, R.id.thermostat_ib_heat));
        assertEquals(R.drawable.thermo_fan_100_grey, image(screen, R.id.thermostat_ib_fan));
    }

    /** Lets the replies on their way reach the screen. */
    static void settle() {
        // Waits on the wall clock rather than the main looper's clock, because the replies travel
        // over the network and not through looper time.
        long until = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Drags the set-point arc to its top, half way along: 20.5 °C over 6..35. */
    static void dragArcToTop(ThermostatActivity screen) {
        View arc = screen.findViewById(R.id.thermostat_sa_temp);
        // Worked case for a 300 by 300 view: x = 150 and y = 150 − 100 = 50. That point sits a
        // third of the shorter side straight above the centre, the middle of 6..35, which is 20.5.
        float x = arc.getWidth() / 2f, y = arc.getHeight() / 2f - Math.min(arc.getWidth(), arc.getHeight()) / 3f;
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 10 ms apart, make a tap rather than a drag across
        // the arc.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void modeFanAndSetPointAreWritten() {
        screen = open(app, NAME, 48.2, 16.4);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        screen.findViewById(R.id.thermostat_ib_cool).performClick();
        // Waits on the thermostat's register rather than the screen, so the check proves the write
        // actually left the app.
        Host.waitFor(() -> thermostat.registers.get(40002) == 3);
        assertEquals(R.drawable.thermo_cooling_100_blue, image(screen, R.id.thermostat_ib_cool));

        screen.findViewById(R.id.thermostat_ib_fan).performClick();
        Host.waitFor(() -> thermostat.registers.get(40003) == 1);

        dragArcToTop(screen);
        assertEquals("20", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(".5°", text(screen, R.id.thermostat_tv_tempV_fraction));
        // The shown 20.5 is written as 61. Together with 18 written as 56 in ThermostatTest and a
        // stored 50 shown as 15 below, these pairs fit twice the Celsius value plus 20.
        Host.waitFor(() -> thermostat.registers.get(40015) == 61);
    }

    @Test
    public void everyThirtySecondsItReadsTheThermostatAgain() {
        screen = open(app, NAME, 48.2, 16.4);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        thermostat.registers.put(40002, 3);
        thermostat.registers.put(40003, 1);
        thermostat.registers.put(40015, 50);
        thermostat.setRoom(24);
        // 29 seconds is just short of the 30-second re-read, so the old 21.5° must still show: the
        // register changes above have not been read early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("21.5°", text(screen, R.id.thermostat_tv_tempCV));

        // Further waiting crosses 30 seconds. The new reading shows the 24.0° room and the set
        // point 15 from the stored 50, and turns the cool and fan icons blue from the values 3 and
        // 1.
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("24.0°"));
        assertEquals("15", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(R.drawable.thermo_cooling_100_blue, image(screen, R.id.thermostat_ib_cool));
        assertEquals(R.drawable.thermo_fan_100_blue, image(screen, R.id.thermostat_ib_fan));
    }

    @Test
    public void errorStatusRepliesLeaveTheLastReading() {
        screen = open(app, NAME, 48.2, 16.4);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        int asked = thermostat.asked;
        // With busDown set, the LanThermostat answers with error statuses, so the room change to
        // 25 must never reach the screen.
        thermostat.busDown = true;
        thermostat.setRoom(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Counting the thermostat's requests proves the re-read really ran before the asserts.
        // Without this wait, a pass could simply mean no poll had happened yet.
        Host.waitFor(() -> thermostat.asked == asked + 7);
        settle();
        assertEquals("21.5°", text(screen, R.id.thermostat_tv_tempCV));
        assertEquals("22", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(R.drawable.thermo_heating_100_red, image(screen, R.id.thermostat_ib_heat));
    }

    @Test
    public void afterALostConnectionTheNextReadingComesThrough() {
        screen = open(app, NAME, 48.2, 16.4);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        // leave() takes the thermostat off the network. The Cool click still changes the icon on
        // screen, while its write and the next reading both fail.
        thermostat.leave();
        screen.findViewById(R.id.thermostat_ib_cool).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle(); // the write and the reading meet the closed address
        assertEquals("21.5°", text(screen, R.id.thermostat_tv_tempCV));
        assertEquals(R.drawable.thermo_cooling_100_blue, image(screen, R.id.thermostat_ib_cool));

        // A new LanThermostat under the same NAME reappears on the network. The next 30-second
        // read finds it, and its heat mode replaces the Cool choice made while it was gone.
        thermostat = new LanThermostat(NAME);
        thermostat.setRoom(23);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("23.0°"));
        assertEquals(R.drawable.thermo_heating_100_red, image(screen, R.id.thermostat_ib_heat));
    }

    /** A messenger that notes the id it reports with each finished task. */
    static NetMessenger messenger(List<Integer> finished) {
        return new NetMessenger(NAME, new DeviceMessageListener() {
            public void onEstablishFinish(int result) {}
            // Only HTTP completions are recorded; establish and BLE results stay out of the list.
            public void onMessageTaskFinishHTTP(int task_id, MessageTask task) { finished.add(task_id); }
            public void onMessageTaskFinishBLE(int task_id, MessageTask task) {}
        });
    }

    @Test
    public void aQueuedParallelTaskFinishes() {
        List<Integer> finished = new ArrayList<>();
        NetMessenger messenger = messenger(finished);
        MessageTask task = new MessageTask(NAME, "check", new ArrayList<>());
        task.setSending_type(MessageTask.SEND_TYPE_PARALLEL);
        messenger.addMessageTask(task);
        messenger.startMessageQueue();
        // The count is checked with no waiting, so the parallel task must have finished and
        // reported by the time startMessageQueue returns.
        assertEquals(1, finished.size());
    }
}
