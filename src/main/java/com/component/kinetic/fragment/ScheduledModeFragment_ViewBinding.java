/*
 * Connects ScheduledModeFragment to its layout: the constructor fills the delete button and
 * separator fields and sends delete-button clicks to deleteSchedule, and unbind clears them after
 * the parent binding.
 */
package com.component.kinetic.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

public class ScheduledModeFragment_ViewBinding<T extends ScheduledModeFragment> extends MagnaTimeSlotFragment_ViewBinding<T> {
    private View deleteButtonView;

    @UiThread
    public ScheduledModeFragment_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        // findRequiredView fails with this description if the layout lacks the view.
        view = Utils.findRequiredView(source, R.id.deleteButton, "field 'deleteButton' and method 'deleteSchedule'");
        target.deleteButton = view;
        deleteButtonView = view;
        // The debouncing listener ignores a click that follows too quickly on an earlier one, so a
        // double tap does not open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteSchedule();
            }
        });
        target.deleteButtonSeparator = Utils.findRequiredView(source, R.id.deleteButtonSeparator, "field 'deleteButtonSeparator'");
    }

    @Override
    public void unbind() {
        // Captured before super.unbind() so the fields below are cleared through this local.
        T target = this.target;

        super.unbind();

        target.deleteButton = null;
        target.deleteButtonSeparator = null;

        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
