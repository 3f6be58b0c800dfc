/*
 * Describes one scheduled period: a fan mode, a start time, an end time and the weekdays it
 * applies to. It is built from or converted to the SDK's MagnaTimeSlot, where times are minutes
 * since midnight, the mode is its sdkId and the days are the Days bitmask. The setters compare the
 * old and new values and run the update listener only on a real change. copyDataFrom overwrites
 * fields without notifying.
 */
package com.component.kinetic.model;

import com.component.kinetic.magnasdk.MagnaTimeSlot;

public class TimeSlot {
    private FanMode fanMode;
    private Time startTime;
    private Time endTime;
    /**
     * Defaults to the shared all-days instance until a constructor or setDays replaces it.
     */
    private Days days = Days.allDays();

    // Notified when the model changes
    private Runnable updateListener;

    TimeSlot() {
    }

    public TimeSlot(MagnaTimeSlot magnaTimeSlot) {
        this.fanMode = FanMode.parseFanMode(magnaTimeSlot.getAirflow());
        this.startTime = new Time(magnaTimeSlot.getOnMins());
        this.endTime = new Time(magnaTimeSlot.getOffMins());
        this.days = new Days(magnaTimeSlot.getDaysMask());
    }

    /**
     * Both times start at midnight (0 minutes), and days stays at all days.
     */
    public TimeSlot(FanMode fanMode) {
        this.fanMode = fanMode;
        this.startTime = new Time(0);
        this.endTime = new Time(0);
    }

    public TimeSlot(FanMode fanMode, Time startTime, Time endTime, Days days) {
        this.fanMode = fanMode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
    }

    /**
     * Makes new Time and Days objects, so the copy can change without affecting the source; the
     * update listener is not copied.
     */
    public TimeSlot(TimeSlot otherTimeSlot) {
        this(otherTimeSlot.fanMode,
            new Time(otherTimeSlot.startTime),
            new Time(otherTimeSlot.endTime),
            new Days(otherTimeSlot.days));
    }

    public FanMode getFanMode() {
        return fanMode;
    }

    public void setFanMode(FanMode fanMode) {
        if (this.fanMode != fanMode) {
            this.fanMode = fanMode;
            notifyObjectChanged();
        }
    }

    public Time getStartTime() {
        return startTime;
    }

    public void setStartTime(Time startTime) {
        // If the current start is null, the new value is always stored and the listener runs.
        // Replacing a non-null start with null also counts as a change, since equals returns false
        // for null.
        if (this.startTime == null || !this.startTime.equals(startTime)) {
            this.startTime = startTime;
            notifyObjectChanged();
        }
    }

    public Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Time endTime) {
        if (this.endTime == null || !this.endTime.equals(endTime)) {
            this.endTime = endTime;
            notifyObjectChanged();
        }
    }

    public Days getDays() {
        return days;
    }

    public void setDays(Days days) {
        if (this.days == null || !this.days.equals(days)) {
            this.days = days;
            notifyObjectChanged();
        }
    }

    /**
     * For a NORMAL slot from 08:30 to 17:00 on Monday only, this gives airflow 1, on 510, off 1020
     * and days mask 1.
     */
    public MagnaTimeSlot toMagnaTimeSlot() {
        MagnaTimeSlot timeSlot = new MagnaTimeSlot();
        timeSlot.setAirflow(fanMode.sdkId);
        timeSlot.setOnMins(startTime.getMinutesOfDay());
        timeSlot.setOffMins(endTime.getMinutesOfDay());
        timeSlot.setDaysMask(days.getSelectedAsInt());
        return timeSlot;
    }

    public void setUpdateListener(Runnable updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Copies references rather than new objects and does not run the listener.
     */
    public void copyDataFrom(final TimeSlot other) {
        this.fanMode = other.fanMode;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.days = other.days;
    }

    private void notifyObjectChanged() {
        if (this.updateListener != null) {
            this.updateListener.run();
        }
    }
}
