/*
 * Adds a position index to a TimeSlot, for a schedule entry held at a given slot. The index starts
 * as INVALID_INDEX (-1). Only the constructors that take an index, the copy constructor and
 * setIndex change it.
 */
package com.component.kinetic.model;

import com.component.kinetic.magnasdk.MagnaTimeSlot;

public class ScheduledMode extends TimeSlot {
    public static final int INVALID_INDEX = -1;

    private int index = INVALID_INDEX;

    public ScheduledMode(int index, MagnaTimeSlot magnaTimeSlot) {
        super(magnaTimeSlot);
        this.index = index;
    }

    public ScheduledMode(int index, FanMode fanMode, Time startTime, Time endTime, Days days) {
        super(fanMode, startTime, endTime, days);
        this.index = index;
    }

    public ScheduledMode(FanMode fanMode) {
        // Leaves index at INVALID_INDEX, so the entry has no slot until setIndex is called.
        super(fanMode);
    }

    public ScheduledMode(ScheduledMode timeSlot) {
        super(timeSlot);
        this.index = timeSlot.index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
