/*
 * Binds the PIN field into MagnaCommissionerPinFragment and sends clicks on the continue button to
 * onPinEntered through a debouncing listener. The button is kept only in this binder, so unbind
 * can remove its listener before clearing the field and target. A second unbind throws.
 */
package com.component.kinetic.fragment.commissioner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

public class MagnaCommissionerPinFragment_ViewBinding<T extends MagnaCommissionerPinFragment> implements Unbinder {

    protected T target;

    /**
     * Saved only so unbind can detach the listener from the continue button.
     */
    private View continueButtonView;

    @UiThread
    public MagnaCommissionerPinFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.inputView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'inputView'", EditText.class);
        view = Utils.findRequiredView(source, R.id.continueButton, "method 'onPinEntered'");
        continueButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPinEntered();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.inputView = null;

        // Removing the listener drops its captured target, so the button no longer refers to the
        // fragment.
        this.continueButtonView.setOnClickListener(null);
        this.continueButtonView = null;

        this.target = null;
    }
}
