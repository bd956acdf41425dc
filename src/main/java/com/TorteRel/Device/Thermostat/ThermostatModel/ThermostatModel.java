/*
 * Describes one thermostat model as a set of integer constants plus raw-value conversions, and
 * maps its mode codes to a shared numbering. The constructor calls the abstract setters so that a
 * concrete subclass fills the range, register-address and mode-code fields before any getter is
 * used. The three display-unit setters are not among those calls, so their fields keep the int
 * default of 0 unless a caller runs them. Getters expose the fields to callers such as the
 * settings dialog. The two convert methods translate codes the device reports into the standard
 * values 0, 2, 3, 4 for modes and 0, 1 for fan.
 */
package com.TorteRel.Device.Thermostat.ThermostatModel;

import android.util.Log;

import java.io.Serializable;

public abstract class ThermostatModel implements Serializable {
    /**
     * Takes the runtime subclass's simple name, so logs from a ThermostatSMT770 carry that tag; as
     * a non-transient field it is serialized along with the model.
     */
    private final String TAG = getClass().getSimpleName();

    public static final int modbus_register_offset = 40001;

    /**
     * Inclusive bounds of settable whole-degree temperatures in each unit; the settings dialog
     * uses them as picker ranges and to decide which unit a stored temperature is in.
     */
    int cel_min;
    int cel_max;
    int fah_min;
    int fah_max;

    //hvac线圈状态
    int addr_coil_heating;
    int addr_coil_cooling;
    //系统模式
    int addr_thermostat_mode;
    int thermostat_mode_off;
    int thermostat_mode_heat;
    int thermostat_mode_cool;
    int thermostat_mode_auto;
    //风机模式
    int addr_fan_mode;
    int fan_mode_auto;
    int fan_mode_on;

    //当前温度,分别对应摄氏度和华氏度
    int addr_curent_temp_cel;
    int addr_curent_temp_fah;
    //单一设置
    int addr_single_setting_temp_manual;
    //display单位
    int addr_thermo_display_units;
    int thermo_display_unit_degF;
    int thermo_display_unit_degC;



    /**
     * These calls are dispatched to the subclass before the subclass's own field initializers and
     * constructor body have run, so a setter may only assign these inherited fields and must not
     * read fields the subclass declares.
     */
    public ThermostatModel() {
        setCel_min();
        setCel_max();
        setFah_min();
        setFah_max();

        setAddr_coil_heating();
        setAddr_coil_cooling();

        setAddr_thermostat_mode();
        setThermostat_mode_off();
        setThermostat_mode_heat();
        setThermostat_mode_cool();
        setThermostat_mode_auto();

        setAddr_fan_mode();
        setFan_mode_auto();
        setFan_mode_on();

        setAddr_curent_temp_cel();
        setAddr_curent_temp_fah();

        setAddr_single_setting_temp_manual();
    }

    /**
     * Each setter assigns its matching field a model-specific constant; they take no argument
     * because the value is fixed per subclass.
     */
    public abstract void setCel_min();
    public abstract void setCel_max();
    public abstract void setFah_min();
    public abstract void setFah_max();

    public abstract void setAddr_coil_heating();
    public abstract void setAddr_coil_cooling();

    public abstract void setAddr_thermostat_mode();
    public abstract void setThermostat_mode_off();
    public abstract void setThermostat_mode_heat();
    public abstract void setThermostat_mode_cool();
    public abstract void setThermostat_mode_auto();

    public abstract void setAddr_fan_mode();
    public abstract void setFan_mode_auto();
    public abstract void setFan_mode_on();

    public abstract void setAddr_curent_temp_cel();
    public abstract void setAddr_curent_temp_fah();
    public abstract void setAddr_single_setting_temp_manual();

    public abstract void setAddr_thermo_display_units();
    public abstract void setThermo_display_unit_degF();
    public abstract void setThermo_display_unit_degC();

