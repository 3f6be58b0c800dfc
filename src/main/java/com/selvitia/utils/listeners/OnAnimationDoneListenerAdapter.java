/*
 * Adapts Animation.AnimationListener to OnAnimationDoneListener. Start and repeat are ignored, and
 * each end runs every listener given to the constructor.
 */
package com.selvitia.utils.listeners;

import android.view.animation.Animation;

/**
 * Calls its listeners, in order, when the animation ends.
 */
public class OnAnimationDoneListenerAdapter implements Animation.AnimationListener {

    private final OnAnimationDoneListener[] mListeners;

    public OnAnimationDoneListenerAdapter(OnAnimationDoneListener... listeners) {
        mListeners = listeners;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With no listeners passed, the varargs array is empty and this loop does nothing.
        for (OnAnimationDoneListener listener : mListeners) {
            listener.onAnimationDone();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
