/*
 * Carries the FanMode the user picked to subscribers; the field is final, so each selection makes
 * a new event.
 */
package com.component.kinetic.event;

import com.component.kinetic.model.FanMode;

public class FanModeSelectedEvent {

    private final FanMode fanMode;

    public FanModeSelectedEvent(FanMode fanMode) {
        this.fanMode = fanMode;
    }

    public FanMode getFanMode() {
        return fanMode;
    }
}
