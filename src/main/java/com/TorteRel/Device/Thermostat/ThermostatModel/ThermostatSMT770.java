/*
 * Supplies the fixed constants and raw conversions for one thermostat model: ranges of 6–35 °C and
 * 41–95 °F, register addresses, and mode and fan codes that already equal the standard numbering,
 * so the base class's convert methods return them unchanged.
 */
package com.TorteRel.Device.Thermostat.ThermostatModel;

public class ThermostatSMT770 extends ThermostatModel {

    @Override
    public void setCel_min() {
        // The Celsius and Fahrenheit ranges do not overlap, which lets a stored temperature be
        // classified by unit from its value alone.
        cel_min = 6;
    }

    @Override
    public void setCel_max() {
        cel_max = 35;
    }

    @Override
    public void setFah_min() {
        fah_min = 41;
    }

    @Override
    public void setFah_max() {
        fah_max = 95;
    }

    @Override
    public void setAddr_coil_heating() {
        addr_coil_heating = 5;
    }

    @Override
    public void setAddr_coil_cooling() {
        addr_coil_cooling = 4;
    }

    @Override
    public void setAddr_thermostat_mode() {
        addr_thermostat_mode = 40002;
    }

    @Override
    public void setThermostat_mode_off() {
        thermostat_mode_off = 0;
    }

    @Override
    public void setThermostat_mode_heat() {
        thermostat_mode_heat = 2;
    }

    @Override
    public void setThermostat_mode_cool() {
        thermostat_mode_cool = 3;
    }

    @Override
    public void setThermostat_mode_auto() {
        thermostat_mode_auto = 4;
    }

    @Override
    public void setAddr_fan_mode() {
        addr_fan_mode = 40003;
    }

    @Override
    public void setFan_mode_auto() {
        fan_mode_auto = 0;
    }

    @Override
    public void setFan_mode_on() {
        fan_mode_on = 1;
    }

    @Override
    public void setAddr_curent_temp_cel() {
        addr_curent_temp_cel = 40354;
    }

    @Override
    public void setAddr_curent_temp_fah() {
        addr_curent_temp_fah = 40355;
    }

    @Override
    public void setAddr_single_setting_temp_manual() {
        addr_single_setting_temp_manual = 40015;
    }

    @Override
    public void setAddr_thermo_display_units() {
        addr_thermo_display_units = 40029;
    }

    @Override
    public void setThermo_display_unit_degF() {
        thermo_display_unit_degF = 0;
    }

    @Override
    public void setThermo_display_unit_degC() {
        thermo_display_unit_degC = 1;
    }

    @Override
    public double trans_raw_to_temp_cel(int raw) {
        // Inverse of trans_temp_cel_to_raw for whole raw values: raw 65 gives (65 − 20) / 2.0 =
        // 22.5.
        return (raw - 20) / 2.0;
    }
    @Override
    public double trans_raw_to_temp_cel_display(int raw) {
        // Tenths of a degree offset by 400: raw 625 gives (625 − 400) / 10.0 = 22.5; the
        // Fahrenheit display conversion uses the same formula.
        return (raw - 400) / 10.0;
    }

    @Override
    public double trans_raw_to_temp_fah(int raw) {
        // Fahrenheit raw values are whole degrees with no offset.
        return raw;
    }

    @Override
    public double trans_raw_to_temp_fah_display(int raw) {
        return (raw - 400) / 10.0;
    }

    /**
     * The cast truncates toward zero after doubling, so 22.7 gives 45 + 20 = 65, the same raw as
     * 22.5.
     */
    @Override
    public int trans_temp_cel_to_raw(double temp) {
        // Half degrees offset by 20: 22.5 gives 65.
        return (int) (temp * 2) + 20;
    }

    /**
     * Truncates rather than rounds: 72.9 gives 72.
     */
    @Override
    public int trans_temp_fah_to_raw(double temp) {
        return (int) temp;
    }


}
