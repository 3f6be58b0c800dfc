/*
 * Binds the activity's progress view and releases it. The constructor looks up the required view
 * by id under the given root and stores it on the target; unbind clears that field and drops the
 * target, so calling unbind a second time throws IllegalStateException.
 */
package com.component.kinetic.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.kinetic.R;

public class MagnaControlActivity_ViewBinding<T extends MagnaControlActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MagnaControlActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.progressView = null;

        this.target = null;
    }
}
