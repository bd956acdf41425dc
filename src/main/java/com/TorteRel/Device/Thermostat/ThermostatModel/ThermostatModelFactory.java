package com.TorteRel.Device.Thermostat.ThermostatModel;

public class ThermostatModelFactory {

    /**
     * dev_model must not be null. Returns null for unknown models, so callers must handle null;
     * the settings dialog then falls back to SMT770.
     */
    public static ThermostatModel getRightModel(String dev_model) {

        // matches() requires the whole string to match, so only names starting with "IGTST" pass
        // the first test.
        if (dev_model.matches("IGTST.*") || dev_model.contains("TST-Demo")) {
            return new ThermostatSMT770();
        } else {
            return null;
        }
    }
}
