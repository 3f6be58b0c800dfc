package com.component.kinetic.event;

/**
 * Posted when a MessageDialogFragment is dismissed; the id (may be null) tells which dialog it was.
 */
public class DialogDismissedEvent {

    private final String id;

    public DialogDismissedEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
