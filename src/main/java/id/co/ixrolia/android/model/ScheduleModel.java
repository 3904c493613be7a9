/*
 * A new instance starts with date 0 and time null, from Java's field defaults. The two setters are
 * independent, so a reader must check both before using the schedule.
 */
package id.co.ixrolia.android.model;

import id.co.ixrolia.android.model.request.TimeModel;

/**
 * The delivery day and slot chosen at checkout. date is a day offset where 1 is today and 0
 * means no day chosen; time is null until a slot is chosen.
 */
public class ScheduleModel {

    private int date;
    private TimeModel time;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public TimeModel getTime() {
        return time;
    }

    public void setTime(TimeModel time) {
        this.time = time;
    }
}
