/*
 * Wires the two click handlers of WiFiSettingsCongratulationsFragment. The constructor finds
 * openSettings and readyButton in the source view, failing if either is missing, and attaches
 * debouncing listeners that call onOpenSettingsClick and onContinueClick. unbind removes both
 * listeners and drops every reference, and it may run only once.
 */
package com.component.kinetic.fragment.magnaInstallation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

public class WiFiSettingsCongratulationsFragment_ViewBinding<T extends WiFiSettingsCongratulationsFragment> implements Unbinder {
  protected T target;

  /**
   * Both views are kept only so unbind can detach their listeners.
   */
  private View view2131558596;

  private View view2131558597;

  @UiThread
  public WiFiSettingsCongratulationsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the required view is absent.
    view = Utils.findRequiredView(source, R.id.openSettings, "method 'onOpenSettingsClick'");
    view2131558596 = view;
    // Debouncing listeners drop a rapid second tap, so one press can't start two availability
    // checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.readyButton, "method 'onContinueClick'");
    view2131558597 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131558596.setOnClickListener(null);
    view2131558596 = null;
    view2131558597.setOnClickListener(null);
    view2131558597 = null;

    this.target = null;
  }
}
