/*
 * Carries the text value the user entered, fixed at construction.
 */
package com.component.kinetic.event;

public class ValueEnteredEvent {

    private final String value;

    public ValueEnteredEvent(String value) {
        this.value = value;
    }
}
