/*
 * Ties the fragment's view fields and Connect button to the views of an inflated layout, and
 * undoes that wiring on unbind. The constructor looks up each view by id and assigns it to the
 * target's field, then attaches a click listener that calls onSecurityKeyEntered. unbind clears
 * the fields and the listener, and throws if called a second time.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;
import com.component.kinetic.view.CameraPreview;

public class SecurityKeyFragment_ViewBinding<T extends SecurityKeyFragment> implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    protected T target;

    /**
     * Kept so that unbind can remove the click listener.
     */
    private View connectView;

    @UiThread
    public SecurityKeyFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has a different type; the description string
        // names the field in that error message.
        target.securityKeyInputLayout = Utils.findRequiredViewAsType(source, R.id.securityKeyInputLayout, "field 'securityKeyInputLayout'",
                TextInputLayout.class);
        target.securityKeyEditText = Utils.findRequiredViewAsType(source, R.id.securityKeyEditText, "field 'securityKeyEditText'",
                TextInputEditText.class);
        target.deviceFoundTitle = Utils.findRequiredViewAsType(source, R.id.deviceFoundTitle, "field 'deviceFoundTitle'", TextView.class);
        target.errorMessageTextView = Utils.findRequiredViewAsType(source, R.id.errorMessageTextView, "field 'errorMessageTextView'", TextView
                .class);
        target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.cameraPreview, "field 'cameraPreview'", CameraPreview.class);
        target.cameraIconToggleButton = Utils.findRequiredViewAsType(source, R.id.cameraIconToggleButton, "field 'cameraIconToggleButton'",
                ToggleButton.class);

        View view = Utils.findRequiredView(source, R.id.connect, "method 'onSecurityKeyEntered'");
        connectView = view;
        // The debouncing listener filters rapid repeat clicks, so a double tap does not start two
        // connection attempts.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSecurityKeyEntered();
            }
        });
    }


    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here instead of silently clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.securityKeyInputLayout = null;
        target.securityKeyEditText = null;
        target.deviceFoundTitle = null;
        target.errorMessageTextView = null;
        target.cameraPreview = null;
        target.cameraIconToggleButton = null;

        // Removing the listener drops the view's reference to the anonymous class and, through it,
        // to the target.
        connectView.setOnClickListener(null);
        connectView = null;

        this.target = null;
    }
}
