/*
 * Drives one thermostat screen: it loads the device's stored ThermostatOption, shows it on a
 * temperature arc, mode and fan buttons, a favourite icon, a schedule icon and weather, and pushes
 * user changes back to the device. A change is written into the option, saved through
 * ThermostatOptionDB and, where the transport chosen by TELE_MOD_CURNT supports it, sent as a BLE
 * task or an NSD messenger task; Wi-Fi mode reads the state over Volley. Replies update the same
 * option, save it and call updateView, so the option is the state that the screen, the database
 * and the device replies share. In NSD mode a handler rereads all registers every 30 seconds, and
 * the lifecycle methods stop and restart it. An inner manager animates two DecoView arcs for the
 * setpoint and the measured temperature.
 */
package com.TorteRel.Device.Thermostat;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TorteRel.Device.DeviceBaseBleActivity;
import com.TorteRel.Device.Thermostat.ThermostatOption.FAN_MODE;
import com.TorteRel.Device.Thermostat.ThermostatOption.TEMP_MODE;
import com.TorteRel.Device.Thermostat.ThermostatOption.UNIT;
import com.TorteRel.Device.WeatherHideTests.Weather;
import com.TorteRel.DeviceMessenger.DeviceMessageListener;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.TorteRel.DeviceMessenger.httpmessenger.NetMessenger;
import com.TorteRel.R;
import com.TorteRel.Schedule.ScheduleUnit;
import com.TorteRel.Schedule.ScheduleUnitMinutes;
import com.TorteRel.Schedule.SchedulesActivity;
import com.TorteRel.Zone;
import com.Network.MyVolley;
import com.ServerURLs;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.torvoto.GeoHelper.ReverseGeo;
import com.torvoto.ViewHelper.SeekArc;
import com.torvoto.db.ScheduleDB;
import com.torvoto.db.ThermostatOptionDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Implements the two dialog listeners so the favourite and setting dialogs report back here, and
 * DeviceMessageListener so the NetMessenger can deliver HTTP replies to onMessageTaskFinishHTTP.
 */
