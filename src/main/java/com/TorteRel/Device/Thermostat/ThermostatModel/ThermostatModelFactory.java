package com.TorteRel.Device.Thermostat.ThermostatModel;

public class ThermostatModelFactory {

    /**
     * dev_model must not be null. Returns null for unknown models, so callers must handle null;
     * the settings dialog then falls back to SMT770.
     */
    public static ThermostatModel getRightModel(String dev_model) {

        // The names Thermostat.initModel gives this model: "IGTST..." and any other with "TST".
        if (dev_model.matches("IGTST.*") || dev_model.contains("TST")) {
            return new ThermostatSMT770();
        } else {
            return null;
        }
    }
}
