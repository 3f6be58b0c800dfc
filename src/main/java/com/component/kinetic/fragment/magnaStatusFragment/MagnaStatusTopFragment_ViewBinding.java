/*
 * Finds the status top's required mode name TextView, ViewPager and CircleIndicator and stores
 * them in the target. No clicks are bound, so unbind only clears the three fields and the target.
 * A second unbind throws IllegalStateException.
 */
package com.component.kinetic.fragment.magnaStatusFragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.kinetic.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * Binds the current mode name, the mode pager and its indicator.
 */
public class MagnaStatusTopFragment_ViewBinding<T extends MagnaStatusTopFragment> implements Unbinder {
    protected T target;

    /**
     * The target is not final here because no listener captures it.
     */
    @UiThread
    public MagnaStatusTopFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.currentModeNameView = Utils.findRequiredViewAsType(source, R.id.currentModeName, "field 'currentModeNameView'", TextView.class);
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.currentModeNameView = null;
        target.pager = null;
        target.indicator = null;

        this.target = null;
    }
}
