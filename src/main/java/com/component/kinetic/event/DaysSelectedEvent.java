/*
 * Carries the Days value the user picked to subscribers; the reference cannot be reassigned.
 */
package com.component.kinetic.event;

import com.component.kinetic.model.Days;

public class DaysSelectedEvent {

    private final Days days;

    public DaysSelectedEvent(Days days) {
        this.days = days;
    }

    public Days getDays() {
        return days;
    }
}
