package com.component.svara.events;

/**
 * Posted when the user asks to rename the device.
 */
public class ChangeNameClickedEvent {
}
