/*
 * Finds the Wi-Fi step's required views: the step indicator, the Next and Skip buttons, the SSID
 * and password fields and the tab layout. It puts each in the target's field and sends Next and
 * Skip clicks, debounced, to onNextButtonClick and onSkipButtonClick. Only the two buttons get
 * listeners, so only their views are kept here for unbind. unbind clears all six fields, detaches
 * both listeners and drops the target; calling it twice throws IllegalStateException.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;
import com.component.kinetic.view.StepIndicatorView;

/**
 * Binds the Wi-Fi step's views and its Next and Skip clicks.
 */
public class WiFiSettingsFragment_ViewBinding<T extends WiFiSettingsFragment> implements Unbinder {
    protected T target;

    private View nextButtonView;

    private View skipButtonView;

    @UiThread
    public WiFiSettingsFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.stepIndicatorView = Utils.findRequiredViewAsType(source, R.id.stepIndicatorView, "field 'stepIndicatorView'", StepIndicatorView.class);
        // The description names both the field and the method, so a missing nextButton id fails
        // with a message that mentions each.
        view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'onNextButtonClick'");
        target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", Button.class);
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.skipButton, "field 'skipButton' and method 'onSkipButtonClick'");
        target.skipButton = Utils.castView(view, R.id.skipButton, "field 'skipButton'", Button.class);
        skipButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkipButtonClick();
            }
        });
        // These lookups run after both listeners are set, so if one of these ids is missing, the
        // exception leaves the buttons already wired to the target.
        target.ssidEditText = Utils.findRequiredViewAsType(source, R.id.ssidEditText, "field 'ssidEditText'", EditText.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.stepIndicatorView = null;
        target.nextButton = null;
        target.skipButton = null;
        target.ssidEditText = null;
        target.passwordEditText = null;
        target.tabLayout = null;

        // Detaching the listeners releases the target captured by the anonymous listeners even if
        // the button views outlive the fragment.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        skipButtonView.setOnClickListener(null);
        skipButtonView = null;

        this.target = null;
    }
}
