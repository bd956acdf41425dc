package com.TorteRel;

import android.app.Application;

import com.TorteRel.Device.Thermostat.ThermostatActivity;
import com.TorteRel.standin.LanThermostat;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The fields and set-up the thermostat tests share: the stand-ins in place and a thermostat on the local network. */
abstract class ThermostatSetUp {
    static final String NAME = "IGTST-0001";
    final Application app = RuntimeEnvironment.getApplication();
    LanThermostat thermostat;
    ThermostatActivity screen;

    @Before
    public void setUp() {
        Host.install();
        // Each test gets a new thermostat, made after Host.install, so no register values carry
        // over from an earlier test.
        thermostat = new LanThermostat(NAME);
    }
}