    /**
     * 将raw值转化为摄氏温度
     * @param raw 返回的raw值
     */
    public abstract double trans_raw_to_temp_cel(int raw);
    /** 将raw值转化为显示用的摄氏温度
     * @param raw 返回的raw值
     */
    public abstract double trans_raw_to_temp_cel_display(int raw);

    /** 将raw值转化为华氏温度
     * @param raw 返回的raw值
     */
    public abstract double trans_raw_to_temp_fah(int raw);
    /** 将raw值转化为显示用的华氏温度
     * @param raw 返回的raw值
     */
    public abstract double trans_raw_to_temp_fah_display(int raw);

    /**
     * 传入摄氏度的参数，转成下位机的raw值
     */
    public abstract int trans_temp_cel_to_raw(double temp);
    /**
     * 传入华氏度的参数，转成下位机的raw值
     */
    public abstract int trans_temp_fah_to_raw(double temp);


    public int getCel_min() {
        return cel_min;
    }

    public int getCel_max() {
        return cel_max;
    }

    public int getFah_min() {
        return fah_min;
    }

    public int getFah_max() {
        return fah_max;
    }

    public int getAddr_coil_heating() {
        return addr_coil_heating;
    }

    public int getAddr_coil_cooling() {
        return addr_coil_cooling;
    }


    public int getAddr_thermostat_mode() {
        return addr_thermostat_mode;
    }

    public int getThermostat_mode_off() {
        return thermostat_mode_off;
    }

    public int getThermostat_mode_heat() {
        return thermostat_mode_heat;
    }

    public int getThermostat_mode_cool() {
        return thermostat_mode_cool;
    }

    public int getThermostat_mode_auto() {
        return thermostat_mode_auto;
    }

    /**
     * 转化Model与标准
     */
    public int convertModelThermoModetoStandard(int set_model_thermo_mode) {
        // Compares in the order off, heat, cool, auto, so if a model gave two modes the same code
        // the earlier one wins. For ThermostatSMT770 the model codes already equal 0, 2, 3, 4, so
        // the mapping returns its input. An unknown code is logged and reported as 0, the same as
        // off.
        int thermostat_mode;
        if (set_model_thermo_mode == this.getThermostat_mode_off()) {
            thermostat_mode = 0;
        } else if (set_model_thermo_mode == this.getThermostat_mode_heat()) {
            thermostat_mode = 2;
        } else if (set_model_thermo_mode == this.getThermostat_mode_cool()) {
            thermostat_mode = 3;
        } else if (set_model_thermo_mode == this.getThermostat_mode_auto()) {
            thermostat_mode = 4;
        } else {
            Log.e(TAG, "processUpdateMessage: Unexpected return value about thermostatModel");
            thermostat_mode = 0;
        }
        return thermostat_mode;
    }

    public int getAddr_fan_mode() {
        return addr_fan_mode;
    }

    public int getFan_mode_auto() {
        return fan_mode_auto;
    }

    public int getFan_mode_on() {
        return fan_mode_on;
    }

    /**
     * Auto maps to 0 and on to 1; any other code is logged and returned as 0, so a caller cannot
     * tell an unknown value from auto by the result.
     */
    public int convertModelFantoStandard(int set_model_fan_mode) {
        if (set_model_fan_mode == getFan_mode_auto()) {
            return 0;
        } else if (set_model_fan_mode == getFan_mode_on()) {
            return 1;
        }
        Log.e(TAG, "convertModeltoStandard: unexpected val : " + set_model_fan_mode);
        return 0;
    }


    public int getAddr_curent_temp_cel() {
        return addr_curent_temp_cel;
    }

    public int getAddr_curent_temp_fah() {
        return addr_curent_temp_fah;
    }

    public int getAddr_single_setting_temp_manual() {
        return addr_single_setting_temp_manual;
    }

    public int getAddr_thermo_display_units() {
        return addr_thermo_display_units;
    }

    public int getThermo_display_unit_degF() {
        return thermo_display_unit_degF;
    }

    public int getThermo_display_unit_degC() {
        return thermo_display_unit_degC;
    }
}
