/*
 * Lists the stored schedules for the device passed in the intent and lets the user add schedules
 * or change their times. onCreate loads the device's schedules from ScheduleDB into a list shown
 * by ScheduleListAdapter. New schedules come either from ScheduleWizardActivity or from the time
 * picker dialog. A wizard result, read from the BUNDLE_KEY_* extras, is built into a ScheduleUnit
 * by createNewSchedule and sent to the server. A picker result either changes the time of an
 * existing item by its position or, for the POSITION_VALUE_INDIC_NEW marker, adds a unit for the
 * current weekday. The adapter and the dialog report back through the two implemented callback
 * interfaces.
 */
package com.TorteRel.Schedule;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.torvoto.ViewHelper.SimpleHHMMFormat;
import com.torvoto.db.ScheduleDB;

import java.util.ArrayList;
import java.util.Calendar;

public class SchedulesActivity extends Activity implements ScheduleActivityFragment.ScheduleTimePickerCallBack, ScheduleListAdapter.ScheduleLItemUpdateTimeCallBack {


    /**
     * Request code matched in onActivityResult to recognise the wizard's reply.
     */
    public static final int SCHEDULE_WIZARD_REQUEST = 1;


    private final String TAG = this.getClass().getSimpleName();

    Context mContext = this;
    ScheduleDB scheduleDB = new ScheduleDB(mContext);
    ScheduleListAdapter scheduleListAdapter;
    ListView listV_schedule;
    /**
     * Handed to the adapter in putTimers; each change made here is followed by
     * notifyDataSetChanged so the list view redraws.
     */
    ArrayList<ScheduleUnit> scheduleList = new ArrayList<>();
    Device selected_device;
    TextView tvDeviceName, tvScheduleDescription, tvScheduleTitle, tvScheduleModel;
    Zone zone;

    /**
     * Keys written by ScheduleWizardActivity into its result Bundle and read back in
     * onActivityResult.
     */
    public static final String BUNDLE_KEY_TIME = "time";
    public static final String BUNDLE_KEY_DAYS = "days";
    public static final String BUNDLE_KEY_OPTION = "option";
    public static final String BUNDLE_KEY_OPTION2 = "option2";

