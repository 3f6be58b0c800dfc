/*
 * Click listener that hands a tap to its BoostButton, which cancels the mode and posts
 * FanMode.OFF.
 */
package com.component.kinetic.view.boostButton;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

  private final BoostButton button;

  CancelClickListener(BoostButton button) {
    this.button = button;
  }

  @Override
  public void onClick(View view) {
    button.onCancelClicked(view);
  }
}
