package com.TorteRel.Schedule;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Network.MyVolley;
import com.TorteRel.Device.Blind.Blind;
import com.TorteRel.Device.Blind.BlindMultiChannel;
import com.TorteRel.Device.Device;
import com.TorteRel.R;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.torvoto.ViewHelper.SimpleHHMMFormat;
import com.torvoto.db.ScheduleDB;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * One schedule of a device channel: a local time of day, the week days it repeats on (bit i of the
 * option bits is Calendar.SUNDAY + i), an operation ("OPEN", "HEAT", ...) and for thermostats a set
 * temperature. It is stored in ScheduleDB and, for blinds, sent to the schedule server in UTC.
 */
public class ScheduleUnit implements Serializable {

    private static final String TAG = "ScheduleUnit";
    private static final String[] DAY_OPTIONS = {"isSunday", "isMonday", "isTuesday", "isWednesday",
            "isThursday", "isFriday", "isSaturday"};
    /** Actions of sendScheduleCmdsToServer: store (create or update) the schedule, or delete it. */
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_DELETE = 1;

    /**
     * A negative id means not yet stored. The first ACTION_SAVE creates the row and keeps its id.
     */
    private long schedule_id = -1;
    private String scheduledDeviceName;
    private int channel;
    private int hourOfDay, minute;
    private boolean onoff_state = true;
    /**
     * Bit i is day Calendar.SUNDAY + i. For example, 34 (bits 1 and 5) is Monday and Friday.
     */
    private int optionBits;
    private String operation = "", operation2 = "", operation3 = "";

    public ScheduleUnit(String devName, int channel, int hour, int minute) {
        this.scheduledDeviceName = devName;
        this.channel = channel;
        this.hourOfDay = hour;
        this.minute = minute;
    }

    public ScheduleUnit(long id, String devName, int channel, int hour, int minute, boolean onoff, int optionBits,
                        String op, String op2, String op3) {
        this(devName, channel, hour, minute);
        this.schedule_id = id;
        this.onoff_state = onoff;
        this.optionBits = optionBits;
        this.operation = op;
        this.operation2 = op2;
        this.operation3 = op3;
    }

    /** Fills a list_item_schedule row: time (tap to change it), days, operation, on/off switch, delete. */
    public void initialView(View row, final ScheduleListAdapter adapter) {
        // Taken once when the row is filled. The row must be filled again after the list changes,
        // or a tap reports an old position.
        final int position = adapter.getScheduleUList().indexOf(this);
        TextView tvTime = (TextView) row.findViewById(R.id.schedule_item_time);
        tvTime.setText(new SimpleHHMMFormat(hourOfDay, minute).toString12HourForm());
        // Inside the lambda, this is the schedule itself, not a listener.
        tvTime.setOnClickListener(v -> adapter.getCallback().scheduleItemTimeUpdate(position, this));

        StringBuilder days = new StringBuilder();
        // These names are indexed by Calendar day constants, hence Calendar.SUNDAY + i.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            if (isDaySet(i)) days.append(days.length() > 0 ? " " : "").append(dayNames[Calendar.SUNDAY + i]);
        }
        ((TextView) row.findViewById(R.id.schedule_item_days)).setText(days);
        ((TextView) row.findViewById(R.id.schedule_item_operation)).setText((operation + " " + operation2).trim());

