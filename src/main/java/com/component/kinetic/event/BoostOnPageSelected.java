package com.component.kinetic.event;

/**
 * Posted when a page of the mode pager is selected.
 */
public class BoostOnPageSelected {

    private final int position;

    public BoostOnPageSelected(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
