/*
 * Checks the commissioner PIN before telling the host activity it is confirmed. The continue
 * button and any editor action on the field both call onPinEntered. That method rejects input
 * shorter than four characters and compares the rest with the device's PIN padded to four digits.
 * On a match it hides the keyboard and notifies the host. onResume forces the keyboard up and
 * focuses the field, and onPause empties the field so an old entry is not shown on return.
 */
package com.component.kinetic.fragment.commissioner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.fragment.BaseMagnaFragment;

import java.util.Locale;

public class MagnaCommissionerPinFragment extends BaseMagnaFragment {

    private static final int NUMBER_OF_DIGITS_IN_PIN = 4;

    @BindView(R.id.pin)
    EditText inputView;

    public MagnaCommissionerPinFragment() {
        super(R.layout.fragment_magna_commissioner_pin);
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Returning true marks every editor action as handled, whatever its actionId.
        inputView.setOnEditorActionListener((v, actionId, event) -> {
            onPinEntered();
            return true;
        });
    }

    @Override
    public void onPause() {
        // reset input view when fragment is left
        inputView.setText("");
        super.onPause();
    }

    @OnClick(R.id.continueButton)
    public void onPinEntered() {
        final String input = inputView.getText().toString();
        if (input.length() < NUMBER_OF_DIGITS_IN_PIN) {
            showToast(R.string.magna_empty_pin_error);
        } else {
            // Assumes getDevice is non-null; when getPin returns null, no comparison is made.
            Integer pin = getDevice().getPin();
            if (pin != null) {
                // A PIN of 42 becomes "0042", so the user must type the leading zeros for the
                // strings to match.
                String pinString = String.format(Locale.US, "%04d", pin);
                if (!pinString.equals(input)) {
                    showToast(R.string.magna_wrong_pin_error_message);
                    return ;
                }
            }
            // The host must be a MagnaControlActivity, or the cast on the next line throws.
            hideKeyboard();
            ((MagnaControlActivity) getActivity()).onPinConfirmed();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open each time the screen resumes so the PIN can be typed at
        // once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        inputView.requestFocus();
    }
}
