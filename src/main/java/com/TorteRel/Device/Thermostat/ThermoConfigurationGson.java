/*
 * Keeps a thermostat's preset modes and which one is selected. init builds eight CustomMode
 * entries seeded from the ThermostatModel, and setCustom_modes turns a group name plus an
 * operating mode into a concrete mode symbol. getCustomMode, getCurrentCustomMode and
 * checkIfStateMatch then look entries up by symbol or by fixed index, and
 * updateCustomConfigBasedOnDegree rewrites the stored temperatures when the unit changes. These
 * lookups need custom_modes built by init, which the string constructor skips.
 */
package com.TorteRel.Device.Thermostat;

import android.util.Log;

import com.TorteRel.Device.Thermostat.ThermostatModel.ThermostatModel;

public class ThermoConfigurationGson {
    /**
     * transient keeps the log tag out of the serialized configuration.
     */
    private transient String TAG = getClass().getSimpleName();
    private String current_mode;
    private CustomMode[] custom_modes;
    private boolean nfc;


    /**
     * Starts from the defaults set by init: eco selected and NFC off.
     */
    public ThermoConfigurationGson(ThermostatModel thermoModel) {
        init(thermoModel);
    }

    /**
     * Leaves custom_modes null, so init must run before any lookup or unit update.
     */
    public ThermoConfigurationGson(String current_mod, boolean nc) {
        current_mode = current_mod;
        nfc = nc;
    }

    /**
     * Resets all three fields, which discards any earlier selection and edited temperatures.
     */
    public void init(ThermostatModel thermoModel) {
        //default value
        current_mode = "thermo_eco";
        nfc = false;
        custom_modes = initCustomModes(thermoModel);
    }

    /**
     * All entries start in Celsius. Icecream pairs cool mode with the model's minimum and hotdog
     * pairs heat with its maximum, and only the eco entries use fan_mode 1 instead of auto.
     */
    private CustomMode[] initCustomModes(ThermostatModel thermoModel){
        // The array order matters: checkIfStateMatch reads entries by index (0 icecream, 1 hotdog,
        // 4 favourite auto, 5 eco heat, 6 eco cool, 7 eco auto).
        CustomMode[] modes = {
                //icecream
                new CustomMode("thermo_icecream", 3, thermoModel.getCel_min(), 1, 0),
                //hotdog
                new CustomMode("thermo_hotdog", 2, thermoModel.getCel_max(), 1, 0),
                //favrourite
                new CustomMode("thermo_favrourite_heat", 2, 20, 1, 0),
                new CustomMode("thermo_favrourite_cool", 3, 20, 1, 0),
                new CustomMode("thermo_favourite_auto", 4, 20, 1, 0),
                //eco
                new CustomMode("thermo_eco_heat", 2, 18, 1, 1),
                new CustomMode("thermo_eco_cool", 3, 24, 1, 1),
                new CustomMode("thermo_eco_auto", 4, 20, 1, 1),

        };

        return modes;
    }

    //if user changes the degree unit, update the temperatures of the custom modes
    public void updateCustomConfigBasedOnDegree(ThermostatModel thermoModel, int desired_degree){
        // Each block converts a mode only when its stored unit differs from desired_degree, so
        // repeating the call with the same unit changes nothing. A desired_degree of 1 means
        // Celsius; any other value takes the Fahrenheit branch and is stored as the unit exactly
        // as given.
        CustomMode mode = null;
        int favourite_temp = 0;


        //icecream
        mode = getCustomMode("thermo_icecream", 0);
        // Icecream and hotdog are not converted; they are reset to the model's limit in the target
        // unit.
        if(mode.getDegree_measure() != desired_degree) {
            if(desired_degree == 1)
                mode.setSetting_temp(thermoModel.getCel_min());
            else
                mode.setSetting_temp(thermoModel.getFah_min());
            mode.setDegree_measure(desired_degree);
        }

        //hotdog
        mode = getCustomMode("thermo_hotdog", 0);
        if(mode.getDegree_measure() != desired_degree) {
            if(desired_degree == 1)
                mode.setSetting_temp(thermoModel.getCel_max());
            else
                mode.setSetting_temp(thermoModel.getFah_max());
            mode.setDegree_measure(desired_degree);
        }

        //eco
        mode = getCustomMode("thermo_eco_heat", 0);
        // Eco entries are reset to their Celsius defaults rather than converted, so edited eco
        // temperatures are lost. In Fahrenheit, 18, 24 and 20 become 64, 75 and 68.
        if(mode.getDegree_measure() != desired_degree) {
            if(desired_degree == 1)
                mode.setSetting_temp(18);
            else
                mode.setSetting_temp(degreeCtoF(18));
            mode.setDegree_measure(desired_degree);
        }

        mode = getCustomMode("thermo_eco_cool", 0);
        if(mode.getDegree_measure() != desired_degree) {
            if(desired_degree == 1)
                mode.setSetting_temp(24);
            else
                mode.setSetting_temp(degreeCtoF(24));
            mode.setDegree_measure(desired_degree);
        }

        mode = getCustomMode("thermo_eco_auto", 0);
        if(mode.getDegree_measure() != desired_degree) {
            if(desired_degree == 1)
                mode.setSetting_temp(20);
            else
                mode.setSetting_temp(degreeCtoF(20));
            mode.setDegree_measure(desired_degree);
        }

        //favrourite (heat, cool, auto) only one has to be checked
        mode = getCustomMode("thermo_favrourite_heat", 0);
        // Only the heat favourite's unit is checked. Its temperature alone is converted and copied
        // to cool and auto, so after a switch the three favourites share one value: 22 C on heat
        // gives 72 F for all three.
        if(mode.getDegree_measure() != desired_degree) {
            CustomMode mode2 = getCustomMode("thermo_favrourite_cool", 0);
            CustomMode mode3 = getCustomMode("thermo_favourite_auto", 0);
            if(desired_degree == 1) {
                // Conversion from the current value rounds each time; 70 F gives 21 C, which
                // converts back to 70 F.
                favourite_temp = degreeFtoC(mode.getSetting_temp());
                mode.setSetting_temp(favourite_temp);
                mode2.setSetting_temp(favourite_temp);
                mode3.setSetting_temp(favourite_temp);
            } else {
                favourite_temp = degreeCtoF(mode.getSetting_temp());
                mode.setSetting_temp(favourite_temp);
                mode2.setSetting_temp(favourite_temp);
                mode3.setSetting_temp(favourite_temp);
            }
            mode.setDegree_measure(desired_degree);
            mode2.setDegree_measure(desired_degree);
            mode3.setDegree_measure(desired_degree);
        }
    }

