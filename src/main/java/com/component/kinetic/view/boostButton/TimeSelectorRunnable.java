/*
 * Runnable that starts the BoostButton time buttons' spread-from-centre animation when it runs.
 */
package com.component.kinetic.view.boostButton;

final class TimeSelectorRunnable implements Runnable {

  private final BoostButton button;

  TimeSelectorRunnable(BoostButton button) {
    this.button = button;
  }

  @Override
  public void run() {
    button.onTimeSelectorPosted();
  }
}
