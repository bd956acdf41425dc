/*
 * Tests the weather row that Host.storeWeather adds to the zone. Opening the multi-channel blind
 * screen fetches weather from WeatherServer, shows it, and writes the state and description back
 * to that row. A stopped server leads to "--°" and "Unavailable". setUp keeps weatherId so that
 * stored() can reread the row after the screen updates it.
 */
package com.TorteRel;

import android.app.Application;

import com.TorteRel.Device.Blind.BlindMultiChannelActivity;
import com.TorteRel.Device.Device;
import com.TorteRel.standin.WeatherServer;
import com.torvoto.db.DeviceDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The zone's weather, as the multi-channel blind's screen shows it once connected. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int weatherId;

    @Before
    public void setUp() {
        Host.install();
        ZoneContentsTest.zone("Lounge", 48.2, 16.4);
        weatherId = Host.storeWeather();
        BlindMultiChannelTest.store("BND-M01", "Blind MultiChannel");
        BlindMultiChannelTest.remote("BND-M01", new ArrayList<>());
    }

    private Device stored() {
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        Device weather = deviceDB.getDevice(weatherId);
        deviceDB.close();
        return weather;
    }

    @Test
    public void weatherFromTheServerIsShownAndKept() {
        WeatherServer.start();
        BlindMultiChannelActivity blind = BlindMultiChannelTest.openFromZone(BlindMultiChannelActivity.class);
        Host.waitFor(() -> Host.text(blind, R.id.rightTemp).equals("42°"));
        assertEquals("42", stored().getState());
        assertEquals("scattered clouds", stored().getDescription());
    }

    @Test
    public void aFailedRequestShowsUnavailable() {
        // The row is first given earlier values through toChildrenType and updateDeviceWeather.
        // "Unavailable" can then only come from the failed request, not from what the row already
        // held.
        Device earlier = Device.toChildrenType(stored());
        earlier.setState("55");
        earlier.setDescription("clear sky");
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        deviceDB.updateDeviceWeather(earlier);
        deviceDB.close();
        // The server is stopped before the screen opens, so its first weather request fails.
        WeatherServer.stop();
        BlindMultiChannelActivity blind = BlindMultiChannelTest.openFromZone(BlindMultiChannelActivity.class);
        Host.waitFor(() -> Host.text(blind, R.id.rightTemp).equals("--°"));
        assertEquals("Unavailable", stored().getDescription());
    }
}
