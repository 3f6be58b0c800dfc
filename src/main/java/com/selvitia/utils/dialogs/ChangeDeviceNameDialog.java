package com.selvitia.utils.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.selvitia.utils.R;
import com.selvitia.utils.listeners.GenericCallbackWithString;

/**
 * Asks for a device's new name and hands it to the activity, which must be a
 * GenericCallbackWithString. An empty name is refused and the dialog stays open.
 */
public class ChangeDeviceNameDialog extends DialogFragment {

    public static final String TAG = "ChangeDeviceNameDialog";

    private String mOldName;
    private EditText mNameEditText;

    public void setOldName(String oldName) {
        mOldName = oldName;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mNameEditText = new EditText(getActivity());
        mNameEditText.setSingleLine(true);
        mNameEditText.setText(mOldName);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_device_name_title)
                .setView(mNameEditText)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here, after the dialog is shown, so that an empty name does not close it.
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = mNameEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                mNameEditText.setError(getString(R.string.change_device_name_empty));
            } else {
                ((GenericCallbackWithString) getActivity()).callback(name);
                dismiss();
            }
        });
    }
}
