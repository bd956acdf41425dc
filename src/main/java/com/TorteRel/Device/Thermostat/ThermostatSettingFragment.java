/*
 * Shows a full-screen dialog over a blurred background for editing thermostat preferences: the
 * display unit and a favourite temperature, alongside four read-only preset temperatures.
 * newInstance packs a config JSON string, a degree unit and a model into the arguments.
 * onViewCreated parses the JSON into a ThermoConfigurationGson, fills the views and attaches
 * handlers. Every edit mutates that one config object and sends it back as a complete JSON string
 * to the host activity, which must implement ThermoSetDialogListener. A unit change also reports
 * the new unit and closes the dialog.
 */
package com.TorteRel.Device.Thermostat;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TorteRel.Device.Thermostat.ThermostatModel.ThermostatModel;
import com.TorteRel.Device.Thermostat.ThermostatModel.ThermostatSMT770;
import com.TorteRel.R;
import com.google.gson.Gson;
import com.torvoto.ViewHelper.CustomWizardPage.ui.CustomNumberPicker2Thermo;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

public class ThermostatSettingFragment extends DialogFragment {
    private final String TAG = "ThermostatSettingFrag";

    /**
     * Created in onCreate, then driven by onResume, onDismiss and onDestroy; those callbacks rely
     * on onCreate having run first.
     */
    private BlurDialogEngine mBlurEngine;
    /**
     * Built in onViewCreated and shared by the picker and radio handlers, which both modify it
     * before serializing it; null until the view has been created.
     */
    private ThermoConfigurationGson thermoConfigurationGson;
    private ThermoSetDialogListener listener;

    Gson gson = new Gson();
    private CustomNumberPicker2Thermo setting_fav_degree_picker;


