package com.component.svara.events;

/**
 * Posted when the user turns basic ventilation for week ends on or off.
 */
public class BasicVentilationWeekEndsChecked {

    private final boolean mChecked;

    public BasicVentilationWeekEndsChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
