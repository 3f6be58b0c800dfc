/*
 * Finds the two required RelativeLayout frames holding the week day and week end switches and
 * stores them in the target. No listeners are bound, so unbind clears just those fields and the
 * target; calling it twice throws IllegalStateException.
 */
package com.component.svara.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.svara.R;

public class BasicVentilationOptionsView_ViewBinding<T extends BasicVentilationOptionsView> implements Unbinder {
  protected T target;

  @UiThread
  public BasicVentilationOptionsView_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a RelativeLayout.
    target.mWeekdaysSwitchFrame = Utils.findRequiredViewAsType(source, R.id.basic_ventilation_options_weekdays_switch_frame, "field 'mWeekdaysSwitchFrame'", RelativeLayout.class);
    target.mWeekendsSwitchFrame = Utils.findRequiredViewAsType(source, R.id.basic_ventilation_options_weekends_switch_frame, "field 'mWeekendsSwitchFrame'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWeekdaysSwitchFrame = null;
    target.mWeekendsSwitchFrame = null;

    this.target = null;
  }
}