    /**
     * Arguments go in the Bundle so they are restored if the system recreates the fragment, and
     * the model travels as a Serializable. degree_unit is 0 for Fahrenheit, 1 for Celsius and -1
     * for none selected, matching the switch in onViewCreated.
     */
    public static ThermostatSettingFragment newInstance(String title,String config_str,int degree_unit,ThermostatModel model) {

        ThermostatSettingFragment fragment = new ThermostatSettingFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("config_set", config_str);
        bundle.putInt("degree_unit", degree_unit);
        bundle.putSerializable("thermostat_model", model);

        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the engine.
        mBlurEngine = new BlurDialogEngine(getActivity());

        // Used to set the radius of the blur, strictly positive.
        int radius = 8;
        mBlurEngine.setBlurRadius(radius);

        // Used to reduce the sampling of the blur.
        float downSampling = 8;
        mBlurEngine.setDownScaleFactor(downSampling);

        // True if you want to add debug visuals.
        mBlurEngine.debug(false);

        // True if the engine have to blur the action bar.
        mBlurEngine.setBlurActionBar(true);

        // True if the engine have to use RenderScript.
        mBlurEngine.setUseRenderScript(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with this wrapper applies ThermoDialogTheme to the inflated layout
        // regardless of the activity's own theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.ThermoDialogTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        return localInflater.inflate(R.layout.fragment_therm_setting, container, false);
    }


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int degree_unit = getArguments().getInt("degree_unit");
        String config_str = getArguments().getString("config_set");
        // May be null; the SMT770 fallback is applied before the config and the radio listeners
        // use it.
        ThermostatModel thermostatModel = (ThermostatModel) getArguments().getSerializable("thermostat_model");
        //重新初始化thermostatModel
        if (thermostatModel == null) {
            Log.e(TAG, "onViewCreated: thermostat model is null, use default one SMT770");
            thermostatModel = new ThermostatSMT770();
        }
        // A null string falls back to a configuration built from the model; malformed JSON makes
        // Gson throw instead.
        if (config_str != null) {
            thermoConfigurationGson = gson.fromJson(config_str, ThermoConfigurationGson.class);
        } else {
            Log.e(TAG, "onViewCreated: unexpected string of Modes_set: " + config_str);
            thermoConfigurationGson = new ThermoConfigurationGson(thermostatModel);
        }

        //在Gson中获取当前配置
        int eco_cool_set = thermoConfigurationGson.getCustomMode("thermo_eco_cool", 0).getSetting_temp();
        int eco_heat_set = thermoConfigurationGson.getCustomMode("thermo_eco_heat", 0).getSetting_temp();
        int icecream = thermoConfigurationGson.getCustomMode("thermo_icecream", 0).getSetting_temp();
        int hotdog = thermoConfigurationGson.getCustomMode("thermo_hotdog", 0).getSetting_temp();


        ((TextView) view.findViewById(R.id.thermo_setting_tv_ecocool_temp)).setText(eco_cool_set + "°");
        ((TextView) view.findViewById(R.id.thermo_setting_tv_ecoheat_temp)).setText(eco_heat_set + "°");
        ((TextView) view.findViewById(R.id.thermo_setting_tv_hotdog_temp)).setText(hotdog + "°");
        ((TextView) view.findViewById(R.id.thermo_setting_tv_icecream_temp)).setText(icecream + "°");

        RadioButton cel_degree = (RadioButton) view.findViewById(R.id.thermo_setting_degree_cel);
        RadioButton fah_degree = (RadioButton) view.findViewById(R.id.thermo_setting_degree_fah);

        // The stored unit only preselects a button; -1 leaves both unchecked.
        switch (degree_unit){
            case 0:
                fah_degree.setChecked(true);
                break;
            case 1:
                cel_degree.setChecked(true);
                break;
            case -1:
                break;
            default:
                Log.e(TAG, "onViewCreated: unexpected degree_unit value : " + degree_unit);
        }

        // The listeners receive the model, or the default fallback above
        final ThermostatModel finalThermostatModel = thermostatModel;
        cel_degree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRadioButtonClicked(v, finalThermostatModel);
            }
        });
        fah_degree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRadioButtonClicked(v, finalThermostatModel);
            }
        });


        setting_fav_degree_picker = (CustomNumberPicker2Thermo) view.findViewById(R.id.thermo_setting_favourite_degree_picker);
        // For degree_unit -1 or any other value neither branch runs and the picker keeps the range
        // it already had, so the labels below are built for that range.
        if (degree_unit == 1) {
            setting_fav_degree_picker.setMinValue(thermostatModel.getCel_min());
            setting_fav_degree_picker.setMaxValue(thermostatModel.getCel_max());
        } else if (degree_unit == 0) {
            setting_fav_degree_picker.setMinValue(thermostatModel.getFah_min());
            setting_fav_degree_picker.setMaxValue(thermostatModel.getFah_max());
        }

        // Labels must be built after the range is set because the picker needs one displayed
        // string per value: a range of 6 to 35 gives 30 labels, 6° through 35°.
        String[] degree_str = getDisplayedDegreeString(setting_fav_degree_picker.getMinValue(), setting_fav_degree_picker.getMaxValue());
        setting_fav_degree_picker.setDisplayedValues(degree_str);

        // The host activity must implement ThermoSetDialogListener or this cast throws
        // ClassCastException; the result is kept for the picker handler.
        listener = (ThermoSetDialogListener) getActivity();

        //判断返回值是否合理以及是否是否cel-fah。不对要自己处理
        final int last_set_temp = thermoConfigurationGson.getCustomMode("thermo_favourite_auto", 0).getSetting_temp();
        // The stored favourite may be in the other unit: with degree_unit 0 a stored 22 (in the
        // Celsius range) becomes 71, and with degree_unit 1 a stored 72 becomes 22.
        int modified_temp = getProperSettingTemp(last_set_temp, thermostatModel, degree_unit);
        // The change listener is attached only after this call, so setting the initial position
        // sends nothing to the host.
        setting_fav_degree_picker.setValue(modified_temp);// 指定 picker 的位置
        // A corrected value is written back into the favourite slots and sent to the host at once,
        // so the host's copy matches what the picker shows even if the user changes nothing.
        if (modified_temp != last_set_temp) {
            //更新数值到config中
            thermoConfigurationGson.getCustomMode("thermo_favourite_auto", 0).setSetting_temp(modified_temp);
            thermoConfigurationGson.getCustomMode("thermo_favourite", 3).setSetting_temp(modified_temp);
            thermoConfigurationGson.getCustomMode("thermo_favourite", 2).setSetting_temp(modified_temp);
            thermoConfigurationGson.getCustomMode("thermo_favourite", 4).setSetting_temp(modified_temp);
            //回传数值
            listener.onSettingDialogUpdate(gson.toJson(thermoConfigurationGson));
        }

        // Picker changes update the favourite slots 2, 3 and 4 (slot 4 is thermo_favourite_auto,
        // which the dialog reads on open), and each change sends the whole config back as JSON.
        setting_fav_degree_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is already in the unit of the picker's current range, so it is stored
                // without conversion.
                thermoConfigurationGson.getCustomMode("thermo_favourite", 3).setSetting_temp(newVal);
                thermoConfigurationGson.getCustomMode("thermo_favourite", 2).setSetting_temp(newVal);
                thermoConfigurationGson.getCustomMode("thermo_favourite", 4).setSetting_temp(newVal);
                //回传数值
                listener.onSettingDialogUpdate(gson.toJson(thermoConfigurationGson));
            }
        });

    }


    @Override
    public void onResume() {
        // Width and height are forced to MATCH_PARENT on every resume, before the blur engine is
        // resumed.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 设置背景窗口宽高
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
        mBlurEngine.onResume(getRetainInstance());
    }


    /**
     * Builds one label per integer from min to max inclusive; if max equals min − 1 the array is
     * empty, and a smaller max gives a negative size that makes the allocation throw.
     */
    private String[] getDisplayedDegreeString(int min, int max) {
        int sum = max - min + 1;
        String[] out_str = new String[sum];

        for (int i = 0; i < sum; i++) {
            out_str[i] = min+i+"°";
        }
        return out_str;
    }


    /**
     * @return 返回unit对应的提取的上次设置值
     */
    private int getProperSettingTemp(int last_temp, ThermostatModel thermostatModel, int degree_unit) {
        // Classifies last_temp by which model range contains it, Celsius first, then converts only
        // if that unit differs from degree_unit; a value in neither range, or any degree_unit of
        // -1, is returned unchanged.
        if (last_temp >= thermostatModel.getCel_min() && last_temp <= thermostatModel.getCel_max()) {
            if (degree_unit == 0) {
                last_temp = degreeCtoF(last_temp);
            }
        } else if (last_temp >= thermostatModel.getFah_min() && last_temp <= thermostatModel.getFah_max()) {
            if (degree_unit == 1) {
                last_temp = degreeFtoC(last_temp);
            }
        } else {
            Log.e(TAG, "getProperSettingTemp: last_temp value is unexpected: " + last_temp);
            return last_temp;
        }

        return last_temp;
    }



    /**
     * Dismisses the dialog after any click on either button, even when it is not checked; when
     * checked, the host first gets the new unit, then the config as updated by
     * updateCustomConfigBasedOnDegree, as JSON.
     */
    private void onRadioButtonClicked(View view,ThermostatModel thermostatModel) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        ThermoSetDialogListener thermoSetDialogActivity = (ThermoSetDialogListener) getActivity();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.thermo_setting_degree_cel:
                if (checked) {
                    int degree_unit = 1;
                    thermoSetDialogActivity.onDegreeUnitUpdate(degree_unit);
                    thermoConfigurationGson.updateCustomConfigBasedOnDegree(thermostatModel,degree_unit);
                    thermoSetDialogActivity.onSettingDialogUpdate(gson.toJson(thermoConfigurationGson));
                }
                break;
            case R.id.thermo_setting_degree_fah:
                if (checked){
                    int degree_unit = 0;
                    thermoSetDialogActivity.onDegreeUnitUpdate(degree_unit);
                    thermoConfigurationGson.updateCustomConfigBasedOnDegree(thermostatModel,degree_unit);
                    thermoSetDialogActivity.onSettingDialogUpdate(gson.toJson(thermoConfigurationGson));
                }
                break;
        }
        dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mBlurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBlurEngine.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            // Clearing the dismiss message stops the dialog from notifying its dismiss listener
            // when it is later dismissed.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    /**
     * Truncates toward zero: 22 gives 71.6, stored as 71; 35 gives exactly 95; 6 gives 42.
     */
    private int degreeCtoF(int c) {
        return (int) ((9f * c) / 5f + 32);
    }

    /**
     * Truncates toward zero: 72 gives 40 × 5 / 9 = 22.2, stored as 22; 95 gives 35.
     */
    private int degreeFtoC(int f) {
        return (int)((f - 32) * 5f / 9f);
    }


    /**
     * onSettingDialogUpdate receives the whole config serialized by Gson, not just the changed
     * values; onDegreeUnitUpdate receives 1 for Celsius or 0 for Fahrenheit from the radio
     * handler.
     */
    public interface ThermoSetDialogListener {
        void onSettingDialogUpdate(String jsonSettings);
        //更新DegreeUnit
        void onDegreeUnitUpdate(int degreeUnit);
    }
}
