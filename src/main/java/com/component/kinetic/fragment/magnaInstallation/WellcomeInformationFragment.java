/*
 * Shows a full-screen white dialog during setup that plays a scanning animation while visible. It
 * offers a button that opens the system Wi-Fi settings and a tinted cancel icon that closes the
 * dialog. onCreateView finds the animation view, and onStart and onStop start and stop it, so the
 * animation runs only while the dialog is on screen. onCreateDialog supplies the window that makes
 * it fill the screen.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.component.kinetic.R;
import com.component.kinetic.view.ScanningForDeviceAnimation;
import com.selvitia.utils.BaseActivity;
import com.selvitia.utils.utils.LogUtils;
import com.selvitia.utils.utils.SDKResourceHelper;

public class WellcomeInformationFragment extends DialogFragment {

    /**
     * Tag built by LogUtils from the class, for use as a log or fragment tag.
     */
    public static final String TAG = LogUtils.makeLogTag(WellcomeInformationFragment.class);

    private ScanningForDeviceAnimation mScanningForDeviceAnimationView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are dropped; the window size comes
        // from onCreateDialog instead.
        View view = inflater.inflate(R.layout.fragment_magna_setup_step_wellcome_information, null);
        view.findViewById(R.id.openSettings).setOnClickListener(v -> BaseActivity.openWifiSettings(getActivity()));
        mScanningForDeviceAnimationView = view.findViewById(R.id.scanningView);

        setupToolbar(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on onCreateView having already found the animation view; this field is never
        // null-checked.
        mScanningForDeviceAnimationView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mScanningForDeviceAnimationView.stop();
    }

    private void setupToolbar(View view) {
        // The cancel icon is recolored with the global tint; SRC_ATOP keeps the icon's shape from
        // its alpha and replaces its colors.
        Drawable iconLeft = SDKResourceHelper.getDrawable(getActivity(), R.drawable.cancel);
        iconLeft.setColorFilter(
                SDKResourceHelper.getColor(getActivity(), R.color.global_tint_color),
                PorterDuff.Mode.SRC_ATOP
        );

        ImageView cancel = view.findViewById(R.id.cancel);
        cancel.setImageDrawable(iconLeft);
        // dismissAllowingStateLoss lets the tap close the dialog even after the activity has saved
        // its state, where a plain dismiss would throw.
        cancel.setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Translucent no-title theme, then a white background and match-parent size in both
        // directions so the dialog covers the whole screen.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        // getWindow can return null; in that case the dialog keeps its theme defaults.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }
}
