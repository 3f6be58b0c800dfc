package com.component.kinetic.event;

/**
 * Posted when fresh device state has been copied in and the screens should redraw.
 */
public class MagnaUpdateUIEvent {
}
