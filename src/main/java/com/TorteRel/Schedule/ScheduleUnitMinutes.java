/*
 * Orders schedule entries by their minute offset within a week, keeping the schedule ID next to
 * that offset.
 */
package com.TorteRel.Schedule;

public class ScheduleUnitMinutes implements Comparable {
    long schedule_id;
    int minutesOfWeek;

    public ScheduleUnitMinutes(long schedule_id, int day_of_week, int hour_of_day, int minute) {
        this.schedule_id = schedule_id;
        // Example: day 2 at 13:30 gives 2*1440 + 13*60 + 30 = 3690.
        minutesOfWeek = day_of_week * 24 * 60 + hour_of_day * 60 + minute;
    }

    @Override
    public int compareTo(Object another_object) {
        if (this == another_object) {
            return 0;
        } else {
            // Any object of another type makes this cast throw ClassCastException; entries at the
            // same minute compare as 0 whatever their IDs.
            ScheduleUnitMinutes rhs = (ScheduleUnitMinutes) another_object;
            if (this.minutesOfWeek > rhs.getMinutesOfWeek()) {
                return 1;
            } else if (this.minutesOfWeek < rhs.getMinutesOfWeek()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public long getSchedule_id() {
        return schedule_id;
    }

    public int getMinutesOfWeek() {
        return minutesOfWeek;
    }

}
