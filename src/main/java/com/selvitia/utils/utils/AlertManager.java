/*
 * Builds and shows an AlertDialog with a title, a message and an OK button on the given context.
 * The two-argument form passes a null listener, and the dismiss handler checks for that null.
 */
package com.selvitia.utils.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message with an OK button.
 */
public class AlertManager {

    public interface OnAlertViewDismissListener {
        void onAlertViewDismissed();
    }

    private final Context mContext;

    public AlertManager(Context context) {
        mContext = context;
    }

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    /**
     * The listener, if any, is called however the alert is dismissed.
     */
    public void showAlertDialog(String title, String message, OnAlertViewDismissListener listener) {
        // OK has no handler of its own: a tap on it just dismisses the dialog, which then triggers
        // the dismiss listener.
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onAlertViewDismissed();
                    }
                })
                .show();
    }
}
