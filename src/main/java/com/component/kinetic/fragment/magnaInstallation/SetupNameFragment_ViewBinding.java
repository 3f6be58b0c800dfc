/*
 * Finds the name step's required EditText and Next view, stores the field in the target and sends
 * Next clicks, debounced, to onNextButtonClick. unbind clears the field, detaches the click
 * listener and drops the target; a second unbind throws IllegalStateException.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

/**
 * Binds the name field and the Next click of the name step.
 */
public class SetupNameFragment_ViewBinding<T extends SetupNameFragment> implements Unbinder {
    protected T target;

    private View nextView;

    @UiThread
    public SetupNameFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.deviceName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'deviceName'", EditText.class);
        // Next is looked up only for its click and has no field on the target, so the binding
        // keeps the view in nextView to detach the listener later.
        View view = Utils.findRequiredView(source, R.id.next, "method 'onNextButtonClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.deviceName = null;

        nextView.setOnClickListener(null);
        nextView = null;

        this.target = null;
    }
}
