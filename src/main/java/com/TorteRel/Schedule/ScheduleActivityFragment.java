/*
 * Shows a time picker dialog and reports the chosen time to the host activity. The dialog starts
 * at the time of the ScheduleUnit passed in the arguments, or at the current time when none is
 * passed. The host activity must implement ScheduleTimePickerCallBack. The chosen hour and minute
 * are returned through it together with the list position from the arguments, so the activity can
 * tell which item to update.
 */
package com.TorteRel.Schedule;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class ScheduleActivityFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * The picker's starting time, taken from the unit or from the clock.
     */
    int hour, minute;
    ScheduleUnit scheduleUnit = null;
    ScheduleTimePickerCallBack callback;
    int unitPosition;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerDialog timePickerDialog;

        // Arguments must have been set by the caller using the SchedulesActivity keys; a missing
        // unit leads to the current-time branch below.
        scheduleUnit = (ScheduleUnit) getArguments().getSerializable(SchedulesActivity.BUNDLE_KEY_SCHEDULEUNIT);
        // getInt returns 0 when the key is absent, which would address the first list item.
        unitPosition = getArguments().getInt(SchedulesActivity.BUNDLE_KEY_UNIT_POSITION);

        if (scheduleUnit != null) {
            hour = scheduleUnit.getHourOfDay();
            minute = scheduleUnit.getMinute();
        } else {
            final Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        // The 12 or 24 hour display follows the device setting.
        timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));


        return timePickerDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity does not implement
        // ScheduleTimePickerCallBack.
        callback = (ScheduleTimePickerCallBack) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so that the fragment keeps no reference to an activity it has left.
        callback = null;
        super.onDetach();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Only a call made while the picker is visible is forwarded, so a second, spurious
        // onTimeSet does not report the time again.
        if (view.isShown()) {
            Log.d(TAG, "onTimeSet: " + TAG);
            String schedule_info = "";

            if (scheduleUnit != null) {
                schedule_info = scheduleUnit.getSchedule_id() + "";
            }

            Toast.makeText(getActivity(), "test: " + hourOfDay + ":" + minute + "; " + schedule_info + " ;" + unitPosition, Toast.LENGTH_SHORT).show();
            // callback is set in onAttach, so this relies on the fragment still being attached
            // when the time is set.
            callback.scheduleTimePickerOnCompleted(unitPosition, hourOfDay, minute);

        } else {
            Log.d(TAG, "onTimeSet: is called() but view not shown. This is a bug in API 18. and this is a way to work around.");
        }
    }


    /**
     * Implemented by the host activity to receive the item position and the chosen time.
     */
    public interface ScheduleTimePickerCallBack {
        public void scheduleTimePickerOnCompleted(int position, int hour, int minute);
    }
}