    private int degreeCtoF(int celsus){
        // Rounds to the nearest degree: 20 C gives 68 F and 21 C gives 69.8, stored as 70 F.
        return Math.round(celsus*9.f/5.f + 32.f);
    }
    private int degreeFtoC(int fahren){
        // Rounds to the nearest degree: 69 F gives 20.55, stored as 21 C.
        return Math.round((fahren-32.f)*5.f/9.f );
    }

    /**
     * Expands a group name into a concrete mode symbol and stores it as current_mode. Only
     * "thermo_eco" and "thermo_favourite" are expanded, by temp_mode 0 to 4; any other name, or a
     * temp_mode outside 0 to 4, is stored unchanged. For example, ("thermo_eco", 2) stores
     * "thermo_eco_heat".
     */
    public void setCustom_modes(String custom_mode, int temp_mode) {
        switch (custom_mode){
            //eco
            case "thermo_eco":
                switch (temp_mode){
                    // Off and auto both fall back to eco auto and write a log entry. Fan mode
                    // keeps the group name, which matches no entry.
                    case 0:
                        //off
                        Log.e(TAG, "getCustomMode: No setting for off");
                        custom_mode = "thermo_eco_auto";
                        break;
                    case 1:
                        //fan mode
                        custom_mode = "thermo_eco";
                        break;
                    case 2:
                        //heat
                        custom_mode = "thermo_eco_heat";
                        break;
                    case 3:
                        //cool
                        custom_mode = "thermo_eco_cool";
                        break;
                    case 4:
                        //auto
                        Log.e(TAG, "getCustomMode: No setting for auto ");
                        custom_mode = "thermo_eco_auto";
                        break;
                }
        }

        //favourite
        if(custom_mode.equals("thermo_favourite")) {
            // Uses the same mapping as eco, except that off falls back without logging. The
            // favourite fan case also keeps the bare group name.
            switch (temp_mode) {
                case 0:
                    //off
                    custom_mode = "thermo_favourite_auto";
                    break;
                case 1:
                    //fan mode
                    break;
                case 2:
                    //heat
                    custom_mode = "thermo_favrourite_heat";
                    break;
                case 3:
                    //cool
                    custom_mode = "thermo_favrourite_cool";
                    break;
                case 4:
                    //auto
                    custom_mode = "thermo_favourite_auto";
                    break;
            }
        }

        current_mode = custom_mode;
    }

    /**
     * A linear search by mode_symb that returns the stored object itself, so setters called on it
     * change this configuration. It returns null when current_mode names no entry, as with the
     * default "thermo_eco".
     */
    public CustomMode getCurrentCustomMode(){
        // equals is called on each entry's mode_symb, so a null current_mode does not throw, but
        // every entry needs a symbol.
        for(CustomMode cusmode : custom_modes){
            if(cusmode.mode_symb .equals(current_mode))
                return cusmode;
        }

        Log.e(TAG, "getCustomMode: Can not find selected mode: "+current_mode );
        return null;
    }

