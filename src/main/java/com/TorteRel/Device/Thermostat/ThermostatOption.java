/*
 * Holds one thermostat's displayed state: temperature and fan modes, the measured and set
 * temperatures, the display unit, and a set of custom modes. It refreshes that state from device
 * replies. Local register reads arrive in updateVal as a string array. Cloud reads arrive in
 * updateValCloud as a JSON body, and updateOneReg applies its entries one at a time; both paths
 * decode raw integers with the same conversion helpers. setUnit converts the stored temperatures
 * in place, so they follow the current unit. The custom mode set is kept both as a
 * ThermoConfigurationGson object and as a JSON string, with defaults chosen through
 * ThermostatModelFactory from the model name.
 */
package com.TorteRel.Device.Thermostat;

import android.util.Log;

import com.TorteRel.Device.Thermostat.ThermostatModel.ThermostatModel;
import com.TorteRel.Device.Thermostat.ThermostatModel.ThermostatModelFactory;
import com.TorteRel.DeviceMessenger.DeviceMessage;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.TorteRel.DeviceMessenger.httpmessenger.NetMessage;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermostatOption {
    private static final String TAG = "ThermostatOption";

    /**
     * Values follow the temp mode register; 1 has no constant here, and updateOneReg rejects it.
     */
    public abstract static class TEMP_MODE {
        public static final int OFF = 0;
        public static final int HEAT = 2;
        public static final int COOL = 3;
        public static final int HEAT_AND_COOL = 4;
    }

    /**
     * updateOneReg accepts only these two values, 0 and 1.
     */
    public abstract static class FAN_MODE {
        public static final int AUTO = 0;
        public static final int ON = 1;
    }

    /**
     * The conversion code handles UNDEFINE like Celsius, but only THERMO_DISPLAY_UNIT_C makes
     * isUnitCelsius true.
     */
    public abstract static class UNIT {
        public static final int THERMO_DISPLAY_UNIT_UNDEFINE = -1;
        public static final int THERMO_DISPLAY_UNIT_F = 0;
        public static final int THERMO_DISPLAY_UNIT_C = 1;
    }

    /**
     * Keys stored in custom_mode; a new option starts with DEFAULT_EMPTY.
     */
    public abstract static class CUSTOM_MODE {
        public static final String FAV_COOL = "thermo_favrourite_cool";
        public static final String FAV_HEAT = "thermo_favrourite_heat";
        public static final String FAV_AUTO = "thermo_favourite_auto";
        public static final String ECO_COOL = "thermo_eco_cool";
        public static final String ECO_HEAT = "thermo_eco_heat";
        public static final String ECO_AUTO = "thermo_eco_auto";
        public static final String FAV  = "thermo_favourite";
        public static final String ECO = "thermo_eco";
        public static final String HOTDOG = "thermo_hotdog";
        public static final String ICECREAM = "thermo_icecream";
        public static final String NFC = "thermo_nfc";
        public static final String DEFAULT_EMPTY = "";
    }

    /**
     * Defaults for a new thermostat of the named model. init_thermo_mode_set_json builds the
     * model's default custom mode set, stores the object in custom_modes_set as a side effect and
     * returns its JSON, so both forms start in step.
     */
    public ThermostatOption(String modelName) {
        thermostat_option_id = -233;
        this.thermostat_name = modelName;
        temp_mode = TEMP_MODE.OFF;
        fan_mode = FAN_MODE.AUTO;
        last_temp = 6f;
        set_temp_heat = 0f;
        set_temp_cool = 0f;
        unit = UNIT.THERMO_DISPLAY_UNIT_UNDEFINE;
        set_temp_manual = 6f;
        custom_mode = CUSTOM_MODE.DEFAULT_EMPTY;
        custom_modes_set_json = init_thermo_mode_set_json(ThermostatModelFactory.getRightModel(modelName));
        isCooling = 0;
        isHeating = 0;
    }

    /**
     * Delegates to the full constructor with an id of -1.
     */
    public ThermostatOption(String thermostat_name, int temp_mode, int fan_mode, float last_temp, float set_temp_heat, float set_temp_cool, int unit, float set_temp_manual, String custom_mode,  String custom_modes_set_json) {
        this(-1, thermostat_name, temp_mode, fan_mode, last_temp, set_temp_heat, set_temp_cool, unit, set_temp_manual, custom_mode, custom_modes_set_json);
    }

    /**
     * Restores a saved state. An empty custom_modes_set_json yields the model's default set, and
     * any other text is parsed by Gson; a null string makes init_thermo_mode_set throw
     * NullPointerException.
     */
    public ThermostatOption(long thermostat_option_id, String thermostat_name, int temp_mode, int fan_mode, float last_temp, float set_temp_heat, float set_temp_cool, int unit, float set_temp_manual, String custom_mode, String custom_modes_set_json) {
        this.thermostat_option_id = thermostat_option_id;
        this.thermostat_name = thermostat_name;
        this.temp_mode = temp_mode;
        this.fan_mode = fan_mode;
        this.last_temp = last_temp;
        this.set_temp_heat = set_temp_heat;
        this.set_temp_cool = set_temp_cool;
        this.unit = unit;
        this.set_temp_manual = set_temp_manual;
        this.custom_mode = custom_mode;
        this.custom_modes_set_json = custom_modes_set_json;
        this.custom_modes_set = init_thermo_mode_set(this.custom_modes_set_json, ThermostatModelFactory.getRightModel(thermostat_name));
        isCooling = 0;
        isHeating = 0;
    }

    /**
     * Runs after unit has changed to or from Fahrenheit, so unit is the new unit. UNDEFINE is
     * treated as Celsius, so the stored values are assumed to be in Fahrenheit. Only the manual
     * set temp is rounded to halves; for example 72F becomes 22.22C, which rounds to 22.0.
     */
    private void onUnitChangeSettingTemp() {
        switch (unit) {
            case UNIT.THERMO_DISPLAY_UNIT_C:
            case UNIT.THERMO_DISPLAY_UNIT_UNDEFINE:
                setSet_temp_manual(roundToHalf(degreeFtoC(set_temp_manual)));
                setLast_temp(degreeFtoC(last_temp));
                break;
            case UNIT.THERMO_DISPLAY_UNIT_F:
                setSet_temp_manual(roundToHalf(degreeCtoF(set_temp_manual)));
                setLast_temp(degreeCtoF(last_temp));
                break;
            default:
                Log.e(TAG, "onUnitChangeSettingTemp: unepxected unit value: " + unit);
                break;
        }
    }

    public String getLastTempStr() {
        if (isUnitCelsius()) 
            return getCelsiusStr_LastTemp();
        return getFahrenheitStr_LastTemp();
    }

    private String getCelsiusStr_LastTemp() { return getProperDegreeVal(last_temp) + "°"; }

    private String getFahrenheitStr_LastTemp() { return getProperDegreeVal(last_temp) + "°"; }

    /**
     * Cuts the float's text to at most four characters, so 22.25 shows as "22.2" and 5.5 as "5.5".
     */
    private String getProperDegreeVal(float temp) {
        String t = temp + "";
        return t.substring(0, Math.min(t.length(), 4));
    }

    public float getSettingTemp() { return getSet_temp_manual(); }

    // integer part of the manual set temperature
    public String getSettingTempStr() {
        // Splits on the literal dot, so 22.5 gives "22".
        String[] temps = (getSet_temp_manual() + "").split("\\.");
        return temps[0];
    }

    // fractional part of the manual set temperature, followed by the degree sign
    public String getSettingTempFractionStr() {
        String[] temps = (getSet_temp_manual() + "").split("\\.");
        // For values like 22.0 the text still has a digit after the point, so index 1 exists: 22.0
        // gives "°" and 22.5 gives ".5°".
        if (temps[1].equals("0"))
            return "°";
        return "." + temps[1] + "°";
    }

    /**
     * Both update paths write the set temperature through this method.
     */
    public void setSet_temp(float set_temp) {
        setSet_temp_manual(set_temp);
    }

    private String getCelsiusStr_HeatSet() {
        return getSet_temp_heat() + "°";
    }

    private String getCelsiusStr_CoolSet() {
        return getSet_temp_cool() + "°";
    }

    /**
     * params comes from the register read: index 1 heating, 2 cooling, 3 temp mode, 4 fan mode, 5
     * and 6 raw measured temp in °C and °F, 7 raw set temp; the unit picks which. A short array throws
     * ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
     */
    public void updateVal(String functionName, String[] params) {
        switch (functionName) {
            case Thermostat.TASK_IDX_READ_ALL_REGS:
                setIsHeating(Integer.parseInt(params[1]) & 0x01);
                Log.d(TAG, "update: isHeating: " + getIsHeating());
                setIsCooling(Integer.parseInt(params[2]) & 0x01);
                Log.d(TAG, "update: isCooling: " + getIsCooling());
                setTemp_mode(Integer.parseInt(params[3]));
                Log.d(TAG, "update: temp mode: " + getTemp_mode());
                setFan_mode(Integer.parseInt(params[4]));
                Log.d(TAG, "update: fan mode: " + getFan_mode());
                // Indexes 5 (°C) and 6 (°F) go through the same decoding, (raw - 400) / 10, so a
                // raw 625 becomes 22.5 in either unit.
                setLast_temp(convertRawValToLastTempCel(Integer.parseInt(params[isUnitFahrenheit() ? 6 : 5])));
                Log.d(TAG, "update: last temp: " + getLastTempStr());
                // In Fahrenheit the raw value is stored as it is. In Celsius it is decoded as (raw
                // - 20) / 2, so 64 becomes 22.0.
                setSet_temp(isUnitFahrenheit() ? Integer.parseInt(params[7]) : convertRawValToSetTempSingleManual(Integer.parseInt(params[7])));
                Log.d(TAG, "update: set temp: " + getSettingTempStr());
                break;
        }
    }

    /**
     * Checks the server status code in each reply: 0 is success and the known negative codes are
     * logged, but no state is changed. A message that is not a NetMessage throws
     * ClassCastException at the cast.
     */
    private void processUpdateMessageTask(MessageTask task, ThermostatModel model) {
        for (DeviceMessage deviceMessage : task.getDeviceMessgeList()) {
            NetMessage netMessage = (NetMessage)deviceMessage;
            if (netMessage.hasReply()) {
                try {
                    // parse the status code of the server reply
                    int status_code = new JSONObject(netMessage.getReply()).getInt(Thermostat.RESPONSE_CODE.KEY_STATUS);
                    switch (status_code) {
                        case 0 :
                            break;
                        case -4:
                            Log.e(TAG, "onResponse: cmd is wrong");
                            break;
                        case -3:
                            Log.e(TAG, "onResponse: addr out of range somehow");
                            break;
                        case -2:
                            Log.e(TAG, "onResponse: write failed because echo does not match the cmd");
                            break;
                        case -1:
                            Log.e(TAG, "onResponse: write failed, because of timeout 100ms");
                            break;
                        default:
                            Log.e(TAG, "onResponse: unexpected status code: " + status_code);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                netMessage.hasError();
            }
        }
    }

    public void updateValCloud(String functionName, String body) {
        switch (functionName) {
            case Thermostat.TASK_IDX_READ_ALL_REGS:
                updateAllStateCloud(body);
                break;
        }
    }

    /**
     * The body must hold a timestamp string and a state array of {type, addr, val} objects. A
     * missing timestamp throws before any entry is applied. A malformed entry stops the loop, and
     * earlier entries stay applied.
     */
    private void updateAllStateCloud(String body) {
        try {
            JSONObject form_base_obj = new JSONObject(body);
            form_base_obj.getString(Thermostat.CLOUD_PARA.STATE_KEY_TimeStamp);
            JSONArray state_obj = form_base_obj.getJSONArray(Thermostat.CLOUD_PARA.STATE_KEY_State);
            for (int i = 0; i < state_obj.length(); i += 1) {
                Log.e(TAG, "updateAllStateCloud: cmd js obj: " + state_obj.getJSONObject(i).toString());
                updateOneReg(state_obj.getJSONObject(i).getInt(Thermostat.CLOUD_PARA.CMD_KEY_Type), state_obj.getJSONObject(i).getInt(Thermostat.CLOUD_PARA.CMD_KEY_Addr), state_obj.getJSONObject(i).getInt(Thermostat.CLOUD_PARA.CMD_KEY_Val));
            }
        } catch (JSONException e) {
            Log.e(TAG, "updateAllCloud: response is not well formated:" + body);
            e.printStackTrace();
        }
    }

    /**
     * Type 1 is a coil read, where only the low bit of val counts. Type 3 is a register read,
     * whose address is first made relative to the model's register offset.
     */
    private void updateOneReg(int type, int addr, int val) {
        switch (type) {
            case 1: {
                // Masking keeps isHeating and isCooling at 0 or 1, which their getters compare
                // against.
                int isActive = val & 0x01;
                switch (addr) {
                    case 4: // working on cooling mode
                        setIsCooling(isActive);
                        break;
                    case 5: // working on heating mode
                        setIsHeating(isActive);
                        break;
                    default:
                        Log.e(TAG, "updateOneReg: read coil addr is unexpected: " + addr);
                        break;
                }
                break;
            }
            case 3: {
                addr = addr - ThermostatModel.modbus_register_offset;
                switch (addr) {
                    case 354:
                        Log.d(TAG, "updateOneReg: Fra not implemented yet");
                        break;
                    case 353:
                        setLast_temp(convertRawValToLastTempCel(val));
                        break;
                    case 14:
                        // The accepted raw range 30 to 90 decodes to 5.0 to 35.0 degrees; for
                        // example, 30 becomes 5.0.
                        if (30 <= val && val <= 90) setSet_temp(convertRawValToSetTempSingleManual(val));
                        else Log.e(TAG, "updateOneReg: single set temperatue value not in range: " + val);
                        break;
                    case 2:
                        if (0 <= val && val <= 1) {
                            Log.e(TAG, "updateOneReg: set fan mode to " + val);
                            // Sets the fan mode directly to 0 (AUTO) or 1 (ON).
                            setFan_mode(val);
                        } else
                            Log.e(TAG, "updateOneReg: unexpected fan mode value" + val);
                        break;
                    case 1:
                        // Accepts the TEMP_MODE values 0, 2, 3 and 4 (HEAT_AND_COOL). The register
                        // path in updateVal stores any value.
                        if (val == 0 || (2 <= val && val <= 4)) setTemp_mode(val);
                        else Log.e(TAG, "updateOneReg: unexpected thermostat mode value: " + val);
                        break;
                    default:
                        Log.e(TAG, "updateOneReg: unexpected addr for single read: " + addr);
                        break;

                }
                break;
            }
            default:
                Log.e(TAG, "updateOneReg: unepxected cmd type: " + type);
        }
    }

    /**
     * The raw value is in tenths, offset by 400: 625 gives 22.5, and 400 gives 0.0.
     */
    private float convertRawValToLastTempCel(int val) {
        return ((val - 400) / 10f);
    }

    /**
     * Doubles, rounds to the nearest integer and halves again: 22.22 becomes 44.44, then 44, then
     * 22.0, while 22.3 becomes 44.6, then 45, then 22.5.
     */
    private static float roundToHalf(double val) {
        return (float)(Math.round(val * 2) / 2.0);
    }

    /**
     * Replaces custom_modes_set as well as returning its JSON, so callers get both forms from one
     * call.
     */
    private String init_thermo_mode_set_json(ThermostatModel model) {
        custom_modes_set = new ThermoConfigurationGson(model);
        custom_modes_set.init(model);
        Gson gson = new Gson();
        String json = gson.toJson(custom_modes_set);
        return json;
    }
    
    /**
     * An empty string builds and initializes the model's default set. Anything else is parsed as a
     * ThermoConfigurationGson.
     */
    private ThermoConfigurationGson init_thermo_mode_set(String json, ThermostatModel model) {
        ThermoConfigurationGson thermo_config = null;
        if (json.equals("")) {
            Log.e(TAG, "init_thermo_mode_set: create a default custom mode set");
            thermo_config = new ThermoConfigurationGson(model);
            thermo_config.init(model);
        } else {
            Gson gson = new Gson();
            thermo_config = gson.fromJson(json, ThermoConfigurationGson.class);
        }
        return thermo_config;
    }

    private void updateCustom_modes_set(String custom_mode, int val1, int val2, int val3, int val4) {

    }

    /**
     * Unlike setCustom_modes_set_json, this also reparses the string, so the object and the string
     * stay in step.
     */
    public void updateCustom_modes_set(String custom_modes_set_json) {
        this.custom_modes_set_json = custom_modes_set_json;
        this.custom_modes_set = init_thermo_mode_set(this.custom_modes_set_json, ThermostatModelFactory.getRightModel(thermostat_name));
    }

    public boolean isTempModeOff() {
        return temp_mode == TEMP_MODE.OFF;
    }

    public boolean isTempModeHeat() {
        return temp_mode == TEMP_MODE.HEAT;
    }

    public boolean isTempModeCool() {
        return temp_mode == TEMP_MODE.COOL;
    }

    public boolean isUnitCelsius() {
        return unit == UNIT.THERMO_DISPLAY_UNIT_C;
    }

    public boolean isUnitFahrenheit() {
        return unit == UNIT.THERMO_DISPLAY_UNIT_F;
    }

    public boolean isFanModeOn() {
        return fan_mode == FAN_MODE.ON;
    }

    public boolean isFanModeAuto() { return fan_mode == FAN_MODE.AUTO; }

    public long getThermostat_option_id() {
        return thermostat_option_id;
    }

    public void setThermostat_option_id(long thermostat_option_id) {
        this.thermostat_option_id = thermostat_option_id;
    }

    public String getThermostat_name() {
        return thermostat_name;
    }

    public void setThermostat_name(String thermostat_name) {
        this.thermostat_name = thermostat_name;
    }

    public int getTemp_mode() {
        return temp_mode;
    }

    public void setTemp_mode(int temp_mode) {
        this.temp_mode = temp_mode;
    }

    public int getFan_mode() {
        return fan_mode;
    }

    public void setFan_mode(int fan_mode) {
        this.fan_mode = fan_mode;
    }

    public float getLast_temp() {
        return last_temp;
    }

    public void setLast_temp(float last_temp) {
        this.last_temp = last_temp;
    }

    public float getSet_temp_heat() {
        return set_temp_heat;
    }

    private void setSet_temp_heat(float set_temp_heat) {
        this.set_temp_heat = set_temp_heat;
    }

    public float getSet_temp_cool() {
        return set_temp_cool;
    }

    private void setSet_temp_cool(float set_temp_cool) {
        this.set_temp_cool = set_temp_cool;
    }

    public int getUnit() {
        return unit;
    }

    // on a unit change, converts the manual set temp and the last temp to the new unit
    public void setUnit(int unit) {
        if (this.unit != unit) {
            // UNDEFINE holds Celsius values, so only a change to or from Fahrenheit converts
            boolean convert = this.unit == UNIT.THERMO_DISPLAY_UNIT_F || unit == UNIT.THERMO_DISPLAY_UNIT_F;
            this.unit = unit;
            if (convert) onUnitChangeSettingTemp();
        }
    }

    public boolean getIsHeating() {
        // True only when the stored int is exactly 1.
        return isHeating == 1;
    }

    public void setIsHeating(int isHeating) {
        this.isHeating = isHeating;
    }

    public boolean getIsCooling() {
        return isCooling == 1;
    }

    public void setIsCooling(int isCooling) {
        this.isCooling = isCooling;
    }

    public float getSet_temp_manual() {
        return set_temp_manual;
    }

    public void setSet_temp_manual(float set_temp_manual) { this.set_temp_manual = set_temp_manual; }

    public String getCustom_mode() {
        return custom_mode;
    }

    public void setCustom_mode(String custom_mode) {
        this.custom_mode = custom_mode;
    }

    /**
     * Serializes the current object, not the custom_modes_set_json field, so changes made through
     * getCustom_modes_set are included.
     */
    public String getCustom_modes_set_json() {
        Gson gson = new Gson();
        return gson.toJson(custom_modes_set);
    }

    /**
     * Stores only the string; custom_modes_set is not rebuilt, and getCustom_modes_set_json keeps
     * returning the object's JSON.
     */
    public void setCustom_modes_set_json(String custom_modes_set_json) {
        this.custom_modes_set_json = custom_modes_set_json;
    }

    public ThermoConfigurationGson getCustom_modes_set() { return this.custom_modes_set; }

    /**
     * Raw values count half degrees from an offset of 20: 64 gives 22.0, and 65 gives 22.5.
     */
    private float convertRawValToSetTempSingleManual(int val) {
        return (float)((val - 20) / 2.0);
    }

    // should be between 30-90
    public static int convertSingleSetTempManualToStrVal(float val) {
        // Inverse of convertRawValToSetTempSingleManual. The cast truncates, so 22.5 gives 65, but
        // 22.3 gives (int)44.6 + 20 = 64.
        return (int)(val * 2) + 20;
    }

    /**
     * For example, 22 °C becomes 71.6 °F.
     */
    private float degreeCtoF(float val) {
        return val * 9f / 5f + 32f;
    }

    /**
     * For example, 72 °F becomes 22.22 °C.
     */
    private float degreeFtoC(float val) {
        return (val - 32f) * 5f / 9f;
    }

    // fields
    private int cel_max;
    private int cel_min;
    private long thermostat_option_id;
    private String thermostat_name;
    private int temp_mode;
    private int fan_mode;
    private float last_temp;
    private float set_temp_heat;
    private float set_temp_cool;
    private int unit;
    private float set_temp_manual;
    private String custom_mode;
    /**
     * Holds the string as last set. The object in custom_modes_set is the form that
     * getCustom_modes_set_json serializes.
     */
    private String custom_modes_set_json;
    private int isHeating;
    private int isCooling;

    private ThermoConfigurationGson custom_modes_set;
}
