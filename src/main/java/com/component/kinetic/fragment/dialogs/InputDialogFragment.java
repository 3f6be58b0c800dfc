/*
 * Asks the user for one line of text in an AlertDialog and delivers it as a ValueEnteredEvent on
 * the default EventBus. The Builder writes the message, default text, password mode and the
 * empty-allowed flag into the arguments bundle, and inflateView reads them back when
 * onCreateDialog runs. onStart replaces the positive button's click handling so that onComplete
 * decides whether the dialog closes. The keyboard's editor action goes through the same onComplete
 * check. A text watcher clears the empty-field error once the user types again.
 */
package com.component.kinetic.fragment.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.component.kinetic.R;
import com.component.kinetic.event.ValueEnteredEvent;
import com.selvitia.utils.utils.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;

public class InputDialogFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_DEFAULT_INPUT = "default";
    private static final String EXTRA_IS_PASSWORD = "isPassword";
    private static final String EXTRA_CAN_BE_EMPTY = "canBeEmpty";

    private EditText inputView;
    private TextInputLayout inputLayout;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = inflateView();

        return new AlertDialog.Builder(getContext())
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null) // overridden with action
                .create();
    }

    @NonNull
    @SuppressLint("InflateParams")
    private View inflateView() {
        Bundle args = getArguments();
        CharSequence message = args.getCharSequence(EXTRA_MESSAGE);
        boolean isPassword = args.getBoolean(EXTRA_IS_PASSWORD);
        // Bundle.getString returns the fallback for a missing key and for a stored null. A Builder
        // without setDefaultInput therefore shows an empty field, not "null".
        String defaultInput = args.getString(EXTRA_DEFAULT_INPUT, "");

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.dialog_input, null);

        inputLayout = view.findViewById(R.id.inputLayout);
        // Password and plain input use separate EditText layouts, chosen by the isPassword
        // argument.
        final int inputViewLayout = isPassword ? R.layout.dialog_input_edittext_password : R.layout.dialog_input_edittext_normal;
        inputView = (EditText) inflater.inflate(inputViewLayout, inputLayout, false); // not attached here, added below
        inputView.setText(defaultInput);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, whatever its actionId, runs the same validation as the OK
                // button. Returning true consumes the action.
                onComplete();
                return true;
            }
        });

        inputView.addTextChangedListener(textWatcher);

        inputLayout.addView(inputView);

        // the toggle is set after inputView has been added to the layout
        if (!isPassword) {
            inputLayout.setPasswordVisibilityToggleEnabled(false);
        } else {
            inputLayout.setPasswordVisibilityToggleEnabled(true);
        }

        TextView suggestionText = view.findViewById(R.id.suggestionText);
        suggestionText.setText(message);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // After super.onStart the dialog has been shown, so getButton returns the real button.
        // getDialog() can be null when the fragment is not shown as a dialog, which is why the
        // null check is there.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onComplete();
                }
            });
        }

        // Posting to the main looper defers the keyboard request to a later message, after the
        // current start-up work has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(inputView);
            }
        });
    }

    private void onComplete() {
        final String input = inputView.getText().toString();
        boolean isInputEmpty = TextUtils.isEmpty(input);
        boolean canBeEmpty = getArguments().getBoolean(EXTRA_CAN_BE_EMPTY);

        // Example: with setCannotBeEmpty and an empty field, only the error is shown and the
        // dialog stays open. With the default canBeEmpty of true, an empty string is posted and
        // the dialog is dismissed.
        if (!canBeEmpty && isInputEmpty) {
            // don't close the dialog, but show a hint to the user that they need to enter something
            inputLayout.setError(getString(R.string.field_is_empty_error));
        } else {
            EventBus.getDefault().post(new ValueEnteredEvent(input));
            dismiss();
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Only non-empty text hides the error. Deleting everything does not bring the error
            // back; it reappears only on the next onComplete.
            if (!TextUtils.isEmpty(charSequence)) {
                inputLayout.setErrorEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Collects the options before the fragment exists. The defaults are no message, no default
     * text, plain input and empty input allowed.
     */
    public static class Builder {
        private CharSequence message;
        private String defaultInput;
        private boolean isPassword = false;
        private boolean canBeEmpty = true;

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setDefaultInput(String input) {
            this.defaultInput = input;
            return this;
        }

        public Builder setPassword() {
            this.isPassword = true;
            return this;
        }

        public Builder setCannotBeEmpty() {
            this.canBeEmpty = false;
            return this;
        }

        public InputDialogFragment build() {
            InputDialogFragment fragment = new InputDialogFragment();
            Bundle args = new Bundle();
            args.putCharSequence(EXTRA_MESSAGE, message);
            args.putString(EXTRA_DEFAULT_INPUT, defaultInput);
            args.putBoolean(EXTRA_IS_PASSWORD, isPassword);
            args.putBoolean(EXTRA_CAN_BE_EMPTY, canBeEmpty);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
