/*
 * Carries the index of the tab indicator the user selected.
 */
package com.component.kinetic.event;

public class TabIndicatorSelectedEvent {

    private final int index;

    public TabIndicatorSelectedEvent(int index) {
        this.index = index;
    }
}
