package com.component.kinetic.event;

import com.component.kinetic.model.ScheduledMode;

/**
 * Asks to open the scheduled mode editor; a null scheduled mode means a new one is added.
 */
public class OpenScheduledModeEditorEvent {

    private final ScheduledMode scheduledMode;

    public OpenScheduledModeEditorEvent(ScheduledMode scheduledMode) {
        this.scheduledMode = scheduledMode;
    }

    public ScheduledMode getScheduledMode() {
        return scheduledMode;
    }
}