        CompoundButton swOnOff = (CompoundButton) row.findViewById(R.id.schedule_item_switch);
        swOnOff.setChecked(onoff_state);
        swOnOff.setOnCheckedChangeListener((button, isChecked) -> {
            onoff_state = isChecked;
            // The UTC days and time are worked out again at each toggle, with the offset in force
            // now.
            sendScheduleCmdsToServer(adapter, ACTION_SAVE, getUTCDaycodes(), getUTCTimeStr());
        });
        row.findViewById(R.id.schedule_item_delete).setOnClickListener(
                v -> sendScheduleCmdsToServer(adapter, ACTION_DELETE, getUTCDaycodes(), getUTCTimeStr()));
    }

    /**
     * Stores the schedule in ScheduleDB (ACTION_SAVE creates it the first time, then updates it;
     * ACTION_DELETE removes it from the database and the list), refreshes the list and, for a blind,
     * posts it to the schedule server with the given UTC day codes and time.
     */
    public void sendScheduleCmdsToServer(ScheduleListAdapter adapter, int action, String utcDaycodes, String utcTime) {
        final Context context = adapter.getmContext();
        ScheduleDB scheduleDB = new ScheduleDB(context);
        scheduleDB.open();
        if (action == ACTION_DELETE) {
            scheduleDB.deleteSchedule(schedule_id);
            // Removes this very instance. ScheduleUnit does not override equals.
            adapter.getScheduleUList().remove(this);
        } else if (schedule_id < 0) {
            schedule_id = scheduleDB.createSchedule(context, scheduledDeviceName, channel, hourOfDay, minute,
                    onoff_state, optionBits, operation, operation2, operation3);
        } else {
            scheduleDB.updateSchedule(this);
        }
        scheduleDB.close();
        // Refreshed for every device, before the blind check below.
        adapter.getCallback().callAdapterNotifyDataSetChanged();

        Device device = adapter.getSelected_dev();
        // Only blinds run their schedules on the server; a thermostat's schedules are kept on the phone.
        if (!(device instanceof Blind || device instanceof BlindMultiChannel)) return;
        final Map<String, String> params = new HashMap<>();
        // Read after the database step, so a new schedule is sent with its fresh id rather than
        // -1.
        params.put("id", "" + schedule_id);
        params.put("device", device.getScheduleDeviceName());
        params.put("command", device.getScheduleCommand(operation));
        params.put("days", utcDaycodes);
        params.put("time", utcTime);
        // A delete is sent as state "delete" whatever the switch shows.
        params.put("state", action == ACTION_DELETE ? "delete" : onoff_state ? "on" : "off");
        StringRequest request = new StringRequest(Request.Method.POST, Device.getScheduleServUri().build().toString(),
                response -> Log.d(TAG, "sendScheduleCmdsToServer: " + response),
                error -> {
                    Log.e(TAG, "sendScheduleCmdsToServer: " + error);
                    Toast.makeText(context, "The schedule could not be sent to the server.", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        MyVolley.getInstance(context).addToRequestQueue(request);
    }

    /** Minutes from local to UTC time, e.g. 120 when the phone is at UTC-2. */
    private int minuteOfDayUTC() {
        // The offset is the one in force now. The result may fall outside one day. For example,
        // 23:30 at UTC-2 gives 1410 + 120 = 1530, and 00:30 at UTC+2 gives 30 - 120 = -90.
        return hourOfDay * 60 + minute - TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /** "HH:MM" of the schedule's time in UTC. */
    public String getUTCTimeStr() {
        // floorMod brings the result back into one day: -90 becomes 1350 ("22:30") and 1530
        // becomes 90 ("01:30").
        int utc = Math.floorMod(minuteOfDayUTC(), 24 * 60);
        return new SimpleHHMMFormat(utc / 60, utc % 60).toString();
    }

    /**
     * The set days as they fall in UTC, comma-separated in Calendar.DAY_OF_WEEK numbering (1 is
     * Sunday); each day moves by one when the UTC time crosses midnight.
     */
    public String getUTCDaycodes() {
        // The shift is -1, 0 or 1 day. floorDiv(-90, 1440) is -1 and floorDiv(1530, 1440) is 1.
        int shift = Math.floorDiv(minuteOfDayUTC(), 24 * 60);
        StringBuilder codes = new StringBuilder();
        for (int utcDay = 0; utcDay < 7; utcDay++) {
            // UTC day d was local day d - shift. For example, a Saturday (bit 6) at 23:30 at UTC-2
            // becomes "1", Sunday.
            if (isDaySet(Math.floorMod(utcDay - shift, 7))) {
                codes.append(codes.length() > 0 ? "," : "").append(Calendar.SUNDAY + utcDay);
            }
        }
        return codes.toString();
    }

    /** One entry per set day (day in Calendar.DAY_OF_WEEK numbering). */
    public ArrayList<ScheduleUnitMinutes> getScheduleUnitMinuteList() {
        ArrayList<ScheduleUnitMinutes> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // These entries keep the local time and local days, not UTC.
            if (isDaySet(i)) list.add(new ScheduleUnitMinutes(schedule_id, Calendar.SUNDAY + i, hourOfDay, minute));
        }
        return list;
    }

    private boolean isDaySet(int dayIndex) {
        return (optionBits & (1 << dayIndex)) != 0;
    }

    /** Sets or clears the day named "isSunday" .. "isSaturday". */
    public void setOption_bit(String option, boolean value) {
        for (int i = 0; i < DAY_OPTIONS.length; i++) {
            if (DAY_OPTIONS[i].equals(option)) {
                optionBits = value ? optionBits | (1 << i) : optionBits & ~(1 << i);
                return;
            }
        }
        // An unknown name leaves the bits as they were.
        Log.e(TAG, "setOption_bit: unknown option " + option);
    }

    public int getOptionBits() {
        return optionBits;
    }

    public long getSchedule_id() {
        return schedule_id;
    }

    public String getScheduledDeviceName() {
        return scheduledDeviceName;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isOnoff_state() {
        return onoff_state;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperation2() {
        return operation2;
    }

    public void setOperation2(String operation2) {
        this.operation2 = operation2;
    }

    public int getChannel() {
        return channel;
    }

    public String getOperation3() {
        return operation3;
    }
}
