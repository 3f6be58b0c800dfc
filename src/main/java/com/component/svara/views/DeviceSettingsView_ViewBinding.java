/*
 * Connects a DeviceSettingsView to its layout. The units radio group and its three radio buttons
 * go into the target's fields. Four buttons get click listeners that call the target's
 * reset-values, reset, delete and change-name handlers. The constructor keeps each button view so
 * that unbind() can detach its listener before it clears the fields and the target. A second
 * unbind() throws IllegalStateException.
 */
package com.component.svara.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.svara.R;

public class DeviceSettingsView_ViewBinding<T extends DeviceSettingsView> implements Unbinder {
  protected T target;

  /**
   * These button views are held only so that unbind() can remove their listeners, because each
   * listener captures the target.
   */
  private View resetValuesButtonView;

  private View resetButtonView;

  private View deleteButtonView;

  private View changeNameButtonView;

  @UiThread
  public DeviceSettingsView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mUnitsRadioGroup = Utils.findRequiredViewAsType(source, R.id.device_display_settings_radiogroup, "field 'mUnitsRadioGroup'", RadioGroup.class);
    target.mShowPercentageRadioButton = Utils.findRequiredViewAsType(source, R.id.show_percentage, "field 'mShowPercentageRadioButton'", RadioButton.class);
    target.mShowRpmRadioButton = Utils.findRequiredViewAsType(source, R.id.show_rpm, "field 'mShowRpmRadioButton'", RadioButton.class);
    target.mShowLpsRadioButton = Utils.findRequiredViewAsType(source, R.id.show_lps, "field 'mShowLpsRadioButton'", RadioButton.class);
    // The button is found as a plain View because only its click is used. The description names
    // the handler, so a missing ID is reported with that name.
    view = Utils.findRequiredView(source, R.id.device_settings_reset_values_button, "method 'onResetValuesButtonClick'");
    resetValuesButtonView = view;
    // The debouncing listener ignores taps until the main thread has moved past the previous
    // debounced click, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetValuesButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_settings_reset_button, "method 'onResetButtonClick'");
    resetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_settings_delete_button, "method 'onDeleteButtonClick'");
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_settings_change_name_button, "method 'onChangeNameClick'");
    changeNameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeNameClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUnitsRadioGroup = null;
    target.mShowPercentageRadioButton = null;
    target.mShowRpmRadioButton = null;
    target.mShowLpsRadioButton = null;

    // Each listener is removed before its view reference is dropped; otherwise the button would
    // keep calling the unbound target.
    resetValuesButtonView.setOnClickListener(null);
    resetValuesButtonView = null;
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    changeNameButtonView.setOnClickListener(null);
    changeNameButtonView = null;

    this.target = null;
  }
}