    /**
     * Argument keys for the time picker dialog built in showTimePickerDialog.
     */
    public static String BUNDLE_KEY_SCHEDULEUNIT = "schedule_unit";
    public static String BUNDLE_KEY_UNIT_POSITION = "schedule_position";
    /**
     * Marker position telling scheduleTimePickerOnCompleted to create a new schedule; being
     * negative, it cannot equal a list index.
     */
    public static int POSITION_VALUE_INDIC_NEW = -233;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedules);

        listV_schedule = (ListView) findViewById(R.id.timer_schedule);

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");

        zone = (Zone) getIntent().getSerializableExtra("Zone");
        selected_device = (Device) getIntent().getSerializableExtra("Device");
        // The instance returned here is the one used for the labels, the database query and the
        // wizard extra.
        selected_device = Device.toChildrenType(selected_device);

        tvDeviceName = (TextView) findViewById(R.id.schedules_device_name);
        tvDeviceName.setText(selected_device.getName());
        tvDeviceName.setTypeface(typeface);

        tvScheduleDescription = (TextView) findViewById(R.id.schedules_tv_description);
        tvScheduleDescription.setTypeface(typeface);

        tvScheduleTitle = (TextView) findViewById(R.id.schedule_title);
        tvScheduleTitle.setTypeface(typeface);


        tvScheduleDescription.setText(selected_device.getDescription());

        tvScheduleModel = (TextView) findViewById(R.id.schedules_tv_model);
        tvScheduleModel.setTypeface(typeface);

        tvScheduleModel.setText(selected_device.getModel());


        putTimers();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Replaces the list and adapter with the device's rows, matched by device name and channel;
     * the database is opened only for this read and closed right after.
     */
    public void putTimers() {

        scheduleDB.open();
        scheduleList = scheduleDB.getAllSchedulesByDevice(selected_device.getName(), selected_device.getChannel());
        scheduleDB.close();
        Log.e(TAG, "putTimers: database closed." );

        scheduleListAdapter = new ScheduleListAdapter(mContext, scheduleList, selected_device, this);
        listV_schedule.setAdapter(scheduleListAdapter);
        scheduleListAdapter.notifyDataSetChanged();
    }


    public void schedulesAddNewScheduleOnClick(View view) {

        startScheduleWizard();
    }

    /**
     * Called by the adapter when an item's time is tapped; the position is passed through the
     * dialog and comes back in scheduleTimePickerOnCompleted.
     */
    @Override
    public void scheduleItemTimeUpdate(int schedule_unit_position, ScheduleUnit scheduleUnit) {

        showTimePickerDialog(schedule_unit_position, scheduleUnit);
    }

    @Override
    public void callAdapterNotifyDataSetChanged() {

        scheduleListAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog receives the unit and its position as arguments and reports the chosen time
     * through scheduleTimePickerOnCompleted with that same position.
     */
    public void showTimePickerDialog(int schedule_unit_position, ScheduleUnit scheduleUnit) {

        DialogFragment newFragment = new ScheduleActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SCHEDULEUNIT, scheduleUnit);
        bundle.putInt(BUNDLE_KEY_UNIT_POSITION, schedule_unit_position);
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "timePicker");

    }

    @Override
    public void scheduleTimePickerOnCompleted(int unit_position, int newHourOfDay, int newMinute) {

        // The marker position creates a unit; any other value must be a valid index into
        // scheduleList.
        if (unit_position == POSITION_VALUE_INDIC_NEW) {

            ScheduleUnit newScheduleUnit = new ScheduleUnit(selected_device.getName(), selected_device.getChannel(), newHourOfDay, newMinute);

            // Only the weekday of the adapter's calendar is set; e.g. a Calendar.TUESDAY value
            // sets only "isTuesday".
            int currentDayOfWeek = scheduleListAdapter.getCalendar().get(Calendar.DAY_OF_WEEK);

            switch (currentDayOfWeek) {
                case Calendar.SUNDAY:
                    newScheduleUnit.setOption_bit("isSunday", true);
                    break;
                case Calendar.MONDAY:
                    newScheduleUnit.setOption_bit("isMonday", true);
                    break;
                case Calendar.TUESDAY:
                    newScheduleUnit.setOption_bit("isTuesday", true);
                    break;
                case Calendar.WEDNESDAY:
                    newScheduleUnit.setOption_bit("isWednesday", true);
                    break;
                case Calendar.THURSDAY:
                    newScheduleUnit.setOption_bit("isThursday", true);
                    break;
                case Calendar.FRIDAY:
                    newScheduleUnit.setOption_bit("isFriday", true);
                    break;
                case Calendar.SATURDAY:
                    newScheduleUnit.setOption_bit("isSaturday", true);
                    break;
                default:
                    Log.e(TAG, "schedule_CBRepeatOnClick: wrong day of week code : " + currentDayOfWeek);
            }

            // This path changes only the in-memory list.
            scheduleList.add(newScheduleUnit);

            Log.d(TAG, "scheduleTimePickerOnCompleted: Add new things. ");
            scheduleListAdapter.notifyDataSetChanged();

        } else {

            // Both setters run before the command is sent, so the UTC day codes and time string
            // sent with it reflect the new time.
            scheduleList.get(unit_position).setHourOfDay(newHourOfDay);
            scheduleList.get(unit_position).setMinute(newMinute);
            // Stored and sent as the switch and the wizard do; the adapter is notified through the
            // callback.
            scheduleList.get(unit_position).sendScheduleCmdsToServer(scheduleListAdapter,
                    ScheduleUnit.ACTION_SAVE, scheduleList.get(unit_position).getUTCDaycodes(),
                    scheduleList.get(unit_position).getUTCTimeStr());
        }

    }


    /**
     * start a {@link ScheduleWizardActivity} to collect schedule data. After schedule data ready, the wizard activity returns a bundle with these data
     * to {@link #onActivityResult(int, int, Intent)}, which constructs a new schedule for the target device.
     */
    public void startScheduleWizard() {

        Intent intent = new Intent(this, ScheduleWizardActivity.class);
        intent.putExtra("Device", selected_device);

        startActivityForResult(intent, SCHEDULE_WIZARD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 121, set by the wizard's finishWithResult, is handled; any other result
        // leaves the list unchanged.
        if(requestCode == SCHEDULE_WIZARD_REQUEST) {
            if(resultCode == 121) {

                Bundle scheduleData = data.getExtras();

                Log.e(TAG, "onActivityResult: " +  scheduleData.toString());

                // Defaults used when the device type matches no case below, so createNewSchedule
                // still gets non-null time and option strings.
                String schedule_time = ""; ArrayList<String> schedule_days = new ArrayList<>(); String schedule_option="", schedule_option2 = "";

                switch (selected_device.getType()) {
                    case "Thermostat":
                        schedule_time = scheduleData.getString(BUNDLE_KEY_TIME);
                        schedule_days = scheduleData.getStringArrayList(BUNDLE_KEY_DAYS);
                        schedule_option = scheduleData.getString(BUNDLE_KEY_OPTION);
                        // The wizard writes OPTION2 only for a mode other than "OFF", so this is
                        // null then; createNewSchedule checks for that.
                        schedule_option2 = scheduleData.getString(BUNDLE_KEY_OPTION2);
                        break;
                    case "Blind MultiChannel":
                    case "Blind":
                        schedule_time = scheduleData.getString(BUNDLE_KEY_TIME);
                        schedule_days = scheduleData.getStringArrayList(BUNDLE_KEY_DAYS);
                        schedule_option = scheduleData.getString(BUNDLE_KEY_OPTION);
                        break;
                    default:
                        Log.e(TAG, "onActivityResult: current device does not support schedule.");
                }

                // The unit is added and shown before the save command is sent; the existing
                // time-change path also reaches the adapter through sendScheduleCmdsToServer.
                ScheduleUnit newScheduleUnit = createNewSchedule(schedule_time,schedule_days, schedule_option, schedule_option2);

                scheduleList.add(newScheduleUnit);

                scheduleListAdapter.notifyDataSetChanged();

                newScheduleUnit.sendScheduleCmdsToServer(scheduleListAdapter, ScheduleUnit.ACTION_SAVE,
                        newScheduleUnit.getUTCDaycodes(),newScheduleUnit.getUTCTimeStr());
            }
        }
    }


    /**
     * Builds a new schedule for the selected device from the values returned by the schedule wizard.
     * @param wizardScheduleData_Time time in HH:MM form
     * @param wizardScheduleData_Days selected day options
     * @param schedule_option the schedule operation
     * @param schedule_option2 the second operation, used for thermostats
     * @return the new schedule
     */
    private ScheduleUnit createNewSchedule(String wizardScheduleData_Time, ArrayList<String> wizardScheduleData_Days, String schedule_option, String schedule_option2) {

        ScheduleUnit newSchedule;

        SimpleHHMMFormat simplifiedTime = new SimpleHHMMFormat(wizardScheduleData_Time);

        newSchedule = new ScheduleUnit(selected_device.getName(), selected_device.getChannel(), simplifiedTime.getHour(), simplifiedTime.getMinute());

        // Each day name sets its own weekday bit; e.g. ["Monday", "Friday"] sets isMonday and
        // isFriday. "Everyday" and "Weekend" only log and set no bits, and any other value is
        // logged as unexpected.
        for(String day_of: wizardScheduleData_Days)
            switch( day_of ) {
                case "Sunday":
                    newSchedule.setOption_bit("isSunday", true); break;
                case "Monday":
                    newSchedule.setOption_bit("isMonday", true); break;
                case "Tuesday":
                    newSchedule.setOption_bit("isTuesday", true); break;
                case "Wednesday":
                    newSchedule.setOption_bit("isWednesday", true); break;
                case "Thursday":
                    newSchedule.setOption_bit("isThursday", true); break;
                case "Friday":
                    newSchedule.setOption_bit("isFriday", true); break;
                case "Saturday":
                    newSchedule.setOption_bit("isSaturday", true); break;
                case "Everyday":
                    Log.d(TAG, "createNewSchedule: just every day");
                    break;
                case "Weekend":
                    Log.d(TAG, "createNewSchedule: just weekend.");
                    break;
                default:
                    Log.e(TAG, "createNewSchedule: unexpected wizard day option: " + day_of);
            }

        // The first operation is set for every device type, including null when the bundle lacked
        // BUNDLE_KEY_OPTION.
        newSchedule.setOperation(schedule_option);

        if(selected_device.getType().equals("Thermostat") && schedule_option2 != null) {

            // Only thermostats carry a second operation; a degree sign is appended to the wizard's
            // temperature value, which an "OFF" schedule has not.
            newSchedule.setOperation2( schedule_option2 + "\u00b0");
        }

        return newSchedule;

    }


    /**
     * Returns true only when an active network exists and reports itself connected;
     * getActiveNetworkInfo returns null when none is active.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
