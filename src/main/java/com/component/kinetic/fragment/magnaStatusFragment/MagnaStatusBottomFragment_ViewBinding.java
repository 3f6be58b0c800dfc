/*
 * Binds the scheduled-mode list and the summer bypass click to a MagnaStatusBottomFragment, on top
 * of the time-slot bindings of the superclass. Unbind releases them.
 */
package com.component.kinetic.fragment.magnaStatusFragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;
import com.component.kinetic.fragment.MagnaTimeSlotFragment_ViewBinding;
import com.component.kinetic.view.ScheduledModeList;

public class MagnaStatusBottomFragment_ViewBinding<T extends MagnaStatusBottomFragment> extends MagnaTimeSlotFragment_ViewBinding<T>  {

    @UiThread
    public MagnaStatusBottomFragment_ViewBinding(T target, View source) {
        super(target, source);
        // Throws with the quoted description if the layout lacks this view.
        target.scheduledModesView = Utils.findRequiredViewAsType(source, R.id.scheduledModes, "field 'scheduledModesView'", ScheduledModeList.class);
        view = Utils.findRequiredView(source, R.id.summerBypass, "method 'showSummerBypass'");
        // The debouncing listener ignores further clicks in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showSummerBypass();
            }
        });
    }

    private View view;

    @Override
    public void unbind() {
        // Read before super.unbind, which clears the shared target reference.
        T target = this.target;
        super.unbind();
        target.scheduledModesView = null;
        view.setOnClickListener(null);
        view = null;
    }
}
