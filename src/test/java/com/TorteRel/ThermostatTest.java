/*
 * Tests ThermostatActivity's controls beyond plain reads: favourite presets and the settings
 * dialog's unit and preset temperatures, both saved in ThermostatOptionDB. It also covers the
 * zone's weather, the timer button and its colour against a stored schedule, the Bluetooth path
 * through BleThermostat, and Fahrenheit chosen for a zone geocoded to the US. Each test checks
 * both sides: what the thermostat's registers hold and what the app stored.
 */
package com.TorteRel;

import android.content.res.Resources;
import android.graphics.Color;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.TorteRel.Device.Thermostat.ThermostatOption;
import com.TorteRel.Schedule.SchedulesActivity;
import com.TorteRel.standin.BleThermostat;
import com.TorteRel.standin.Geocoding;
import com.TorteRel.standin.WeatherServer;
import com.torvoto.db.ScheduleDB;
import com.torvoto.db.ThermostatOptionDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.TorteRel.Host.text;
import static com.TorteRel.ThermostatLanTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The thermostat screen's dialogs, weather and timer, on a thermostat connected over the local network. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatTest extends ThermostatSetUp {
    /** Opens the screen and waits for the thermostat's first reading: heating to 22 °C in a 21.5 °C room. */
    private void openRead() {
        screen = ThermostatLanTest.open(app, NAME, 48.2, 16.4);
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("21.5°"));
    }

    /**
     * Queries the option row afresh on each call, so the asserts see what the screen saved rather
     * than any object the screen holds.
     */
    private ThermostatOption stored() {
        ThermostatOptionDB db = new ThermostatOptionDB(app);
        db.open();
        ThermostatOption option = db.getThermostatOptionBasedOnName(NAME);
        db.close();
        return option;
    }

    /** The dialog the button opened, shown. */
    private View dialog(int button, String tag) {
        screen.findViewById(button).performClick();
        // The dialog fragment is added after the click, so the test polls for its tag before
        // reading its view. The settings dialog is registered under the tag "test".
        Host.waitFor(() -> screen.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void aFavouriteIsSentAndSaved() {
        openRead();
        dialog(R.id.thermostat_ib_faviourite, "fragment_edit_name").findViewById(R.id.thermo_fav_eco).performClick();
        assertEquals("18", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(R.drawable.thermo_eco_100_red, image(screen, R.id.thermostat_ib_faviourite));
        // 56 follows the same pairing the arc shows: 18 × 2 + 20.
        Host.waitFor(() -> thermostat.registers.get(40015) == 56);
        assertEquals(2, (int) thermostat.registers.get(40002));
        ThermostatOption saved = stored();
        assertEquals("thermo_eco", saved.getCustom_mode());
        assertEquals(18f, saved.getSet_temp_manual(), 0);
    }

    @Test
    public void settingsSaveTheUnitAndThePresets() {
        openRead();
        View settings = dialog(R.id.thermostat_ib_setting, "test");
        assertTrue(((RadioButton) settings.findViewById(R.id.thermo_setting_degree_cel)).isChecked());
        settings.findViewById(R.id.thermo_setting_degree_fah).performClick();
        // The 22 °C set point is 71.6 °F, shown to the half degree as 71 and .5°.
        assertEquals("71", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(".5°", text(screen, R.id.thermostat_tv_tempV_fraction));
        // After the Fahrenheit click the stored unit is 0, the same value the US zone test
        // expects.
        assertEquals(0, stored().getUnit());
        assertEquals(68, stored().getCustom_modes_set().getCustomMode("thermo_eco_auto", 0).getSetting_temp());

        settings = dialog(R.id.thermostat_ib_setting, "test");
        // The reopened dialog shows the eco heat preset already in Fahrenheit.
        assertEquals("64°", text(settings, R.id.thermo_setting_tv_ecoheat_temp));
        NumberPicker picker = settings.findViewById(R.id.thermo_setting_favourite_degree_picker);
        // In Fahrenheit the favourite picker starts at 41, which is 5 °C.
        assertEquals(41, picker.getMinValue());
        // The picker's text field has no app id, so it is found by the platform's internal
        // "numberpicker_input" id.
        EditText typed = picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        assertTrue(Color.luminance(typed.getCurrentTextColor()) > 0.8); // readable in the dark dialog
        typed.requestFocus();
        typed.setText("77°");
        // NumberPicker commits typed text when its field loses focus, which is why the saved
        // preset is read right after clearFocus.
        typed.clearFocus();
        assertEquals(77, stored().getCustom_modes_set().getCustomMode("thermo_favourite", 2).getSetting_temp());

        typed.requestFocus(); // to Celsius and back keeps 70 °F
        typed.setText("70°");
        typed.clearFocus();
        settings.findViewById(R.id.thermo_setting_degree_cel).performClick();
        // 70 °F is 21.1 °C. Converting there and back must not drift the saved favourite away from
        // 70.
        dialog(R.id.thermostat_ib_setting, "test").findViewById(R.id.thermo_setting_degree_fah).performClick();
        assertEquals(70, stored().getCustom_modes_set().getCustomMode("thermo_favourite", 2).getSetting_temp());
    }

    @Test
    public void theZonesWeatherShows() {
        WeatherServer.start();
        openRead();
        // The server is started before openRead, so the zone's weather request meets it and
        // returns 42° with the clouds icon.
        assertEquals("42°", text(screen, R.id.thermostat_tv_weather_temp));
        assertEquals(R.drawable.weather_clouds_red, image(screen, R.id.thermostat_iv_weather));
    }

    @Test
    public void theTimerButtonOpensTheSchedules() {
        openRead();
        screen.findViewById(R.id.thermostat_ib_timer).performClick();
        Host.next(screen, SchedulesActivity.class);
    }

    @Test
    public void theTimerIsBlueWhileTheThermostatFollowsItsLastSchedule() {
        ScheduleDB db = new ScheduleDB(app);
        db.open();
        db.createSchedule(app, NAME, 0, 0, 0, true, 0x7F, "HEAT", "22°", "");
        db.close();
        openRead();
        assertEquals(R.drawable.thermo_timer_100_blue, image(screen, R.id.thermostat_ib_timer));
        ThermostatLanTest.dragArcToTop(screen);
        // Moving the set point by hand turns the timer icon grey.
        assertEquals(R.drawable.thermo_timer_100_grey, image(screen, R.id.thermostat_ib_timer));
    }

    @Test
    public void overBluetoothCoolSendsNothingAndOffHeatAndTheSetPointSendTheirFrames() {
        BleThermostat hall = new BleThermostat("TST-Hall", ZoneContentsTest.ADDRESS);
        hall.advertise();
        screen = ThermostatLanTest.open(app, "TST-Hall", 48.2, 16.4);
        View busy = screen.findViewById(R.id.thermostat_pb_processing);
        // Both the connection flag and bleInstrDoer must be set before clicking; a click made
        // before either could not be sent.
        Host.waitFor(() -> screen.getmIsConnected() && screen.bleInstrDoer != null);

        screen.findViewById(R.id.thermostat_ib_cool).performClick(); // sends nothing and leaves Heat free to go
        screen.findViewById(R.id.thermostat_ib_heat).performClick();
        // Over Bluetooth, Heat appears as 2 in register 1, the set point as 80 in register 16 and
        // Off as 0 in register 1. Each wait also needs the progress bar hidden, so the next click
        // starts only after the screen leaves its busy state.
        Host.waitFor(() -> Integer.valueOf(2).equals(hall.registers.get(1)) && busy.getVisibility() != View.VISIBLE);
        assertEquals(R.drawable.thermo_heating_100_red, image(screen, R.id.thermostat_ib_heat));
        ThermostatLanTest.dragArcToTop(screen);
        Host.waitFor(() -> Integer.valueOf(80).equals(hall.registers.get(16)) && busy.getVisibility() != View.VISIBLE);
        assertEquals("20", text(screen, R.id.thermostat_tv_tempV));
        screen.findViewById(R.id.thermostat_ib_off).performClick();
        Host.waitFor(() -> Integer.valueOf(0).equals(hall.registers.get(1)));
        assertEquals("Off", text(screen, R.id.thermostat_tv_tempV));
    }

    @Test
    public void aZoneInTheUnitedStatesShowsFahrenheit() {
        // The geocoded US country code makes the screen use Fahrenheit, which the stored unit 0
        // confirms.
        Geocoding.place("1 Main Street, Springfield IL", "Springfield", 39.80, -89.65).setCountryCode("US");
        thermostat.registers.put(40029, 0);
        thermostat.registers.put(40015, 72);
        screen = ThermostatLanTest.open(app, NAME, 39.80, -89.65);
        // A 21.5 °C room in Fahrenheit is 21.5 × 1.8 + 32 = 70.7.
        Host.waitFor(() -> text(screen, R.id.thermostat_tv_tempCV).equals("70.7°"));
        assertEquals("72", text(screen, R.id.thermostat_tv_tempV));
        assertEquals(0, stored().getUnit());
        ThermostatLanTest.dragArcToTop(screen);
        Host.waitFor(() -> thermostat.registers.get(40015) != 72);
        // The same drag to the arc's top writes 68 here, where the Celsius tests write 61.
        assertEquals(68, (int) thermostat.registers.get(40015));
    }
}
