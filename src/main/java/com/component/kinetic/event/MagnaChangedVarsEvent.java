package com.component.kinetic.event;

/**
 * Posted when the unit's variables may have changed, so subscribers reread them.
 */
public class MagnaChangedVarsEvent {
}
