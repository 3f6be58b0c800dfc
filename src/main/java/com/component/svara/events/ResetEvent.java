package com.component.svara.events;

/**
 * Posted when the user confirms resetting the device.
 */
public class ResetEvent {
}
