/*
 * Describes a switch to a fan mode along with a duration in minutes; the one-argument constructor
 * stores 0 minutes.
 */
package com.component.kinetic.event;

import com.component.kinetic.model.FanMode;

public class SwitchedToFanModeEvent {
    /**
     * A switch created without a duration reports this 0 from getSelectedTimeInMinutes.
     */
    private static final int INFINITE_TIME = 0;

    private final FanMode fanMode;
    private final int minutes;

    public SwitchedToFanModeEvent(FanMode fanMode) {
        this(fanMode, INFINITE_TIME);
    }

    public SwitchedToFanModeEvent(FanMode fanMode, int minutes) {
        this.fanMode = fanMode;
        this.minutes = minutes;
    }

    public FanMode getFanMode() {
        return fanMode;
    }

    public int getSelectedTimeInMinutes() {
        return minutes;
    }
}
