/*
 * Binds the four mode views in a MagnaSummerBypassModeFragment layout to its click methods and
 * releases them again. The constructor looks up each view by id, keeps a reference to it and sets
 * a debouncing click listener that calls the matching fragment method. unbind clears those
 * listeners and references, and it may run only once per binding.
 */
package com.component.kinetic.fragment.summerBypass;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

public class MagnaSummerBypassModeFragment_ViewBinding<T extends MagnaSummerBypassModeFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  private View modeOffView;

  private View modeNormalView;

  private View modeEveningFreshView;

  private View modeNightTimeFreshView;

  @UiThread
  public MagnaSummerBypassModeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is required. The text names the target method for the error raised when the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.modeOff, "method 'clickOnModeOff'");
    modeOffView = view;
    // A debouncing listener ignores extra taps that arrive right after the first, so a quick
    // double tap does not call setMode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnModeOff();
      }
    });
    view = Utils.findRequiredView(source, R.id.modeNormal, "method 'clickOnModeNormal'");
    modeNormalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnModeNormal();
      }
    });
    view = Utils.findRequiredView(source, R.id.modeEveningFresh, "method 'clickOnModeEveningFresh'");
    modeEveningFreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnModeEveningFresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.modeNightTimeFresh, "method 'clickOnModeNightTimeFresh'");
    modeNightTimeFreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnModeNightTimeFresh();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Removing the listeners stops the views from calling back into a fragment that is being
    // released.
    modeOffView.setOnClickListener(null);
    modeOffView = null;
    modeNormalView.setOnClickListener(null);
    modeNormalView = null;
    modeEveningFreshView.setOnClickListener(null);
    modeEveningFreshView = null;
    modeNightTimeFreshView.setOnClickListener(null);
    modeNightTimeFreshView = null;

    this.target = null;
  }
}
