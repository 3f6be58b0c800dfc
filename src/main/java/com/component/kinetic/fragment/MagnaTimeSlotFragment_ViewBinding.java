/*
 * Finds the time-slot fragment's four required views in the inflated layout, stores each in the
 * target's field and sends its clicks through a debouncing listener to the matching target method.
 * The binding keeps its own reference to each clicked view so that unbind can detach the listeners
 * after the target's fields are cleared. Call unbind once, when the fragment's view goes away; a
 * second call throws IllegalStateException. Subclass bindings extend this class, and unbind is
 * marked CallSuper so they must chain to it.
 */
package com.component.kinetic.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

/**
 * Binds the time-slot views (start, end, mode, days) and their clicks. Subclass bindings extend it.
 */
public class MagnaTimeSlotFragment_ViewBinding<T extends MagnaTimeSlotFragment> implements Unbinder {
    /**
     * Set to null by unbind; a null target marks the bindings as cleared.
     */
    protected T target;

    private View startTimeButtonView;

    private View endTimeButtonView;

    private View modeValueView;

    private View daysButtonView;

    @UiThread
    public MagnaTimeSlotFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.startTimeButton, "field 'startTimeView' and method 'onSilentHoursFromClick'");
        target.startTimeView = Utils.castView(view, R.id.startTimeButton, "field 'startTimeView'", TextView.class);
        startTimeButtonView = view;
        // DebouncingOnClickListener ignores clicks until the re-enable runnable posted by the
        // first click has run, so a quick double tap calls onSilentHoursFromClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSilentHoursFromClick();
            }
        });
        // The end time button goes to onSilentHoursToClick, as the start button goes to
        // onSilentHoursFromClick.
        view = Utils.findRequiredView(source, R.id.endTimeButton, "field 'endTimeView' and method 'onSilentHoursToClick'");
        target.endTimeView = Utils.castView(view, R.id.endTimeButton, "field 'endTimeView'", TextView.class);
        endTimeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSilentHoursToClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.modeValue, "field 'modeValue' and method 'selectMode'");
        target.modeValue = Utils.castView(view, R.id.modeValue, "field 'modeValue'", TextView.class);
        modeValueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.daysButton, "field 'daysView' and method 'selectDays'");
        target.daysView = Utils.castView(view, R.id.daysButton, "field 'daysView'", TextView.class);
        daysButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectDays();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // After the first unbind the target is null, so a repeated call fails here instead of
        // touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.startTimeView = null;
        target.endTimeView = null;
        target.modeValue = null;
        target.daysView = null;

        // Removing each listener drops the anonymous listener that captured the target, so the
        // views no longer hold the fragment.
        startTimeButtonView.setOnClickListener(null);
        startTimeButtonView = null;
        endTimeButtonView.setOnClickListener(null);
        endTimeButtonView = null;
        modeValueView.setOnClickListener(null);
        modeValueView = null;
        daysButtonView.setOnClickListener(null);
        daysButtonView = null;

        this.target = null;
    }
}
