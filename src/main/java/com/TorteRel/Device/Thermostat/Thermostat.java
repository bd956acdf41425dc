/*
 * Models a thermostat device that is controlled two ways: over BLE with fixed or generated Modbus
 * hex frames, and over HTTP by POSTing cmd, addr and val parameters to a local host. The
 * MessageTask builders produce lists of NetMessages whose register addresses come from the
 * ThermostatModel chosen in the constructor, and processUpdateMessageTask later parses their JSON
 * replies into the shared ThermostatOption. deviceViewAsyncTask instead sends one Volley request
 * at a time, using fixed register numbers from getPostPara. Its response listener chains the
 * read-all steps by calling deviceViewAsyncTask again, and reports the end result to the
 * NsdAsyncInterface. BLE work enters through onBleTaskStepComplete, which maps a task name to a
 * step handler, and finishes through the inherited completion listener.
 */
package com.TorteRel.Device.Thermostat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.TorteRel.Device.NsdAsyncInterface.NsdAsyncInterface;
import com.TorteRel.Device.Thermostat.ThermostatModel.ThermostatModel;
import com.TorteRel.Device.Thermostat.ThermostatModel.ThermostatSMT770;
import com.TorteRel.Device.WeatherHideTests.Weather;
import com.TorteRel.DeviceMessenger.DeviceMessage;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.TorteRel.DeviceMessenger.httpmessenger.NetMessage;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.TorteRel.ZoneContentsActivity;
import com.Network.MyVolley;
import com.ServerURLs;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.ModbusHexCmd.ModbusCmdConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Thermostat extends Device {
    /**
     * thermostat constants
     */
    public abstract static class RESPONSE_CODE {
        /**
         * Local sentinel for a transport or parse failure. It is passed to
         * onNsdServiceTaskCompleted in place of a device status, and it lies far below the device
         * codes -4 to 0 that the listeners handle, so callers can tell the two apart.
         */
        public static final int Status_WebFailure = -233;
        public static final int Status_Successful = 0;
        /**
         * Every device reply is parsed as a JSON object with these keys, for example
         * {"status":0,"val":"12"}. Callers read val as a string and parse it to an int themselves.
         */
        public static final String KEY_STATUS = "status";
        public static final String KEY_VAL = "val";
    }

    public static abstract class WebReqKeys {
        /**
         * Parameter names carried by each NetMessage and Volley POST. processUpdateMessage looks
         * ADDR up again in the sent map to find out which register a reply belongs to, so these
         * keys must match what it reads.
         */
        public static final String ADDR = "addr";
        public static final String VAL = "val";
        public static final String CMD = "cmd";
    }
    public abstract static class CMD {
        /**
         * These values match the Modbus function codes for writing one holding register (6),
         * reading holding registers (3) and reading coils (1). They are sent as the cmd parameter.
         */
        public static final int SingleWrite = 6;
        public static final int SingleRead = 3;
        public static final int SingleReadCoil = 1;
    }


    public static final String ERROR_CLOUD = "cloud error";
    /**
     * Each task index is both a switch key (in getPostPara, the response listener and
     * onBleTaskStepComplete) and the label handed back to listeners, so each value must stay
     * distinct from the others.
     */
    public static final String TASK_IDX_SET_SET_TEMPERATURE = "setting temperature";
    public static final String TASK_IDX_SET_FAN_MODE = "setting fan mode";
    public static final String TASK_IDX_SET_MODE = "setting thermostat mode";
    public static final String TASK_IDX_SET_CONFIGURATION = "setting configuration";
    public static final String TASK_IDX_CHECK_TEMP_UNIT = "check thermostat display unit";
    public static final String TASK_IDX_READ_ALL_REGS = "read all register values";
    /**
     * Labels offered by getAvailScheduleOptions; they are not used as switch keys in this class.
     */
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_MODE_COOL = "COOL";
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_MODE_HEAT = "HEAT";
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_MODE_OFF = "OFF";
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_MODE_AUTO = "AUTO";
    /**
     * Initial Volley timeout in milliseconds for each local HTTP request.
     */
    public static final int NSD_TIMEOUT = 7000;
    /**
     * Prebuilt BLE frames, each paired with the task index that selects it in
     * onBleTaskStepComplete. They are sent exactly as stored.
     */
    private static final String TASK_HEXCMD_THERMO_OFF = "0710000100010200008C21";
    public static final String TASK_IDX_THERMO_OFF = "Thermo_OFF";
    private static final String TASK_HEXCMD_THERMO_HEATING = "0710000100010200020DE0";
    public static final String TASK_IDX_THERMO_HEATING = "ThermoHeating";
    private static final String TASK_HEXCMD_THERMO_SET10 = "0710001000010200288F7E";
    public static final String TASK_IDX_THERMO_SET10 = "ThermoSet10";
    private static final String TASK_HEXCMD_THERMO_SET30 = "0710001000010200508F5C";
    public static final String TASK_IDX_THERMO_SET30 = "ThermoSet30";
    /**
     * Sentinel passed where a host address is expected. deviceViewAsyncTask compares against it to
     * take the cloud branch instead of queuing a local request.
     */
    public static final String Deviceview_Task_CloudADDRESS = "Use the predefined cloud address";
    private final String TAG = this.getClass().getSimpleName();
    /**
     * State shared by the update path. processUpdateMessage writes every decoded reading here, so
     * setOption must be called with a non-null option before any update task is processed.
     */
    private ThermostatOption thermostatOption;
    /**
     * Step names carried in task_para[0] during the read-all chain. The response listener advances
     * them in order from step 1 to step 6 and then to end, and readAllRegs turns each one into a
     * single read.
     */
    public abstract static class ReadAll_steps{
        public static final String ReadAll_1_IsHeating = "read heating state";
        public static final String ReadAll_2_IsCooling = "read cooling state";
        public static final String ReadAll_3_TempMode = "read temp mode";
        public static final String ReadAll_4_FanMode = "read fan mode";
        public static final String ReadAll_5_CurntTempCel = "read current cel temperature";
        public static final String ReadAll_6_CurntTempFra = "read current fra temperature";
        public static final String ReadAll_end_SetTemp = "read setting temperature";
    }

    public abstract class CLOUD_PARA {
        public static final String CMD_KEY_Addr = "addr";
        public static final String CMD_KEY_Type = "type";
        public static final String CMD_KEY_Val = "val";
        public static final String STATE_KEY_State = "state";
        public static final String STATE_KEY_TimeStamp = "created_at";
    }
    /**
     * Supplies every register address, raw mode value and unit conversion used by the MessageTask
     * builders. It is assigned only in initModel, so it stays null for names that do not pass that
     * check.
     */
    private ThermostatModel thermostaModel;
    /**
     * The model is picked right after the base state is copied, because initModel reads the device
     * name through getName.
     */
    public Thermostat(Device device) {
        super(device);
        initModel();
    }

    /**
     * Any name containing TST passes; for example "IGTST01" matches both tests and "XTST" matches
     * only the second. Any other name leaves thermostaModel unset.
     */
    private void initModel() {
        if(getName().matches("IGTST.*") || getName().contains("TST")){
            thermostaModel = new ThermostatSMT770();
        }
    }

    @Override
    public void showInAdapter(Context context, View holderView) {
        super.showInAdapter(context, holderView);
        LinearLayout ly = holderView.findViewById(R.id.template);
        TextView txv_value_main = holderView.findViewById(R.id.degree);
        TextView unit = holderView.findViewById(R.id.value);
        txv_value_main.setVisibility(View.INVISIBLE);
        unit.setVisibility(View.INVISIBLE);
        ly.setBackgroundColor(context.getResources().getColor(R.color.TST_Cyan));
    }

    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity activity, Zone zone) {
        Intent intent = new Intent(context, ThermostatActivity.class);
        intent.putExtra("Device", new Device(this));
        intent.putExtra("Zone", zone);
        Weather weather = activity.getZoneWeather();
        weather.reserializable();
        intent.putExtra("Weather", weather);
        activity.startActivity(intent);
    }

    @Override
    public void onBleTaskStepComplete(String task_index, int step_code, ArrayList<String> bleCmdResponse) {
        int TASK_INDEX_CODE = -1;
        switch (task_index) {
            case "Task_BattCheck":
                TASK_INDEX_CODE = 0;
                break;
            case TASK_IDX_THERMO_OFF:
                TASK_INDEX_CODE = 1;
                break;
            case TASK_IDX_THERMO_SET10:
                TASK_INDEX_CODE = 2;
                break;
            case TASK_IDX_THERMO_SET30:
                TASK_INDEX_CODE = 3;
                break;
            case TASK_IDX_THERMO_HEATING:
                TASK_INDEX_CODE = 4;
                break;
            default:
                break;
        }
        switch (TASK_INDEX_CODE) {
            case 0:
                bleBattCheckSteps(step_code, bleCmdResponse);
                break;
            case 1:
                bleSingleHexSteps(step_code, bleCmdResponse, TASK_IDX_THERMO_OFF, TASK_HEXCMD_THERMO_OFF);
                break;
            case 2:
                bleSingleHexSteps(step_code, bleCmdResponse, TASK_IDX_THERMO_SET10, TASK_HEXCMD_THERMO_SET10);
                break;
            case 3:
                bleSingleHexSteps(step_code, bleCmdResponse, TASK_IDX_THERMO_SET30, TASK_HEXCMD_THERMO_SET30);
                break;
            case 4:
                // Unlike the other tasks, the heating frame is built at run time by
                // ModbusCmdConverter from a two-value array instead of being a stored hex
                // constant.
                ModbusCmdConverter cnv = new ModbusCmdConverter(7);
                int[] val = new int[2];
                val[0] = 0;
                val[1] = 0x02;
                String testCMD = cnv.multiRegWrite(1 , 1, val);
                bleSingleHexSteps(step_code, bleCmdResponse, TASK_IDX_THERMO_HEATING, testCMD);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task_index: " + task_index);
                // Unknown task names end at once with success false, so the caller is never left
                // waiting for a step that will not come.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, task_index);
                break;
        }

    }

    /**
     * Runs a one-command BLE task in two steps. Step 0 queues the single frame and names this task
     * and step for the step-complete listener. Step 1 reports success. Any other step is only
     * logged, and the completion listener is not called.
     */
    public void bleSingleHexSteps(int step_code, ArrayList<String> bleCmdResponse, String task_index, String hexCmd) {
        ArrayList<BleCommand> commands = new ArrayList<>();
        switch (step_code) {
            default:
                Log.e(TAG, "bleThermoOffSteps: illegal step " + TASK_IDX_THERMO_OFF + ";" + step_code);
                break;
            case 0:
                // The command list holds just this one frame, built with a 500L value as its
                // second argument.
                commands.add(new BleCommand(hexCmd, 500L));
                bleInstrDoer.bleByteCommandListApplyStep(commands, bleTaskStepCompleteListener, task_index, step_code);
                break;
            case 1:
                // Reaching step 1 counts as success here; no reply content in bleCmdResponse is
                // checked.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, task_index);
                break;
        }
    }

    public ThermostatOption getOption() {
        return thermostatOption;
    }

    /**
     * Must be called before processUpdateMessageTask, since every decoded value is stored on this
     * option.
     */
    public void setOption(ThermostatOption option) {
        this.thermostatOption = option;
    }


    /**
     * Builds two writes in order: the thermostat mode first, then the fan forced to the model's
     * auto value. Changing the mode therefore always resets the fan to auto.
     */
    public MessageTask getMessageTaskSetMode(String host, int thermo_mode) {
        ArrayList<DeviceMessage> deviceMessageList = new ArrayList<>();
        String thermostatURL = getThermostatURL(host);
        NetMessage netMessage2 = getNetMessageSetMode(thermostatURL, thermo_mode);
        deviceMessageList.add(netMessage2);
        NetMessage netMessage = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleWrite).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_fan_mode()).addNewPostPara(WebReqKeys.VAL, thermostaModel.getFan_mode_auto());
        deviceMessageList.add(netMessage);
        return new MessageTask(getName(), TASK_IDX_SET_MODE, deviceMessageList);
    }

    /**
     * Maps the app's fan setting to the model's raw value. Any unexpected setting is logged and
     * treated as auto, so a write is always produced.
     */
    public MessageTask getMessageTaskSetFanMode(String host, int settingMode) {
        int fan_mode;
        // 0 = auto, 1 = on
        switch (settingMode){
            case 0:
                fan_mode = thermostaModel.getFan_mode_auto();
                break;
            case 1:
                fan_mode = thermostaModel.getFan_mode_on();
                break;
            default:
                Log.e(TAG, "getMessageTaskSetFanMode: unexpected fan mode value: " +
                        settingMode);
                fan_mode = thermostaModel.getFan_mode_auto();
                break;
        }
        ArrayList<DeviceMessage> deviceMessageList = new ArrayList<>();
        String thermostatURL = getThermostatURL(host);
        NetMessage netMessage = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleWrite).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_fan_mode()).addNewPostPara(WebReqKeys.VAL, fan_mode);
        deviceMessageList.add(netMessage);
        return new MessageTask(getName(), TASK_IDX_SET_FAN_MODE, deviceMessageList);
    }

    /**
     * The temperature is written to the manual set-temperature register as given, with no unit
     * conversion. Reads of that same register, by contrast, go through trans_raw_to_temp_cel or
     * trans_raw_to_temp_fah.
     */
    public MessageTask getMessageTaskSetTemperature(String host, int settingTemp) {
        ArrayList<DeviceMessage> deviceMessageList = new ArrayList<>();
        String thermostatURL = getThermostatURL(host);
        NetMessage netMessage = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleWrite).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_single_setting_temp_manual()).addNewPostPara(WebReqKeys.VAL, settingTemp);
        deviceMessageList.add(netMessage);
        return new MessageTask(getName(), TASK_IDX_SET_SET_TEMPERATURE, deviceMessageList);
    }
    /**
     * Writes the mode first and then configValue into the manual set-temperature register. Like
     * getMessageTaskSetTemperature, it passes the value through with no conversion.
     */
    public MessageTask getMessageTaskSetConfiguration(String host, int thermo_mode, int configValue)        {
        String thermostatURL = getThermostatURL(host);
        ArrayList<DeviceMessage> deviceMessageList = new ArrayList<>();
        NetMessage netMessage2 = getNetMessageSetMode(thermostatURL, thermo_mode);
        deviceMessageList.add(netMessage2);
        NetMessage netMessage = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleWrite).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_single_setting_temp_manual()).addNewPostPara(WebReqKeys.VAL, configValue);
        deviceMessageList.add(netMessage);
        return new MessageTask(getName(), TASK_IDX_SET_CONFIGURATION, deviceMessageList);
    }

    /**
     * Queues seven reads: the heating and cooling coils, then the mode, fan, Celsius and
     * Fahrenheit temperatures, and finally the manual set temperature. Their replies are later
     * matched by address, not by position.
     */
    public MessageTask getMessageTaskUpdateAll(String host) {
        ArrayList<DeviceMessage> deviceMessageList = new ArrayList<>();
        String thermostatURL = getThermostatURL(host);
        NetMessage netMessage7 = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleReadCoil).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_coil_heating());
        deviceMessageList.add(netMessage7);
        NetMessage netMessage8 = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleReadCoil).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_coil_cooling());
        deviceMessageList.add(netMessage8);
        NetMessage netMessage = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleRead).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_thermostat_mode());
        deviceMessageList.add(netMessage);
        NetMessage netMessage2 = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleRead).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_fan_mode());
        deviceMessageList.add(netMessage2);
        NetMessage netMessage3 = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleRead).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_curent_temp_cel());
        deviceMessageList.add(netMessage3);
        NetMessage netMessage4 = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleRead).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_curent_temp_fah());
        deviceMessageList.add(netMessage4);
        NetMessage netMessage5 = new NetMessage(thermostatURL).addNewPostPara(WebReqKeys.CMD, CMD.SingleRead).addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_single_setting_temp_manual());
        deviceMessageList.add(netMessage5);
        return new MessageTask(getName(), TASK_IDX_READ_ALL_REGS, deviceMessageList);
    }

    /**
     * For each message with a reply, checks its status. Only status 0 reaches
     * processUpdateMessage, which passes val as an int; the negative codes are just logged.
     */
    public void processUpdateMessageTask(MessageTask messageTask) {
        final ArrayList<DeviceMessage> deviceMessgeList = messageTask.getDeviceMessgeList();
        for (DeviceMessage netMessageBase : deviceMessgeList) {
            // The cast requires every entry in the task to be a NetMessage.
            NetMessage netMessage = (NetMessage) netMessageBase;
            if (netMessage.hasReply()) {
                try {
                    JSONObject jsonObject = new JSONObject(netMessage.getReply());
                    // A reply without a numeric status throws JSONException. That skips only this
                    // message, and the loop goes on with the next one.
                    int status = jsonObject.getInt(RESPONSE_CODE.KEY_STATUS);
                    switch (status) {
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
                        case 0:
                            Log.d(TAG, "onResponse: completed successfully");
                            // On success, val must be a decimal integer string, because it is
                            // parsed with Integer.parseInt.
                            final String val = jsonObject.getString(RESPONSE_CODE.KEY_VAL);
                            processUpdateMessage((NetMessage) netMessageBase, Integer.parseInt(val));
                            break;
                        default:
                            Log.e(TAG, "onResponse: unexpected status code: " + status);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A message with no reply updates nothing, so the matching ThermostatOption field
                // keeps its previous value.
                netMessage.hasError();
            }
        }
    }

    /**
     * Routes a raw register value to the right ThermostatOption field by comparing the sent
     * address against the model's addresses, in a fixed order. If two model addresses were equal,
     * the earlier branch would win.
     */
    private void processUpdateMessage(NetMessage netMessage, int returnResult) {


        // The address comes back from the parameters that were posted, so it must be present and
        // numeric for the parseInt that follows.
        final String s = netMessage.getPostPara().get(WebReqKeys.ADDR);

        final int addr = Integer.parseInt(s);
        if (addr == thermostaModel.getAddr_coil_heating()) {
            // Only the lowest bit counts: a raw 3 gives 1 (heating) and a raw 2 gives 0.
            int is_Heating = (returnResult & 0x1);
            thermostatOption.setIsHeating(is_Heating);
        } else if (addr == thermostaModel.getAddr_coil_cooling()) {
            int is_cooling = (returnResult & 0x1);
            thermostatOption.setIsCooling(is_cooling);
        } else if (addr == thermostaModel.getAddr_thermostat_mode()) {
            int standardMode = thermostaModel.convertModelThermoModetoStandard(returnResult);
            thermostatOption.setTemp_mode(standardMode);
        } else if (addr == thermostaModel.getAddr_fan_mode()) {
            int standardFanMode = thermostaModel.convertModelFantoStandard(returnResult);
            thermostatOption.setFan_mode(standardFanMode);
        } else if (addr == thermostaModel.getAddr_curent_temp_cel()) {
            // Both current-temperature registers are read, but each one is stored only when it
            // matches the option's display unit. With Celsius selected, the Fahrenheit reply is
            // dropped and last_temp comes from the Celsius register.
            if(thermostatOption.isUnitCelsius()) {
                double d = thermostaModel.trans_raw_to_temp_cel_display(returnResult);
                thermostatOption.setLast_temp((float) d);
            }
        } else if (addr == thermostaModel.getAddr_curent_temp_fah()) {
            if(thermostatOption.isUnitFahrenheit()) {
                double d = thermostaModel.trans_raw_to_temp_fah_display(returnResult);
                thermostatOption.setLast_temp((float) d);
            }
        } else if (addr == thermostaModel.getAddr_single_setting_temp_manual()) {
            // When the option reports neither unit, the raw set temperature is decoded as Celsius.
            if(thermostatOption.isUnitCelsius()) {
                double d = thermostaModel.trans_raw_to_temp_cel(returnResult);
                thermostatOption.setSet_temp_manual((float) d);
            } else if(thermostatOption.isUnitFahrenheit()) {
                double d = thermostaModel.trans_raw_to_temp_fah(returnResult);
                thermostatOption.setSet_temp_manual((float) d);
            } else {
                double d = thermostaModel.trans_raw_to_temp_cel(returnResult);
                thermostatOption.setSet_temp_manual((float) d);
            }
        }
    }

    /**
     * Builds a single read of the display-units register. updateMessageTaskCheckUnit can then add
     * a write to the same task.
     */
    public MessageTask getMessageTaskCheckUnit(String host) {
        String thermostatURL = getThermostatURL(host);
        ArrayList<DeviceMessage> msg_list = new ArrayList<>();
        NetMessage netMessage = new NetMessage(thermostatURL)
                .addNewPostPara(WebReqKeys.CMD, CMD.SingleRead)
                .addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_thermo_display_units());
        msg_list.add(netMessage);
        return new MessageTask(getName(),
                TASK_IDX_CHECK_TEMP_UNIT, msg_list);
    }

    /**
     * Adds one display-unit write after whatever messages tk already holds, and returns the same
     * tk so the calls can be chained.
     */
    public MessageTask updateMessageTaskCheckUnit(String host, MessageTask tk, int degree_opt) {
        int degree_code;
        String thermostatURL = getThermostatURL(host);
        // 1 selects Celsius, anything else Fahrenheit
        if(degree_opt == 1) {
            degree_code = thermostaModel.getThermo_display_unit_degC();
        } else {
            degree_code = thermostaModel.getThermo_display_unit_degF();
        }



        NetMessage unit_msg = new NetMessage(thermostatURL)
                .addNewPostPara(WebReqKeys.CMD, CMD.SingleWrite)
                .addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_thermo_display_units())
                .addNewPostPara(WebReqKeys.VAL, degree_code);
        // The write is added to the end of the list, so in a task from getMessageTaskCheckUnit it
        // runs after the read.
        tk.getDeviceMessgeList().add(unit_msg);

        return tk;
    }

    /**
     * Turns the app's mode code into the model's raw value. Code 1, or any other unlisted value,
     * is logged and written as off.
     */
    public NetMessage getNetMessageSetMode(String thermostatURL, int thermo_mode)     {
        int mode_raw;
        // 0 = off, 2 = heat, 3 = cool, 4 = auto
        switch (thermo_mode) {

            case 0:
                mode_raw = thermostaModel.getThermostat_mode_off();
                break;

            case 2:
                mode_raw = thermostaModel.getThermostat_mode_heat();
                break;

            case 3:
                mode_raw = thermostaModel.getThermostat_mode_cool();
                break;

            case 4:
                mode_raw = thermostaModel.getThermostat_mode_auto();
                break;
            default:
                Log.e(TAG, "getMessageTaskSetMode: unexpected mode value : " +
                        thermo_mode);
                mode_raw = thermostaModel.getThermostat_mode_off();
                break;
        }
        return new NetMessage(thermostatURL)
                .addNewPostPara(WebReqKeys.CMD, CMD.SingleWrite)
                .addNewPostPara(WebReqKeys.ADDR, thermostaModel.getAddr_thermostat_mode()).addNewPostPara(WebReqKeys.VAL, mode_raw);
    }

    @Override
    public void deviceViewAsyncTask(Context mContext, String nsdServiceHostAddress, NsdAsyncInterface nsdAsyncInterface, String task_index, String[] task_para) {
        super.deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface, task_index, task_para);

        // The sentinel string routes to the cloud branch. Any other value is used as the host part
        // of the URL built by getThermostatURL.
        if (nsdServiceHostAddress.equals(Deviceview_Task_CloudADDRESS)) {
            if (task_index.equals(TASK_IDX_READ_ALL_REGS)) {
                ServerURLs.DeviceState.getDeviceStateURL(getName());
            }
        } else {
            // The POST goes to the host root, and the success and error listeners keep the same
            // task name and parameter array.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    getThermostatURL(nsdServiceHostAddress),
                    createThermostatRepListener(nsdAsyncInterface, task_index, task_para)
                    ,
                    createThermostatErrorListener(nsdAsyncInterface, task_index, task_para)) {
                // Volley calls getParams when it encodes the body, so the parameters reflect
                // task_index and task_para as they stand when the request is sent.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return getPostPara(task_index, task_para);
                }
            };

            // Under Volley's default retry count and backoff multiplier, a silent host gets a 7000
            // ms attempt and then one 14000 ms retry before the error listener fires.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    NSD_TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Requests go on the app's shared MyVolley queue, which delivers replies to the
            // listeners asynchronously.
            MyVolley.getInstance(mContext).addToRequestQueue(stringRequest);
        }
    }

    /**
     * Builds the POST body from fixed register numbers: mode goes to register 1, fan to 2, set
     * temperature to 14, and reads come from readAllRegs. Any task name not listed gives an empty
     * map.
     */
    private HashMap<String, String> getPostPara(String task_index, String[] task_para) {
        HashMap<String, String> map = new HashMap<>();
        int code = -1;
        switch (task_index) {
            case TASK_IDX_SET_MODE:
                code = 0;
                break;
            case TASK_IDX_SET_FAN_MODE:
                code = 1;
                break;
            case TASK_IDX_SET_SET_TEMPERATURE:
                code = 2;
                break;
            case TASK_IDX_READ_ALL_REGS:
                code = 3;
                break;
        }
        switch (code) {
            default:
                Log.e(TAG, "getPostPara: wrong task index code: " + task_index);
                break;
            case 0:
                // Only mode codes 0, 2, 3 and 4 are accepted; each is written unchanged to
                // register 1. A non-numeric task_para[0] throws NumberFormatException.
                switch (Integer.parseInt(task_para[0])) {
                    case 2:
                        map = ModbusCmdConverter.generatePostPara(CMD.SingleWrite, 1, 2);
                        break;
                    case 3:
                        map = ModbusCmdConverter.generatePostPara(CMD.SingleWrite, 1, 3);
                        break;
                    case 4:
                        map = ModbusCmdConverter.generatePostPara(CMD.SingleWrite, 1, 4);
                        break;
                    case 0:
                        map = ModbusCmdConverter.generatePostPara(CMD.SingleWrite, 1, 0);
                        break;
                    default:
                        // An invalid mode leaves the map empty, so the request is posted with no
                        // parameters.
                        Log.e(TAG, "getPostPara: wrong para for Set Mode: " + task_para[0]);
                        break;
                }

                break;
            case 1:
                // Fan codes 1 and 0 are written unchanged to register 2. Any other code leaves the
                // map empty.
                int mode = Integer.parseInt(task_para[0]);
                switch (mode) {
                    case 1:
                        map = ModbusCmdConverter.generatePostPara(CMD.SingleWrite, 2, 1);
                        break;
                    case 0:
                        map = ModbusCmdConverter.generatePostPara(CMD.SingleWrite, 2, 0);
                        break;
                    default:
                        Log.e(TAG, "getPostPara: wrong para for Fan set: " + task_para[0]);
                        break;
                }
                break;
            case 2:
                // The temperature in task_para[0] is written raw to register 14, for example "22"
                // becomes val 22.
                map = ModbusCmdConverter.generatePostPara(CMD.SingleWrite,
                        14, Integer.parseInt(task_para[0]));
                break;
            case 3:
                map = readAllRegs(task_para);
                break;
        }
        return map;
    }

    /**
     * Maps the current read-all step in task_parameter[0] to a single read. Coils 5 and 4 are read
     * for heating and cooling, and registers 1, 2, 353, 354 and 14 for the later steps. An unknown
     * step yields an empty map.
     */
    public HashMap<String, String> readAllRegs(String[] task_parameter) {
        HashMap<String, String> map = new HashMap<>();
        switch (task_parameter[0]) {
            default:
                break;
            case ReadAll_steps.ReadAll_1_IsHeating:
                map = ModbusCmdConverter.generatePostPara(CMD.SingleReadCoil, 5);
                break;
            case ReadAll_steps.ReadAll_2_IsCooling:
                map = ModbusCmdConverter.generatePostPara(CMD.SingleReadCoil, 4);
                break;
            case ReadAll_steps.ReadAll_3_TempMode:
                map = ModbusCmdConverter.generatePostPara(CMD.SingleRead, 1);
                break;
            case ReadAll_steps.ReadAll_4_FanMode:
                map = ModbusCmdConverter.generatePostPara(CMD.SingleRead, 2);
                break;
            case ReadAll_steps.ReadAll_5_CurntTempCel:
                map = ModbusCmdConverter.generatePostPara(CMD.SingleRead, 353);
                break;
            case ReadAll_steps.ReadAll_6_CurntTempFra:
                map = ModbusCmdConverter.generatePostPara(CMD.SingleRead, 354);
                break;
            case ReadAll_steps.ReadAll_end_SetTemp:
                map = ModbusCmdConverter.generatePostPara(CMD.SingleRead, 14);
                break;
        }
        return map;
    }


    private String getThermostatURL(String host) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("http").authority(host);
        return uriBuilder.toString();
    }

    @Override
    public ArrayList<String> getAvailScheduleOptions() {
        ArrayList<String> schedList = new ArrayList<>();
        schedList.add(TASK_IDX_SHOWN_IN_SCHEDULE_MODE_COOL);
        schedList.add(TASK_IDX_SHOWN_IN_SCHEDULE_MODE_HEAT);
        schedList.add(TASK_IDX_SHOWN_IN_SCHEDULE_MODE_OFF);
        schedList.add(TASK_IDX_SHOWN_IN_SCHEDULE_MODE_AUTO);
        return schedList;
    }

    /**
     * Returns null when the device name did not select a model in initModel.
     */
    public ThermostatModel getThermostaModel() {
        return thermostaModel;
    }

    /**
     * The status is only logged. What follows depends on the task: the read-all chain moves to its
     * next step, a set-temperature call is followed by a fan reset, and every other task is
     * reported complete with the device status.
     */
    private Response.Listener<String> createThermostatRepListener(final NsdAsyncInterface nsdAsyncInterface, final String task_idx, final String[] task_para) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A reply that is not JSON, or that has no status, throws and lands in the
                    // catch, which reports Status_WebFailure.
                    int status = jsonObj.getInt(RESPONSE_CODE.KEY_STATUS);
                    switch (status) {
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
                        case 0:
                            Log.d(TAG, "onResponse: completed successfully");
                            break;
                        default:
                            Log.e(TAG, "onResponse: unexpected status code: " + status);
                            break;
                    }
                    // The chain moves forward whatever the status was, so a failed step still
                    // advances; on failure the reply may lack "val", which throws and ends the
                    // chain inside the catch, which reports the task as failed.
                    if (task_idx.equals(TASK_IDX_READ_ALL_REGS)){
                        switch (task_para[0]) {
                            case ReadAll_steps.ReadAll_1_IsHeating:
                                // The first step starts a fresh 8-slot array. Slot 0 is the next
                                // step name, and slots 1 to 7 receive the heating, cooling, mode,
                                // fan, Celsius, Fahrenheit and set-temperature values in that
                                // order.
                                String[] nextPara = new String[8];
                                nextPara[0] = ReadAll_steps.ReadAll_2_IsCooling;
                                nextPara[1] = jsonObj.getString(RESPONSE_CODE.KEY_VAL);
                                deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface, task_idx, nextPara);
                                break;
                            case ReadAll_steps.ReadAll_2_IsCooling:
                                // Later steps reuse the same array in place, so each one must run
                                // after the previous step has filled its slot.
                                task_para[0] = ReadAll_steps.ReadAll_3_TempMode;
                                task_para[2] = jsonObj.getString(RESPONSE_CODE.KEY_VAL);
                                deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface, task_idx, task_para);
                                break;
                            case ReadAll_steps.ReadAll_3_TempMode:
                                task_para[0] = ReadAll_steps.ReadAll_4_FanMode;
                                task_para[3] = jsonObj.getString(RESPONSE_CODE.KEY_VAL);
                                deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface, task_idx, task_para);
                                break;
                            case ReadAll_steps.ReadAll_4_FanMode:
                                task_para[0] = ReadAll_steps.ReadAll_5_CurntTempCel;
                                task_para[4] = jsonObj.getString(RESPONSE_CODE.KEY_VAL);
                                deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface, task_idx, task_para);
                                break;
                            case ReadAll_steps.ReadAll_5_CurntTempCel:
                                task_para[0] = ReadAll_steps.ReadAll_6_CurntTempFra;
                                task_para[5] = jsonObj.getString(RESPONSE_CODE.KEY_VAL);
                                deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface, task_idx, task_para);
                                break;
                            case ReadAll_steps.ReadAll_6_CurntTempFra:
                                task_para[0] = ReadAll_steps.ReadAll_end_SetTemp;
                                task_para[6] = jsonObj.getString(RESPONSE_CODE.KEY_VAL);
                                deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface, task_idx, task_para);
                                break;
                            case ReadAll_steps.ReadAll_end_SetTemp:
                                task_para[7] = jsonObj.getString(RESPONSE_CODE.KEY_VAL);
                                // Only the status of the last read is passed on; the earlier
                                // statuses were logged but not kept.
                                nsdAsyncInterface.onNsdServiceTaskCompleted(task_idx, task_para, status);
                                break;
                        }
                    } else if(task_idx.equals(TASK_IDX_SET_SET_TEMPERATURE)){
                        // after setting the temperature, put the fan back to auto
                        deviceViewAsyncTask(mContext, nsdServiceHostAddress, nsdAsyncInterface,
                                TASK_IDX_SET_FAN_MODE, new String[]{"0"});

                    } else {
                        // The reported task name is the one this request was sent with. After a
                        // set-temperature call, the completion therefore arrives as
                        // TASK_IDX_SET_FAN_MODE with parameters {"0"}.
                        nsdAsyncInterface.onNsdServiceTaskCompleted(task_idx, task_para, status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: unexpected status response: " + response);
                    // The caller receives the original parameter array. In the read-all chain,
                    // this means the slots filled before the failure.
                    nsdAsyncInterface.onNsdServiceTaskCompleted(task_idx, task_para, RESPONSE_CODE.Status_WebFailure);
                }
            }
        };
    }

    /**
     * Any Volley error, including a timeout after the retry, ends the task with Status_WebFailure
     * and the parameters it was sent with.
     */
    private Response.ErrorListener createThermostatErrorListener(final NsdAsyncInterface nsdAsyncInterface, final String task_idx, final String[] taskParameter) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.toString());
                // For a read-all chain, an error at any step stops the chain there. The caller
                // receives the array with only the slots filled by earlier steps.
                nsdAsyncInterface.onNsdServiceTaskCompleted(
                        task_idx
                        , taskParameter
                        , RESPONSE_CODE.Status_WebFailure);
            }
        };
    }

}
