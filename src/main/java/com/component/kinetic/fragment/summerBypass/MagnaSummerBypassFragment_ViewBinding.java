/*
 * Connects MagnaSummerBypassFragment to its inflated views: each field is looked up by id and cast
 * to its declared type. Each clickable view gets a listener that forwards the click to the
 * matching fragment method. Clicks pass through ButterKnife's DebouncingOnClickListener, which
 * ignores clicks that come right after another one. Every view given a listener is kept in a field
 * of its own so unbind can detach it; unbind then clears the fragment's fields and may run only
 * once per binding.
 */
package com.component.kinetic.fragment.summerBypass;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

/**
 * The type parameter lets this binding serve subclasses of the fragment, since it only touches
 * fields and methods declared on MagnaSummerBypassFragment.
 */
public class MagnaSummerBypassFragment_ViewBinding<T extends MagnaSummerBypassFragment> implements Unbinder {
  /**
   * Held until unbind so it can null the fragment's fields; null afterwards marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * Each of these fields holds one clicked view so unbind can remove its listener; there are ten
   * clickable ids, six of which also fill a fragment field while four only carry a click.
   */
  private View view2131558614;

  private View view2131558615;

  private View view2131558620;

  private View view2131558621;

  private View view2131558617;

  private View view2131558616;

  private View view2131558619;

  private View view2131558618;

  private View view2131558624;

  private View view2131558623;

  @UiThread
  public MagnaSummerBypassFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string only appears in the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.currentBypassMode, "field 'currentBypassMode' and method 'clickOnCurrentBypassMode'");
    // castView checks the found view against TextView, so changing the widget type in the layout
    // makes binding fail here.
    target.currentBypassMode = Utils.castView(view, R.id.currentBypassMode, "field 'currentBypassMode'", TextView.class);
    view2131558615 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnCurrentBypassMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.currentIndoorTemp, "field 'currentIndoorTemp' and method 'clickOnCurrentIndoorTemp'");
    target.currentIndoorTemp = Utils.castView(view, R.id.currentIndoorTemp, "field 'currentIndoorTemp'", TextView.class);
    view2131558617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnCurrentIndoorTemp();
      }
    });
    view = Utils.findRequiredView(source, R.id.currentOutdoorTemp, "field 'currentOutdoorTemp' and method 'clickOnCurrentOutdoorTemp'");
    target.currentOutdoorTemp = Utils.castView(view, R.id.currentOutdoorTemp, "field 'currentOutdoorTemp'", TextView.class);
    view2131558619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnCurrentOutdoorTemp();
      }
    });
    view = Utils.findRequiredView(source, R.id.currentGoToMode, "field 'currentGoToMode' and method 'clickOnCurrentGoToMode'");
    target.currentGoToMode = Utils.castView(view, R.id.currentGoToMode, "field 'currentGoToMode'", TextView.class);
    view2131558621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnCurrentGoToMode();
      }
    });
    // The picker gets no click listener, so it needs no view field for cleanup.
    target.numberPicker = Utils.findRequiredViewAsType(source, R.id.numberPicker, "field 'numberPicker'", NumberPicker.class);
    view = Utils.findRequiredView(source, R.id.numberPickerDone, "field 'numberPickerDone' and method 'clickOnNumberPickerDone'");
    target.numberPickerDone = Utils.castView(view, R.id.numberPickerDone, "field 'numberPickerDone'", TextView.class);
    view2131558624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnNumberPickerDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.numberPickerCancel, "field 'numberPickerCancel' and method 'clickOnNumberPickerCancel'");
    target.numberPickerCancel = Utils.castView(view, R.id.numberPickerCancel, "field 'numberPickerCancel'", TextView.class);
    view2131558623 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnNumberPickerCancel();
      }
    });
    // Views bound only for a click are found but not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.bypassMode, "method 'clickOnBypassMode'");
    view2131558614 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnBypassMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.goToMode, "method 'clickOnGoToMode'");
    view2131558620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnGoToMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.indoorTemp, "method 'clickOnIndoorTemp'");
    view2131558616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnIndoorTemp();
      }
    });
    view = Utils.findRequiredView(source, R.id.oudoorTemp, "method 'clickOnOutdoorTemp'");
    view2131558618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnOutdoorTemp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, so unbind must run once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.currentBypassMode = null;
    target.currentIndoorTemp = null;
    target.currentOutdoorTemp = null;
    target.currentGoToMode = null;
    target.numberPicker = null;
    target.numberPickerDone = null;
    target.numberPickerCancel = null;

    // Removing the listener drops the anonymous class's reference to target, so the view no longer
    // keeps the fragment reachable.
    view2131558615.setOnClickListener(null);
    view2131558615 = null;
    view2131558617.setOnClickListener(null);
    view2131558617 = null;
    view2131558619.setOnClickListener(null);
    view2131558619 = null;
    view2131558621.setOnClickListener(null);
    view2131558621 = null;
    view2131558624.setOnClickListener(null);
    view2131558624 = null;
    view2131558623.setOnClickListener(null);
    view2131558623 = null;
    view2131558614.setOnClickListener(null);
    view2131558614 = null;
    view2131558620.setOnClickListener(null);
    view2131558620 = null;
    view2131558616.setOnClickListener(null);
    view2131558616 = null;
    view2131558618.setOnClickListener(null);
    view2131558618 = null;

    // Marks the binding as cleared for the check at the top of this method.
    this.target = null;
  }
}
