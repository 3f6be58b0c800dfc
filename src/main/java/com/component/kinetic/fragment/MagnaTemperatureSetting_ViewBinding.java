/*
 * Wires four views of MagnaTemperatureSetting to its click handlers. The constructor finds each
 * required view by id in the source view, keeps it in a field, and sets a
 * DebouncingOnClickListener that calls the matching handler. unbind clears each listener and field
 * and then the target, so a second unbind throws IllegalStateException. The source view must
 * contain all four ids, since findRequiredView fails on a missing one.
 */
package com.component.kinetic.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

public class MagnaTemperatureSetting_ViewBinding<T extends MagnaTemperatureSetting> implements Unbinder {
  /**
   * unbind sets this to null, and that null is how a repeated unbind is detected.
   */
  protected T target;

  private View view2131558629;

  private View view2131558630;

  private View view2131558631;

  private View view2131558632;

  @UiThread
  public MagnaTemperatureSetting_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the handler in the error raised when the id is missing from
    // source.
    view = Utils.findRequiredView(source, R.id.celsiusLinearLayout, "method 'onCelsiusLinearLayoutClick'");
    view2131558629 = view;
    // ButterKnife's debouncing listener drops a click that arrives while another such click is
    // still pending, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCelsiusLinearLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.celsiusTextView, "method 'onCelsiusTextViewClick'");
    view2131558630 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCelsiusTextViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fahrenheitLinearLayout, "method 'onFahrenheitLinearLayoutClick'");
    view2131558631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFahrenheitLinearLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fahrenheitTextView, "method 'onFahrenheitTextViewClick'");
    view2131558632 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFahrenheitTextViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the field to a local lets one null check guard the whole teardown.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131558629.setOnClickListener(null);
    view2131558629 = null;
    view2131558630.setOnClickListener(null);
    view2131558630 = null;
    view2131558631.setOnClickListener(null);
    view2131558631 = null;
    view2131558632.setOnClickListener(null);
    view2131558632 = null;

    this.target = null;
  }
}
