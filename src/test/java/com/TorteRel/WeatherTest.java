package com.TorteRel;

import android.app.Application;
import android.widget.TextView;

import com.TorteRel.Device.Blind.BlindMultiChannelActivity;
import com.TorteRel.Device.Device;
import com.TorteRel.standin.WeatherServer;
import com.torvoto.db.DeviceDB;
import com.torvoto.db.ZoneDB;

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
        ZoneDB zoneDB = new ZoneDB(app);
        zoneDB.open();
        zoneDB.createZone(1, "Lounge", "Home", 48.2, 16.4);
        zoneDB.close();
        weatherId = BlindMultiChannelTest.storeWeather();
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

    private static String outside(BlindMultiChannelActivity blind) {
        return ((TextView) blind.findViewById(R.id.rightTemp)).getText().toString();
    }

    @Test
    public void weatherFromTheServerIsShownAndKept() {
        WeatherServer.start();
        BlindMultiChannelActivity blind = BlindMultiChannelTest.openFromZone(BlindMultiChannelActivity.class);
        Host.waitFor(() -> outside(blind).equals("42°"));
        assertEquals("42", stored().getState());
        assertEquals("scattered clouds", stored().getDescription());
    }

    @Test
    public void aFailedRequestShowsUnavailable() {
        Device earlier = Device.toChildrenType(stored());
        earlier.setState("55");
        earlier.setDescription("clear sky");
        DeviceDB deviceDB = new DeviceDB(app);
        deviceDB.open();
        deviceDB.updateDeviceWeather(earlier);
        deviceDB.close();
        WeatherServer.stop();
        BlindMultiChannelActivity blind = BlindMultiChannelTest.openFromZone(BlindMultiChannelActivity.class);
        Host.waitFor(() -> outside(blind).equals("--°"));
        assertEquals("Unavailable", stored().getDescription());
    }
}
