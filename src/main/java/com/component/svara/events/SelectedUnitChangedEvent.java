package com.component.svara.events;

/**
 * Posted when the user picks the unit airflow is shown in: 0 percent, 1 RPM, 2 LPS.
 */
public class SelectedUnitChangedEvent {

    private final int mUnit;

    public SelectedUnitChangedEvent(int unit) {
        mUnit = unit;
    }

    public int getUnit() {
        return mUnit;
    }
}