public class ThermostatActivity extends DeviceBaseBleActivity implements
        ThermostatFavFragment.ThermoFavDialogListener,
        ThermostatSettingFragment.ThermoSetDialogListener, DeviceMessageListener {

    private final String TAG = "ThermostatActivity";
    /**
     * Wraps selected_dev from the base activity; its option holds every value the screen shows and
     * sends.
     */
    private Thermostat selected_tst;
    /**
     * Weather passed in the intent; initWeatherViews and updateWeatherViews read it directly, so
     * it must be present.
     */
    private Weather zoneWeather;


    /**
     * Texts for the large temperature label when the mode is OFF; updateProgressText picks
     * MODE_OFF when the fan is AUTO and FAN_MODE_ON otherwise.
     */
    private final String FAN_MODE_ON = "Fan\nOn";
    private final String FAN_MODE_AUTO = "Fan\nAuto";
    private final String FAN_MODE_OFF = "Fan\nOff";
    private final String MODE_OFF = "Off";
    /**
     * Bounds used by convertProgressToTemp and convertTempToProgress; setTempRangeData replaces
     * them with the model's Celsius or Fahrenheit limits, so these defaults stay only when the
     * unit is neither.
     */
    private int minTemp = 6;
    private int maxTemp = 35;
    /**
     * Shared by saveThermostatOption, which opens and closes it around every write.
     */
    ThermostatOptionDB tstOptionDB = new ThermostatOptionDB(this);
    /**
     * Name of the multi-step NSD sequence in progress; onNsdServiceTaskCompleted reads it to
     * decide the next step, and COMPLEX_TASK_EMPTY means none is running.
     */
    private String current_complex_task = "";
    private final String COMPLEX_TASK_EMPTY ="";
    private final String COMPLEX_TASK_temp_mode = "Change Thermostat Mode";
    private final String COMPLEX_TASK_fav_mode = "Changing configuration mode/fav";


    //NetMessenger
    NetMessenger messenger;
    /**
     * Drives repeat_update_runnable; clearHandler removes every pending post.
     */
    private Handler repeat_update_handler = new Handler();
    /**
     * Delay in milliseconds between full register reads in NSD mode, here 30 seconds.
     */
    private long repeat_update_interval = 30000;

    //temp data
    ProgressBar pbProcessing;
    ImageView ivWeather;
    TextView tvTempCurntValue, tvTempValue, tvTempCVDesp;
    // setting temperature valu, fraction and symbol
    TextView tvTempValueFraction, tvTemp_value_symbol;
    SeekArc saTemp;
    ImageButton ibOff, ibCool, ibHeat, ibHeatCool, ibFan, ibFavourite, ibSchedule, ibSetting, ibGeoFence;
    // Other indicator
    TextView tvWeatherDegree, tvOff, tvCool, tvHeat, tvHeatCool, tvFan, tvFavourite, tvSchedule, tvGeoFence;
    /**
     * Created in initView; updateView and the arc listener feed it progress values.
     */
    DecoViewTwoSeriesAnimaManager temperatureAnimationManager;


    /**
     * Order matters: zone must be read before initDevice, the option loaded before
     * setTempRangeData since the range depends on its unit, the range set before initView converts
     * temperatures to progress, and schedules loaded and views created before updateView, which
     * reads both. Only then is the transport started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermostat);

        selected_tst = new Thermostat(selected_dev);
        Log.d(TAG, "onCreate: class: " + selected_dev.getClass().toString());
        // decideThermostatDegreeUnit inside initDevice reads this zone's latitude and longitude,
        // so it must be set first.
        zone = (Zone) getIntent().getSerializableExtra("Zone");
        zoneWeather = (Weather) getIntent().getSerializableExtra("Weather");
        initDevice();
        setTempRangeData();

        loadSchedules();
        initView();
        updateView(selected_tst.getOption());

        // Demo mode has no device, so the busy bar is hidden and the option is only saved. NSD
        // mode starts service discovery and builds the messenger; reads begin in
        // onNsdServiceResolved. Wi-Fi mode reads the state from the cloud. Other modes start
        // nothing here.
        if (TELE_MOD_CURNT == TELE_MOD_DEMO) {
            endProcessingUI();
            saveThermostatOption();
        } else if (TELE_MOD_CURNT == TELE_MOD_NSD) {
            //Read data from thermostat
            NsdInit(selected_tst.getName());
            // This activity is passed as the messenger's DeviceMessageListener.
            messenger = new NetMessenger(selected_tst.getName(), this);
            messenger.onCreate(this);
            messenger.setConnection_timeout(Thermostat.NSD_TIMEOUT);
        } else if (TELE_MOD_CURNT == TELE_MOD_WIFI) {
            // A name containing "Demo" reads the state stored under the fixed name "IGTST" instead
            // of its own.
            if (selected_tst.getName().contains("Demo")) {
                cloudReadState("IGTST");
            } else {
                cloudReadState(selected_tst.getName());
            }
        }

    }

    /**
     * Looks the option up by device name with a local database handle, attaches it to selected_tst
     * and then fills in a unit if none is set yet.
     */
    private void initDevice() {
        //Link option with selected_tst
        ThermostatOptionDB tstOptionDB = new ThermostatOptionDB(this);
        tstOptionDB.open();
        ThermostatOption option = tstOptionDB.getThermostatOptionBasedOnName(selected_dev.getName());
        tstOptionDB.close();
        if (option == null) {
            Log.e(TAG, "initDevice: thermostatOption is null");
        }
        selected_tst.setOption(option);
        //decide thermostat unit if not initialized.
        decideThermostatDegreeUnit();

    }

    /**
     * Runs only while the unit is undefined: ReverseGeo checks the zone's coordinates, and the
     * unit, default setpoint, last temperature and custom mode set are chosen to match. Saving at
     * the end means the next launch finds a defined unit and skips this.
     */
    private void decideThermostatDegreeUnit() {
        if (selected_tst.getOption().getUnit() == UNIT.THERMO_DISPLAY_UNIT_UNDEFINE) {
            ReverseGeo geo = new ReverseGeo(this);
            if (geo.isLocationUseFah(this.zone.getLatitude(), this.zone.getLongitude())) {
                Log.e(TAG, "decideThermostatDegreeUnit: decide to use Fah");
                selected_tst.getOption().setUnit(UNIT.THERMO_DISPLAY_UNIT_F);
                selected_tst.getOption().setSet_temp_manual(75);
                selected_tst.getOption().setLast_temp(70);
                // The custom mode set is reworked for the chosen unit by passing 0 here for
                // Fahrenheit; the Celsius branch passes 1.
                selected_tst.getOption().getCustom_modes_set().updateCustomConfigBasedOnDegree(selected_tst.getThermostaModel(), 0);
            } else {
                Log.e(TAG, "decideThermostatDegreeUnit: decide to use cel");
                selected_tst.getOption().setUnit(UNIT.THERMO_DISPLAY_UNIT_C);
                selected_tst.getOption().setSet_temp_manual(24);
                selected_tst.getOption().setLast_temp(21);
                selected_tst.getOption().getCustom_modes_set().updateCustomConfigBasedOnDegree(selected_tst.getThermostaModel(), 1);
            }
            saveThermostatOption();

        }
    }

    /**
     * Copies the model's limits for the option's unit into minTemp and maxTemp. Every later
     * progress conversion depends on them, so this must run again whenever the unit changes, as
     * onDegreeUnitUpdate does.
     */
    private void setTempRangeData() {
        if(selected_tst.getOption().isUnitCelsius()){
            minTemp = selected_tst.getThermostaModel().getCel_min();
            maxTemp = selected_tst.getThermostaModel().getCel_max();
        }else if(selected_tst.getOption().isUnitFahrenheit()){
            minTemp = selected_tst.getThermostaModel().getFah_min();
            maxTemp = selected_tst.getThermostaModel().getFah_max();
        }
    }

    /**
     * Called when the user lets go of the arc. The arc position becomes the option's setpoint and
     * is saved before sending, so the stored value is current even when the transport sends
     * nothing, as in Wi-Fi and demo modes.
     */
    private void settingTemperature() {
        selected_tst.getOption().setSet_temp(convertProgressToTemp(saTemp.getProgress()));
        saveThermostatOption();


        switch (TELE_MOD_CURNT) {
            case TELE_MOD_BLUETOOTH:
                bleSettingTemperature(selected_tst.getOption());
                break;
            case TELE_MOD_NSD:
                NsdSetSettingTemperature(selected_tst.getOption().getSettingTemp());
                break;
        }
    }

    /**
     * Saves the already changed fan mode; only NSD sends it to the device.
     */
    private void settingFanMode() {
        saveThermostatOption();
        switch (TELE_MOD_CURNT) {
            case TELE_MOD_NSD:
                NsdSettingFanMode(selected_tst.getOption().getFan_mode());
                break;
        }
    }

    /**
     * Saves the new mode, then sends it over BLE or NSD; in other modes the change stays local.
     */
    private void settingTempMode() {
        saveThermostatOption();
        switch (TELE_MOD_CURNT) {
            case TELE_MOD_BLUETOOTH:
                bleSettingTemperatureMode(selected_tst.getOption());
                break;
            case TELE_MOD_NSD:
                NsdSettingTemperatureMode(selected_tst.getOption().getTemp_mode());
                break;
        }
    }

    /**
     * Starts the favourite sequence: only the mode is queued here, and marking
     * current_complex_task makes onNsdServiceTaskCompleted send the setpoint once the mode reply
     * arrives. Outside NSD the custom mode is only saved.
     */
    private void setToCustomMode() {
        saveThermostatOption();
        switch (TELE_MOD_CURNT) {
            case TELE_MOD_NSD:
                NsdSettingTemperatureMode(selected_tst.getOption().getTemp_mode());
                current_complex_task = COMPLEX_TASK_fav_mode;
                break;

        }
    }

    /**
     * Completion of a BLE command task ends the busy state whatever the result.
     */
    @Override
    public void onActionCommandsTaskComplete(boolean isTaskStop, String note) {
        endProcessingUI();
    }

    /**
     * The busy bar is hidden only once a BLE instruction handler exists.
     */
    @Override
    public void onBleGattServiceDiscovered() {
        super.onBleGattServiceDiscovered();
        if (bleInstrDoer != null) {
            endProcessingUI();
        }
    }

    /**
     * Skipped when not connected or while a command is running, so taps during a send are dropped.
     * Only 10 and 30 have BLE tasks; any other setpoint is sent as the nearer one. Example: 18
     * gives distances 8 and 12, so SET10; 20 is 10 from both, the strict comparison fails and
     * SET30 is chosen.
     */
    private void bleSettingTemperature(ThermostatOption opt) {
        if (getmIsConnected() && !mIsProcessing) {
            startProcessingUI();

            if (opt.getSettingTemp() == 10 || opt.getSettingTemp() == 30) {
                Log.d(TAG, "bleSettingTemperature: start actually doing the work");
                if (opt.getSettingTemp() == 10) {
                    connectingOperationBle(Thermostat.TASK_IDX_THERMO_SET10);
                } else if (opt.getSettingTemp() == 30) {
                    connectingOperationBle(Thermostat.TASK_IDX_THERMO_SET30);
                } else {
                    Log.e(TAG, "bleSettingTemperature: not support that temperature : " + opt.getSettingTemp());
                }
            } else {
                //choose the closest supported temperature
                Log.d(TAG, "bleSettingTemperature: modify the thermostat temperature");
                if (Math.abs(opt.getSettingTemp() - 10) < Math.abs(opt.getSettingTemp() - 30)) {
                    connectingOperationBle(Thermostat.TASK_IDX_THERMO_SET10);
                } else {
                    connectingOperationBle(Thermostat.TASK_IDX_THERMO_SET30);
                }
            }
        }
    }

    /**
     * Only OFF and HEAT have BLE tasks; for COOL, HEAT_AND_COOL or other modes nothing is sent and
     * the busy bar is not shown.
     */
    private void bleSettingTemperatureMode(ThermostatOption opt) {
        if (getmIsConnected() && !mIsProcessing) {
            int temp_mode = opt.getTemp_mode();
            switch (temp_mode) {
                case TEMP_MODE.OFF:
                    startProcessingUI();
                    connectingOperationBle(Thermostat.TASK_IDX_THERMO_OFF);
                    break;
                case TEMP_MODE.HEAT:
                    startProcessingUI();
                    connectingOperationBle(Thermostat.TASK_IDX_THERMO_HEATING);
                default:
                    //other modes are not sent over BLE
                    break;
            }

        }
    }


    /**
     * Runs the named task through the Thermostat's async task with the BLE handler;
     * bleAsyncTaskCompleteListener receives the outcome.
     */
    private void connectingOperationBle(String operation) {
        Log.d(TAG, "connectingOperationBle , start do work");
        selected_tst.deviceViewAsyncTask(mContext, bleInstrDoer, bleAsyncTaskCompleteListener, operation);
    }

    /**
     * Called once discovery finds the device. The host address is stored for all later NSD and
     * messenger calls, discovery is stopped, the periodic refresh is scheduled after
     * repeat_update_interval, and a full read starts now from its first step.
     */
    @Override
    public void onNsdServiceResolved() {
        endProcessingUI();
        //start reading all registers once the service is resolved
        nsdServiceHostAddress = mNsdHelper.getChosenServiceInfo().getHost().getHostAddress();
        mNsdHelper.stopDiscovery();
        //Continually get the data
        repeat_update_handler.postDelayed(repeat_update_runnable, repeat_update_interval);
        String[] para_values = {Thermostat.ReadAll_steps.ReadAll_1_IsHeating};
        connectingOperationNsd(Thermostat.TASK_IDX_READ_ALL_REGS, para_values);
    }


    /**
     * Shared end point for NSD async tasks and, through onMessageTaskFinishHTTP, for messenger set
     * replies, which pass a null result.
     */
    @Override
    public void onNsdServiceTaskCompleted(String taskName, String[] result, int status) {
        endProcessingUI();
        // Any status other than success skips both the register update and the complex-task
        // sequence.
        if (status != Thermostat.RESPONSE_CODE.Status_Successful) {
            Log.e(TAG, "onNsdServiceTaskCompleted: something wrong happend: " + status);
            return;
        } else {
            switch (taskName) {
                // Only a full read carries register values; they are parsed into the option, saved
                // and shown.
                case Thermostat.TASK_IDX_READ_ALL_REGS: {
                    selected_tst.getOption().updateVal(taskName, result);
                    saveThermostatOption();
                    updateView(selected_tst.getOption());
                    break;
                }
            }

        }

        // The favourite configuration is a two-step sequence. The mode is sent first, and only
        // when "setting thermostat mode" completes is the temperature sent. When "setting
        // temperature" completes, the task is cleared. The messenger's set tasks report here too.
        switch(current_complex_task){
            // No sequence running, so nothing more is sent.
            case COMPLEX_TASK_EMPTY:
                break;
            case COMPLEX_TASK_fav_mode:{
                if(taskName.equals(Thermostat.TASK_IDX_SET_MODE)){
                    //setting temperature now
                    NsdSetSettingTemperature(selected_tst.getOption().getSettingTemp());
                    Log.e(TAG, "onNsdServiceTaskCompleted: do things one by one: start setting temperature");
                }else if (taskName.equals(Thermostat.TASK_IDX_SET_SET_TEMPERATURE)){
                    //processing setting temperature is done
                    //clear the complex task
                    current_complex_task = COMPLEX_TASK_EMPTY;
                    // Saved again once the sequence ends so the stored option reflects its final
                    // state.
                    saveThermostatOption();

                    Log.e(TAG, "onNsdServiceTaskCompleted: do things one by one and finished favourite configuration");
                }

            }
            break;
            default:
                break;

        }

    }


    /**
     * Routes a read or set task by transport: the resolved host in NSD mode, the fixed cloud
     * address in Wi-Fi mode; in any other mode the call does nothing. This activity is passed as
     * the listener for the result.
     */
    private void connectingOperationNsd(String operation, String[] parameters) {
        if (TELE_MOD_CURNT == TELE_MOD_NSD) {
            selected_tst.deviceViewAsyncTask(mContext, nsdServiceHostAddress, this, operation, parameters);
        } else if (TELE_MOD_CURNT == TELE_MOD_WIFI) {
            selected_tst.deviceViewAsyncTask(mContext, Thermostat.Deviceview_Task_CloudADDRESS, this, operation, parameters);
        }
    }


    private void NsdSetSettingTemperature(float settingTemp) {

        // The setpoint is converted to the model's raw register value, in the option's unit, before
        // it is queued. Queuing then starting the messenger sends the tasks in order.
        int settingTempRaw = selected_tst.getOption().isUnitFahrenheit()
                ? selected_tst.getThermostaModel().trans_temp_fah_to_raw(settingTemp)
                : selected_tst.getThermostaModel().trans_temp_cel_to_raw(settingTemp);

        // Uses the host address stored in onNsdServiceResolved; startMessageQueue begins sending
        // whatever has been queued.
        MessageTask task = selected_tst.getMessageTaskSetTemperature(nsdServiceHostAddress, settingTempRaw);
        messenger.addMessageTask(task);
        messenger.startMessageQueue();
    }


    /**
     * Queues a mode change; its reply reaches onMessageTaskFinishHTTP as TASK_IDX_SET_MODE, which
     * drives the favourite sequence.
     */
    private void NsdSettingTemperatureMode(int temp_mode) {
        MessageTask task = selected_tst.getMessageTaskSetMode(nsdServiceHostAddress, temp_mode);
        messenger.addMessageTask(task);
        messenger.startMessageQueue();

    }


    /**
     * Queues a fan mode change; its reply only passes through onNsdServiceTaskCompleted and
     * changes no local state.
     */
    private void NsdSettingFanMode(int value) {
        MessageTask task = selected_tst.getMessageTaskSetFanMode(nsdServiceHostAddress, value);
        messenger.addMessageTask(task);
        messenger.startMessageQueue();
    }

    /**
     * Handles a successful cloud reply. Only a full read parses the response into the option, yet
     * the option is saved and the view refreshed for any task name.
     */
    private void onCloudTaskCompleted(String taskName, String response) {
        endProcessingUI();
        switch (taskName) {
            case Thermostat.TASK_IDX_READ_ALL_REGS: {
                selected_tst.getOption().updateValCloud(taskName, response);
                break;
            }
        }

        saveThermostatOption();
        updateView(selected_tst.getOption());
    }


    /**
     * Reads the whole device state in one GET. The task name is bound into both listeners so the
     * reply can be routed by task, and the busy bar stays up until one of them calls
     * endProcessingUI.
     */
    private void cloudReadState(String device_name) {
        startProcessingUI();
        //Build URL command
        String command = Thermostat.TASK_IDX_READ_ALL_REGS;
        String url = ServerURLs.DeviceState.getDeviceStateURL(device_name);

        StringRequest mMyReq =
                new StringRequest(Request.Method.GET,
                        url,
                        createMyReqSrListener(command),
                        createMyReqErrorListener(command));
        Log.e(TAG, "cloudReadState: start ");
        MyVolley.getInstance(this).addToRequestQueue(mMyReq);
    }

    /**
     * Volley delivers the body string, which is passed on together with the bound task name.
     */
    private Response.Listener<String> createMyReqSrListener(final String task_idx) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onCloudTaskCompleted(task_idx, response);
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener(final String task_idx) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the option as it was and tells the user.
                endProcessingUI();
                Toast.makeText(ThermostatActivity.this, "Could not read the thermostat's state. Please check the connection.", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Shows the bar directly, so it must be called on the UI thread.
     */
    @Override
    public void startProcessingUI() {
        super.startProcessingUI();
        pbProcessing.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the hide to the UI thread, so network and BLE callbacks on other threads may call it.
     */
    @Override
    public void endProcessingUI() {
        super.endProcessingUI();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbProcessing.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Binds every view and fills the temperature texts from the option before updateView runs. The
     * animation manager starts with the current mode, the last measured temperature and the manual
     * setpoint, each converted to progress with the range set in setTempRangeData.
     */
    private void initView() {

        TextView tvTitle = (TextView) findViewById(R.id.thermostat_title);


        tvTempCurntValue = (TextView) findViewById(R.id.thermostat_tv_tempCV);
        tvTempCurntValue.setText(selected_tst.getOption().getLastTempStr());
        tvTempValue = (TextView) findViewById(R.id.thermostat_tv_tempV);
        tvTempValue.setText(selected_tst.getOption().getSettingTempStr());
        tvTempValueFraction = (TextView) findViewById(R.id.thermostat_tv_tempV_fraction);
        tvTempValueFraction.setText(selected_tst.getOption().getSettingTempFractionStr());
        tvTemp_value_symbol = (TextView) findViewById(R.id.thermostat_tv_tempV_symbol);
        tvTempCVDesp = (TextView) findViewById(R.id.thermostat_tv_desp_tempCV);

        DecoView mDecoView = (DecoView) findViewById(R.id.thermostat_dynamicArc);
        temperatureAnimationManager =
                new DecoViewTwoSeriesAnimaManager(mDecoView);

        temperatureAnimationManager.initDecoView(selected_tst.getOption().getTemp_mode()
                , convertTempToProgress(selected_tst.getOption().getLast_temp())
                , convertTempToProgress(selected_tst.getOption().getSet_temp_manual()));


        saTemp = (SeekArc) findViewById(R.id.thermostat_sa_temp);
        // The SeekArc's own arc and progress are drawn transparent; it supplies the thumb and
        // touch input.
        saTemp.setArcColor(ContextCompat.getColor(this, R.color.Transparent));
        saTemp.setProgressColor(ContextCompat.getColor(this, R.color.Transparent));
        saTemp.setProgress(convertTempToProgress(selected_tst.getOption().getSettingTemp()));
        // While dragging, only the texts and the setpoint arc change; the value is sent once, when
        // the touch ends.
        saTemp.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int i, boolean b) {


                // The half-degree value is split at the dot. Example: 20.5 gives "20" and ".5°";
                // 21.0 gives "21" and, because the fraction is "0", just "°".
                String[] spLastTempValue = (convertProgressToTemp(i) + "").split("\\.");
                tvTempValue.setText(spLastTempValue[0]);
                if (spLastTempValue.length > 1) {
                    if (spLastTempValue[1].equals("0")) {
                        tvTempValueFraction.setText("°");
                    } else {
                        tvTempValueFraction.setText("." + spLastTempValue[1] + "°");
                    }
                } else {
                    tvTempValueFraction.setText("°");
                }
                //update setting series series
                temperatureAnimationManager.settingTempSeriesMove(i);

            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            // Sends the setpoint, then refreshes the icons that depend on it and rechecks whether
            // the measured arc should sweep toward the new setpoint.
            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                Log.d(TAG, "onStopTrackingTouch: prepare to update temp value to thermostat...");
                settingTemperature();

                updateCustomModeIcon(selected_tst.getOption());
                updateScheduleColor();
                temperatureAnimationManager.startCurntSeriesMoveAnimation();
            }
        });

        ibOff = (ImageButton) findViewById(R.id.thermostat_ib_off);
        ibCool = (ImageButton) findViewById(R.id.thermostat_ib_cool);
        ibHeat = (ImageButton) findViewById(R.id.thermostat_ib_heat);
        ibHeatCool = (ImageButton) findViewById(R.id.thermostat_ib_heatcool);
        ibFan = (ImageButton) findViewById(R.id.thermostat_ib_fan);
        ibFavourite = (ImageButton) findViewById(R.id.thermostat_ib_faviourite);
        ibSchedule = (ImageButton) findViewById(R.id.thermostat_ib_timer);
        // Opens the schedule screen; onResume reloads the schedules when this screen returns.
        ibSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toScheduleActivity();
            }
        });
        ibSetting = (ImageButton) findViewById(R.id.thermostat_ib_setting);


        //initial description text
        tvOff = (TextView) findViewById(R.id.thermostat_tv_desp_Off);
        tvCool = (TextView) findViewById(R.id.thermostat_tv_desp_cool);
        tvHeat = (TextView) findViewById(R.id.thermostat_tv_desp_heat);
        tvHeatCool = (TextView) findViewById(R.id.thermostat_tv_desp_heatcool);
        tvFan = (TextView) findViewById(R.id.thermostat_tv_desp_fan);
        tvFavourite = (TextView) findViewById(R.id.thermostat_tv_desp_fav);
        tvSchedule = (TextView) findViewById(R.id.thermostat_tv_desp_timer);
        tvGeoFence = (TextView) findViewById(R.id.thermostat_tv_desp_geofence);

        //other processing bar initial
        pbProcessing = (ProgressBar) findViewById(R.id.thermostat_pb_processing);

        initWeatherViews();

    }

    /**
     * Starts with the blue image and cool colour; updateWeatherViews recolours them by mode.
     */
    private void initWeatherViews() {
        ivWeather = (ImageView) findViewById(R.id.thermostat_iv_weather);
        ivWeather.setImageResource(zoneWeather.getWeatherImageId("blue"));
        tvWeatherDegree = (TextView) findViewById(R.id.thermostat_tv_weather_temp);
        tvWeatherDegree.setText(zoneWeather.getWeatherDegree());
        tvWeatherDegree.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
    }

    /**
     * Picks the weather image variant and text colour for the mode; HEAT_AND_COOL shares OFF's
     * white image and grey text, and an unknown mode only logs.
     */
    private void updateWeatherViews(ThermostatOption opt) {
        switch (opt.getTemp_mode()) {
            case TEMP_MODE.OFF:
                ivWeather.setImageResource(zoneWeather.getWeatherImageId("white"));
                tvWeatherDegree.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
                break;
            case TEMP_MODE.HEAT:
                ivWeather.setImageResource(zoneWeather.getWeatherImageId("red"));
                tvWeatherDegree.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
                break;
            case TEMP_MODE.COOL:
                ivWeather.setImageResource(zoneWeather.getWeatherImageId("blue"));
                tvWeatherDegree.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
                break;
            case TEMP_MODE.HEAT_AND_COOL:
                ivWeather.setImageResource(zoneWeather.getWeatherImageId("white"));
                tvWeatherDegree.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
                break;
            default:
                Log.e(TAG, "updateWeatherViews: unexpected thermo mode and icon color: " + opt.getTemp_mode());
                break;

        }
    }

    /**
     * Called after each local change and each device or cloud reply. Every step reads the given
     * option, except the custom icon and schedule checks, which also read selected_tst and the
     * schedule lists.
     */
    public void updateView(ThermostatOption option) {
        saTemp.setProgress(convertTempToProgress(option.getSettingTemp()));

        updateTempProgressColor(option);
        updateProgressText(option);
        temperatureAnimationManager.update(option);

        updateTempButtonsColor(option);
        updateibFanColor(option.getFan_mode());

        updateCustomModeIcon(option);

        updateScheduleColor();
        updateWeatherViews(option);
    }


    /**
     * Writes fixed sample values straight into the texts, bypassing the option and its unit.
     */
    private void brochureDemo() {
        tvTempCurntValue.setText("96°");
        tvTempValue.setText("70");
        tvTempValueFraction.setText("°");
        tvWeatherDegree.setText("100°");
    }


    //degree cel or fah; temperatures are handled in half-degree steps

    private float convertProgressToTemp(int progressValue) {
        // Maps arc progress 0..100 onto minTemp..maxTemp in half-degree steps, in integers until
        // the final division. With 6 and 35: progress 50 gives 50*29*2/100 = 29, plus 12 gives 41,
        // halved to 20.5; progress 0 gives 6.0 and 100 gives 35.0. Integer division floors, so
        // progress 1 also gives 6.0.
        return (progressValue * (this.maxTemp - this.minTemp) * 2 / (100) + this.minTemp * 2) / 2f;
    }

    /**
     * Inverse of convertProgressToTemp, computed in float then cut to int. With 6 and 35, 20.5
     * gives 100*(41-12)/58 = 50. A value such as 20.6 gives 50.34, cut to 50, so nearby
     * temperatures share one progress value.
     */
    private int convertTempToProgress(float value) {
        return (int) ((100 * (value * 2f - this.minTemp * 2)) / (2 * (this.maxTemp - this.minTemp)));

    }


    /**
     * Each button method decides on its own whether the mode is its own and colours itself, so all
     * four are refreshed on every call.
     */
    private void updateTempButtonsColor(ThermostatOption option) {
        int e_mode = option.getTemp_mode();
        updateibOffColor(e_mode);
        updateibCoolColor(e_mode);
        updateibHeatColor(e_mode);
        updateibHeatCoolColor(e_mode);

    }

    /**
     * Tinted with the active mode's colour: grey for OFF and HEAT_AND_COOL, blue for COOL, red for
     * HEAT. A mode outside the four listed leaves the icon and text as they were.
     */
    private void updateibOffColor(int e_mode) {
        switch (e_mode) {
            case TEMP_MODE.OFF:
                ibOff.setImageResource(R.drawable.thermo_shutdown_100_grey);
                tvOff.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
                break;
            case TEMP_MODE.COOL:
                ibOff.setImageResource(R.drawable.thermo_shutdown_100_blue);
                tvOff.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
                break;
            case TEMP_MODE.HEAT:
                ibOff.setImageResource(R.drawable.thermo_shutdown_100_red);
                tvOff.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
                break;
            case TEMP_MODE.HEAT_AND_COOL:
                Log.e(TAG, "ibOffColor: the color of ibOff for [Head and cool ] are not implemented yet!");
                ibOff.setImageResource(R.drawable.thermo_shutdown_100_grey);
                tvOff.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
        }
    }

    /**
     * Blue only in COOL; every other mode, OFF included, greys it.
     */
    private void updateibCoolColor(int e_mode) {
        switch (e_mode) {
            case TEMP_MODE.COOL:
                ibCool.setImageResource(R.drawable.thermo_cooling_100_blue);
                tvCool.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
                break;
            default:
                ibCool.setImageResource(R.drawable.thermo_cooling_100_grey);
                tvCool.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
        }
    }

    /**
     * Red only in HEAT; every other mode greys it.
     */
    private void updateibHeatColor(int e_mode) {
        switch (e_mode) {
            case TEMP_MODE.HEAT:
                ibHeat.setImageResource(R.drawable.thermo_heating_100_red);
                tvHeat.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
                break;
            default:
                ibHeat.setImageResource(R.drawable.thermo_heating_100_grey);
                tvHeat.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
        }
    }

    /**
     * Coloured icon only in HEAT_AND_COOL; the text stays grey in both cases.
     */
    private void updateibHeatCoolColor(int e_mode) {
        switch (e_mode) {
            case TEMP_MODE.HEAT_AND_COOL:
                ibHeatCool.setImageResource(R.drawable.thermo_heatcool_color);
                tvHeatCool.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
                break;
            default:
                ibHeatCool.setImageResource(R.drawable.thermo_heatcool_grey);
                tvHeatCool.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
        }
    }

    /**
     * AUTO shows grey; any other fan mode, such as ON, shows blue.
     */
    private void updateibFanColor(int fan_mode) {
        switch (fan_mode) {
            case FAN_MODE.AUTO:
                ibFan.setImageResource(R.drawable.thermo_fan_100_grey);
                tvFan.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
                break;
            default:
                ibFan.setImageResource(R.drawable.thermo_fan_100_blue);
                tvFan.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
        }
    }


    /**
     * OFF hides the measured temperature, fraction, symbol and caption and reuses the big label
     * for the state: "Off" with the fan on AUTO, "Fan\nOn" otherwise. Any other mode puts the
     * setpoint back, shows the fraction, caption and measured temperature, and colours the caption
     * by mode.
     */
    private void updateProgressText(ThermostatOption option) {

        switch (option.getTemp_mode()) {
            //case in off status
            case TEMP_MODE.OFF:
                //Temperature updated
                tvTempCurntValue.setVisibility(View.GONE);
                tvTempValueFraction.setVisibility(View.GONE);
                tvTemp_value_symbol.setVisibility(View.GONE);
                tvTempCVDesp.setVisibility(View.GONE);

                //process unique status
                if (option.isFanModeAuto()) {
                    tvTempValue.setText(MODE_OFF);
                } else {
                    tvTempValue.setText(FAN_MODE_ON);
                }
                break;

            default:
                //temperature updated
                tvTempValue.setText(option.getSettingTempStr());
                tvTempValueFraction.setVisibility(View.VISIBLE);
                tvTempValueFraction.setText(option.getSettingTempFractionStr());
                tvTempCVDesp.setVisibility(View.VISIBLE);
                switch (option.getTemp_mode()) {
                    case TEMP_MODE.HEAT:
                        tvTempCVDesp.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
                        break;
                    case TEMP_MODE.COOL:
                        tvTempCVDesp.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
                        break;
                    case TEMP_MODE.HEAT_AND_COOL:
                        tvTempCVDesp.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
                        break;
                    default:
                        break;
                }


                tvTempCurntValue.setVisibility(View.VISIBLE);
                tvTempCurntValue.setText(option.getLastTempStr());

        }

    }

    /**
     * HEAT and COOL colour the setpoint texts and thumb and enable the arc; OFF greys the texts
     * and disables the arc so the setpoint cannot be dragged. HEAT_AND_COOL matches no branch and
     * keeps the previous colours and enabled state.
     */
    private void updateTempProgressColor(ThermostatOption option) {
        if (option.getTemp_mode() == TEMP_MODE.HEAT) {
            saTemp.setEnabled(true);
            tvTempValue.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
            tvTempValueFraction.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
            tvTemp_value_symbol.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
            tvTempCurntValue.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeHeat));
            saTemp.setThumb(ContextCompat.getDrawable(this, R.drawable.seek_arc_control_selector_red));
        } else if (option.getTemp_mode() == TEMP_MODE.COOL) {
            saTemp.setEnabled(true);
            tvTempValue.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
            tvTempValueFraction.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
            tvTemp_value_symbol.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
            tvTempCurntValue.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeCool));
            saTemp.setThumb(ContextCompat.getDrawable(this, R.drawable.seek_arc_control_selector_blue));
        } else if (option.getTemp_mode() == TEMP_MODE.OFF) {
            saTemp.setEnabled(false);
            tvTempValue.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
            tvTempValueFraction.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
            tvTemp_value_symbol.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
            tvTempCurntValue.setTextColor(ContextCompat.getColor(this, R.color.thermostatModeOff));
        }
    }


    /**
     * checkIfStateMatch compares the option with the stored settings of its custom mode; a match
     * shows the mode's coloured icon, otherwise grey. An empty custom mode always shows the grey
     * favourite icon, and thermo_nfc ignores the match.
     */
    private void updateCustomModeIcon(ThermostatOption option) {
        boolean isMatchState = selected_tst.getOption().getCustom_modes_set().checkIfStateMatch(option);

        switch (option.getCustom_mode()) {
            case "":
                ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_favourite_100_grey));
                break;
            case "thermo_icecream":
                if (isMatchState) {
                    ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_icecream_100_blue));
                } else {
                    ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_icecream_100_grey));
                }
                break;
            case "thermo_favourite":
                if (isMatchState) {
                    switch (option.getTemp_mode()) {
                        case TEMP_MODE.HEAT_AND_COOL:
                            ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_favourite_100_white));
                            break;
                        case TEMP_MODE.COOL:
                            ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_favourite_100_blue));
                            break;
                        case TEMP_MODE.HEAT:
                            ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_favourite_100_red));
                            break;
                        default:
                            break;

                    }
                } else {
                    ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_favourite_100_grey));
                }
                break;
            case "thermo_hotdog":
                if (isMatchState) {
                    ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_hotdog_100_red));
                } else {
                    ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_hotdog_100_grey));
                }
                break;
            case "thermo_eco":
                if (isMatchState) {
                    switch (option.getTemp_mode()) {
                        case TEMP_MODE.COOL:
                            ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_eco_100_blue));
                            break;
                        case TEMP_MODE.HEAT:
                            ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_eco_100_red));
                            break;
                        case TEMP_MODE.HEAT_AND_COOL:
                            ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_eco_100_white));
                            break;
                    }
                } else {
                    ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_eco_100_grey));
                }
                break;
            case "thermo_nfc":
                ibFavourite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.nfc_checkpoint_100_blue));
                break;
            default:
                break;
        }
    }

    /**
     * Finds the schedule minute entry in force now, locates its parent schedule by id, and shows
     * blue only when that schedule is not OFF and its mode and temperature match the option. No
     * entries means grey.
     */
    private void updateScheduleColor() {
        //step01: check if there is schedule set
        //step02: find the lastest schedule
        if (relatedSchedulMinutesList.size() != 0) {
            ScheduleUnitMinutes lastest_schedule = findLastSchedule();


            ScheduleUnit target_su = null;
            // Minute entries only carry the schedule id, so the parent is found by a linear
            // search.
            for (ScheduleUnit su : relatedScheduleList) {
                if (su.getSchedule_id() == lastest_schedule.getSchedule_id()) {
                    target_su = su;
                    break;
                }
            }
            if (target_su.getOperation().equals("OFF")) {
                ibSchedule.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_timer_100_grey));
            } else {
                //compare the schedule
                if (isSameWithSchedule(target_su)) {
                    Log.e(TAG, "updateScheduleColor: in schedule . color blue");
                    ibSchedule.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_timer_100_blue));
                } else {
                    ibSchedule.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_timer_100_grey));
                }
            }

        } else {
            ibSchedule.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.thermo_timer_100_grey));
        }

    }


    /**
     * Each mode button sets the mode, resets the fan to AUTO, redraws at once and then saves and
     * sends, so the screen changes before any reply.
     */
    public void thermoibOffOnClick(View v) {
        selected_tst.getOption().setTemp_mode(TEMP_MODE.OFF);
        selected_tst.getOption().setFan_mode(FAN_MODE.AUTO);
        updateView(selected_tst.getOption());
        settingTempMode();
    }

    public void thermoibCoolOnClick(View v) {
        selected_tst.getOption().setTemp_mode(TEMP_MODE.COOL);
        selected_tst.getOption().setFan_mode(FAN_MODE.AUTO);
        updateView(selected_tst.getOption());
        settingTempMode();
    }

    public void thermoibHeatOnClick(View v) {
        selected_tst.getOption().setTemp_mode(TEMP_MODE.HEAT);
        selected_tst.getOption().setFan_mode(FAN_MODE.AUTO);
        updateView(selected_tst.getOption());
        settingTempMode();
    }

    public void thermoibHeatCoolOnClick(View v) {
        selected_tst.getOption().setTemp_mode(TEMP_MODE.HEAT_AND_COOL);
        selected_tst.getOption().setFan_mode(FAN_MODE.AUTO);
        updateView(selected_tst.getOption());
        settingTempMode();
    }

    /**
     * Toggles between AUTO and ON. In OFF mode no toast appears; the change shows in the big label
     * instead, through updateProgressText.
     */
    public void thermoibFanOnClick(View v) {
        if (selected_tst.getOption().isFanModeAuto()) {
            selected_tst.getOption().setFan_mode(FAN_MODE.ON);
        } else {
            selected_tst.getOption().setFan_mode(FAN_MODE.AUTO);
        }
        if (!selected_tst.getOption().isTempModeOff()) {
            Toast.makeText(this, "The fan is " + (selected_tst.getOption().isFanModeAuto() ? "AUTO" : "ON") + ".", Toast.LENGTH_SHORT).show();
        }
        updateView(selected_tst.getOption());
        settingFanMode();
    }

    /**
     * Opens the settings dialog with the custom modes as JSON, the unit and the model; its results
     * come back through onSettingDialogUpdate and onDegreeUnitUpdate.
     */
    public void thermoibSettingOnClick(View v) {
        FragmentManager fm = getFragmentManager();
        ThermostatSettingFragment sf = ThermostatSettingFragment.newInstance("Some Title", selected_tst.getOption().getCustom_modes_set_json(), selected_tst.getOption().getUnit(), selected_tst.getThermostaModel());
        sf.setStyle(DialogFragment.STYLE_NORMAL, R.style.ThermoDialogTheme);
        sf.show(fm, "test");
    }

    /**
     * Replaces the custom mode set from the dialog's JSON and saves it; nothing is sent to the
     * device and the view is not redrawn.
     */
    @Override
    public void onSettingDialogUpdate(String customModelJson) {
        //Update the model
        selected_tst.getOption().updateCustom_modes_set(customModelJson);
        saveThermostatOption();

    }

    /**
     * The range is recomputed before updateView, since every progress conversion in it uses
     * minTemp and maxTemp for the new unit.
     */
    @Override
    public void onDegreeUnitUpdate(int unit) {
        selected_tst.getOption().setUnit(unit);
        saveThermostatOption();
        setTempRangeData();
        updateView(selected_tst.getOption());
        if(unit == UNIT.THERMO_DISPLAY_UNIT_F){
            Toast.makeText(this,"Fahrenheit degree format no completed yet.\n Please use it carefully",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chosen mode name comes back in onFinishFavDialog.
     */
    public void thermoibFavOnClick(View v) {
        FragmentManager fm = getFragmentManager();
        ThermostatFavFragment ff = ThermostatFavFragment.newInstance("Some Title");
        ff.setStyle(DialogFragment.STYLE_NORMAL, R.style.ThermoDialogTheme);

        ff.show(fm, "fragment_edit_name");
    }

    /**
     * A favourite is accepted only if it fits the current mode: thermo_icecream and thermo_hotdog
     * in any mode, thermo_favourite in HEAT, COOL or HEAT_AND_COOL, thermo_eco in HEAT or COOL.
     * Example: choosing thermo_eco while OFF changes nothing. An accepted choice loads that mode's
     * stored mode, setpoint and fan into the option, redraws and starts the send sequence.
     */
    @Override
    public void onFinishFavDialog(String inputText) {
        boolean validState = false;

        switch (inputText) {
            case "thermo_icecream":
            case "thermo_hotdog":
                validState = true;
                break;
            case "thermo_favourite":
                if (selected_tst.getOption().getTemp_mode() == TEMP_MODE.HEAT
                        || selected_tst.getOption().getTemp_mode() == TEMP_MODE.COOL
                        || selected_tst.getOption().getTemp_mode() == TEMP_MODE.HEAT_AND_COOL) {
                    validState = true;
                }
                break;
            case "thermo_eco":
                if (selected_tst.getOption().getTemp_mode() == TEMP_MODE.HEAT
                        || selected_tst.getOption().getTemp_mode() == TEMP_MODE.COOL
                        ) {
                    validState = true;
                }
                break;
            default:
                Log.e(TAG, "onFinishFavDialog: unexpected input mode : "+ inputText);
                break;
        }

        if (validState) {
            selected_tst.getOption().setCustom_mode(inputText);
            selected_tst.getOption().getCustom_modes_set().setCustom_modes(inputText, selected_tst.getOption().getTemp_mode());
            // When this returns null the option keeps its mode, setpoint and fan, and only the
            // custom mode name changes.
            ThermoConfigurationGson.CustomMode cur_custom_mode = selected_tst.getOption().getCustom_modes_set().getCurrentCustomMode();
            if(cur_custom_mode != null) {
                selected_tst.getOption().setTemp_mode(cur_custom_mode.getTemp_mode());
                selected_tst.getOption().setSet_temp_manual(cur_custom_mode.getSetting_temp());
                selected_tst.getOption().setFan_mode(cur_custom_mode.getFan_mode());
            }
            updateView(selected_tst.getOption());
            setToCustomMode();
        }
    }

    //Helper function
    private void saveThermostatOption() {
        // Each save opens and closes the database, so no connection is held between calls.
        tstOptionDB.open();
        tstOptionDB.updateThermostatOption(selected_tst.getOption());
        tstOptionDB.close();
    }

    /**
     * Passing null removes every pending callback and message, stopping the periodic refresh.
     */
    private void clearHandler() {
        repeat_update_handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts without delay, so a refresh runs at once and the runnable then reschedules itself.
     */
    private void restartHandler() {
        repeat_update_handler.post(repeat_update_runnable);
    }

    //handler part: periodically refresh all values while on the network
    private Runnable repeat_update_runnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only in NSD mode, so in other modes a single post does nothing
            // and the loop ends.
            if (TELE_MOD_CURNT == TELE_MOD_NSD) {
                MessageTask task = selected_tst.getMessageTaskUpdateAll(nsdServiceHostAddress);
                messenger.addMessageTask(task);
                messenger.startMessageQueue();
                repeat_update_handler.postDelayed(this, repeat_update_interval);
            }
        }

    };


    //SCHEDULE PART
    ArrayList<ScheduleUnit> relatedScheduleList;
    /**
     * Every minute entry of every schedule for this device, flattened into one list;
     * findLastSchedule sorts it in place.
     */
    ArrayList<ScheduleUnitMinutes> relatedSchedulMinutesList = new ArrayList<ScheduleUnitMinutes>();

    /**
     * Passes the device and zone; onResume reloads the schedules when this screen comes back.
     */
    private void toScheduleActivity() {
        Intent intent = new Intent(mContext, SchedulesActivity.class);
        intent.putExtra("Device", selected_dev);
        intent.putExtra("Zone", zone);
        startActivity(intent);
    }


    /**
     * Reads the schedules for this device name and channel, then rebuilds the flattened minute
     * list from them.
     */
    private void loadSchedules() {
        ScheduleDB scheduleDB = new ScheduleDB(this);
        scheduleDB.open();
        relatedScheduleList = scheduleDB.getAllSchedulesByDevice(selected_tst.getName(), selected_tst.getChannel());
        scheduleDB.close();
        loadScheduleMinutes(relatedScheduleList);
    }

    private void loadScheduleMinutes(ArrayList<ScheduleUnit> schedule_list) {
        // Cleared first so repeated loads from onResume do not add duplicates.
        relatedSchedulMinutesList.clear();
        for (ScheduleUnit schedule : schedule_list) {
            ArrayList<ScheduleUnitMinutes> schedule_minute_list = schedule.getScheduleUnitMinuteList();

            for (ScheduleUnitMinutes su : schedule_minute_list) {
                relatedSchedulMinutesList.add(su);
            }
        }
    }

    /**
     * Needs a non-empty list, which updateScheduleColor checks. A probe entry for the current day
     * of week, hour and minute is compared with the sorted entries: the entry at or before now
     * whose successor is after now wins. Before the first entry, or after the last, the last entry
     * is returned. Example: entries 08:00 and 18:00 on one day, now 12:00 that day, gives 08:00.
     */
    private ScheduleUnitMinutes findLastSchedule() {


        Calendar now = Calendar.getInstance();
        int n_day_of_week = now.get(Calendar.DAY_OF_WEEK);
        int n_hour = now.get(Calendar.HOUR_OF_DAY);
        int n_minute = now.get(Calendar.MINUTE);

        ScheduleUnitMinutes target_time = new ScheduleUnitMinutes(-1, n_day_of_week, n_hour, n_minute);

        //check if the current schedule is earlier than whole schedule
        Collections.sort(relatedSchedulMinutesList);

        if (target_time.compareTo(relatedSchedulMinutesList.get(0)) < 0) {
            return relatedSchedulMinutesList.get(relatedSchedulMinutesList.size() - 1);
        } else {
            for (int i = 0; i < relatedSchedulMinutesList.size() - 1; i++) {
                if (target_time.compareTo(relatedSchedulMinutesList.get(i)) >= 0 &&
                        target_time.compareTo(relatedSchedulMinutesList.get(i + 1)) < 0) {
                    return relatedSchedulMinutesList.get(i);
                }
            }
            //check the last scheudle units. return the last one.
            return relatedSchedulMinutesList.get(relatedSchedulMinutesList.size() - 1);
        }
    }

    //for schedule color
    private boolean isSameWithSchedule(ScheduleUnit su) {
        // Matches when the schedule's operation, mapped to a TEMP_MODE, equals the option's mode
        // and its temperature equals the manual setpoint cut to int. Example: operation2 "22°"
        // parses to 22 and matches a setpoint of 22.5, which cuts to 22. An unrecognised operation
        // leaves the mode at 0.
        boolean comparision_result = true;
        int temp_mode_cmp = 0;
        switch (su.getOperation()) {
            case "HEAT":
                temp_mode_cmp = TEMP_MODE.HEAT;
                break;
            case "COOL":
                temp_mode_cmp = TEMP_MODE.COOL;
                break;
            case "AUTO":
                temp_mode_cmp = TEMP_MODE.HEAT_AND_COOL;
                break;
            case "OFF":
                Log.e(TAG, "isSameWithSchedule: last schedule mode should not be off. in comparison");
                temp_mode_cmp = TEMP_MODE.OFF;
                break;
            default:
                Log.e(TAG, "isSameWithSchedule: unexpected schedule operation in comparision: " + su.getOperation());
                break;
        }

        int temp_setting_fmt = Integer.parseInt(su.getOperation2().replace("°", ""));
        int temp_setting_cmp = (int) selected_tst.getOption().getSet_temp_manual();

        if (temp_mode_cmp != selected_tst.getOption().getTemp_mode()) {
            comparision_result = false;
        } else if (temp_setting_fmt != temp_setting_cmp) {
            comparision_result = false;
        }


        return comparision_result;
    }

    //other event
    @Override
    protected void onResume() {
        // Schedules may have been changed while another screen was in front, so they are reread
        // and the icon rechecked on every resume.
        super.onResume();
        loadSchedules();
        updateScheduleColor();
    }

    /**
     * onDestroy, onBackPressed and onStop all clear the handler, stopping the refresh loop that
     * otherwise keeps reposting itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearHandler();
    }

    /**
     * Restarts the refresh after onStop cleared it; onResume does not restart it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        restartHandler();
    }

    /**
     * Only a full register read changes local state. Replies to set commands only move the
     * favourite sequence on.
     */
    @Override
    public void onMessageTaskFinishHTTP(int status, MessageTask task) {
        switch (task.getTask_index()) {
            case Thermostat.TASK_IDX_SET_MODE:
            case Thermostat.TASK_IDX_SET_FAN_MODE:
            case Thermostat.TASK_IDX_SET_SET_TEMPERATURE:
                // The status argument is not checked: set replies are always passed on as
                // successful with a null result, which only moves the favourite sequence.
                onNsdServiceTaskCompleted(task.getTask_index(), null, Thermostat.RESPONSE_CODE.Status_Successful);
                break;
            case Thermostat.TASK_IDX_READ_ALL_REGS:
                // Thermostat applies the read reply to its option, which is then saved and shown.
                selected_tst.processUpdateMessageTask(task);
                saveThermostatOption();
                updateView(selected_tst.getOption());
                break;
            case Thermostat.TASK_IDX_CHECK_TEMP_UNIT:
                task.getDeviceMessgeList().size();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast asking the user to stay near the device.
     */
    private void warningConnectionFailure() {
        Toast.makeText(this, "Could not connect to device. Please be sure the device is nearby.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is done when the messenger finishes setting up or when a BLE task reply arrives.
     */
    @Override
    public void onEstablishFinish(int status) {
    }

    @Override
    public void onMessageTaskFinishBLE(int status, MessageTask task) {
    }


    /**
     * Draws three DecoView series: a full grey background, the setpoint arc and the measured
     * temperature arc coloured by mode. While the device heats or cools toward the setpoint, the
     * measured arc repeatedly sweeps to the setpoint and back; last_setting_progress and
     * last_curnt_progress remember the targets so new values can be applied between sweeps.
     */
    class DecoViewTwoSeriesAnimaManager {

        DecoView decoView;
        SeriesItem series_curnt;
        SeriesItem series_setting;
        int index_series_curnt;
        int index_series_setting;
        int decoBackIndex;
        int current_mode;
        int last_setting_progress;
        int last_curnt_progress;
        int color_curntSeries;
        int color_settingSeries;
        int color_backgroundSereis;
        /**
         * Minimum progress change for a series to be moved; 1 moves on any change.
         */
        int threshold_setting_series_move = 1;

        /**
         * setMode compares the raw TEMP_MODE ints against these, so a mode only gets a colour when
         * its TEMP_MODE value equals one of them.
         */
        public final int MODE_OFF = 0;
        public final int MODE_HEAT = 2;
        public final int MODE_COOL = 3;
        public final int MODE_AUTO = 4;

        //color for current series
        int color_cool_curntSeries = ContextCompat.getColor(mContext, R.color.thermostatModeCool);
        int color_heat_curntSeries = ContextCompat.getColor(mContext, R.color.thermostatModeHeat);
        int color_off_curntSeries = ContextCompat.getColor(mContext, R.color.thermostatModeOff);
        int color_iconGrey = ContextCompat.getColor(mContext, R.color.thermostatIconGrey);
        /**
         * True while the sweep loop runs; updateCurntProg then only records new values.
         */
        private boolean isCurntMoving = false;

        private DecoViewTwoSeriesAnimaManager decoViewTwoSeriesAnimaManager;


        /**
         * Only stores the view and colours; initDecoView must be called before any event method,
         * since the series indexes are set there.
         */
        public DecoViewTwoSeriesAnimaManager(DecoView decoView) {
            color_backgroundSereis = ContextCompat.getColor(mContext, R.color.thermostatModeOff);
            color_settingSeries = ContextCompat.getColor(mContext, R.color.Blind_Orange);

            this.decoView = decoView;
        }

        /**
         * MODE_AUTO and unknown modes keep the previous colour; only the stored mode changes.
         */
        public void setMode(int mode) {
            current_mode = mode;
            switch (current_mode) {
                case MODE_OFF:
                    color_curntSeries = color_off_curntSeries;
                    break;
                case MODE_HEAT:
                    color_curntSeries = color_heat_curntSeries;
                    break;
                case MODE_COOL:
                    color_curntSeries = color_cool_curntSeries;
                    break;
                case MODE_AUTO:
                    Log.e(TAG, "setMode: Not prepare color for auto yet");
                    break;
            }
        }

        public void setModeNColor(int mode) {
            setMode(mode);
            setCurntColorOnView();
        }

        /**
         * Recolours the measured series with a 10 ms colour-change event.
         */
        private void setCurntColorOnView() {
            decoView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_COLOR_CHANGE, color_curntSeries)
                    .setIndex(index_series_curnt)
                    .setDuration(10)
                    .build());
        }

        /**
         * Lazily builds one extra manager for the same view, keeps it in a field of this instance
         * and returns it; later calls log a warning and return the same one.
         */
        public DecoViewTwoSeriesAnimaManager getInstance(DecoView decoView, int curnt_p, int settingprog) {
            if (decoViewTwoSeriesAnimaManager == null) {
                decoViewTwoSeriesAnimaManager = new DecoViewTwoSeriesAnimaManager(decoView);
            } else {
                Log.e(TAG, "getInstance: Warning, Every activity may only have one decoviewtwoSeries manager. you are trying to create a second one.");
            }

            return decoViewTwoSeriesAnimaManager;
        }

        /**
         * Series are added in the order background, setting, measured, and their indexes are kept
         * for later events. The background fills to 100 at once; the setting and measured arcs
         * then draw to their starting progress after 100 ms and 120 ms.
         */
        public void initDecoView(int current_mode, int curnt_p, int setting_p) {
            setMode(current_mode);
            this.last_curnt_progress = curnt_p;
            this.last_setting_progress = setting_p;
            decoView.configureAngles(300, 0);

            //Background Series
            SeriesItem seriesItem_background = new SeriesItem.Builder(color_iconGrey)
                    .setRange(0, 100, 0)
                    .setLineWidth(15f)
                    .build();

            // This local index is used only for the background fill event just below.
            int decoBackIndex = decoView.addSeries(seriesItem_background);

            decoView.addEvent(new DecoEvent.Builder(100).setIndex(decoBackIndex).build());

            //drawing setting Series
            series_setting = new SeriesItem.Builder(color_iconGrey)
                    .setRange(0, 100, 0)
                    .setLineWidth(15f)
                    .build();

            this.index_series_setting = decoView.addSeries(series_setting);

            Log.d(TAG, "initDecoView: last_setting_progresss" + last_setting_progress);

            decoView.addEvent(new DecoEvent.Builder(last_setting_progress)
                    .setIndex(index_series_setting)
                    .setDelay(100)
                    .build());

            //drawing curnt Series
            series_curnt = new SeriesItem.Builder(color_curntSeries)
                    .setRange(0, 100, 0)
                    .setLineWidth(15f)
                    .build();


            this.index_series_curnt = decoView.addSeries(series_curnt);
            Log.d(TAG, "initDecoView: last_curnt_progress: "+last_curnt_progress);
            decoView.addEvent(new DecoEvent.Builder(last_curnt_progress)
                    .setIndex(index_series_curnt)
                    .setDelay(120)
                    .build());
        }

        //update all the value
        public void update(ThermostatOption option) {


            // Moves the setting arc when the manual setpoint's progress changed, passes a new
            // measured progress through updateCurntProg so a running sweep is not disturbed,
            // recolours on a mode change, and starts or stops the sweep from the heating and
            // cooling flags.
            if (this.last_setting_progress != convertTempToProgress(option.getSet_temp_manual())) {
                decoView.addEvent(seriesMoveToEvent(convertTempToProgress(option.getSet_temp_manual()), index_series_setting, 1));
            }

            if (this.last_curnt_progress != convertTempToProgress(option.getLast_temp())) {
                this.updateCurntProg(convertTempToProgress(option.getLast_temp()));
            }

            if (current_mode != option.getTemp_mode()) {
                //change mode and color
                this.setModeNColor(option.getTemp_mode());
            }

            //animation control
            if (option.getIsCooling() || option.getIsHeating()) {
                startCurntSeriesMoveAnimation();
            } else {
                endCurntSeriesMoveAnimation();
            }


        }


        /**
         * Called on every arc change while dragging; seriesMoveToEvent records the new progress,
         * so changes below the threshold add no events.
         */
        public void settingTempSeriesMove(int value) {
            if (seriesNeedMove(value, this.last_setting_progress, this.threshold_setting_series_move)) {
                decoView.addEvent(seriesMoveToEvent(value, index_series_setting, 1));
            }
        }

        public void curntTempSeriesMove(int value) {
            if (seriesNeedMove(value, this.last_curnt_progress, this.threshold_setting_series_move)) {
                decoView.addEvent(seriesMoveToEvent(value, index_series_curnt, -1));
            }
        }

        /**
         * Only the setting series records its progress here; the measured series is tracked by
         * updateCurntProg. A duration of -1 leaves the duration unset; 1 gives a near-instant
         * jump. Both start after 1 ms.
         */
        private DecoEvent seriesMoveToEvent(int value, int seriesIndex, int duration) {
            if (seriesIndex == index_series_setting) last_setting_progress = value;
            if (duration == -1) {
                return new DecoEvent.Builder(value).setIndex(seriesIndex).setDelay(1).build();
            } else {
                return new DecoEvent.Builder(value).setIndex(seriesIndex).setDuration(duration).setDelay(1).build();
            }
        }

        /**
         * Example: 52 against 50 with threshold 1 gives 2, which is at least 1, so it moves.
         */
        private boolean seriesNeedMove(int arc_setting, int arc_curnt, int threshold) {
            return Math.abs(arc_setting - arc_curnt) >= threshold;
        }


        /**
         * During a sweep the arc is not moved, but the value is still stored, so the sweep's
         * return leg or its final step uses it.
         */
        public void updateCurntProg(int progress) {
            if (!isCurntMoving) {
                curntTempSeriesMove(progress);
            }
            this.last_curnt_progress = progress;
        }

        /**
         * Recomputes whether a sweep is needed from the mode: HEAT when the setpoint is above the
         * measured value, COOL when below, MODE_AUTO when they differ, never in OFF. A new loop
         * starts only on a change from not moving to moving, so repeated calls do not start
         * parallel loops. Example: HEAT with setting 60 and measured 40 starts a sweep.
         */
        public void startCurntSeriesMoveAnimation() {

            boolean old_isMoving = this.isCurntMoving;
            this.isCurntMoving = false;
            switch (this.current_mode) {
                case MODE_HEAT:
                    if (this.last_setting_progress > this.last_curnt_progress) {
                        this.isCurntMoving = true;
                    }
                    break;
                case MODE_COOL:
                    if (this.last_setting_progress < this.last_curnt_progress) {
                        this.isCurntMoving = true;
                    }
                    break;
                case MODE_AUTO: {
                    if (this.last_curnt_progress != this.last_setting_progress) {
                        this.isCurntMoving = true;
                    }
                    break;
                }
                case MODE_OFF: {
                    //no animation in off mode
                    this.isCurntMoving = false;
                    break;
                }
            }

            if (this.isCurntMoving) {
                if (!old_isMoving) {
                    //animation not running yet, start it
                    curntSeriesMoveToSettingProg();
                }
            }

        }

        /**
         * Only clears the flag; the running leg finishes and the loop stops at its next return leg
         * in curntSeriesMoveFromSettingProg.
         */
        public void endCurntSeriesMoveAnimation() {
            isCurntMoving = false;
        }


        /**
         * First leg: after 500 ms the measured arc moves to the setpoint, and when it ends the
         * return leg starts.
         */
        private void curntSeriesMoveToSettingProg() {
            decoView.addEvent(new DecoEvent.Builder(last_setting_progress)
                    .setIndex(index_series_curnt)
                    .setDelay(500)
                    .setListener(new DecoEvent.ExecuteEventListener() {
                        @Override
                        public void onEventStart(DecoEvent decoEvent) {
                        }

                        @Override
                        public void onEventEnd(DecoEvent decoEvent) {
                            curntSeriesMoveFromSettingProg();
                        }
                    }).build());
        }


        // Auto Move code
        private void curntSeriesMoveFromSettingProg() {
            // Return leg: moves back to the measured value known at its start. When it ends, the
            // loop repeats while isCurntMoving holds; otherwise, if the measured value changed
            // during the leg, the arc jumps to the latest one so it does not stay on an old value.
            final int endProgValue_at_start = last_curnt_progress;
            decoView.addEvent(new DecoEvent.Builder(endProgValue_at_start)
                    .setIndex(index_series_curnt)
                    .setDelay(1)
                    .setListener(new DecoEvent.ExecuteEventListener() {
                        @Override
                        public void onEventStart(DecoEvent decoEvent) {
                        }

                        @Override
                        public void onEventEnd(DecoEvent decoEvent) {

                            if (isCurntMoving) {
                                curntSeriesMoveToSettingProg();
                            } else {

                                if (endProgValue_at_start != last_curnt_progress) {
                                    decoView.addEvent(seriesMoveToEvent(getLast_curnt_progress(), index_series_curnt, 1));
                                }
                            }

                        }
                    }).build());
        }

        /**
         * Removes all series and events from the view when one is attached.
         */
        public void cleanAllevent() {
            if (decoView != null) {
                decoView.deleteAll();
            }
        }

        //GETTER
        public int getLast_curnt_progress() {
            return this.last_curnt_progress;
        }

    }
}
