package com.TorteRel;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.Thermostat.ThermostatActivity;
import com.TorteRel.Device.Thermostat.ThermostatOption;
import com.TorteRel.Device.WeatherHideTests.Weather;
import com.TorteRel.standin.LanThermostat;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.RecordDB;
import com.torvoto.db.ThermostatOptionDB;
import com.torvoto.db.ZoneDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThermostatLanTest {
    static final String NAME = "IGTST-0001";
    private final Application app = RuntimeEnvironment.getApplication();
    private LanThermostat thermostat;
    private ThermostatActivity screen;

    @Before
    public void setUp() {
        Host.install();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        thermostat = new LanThermostat(NAME);
    }

    /**
     * A zone at the given place with its weather row (as ZoneCreationActivity stores them; with the weather service's
     * reply when one is given) holding the thermostat (as AddDeviceActivity stores one: its device row and its option
     * row), marked found on the network and opened with the extras the zone's tile passes.
     */
    static ThermostatActivity open(Application app, double lat, double lng, String weatherReply) {
        String name = NAME;
        ZoneDB zoneDB = new ZoneDB(app);
        zoneDB.open();
        Zone zone = zoneDB.createZone(1, "Lounge", "Home", lat, lng);
        zoneDB.close();
        DeviceDB deviceDB = new DeviceDB(app);
        RecordDB recordDB = new RecordDB(app);
        deviceDB.open();
        recordDB.open();
        long weatherId = deviceDB.createDevice(app, 1, 1, "Weather", "Home", "Weather", "", "20", "Unknown", "unknown", 0, "Unavailable",
                "dealer", "Channel 1", 0, "Channel 2", 0, "Channel 3", 0, "Channel 4", 0, "Channel 5", 0);
        long id = deviceDB.createDevice(app, 2, 1, "default_make", name, "Thermostat", "default_model", "Off", "Unknown",
                "default_password", 0, "default", "", "Channel 1", 0, "Channel 2", 0, "Channel 3", 0, "Channel 4", 0,
                "Channel 5", 0);
        recordDB.updateDevice((int) id);
        Weather weather = (Weather) Device.toChildrenType(deviceDB.getDevice((int) weatherId));
        Device device = Device.toChildrenType(deviceDB.getDevice((int) id));
        deviceDB.close();
        recordDB.close();
        if (weatherReply != null) weather.saveWeather(app, weatherReply);
        ThermostatOptionDB optionDB = new ThermostatOptionDB(app);
        optionDB.open();
        optionDB.insertThermostatOption(app, new ThermostatOption(name));
        optionDB.close();
        device.setIsConnected(true);
        Intent intent = new Intent(app, ThermostatActivity.class).putExtra("Device", new Device(device))
                .putExtra("Zone", zone).putExtra("Weather", weather);
        return Robolectric.buildActivity(ThermostatActivity.class, intent).setup().get();
    }

    static String text(ThermostatActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int image(ThermostatActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void foundByNsdItShowsWhatTheThermostatReports() {
        screen = open(app, 48.2, 16.4, null);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        assertEquals("22", text(screen, R.id.thermostat_tv_tempV));
        assertEquals("°", text(screen, R.id.thermostat_tv_tempV_fraction));
        assertEquals(R.drawable.thermo_heating_100_red, image(screen, R.id.thermostat_ib_heat));
        assertEquals(R.drawable.thermo_fan_100_grey, image(screen, R.id.thermostat_ib_fan));
    }

    /** Lets the replies on their way reach the screen. */
    static void settle() {
        long until = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Drags the set-point arc to its top, half way along: 20.5 °C over 6..35. */
    static void dragArcToTop(ThermostatActivity screen) {
        View arc = screen.findViewById(R.id.thermostat_sa_temp);
        float x = arc.getWidth() / 2f, y = arc.getHeight() / 2f - Math.min(arc.getWidth(), arc.getHeight()) / 3f;
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void modeFanAndSetPointAreWritten() {
        screen = open(app, 48.2, 16.4, null);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        screen.findViewById(R.id.thermostat_ib_cool).performClick();
        Host.waitFor(() -> thermostat.registers.get(40002) == 3);
        assertEquals(R.drawable.thermo_cooling_100_blue, image(screen, R.id.thermostat_ib_cool));

        screen.findViewById(R.id.thermostat_ib_fan).performClick();
        Host.waitFor(() -> thermostat.registers.get(40003) == 1);

        dragArcToTop(screen);
        assertEquals("20", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(".5°", text(screen, R.id.thermostat_tv_tempV_fraction));
        Host.waitFor(() -> thermostat.registers.get(40015) == 61);
    }

    @Test
    public void everyThirtySecondsItReadsTheThermostatAgain() {
        screen = open(app, 48.2, 16.4, null);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        thermostat.registers.put(40002, 3);
        thermostat.registers.put(40003, 1);
        thermostat.registers.put(40015, 50);
        thermostat.setRoom(24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("21.5°", text(screen, R.id.thermostat_tv_tempCV));

        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("24.0°"));
        assertEquals("15", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(R.drawable.thermo_cooling_100_blue, image(screen, R.id.thermostat_ib_cool));
        assertEquals(R.drawable.thermo_fan_100_blue, image(screen, R.id.thermostat_ib_fan));
    }

    @Test
    public void errorStatusRepliesLeaveTheLastReading() {
        screen = open(app, 48.2, 16.4, null);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        int asked = thermostat.asked;
        thermostat.busDown = true;
        thermostat.setRoom(25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.waitFor(() -> thermostat.asked == asked + 7);
        settle();
        assertEquals("21.5°", text(screen, R.id.thermostat_tv_tempCV));
        assertEquals("22", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(R.drawable.thermo_heating_100_red, image(screen, R.id.thermostat_ib_heat));
    }

    @Test
    public void afterALostConnectionTheNextReadingComesThrough() {
        screen = open(app, 48.2, 16.4, null);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
        thermostat.leave();
        screen.findViewById(R.id.thermostat_ib_cool).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle(); // the write and the reading meet the closed address
        assertEquals("21.5°", text(screen, R.id.thermostat_tv_tempCV));
        assertEquals(R.drawable.thermo_cooling_100_blue, image(screen, R.id.thermostat_ib_cool));

        thermostat = new LanThermostat(NAME);
        thermostat.setRoom(23);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("23.0°"));
        assertEquals(R.drawable.thermo_heating_100_red, image(screen, R.id.thermostat_ib_heat));
    }
}
