package com.component.kinetic.event;

import com.component.kinetic.model.Time;

/**
 * Carries the picked time with the request code of the picker that asked for it.
 */
public class TimeSelectedEvent {

    private final String requestCode;
    private final Time time;

    public TimeSelectedEvent(String requestCode, Time time) {
        this.requestCode = requestCode;
        this.time = time;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public Time getTime() {
        return time;
    }
}