    /**
     * Applies the same group expansion as setCustom_modes without changing current_mode, then
     * searches by symbol and returns null when nothing matches. A full symbol such as
     * "thermo_eco_cool" skips the expansion, so temp_mode is ignored for it.
     */
    public CustomMode getCustomMode(String name, int temp_mode){
        //eco
        if(name.equals("thermo_eco")) {
            switch (temp_mode){
                case 0:
                    //off
                    Log.e(TAG, "getCustomMode: No setting for off");
                    name = "thermo_eco_auto";
                    break;
                case 1:
                    //fan mode
                    break;
                case 2:
                    //heat
                    name = "thermo_eco_heat";
                    break;
                case 3:
                    //cool
                    name = "thermo_eco_cool";
                    break;
                case 4:
                    //auto
                    Log.e(TAG, "getCustomMode: No setting for auto ");
                    name = "thermo_eco_auto";
                    break;
            }
        }

        //favourite
        if(name.equals("thermo_favourite")) {
            switch (temp_mode) {
                case 0:
                    //off
                    name = "thermo_favourite_auto";
                    break;
                case 1:
                    //fan mode
                    break;
                case 2:
                    //heat
                    name = "thermo_favrourite_heat";
                    break;
                case 3:
                    //cool
                    name = "thermo_favrourite_cool";
                    break;
                case 4:
                    //auto
                    name = "thermo_favourite_auto";
                    break;
            }
        }

        for(CustomMode cusmode : custom_modes){
            if(cusmode.mode_symb .equals(name))
                return cusmode;
        }

        Log.e(TAG, "getCustomMode: Can not find selected mode: "+name );
        return null;
    }


    //checks whether the thermostat state matches the settings of the current custom mode
    public boolean checkIfStateMatch(ThermostatOption option){
        // Compares a ThermostatOption against the selected mode's stored entry by fixed index.
        // Icecream, hotdog, eco heat and eco cool require both the operating mode and the set
        // temperature to match. The favourite group and eco auto compare only the temperature, and
        // all three favourites use entry 4, which init and the unit update set equal to heat and
        // cool. With eco heat at 18, temp_mode 2 and 18 matches, but temp_mode 4 and 18 does not.
        switch (current_mode){
            case "thermo_icecream":
                if(option.getTemp_mode() == 3 && option.getSet_temp_manual() == custom_modes[0].getSetting_temp())
                    return true;
                else
                    return false;
            case "thermo_hotdog":
                if(option.getTemp_mode() == 2 && option.getSet_temp_manual() == custom_modes[1].getSetting_temp())
                    return true;
                else
                    return false;
            case "thermo_favourite_auto":
            case "thermo_favrourite_heat":
            case "thermo_favrourite_cool":
                if(option.getSet_temp_manual() == custom_modes[4].getSetting_temp())
                    return true;
                else
                    return false;
            case "thermo_eco_heat":
                if(option.getTemp_mode() == 2 && option.getSet_temp_manual() == custom_modes[5].getSetting_temp())
                    return true;
                else
                    return false;
            case "thermo_eco_cool":
                if(option.getTemp_mode() == 3 && option.getSet_temp_manual() == custom_modes[6].getSetting_temp())
                    return true;
                else
                    return false;
            case "thermo_eco_auto":
                if(option.getSet_temp_manual() == custom_modes[7].getSetting_temp())
                    return true;
                else
                    return false;

                //default settings
            case "":
                Log.e(TAG, "checkIfStateMatch: current config is default one " );
                return false;
            default:
                Log.e(TAG, "checkIfStateMatch: unexpeceted config current configuration: " + current_mode );
                return false;
        }
    }


    /**
     * Plain holder for one preset. mode_symb has no setter, so an entry's identity is fixed at
     * construction, while its temperature, unit, operating mode and fan mode can all change.
     */
    public static class CustomMode{
        private String mode_symb;
        private int temp_mode; // 0 = off, 1 = Fan, 2 = heat, 3 = cool, 4 = auto
        private int setting_temp;
        private int degree_measure;//1 = Cel, 0 = Fah
        private int fan_mode; //0 = AUTO, otherwise fan speed

        public CustomMode(String mode_symb, int temp_mode, int setting_temp, int degree_measure, int fan_mode){
            this.mode_symb = mode_symb;
            this.temp_mode = temp_mode;
            this.setting_temp = setting_temp;
            this.degree_measure = degree_measure;
            this.fan_mode = fan_mode;
        }

        public int getTemp_mode() {
            return temp_mode;
        }

        public void setTemp_mode(int temp_mode) {
            this.temp_mode = temp_mode;
        }

        public int getSetting_temp() {
            return setting_temp;
        }

        public void setSetting_temp(int setting_temp) {
            this.setting_temp = setting_temp;
        }

        public int getFan_mode() {
            return fan_mode;
        }

        public void setFan_mode(int fan_mode) {
            this.fan_mode = fan_mode;
        }

        public int getDegree_measure() {
            return degree_measure;
        }

        public void setDegree_measure(int degree_measure) {
            this.degree_measure = degree_measure;
        }
    }
}
