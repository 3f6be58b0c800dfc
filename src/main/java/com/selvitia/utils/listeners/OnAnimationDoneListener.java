/*
 * Called once an animation has finished.
 */
package com.selvitia.utils.listeners;

public interface OnAnimationDoneListener {
    void onAnimationDone();
}
