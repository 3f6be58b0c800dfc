package com.component.svara.events;

/**
 * Posted when the user confirms deleting the device.
 */
public class DeleteEvent {
}
