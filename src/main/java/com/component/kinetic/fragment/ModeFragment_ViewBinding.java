/*
 * Binds ModeFragment's boostButton field to the view with id boostButton; unbind clears the field
 * and then the target, so calling unbind twice throws IllegalStateException.
 */
package com.component.kinetic.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.kinetic.R;
import com.component.kinetic.view.boostButton.BoostButton;

public class ModeFragment_ViewBinding<T extends ModeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ModeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a BoostButton, naming the field in the message.
    target.boostButton = Utils.findRequiredViewAsType(source, R.id.boostButton, "field 'boostButton'", BoostButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.boostButton = null;

    this.target = null;
  }
}
