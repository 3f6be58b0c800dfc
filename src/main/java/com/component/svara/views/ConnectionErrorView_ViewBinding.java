/*
 * Looks up the fourth tip text of the connection-error view in the source view by its ID and
 * stores it in the target's field. unbind() clears that field and the target, so a second unbind()
 * throws IllegalStateException.
 */
package com.component.svara.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;

public class ConnectionErrorView_ViewBinding<T extends ConnectionErrorView> implements Unbinder {
  protected T target;

  @UiThread
  public ConnectionErrorView_ViewBinding(T target, View source) {
    this.target = target;

    target.fourthTipTextView = Utils.findRequiredViewAsType(source, R.id.connection_error_fourth, "field 'fourthTipTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fourthTipTextView = null;

    this.target = null;
  }
}
