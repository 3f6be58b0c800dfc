package com.component.kinetic.event;

/**
 * Posted when a write to the unit failed or timed out.
 */
public class MagnaDidErrorEvent {
}
