package com.component.svara.events;

/**
 * Posted when the user turns basic ventilation for week days on or off.
 */
public class BasicVentilationWeekDaysChecked {

    private final boolean mChecked;

    public BasicVentilationWeekDaysChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
