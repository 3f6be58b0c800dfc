/*
 * Shows a question, taken from a string resource in the fragment arguments, with OK and cancel
 * buttons. OK posts an ActionConfirmedEvent on the default EventBus. Cancel only closes the dialog
 * and posts nothing. Callers should build it through create so that the resource id survives when
 * the fragment is re-created.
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
import com.component.kinetic.event.ActionConfirmedEvent;

import org.greenrobot.eventbus.EventBus;

public class ConfirmationDialogFragment extends DialogFragment {
    private static final String EXTRA_QUESTION_ID = "question";

    public static ConfirmationDialogFragment create(@StringRes int question) {
        ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_QUESTION_ID, question);
        frag.setArguments(args);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id is read back from the bundle that create stored. A fragment instantiated without
        // arguments would fail here, because getArguments() is null.
        int message = getArguments().getInt(EXTRA_QUESTION_ID);
        return new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme))
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new ActionConfirmedEvent());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
