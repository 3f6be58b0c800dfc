package com.component.svara.events;

/**
 * Posted when the user confirms resetting the mode values.
 */
public class ResetValuesEvent {
}
