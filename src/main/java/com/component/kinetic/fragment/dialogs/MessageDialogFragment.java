/*
 * Shows an informational message, taken from a string resource, with a single OK button. Each time
 * the dialog is dismissed it posts a DialogDismissedEvent on the default EventBus, carrying an
 * optional id. The id lets a subscriber tell which of several open message dialogs closed. The
 * one-argument create passes null for it.
 */
package com.component.kinetic.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.component.kinetic.R;
import com.component.kinetic.event.DialogDismissedEvent;

import org.greenrobot.eventbus.EventBus;

public class MessageDialogFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE_ID = "message";
    private static final String EXTRA_ID = "id";

    public static MessageDialogFragment create(@StringRes int message) {
        return MessageDialogFragment.create(message, null);
    }

    /**
     * @param id id is used to identify the source of the dialog when dismissed. This can be used in case of
     *           simultaneous existence of two dialogs, otherwise it can be set to null
     */
    public static MessageDialogFragment create(@StringRes int message, String id) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_MESSAGE_ID, message);
        args.putString(EXTRA_ID, id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = getArguments().getInt(EXTRA_MESSAGE_ID);
        return new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme))
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The id is read back from the arguments, so a dialog built with create(message) posts an
        // event whose id is null. onDismiss is not tied to the OK button, so the event also
        // follows other ways of closing the dialog.
        String id = getArguments().getString(EXTRA_ID);
        EventBus.getDefault().post(new DialogDismissedEvent(id));
    }
}
