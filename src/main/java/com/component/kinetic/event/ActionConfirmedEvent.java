package com.component.kinetic.event;

/**
 * Posted when the user confirms the action a ConfirmationDialogFragment asked about.
 */
public class ActionConfirmedEvent {
}
