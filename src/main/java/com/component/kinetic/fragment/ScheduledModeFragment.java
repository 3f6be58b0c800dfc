/*
 * Edits or creates one scheduled fan mode for the connected device. Only the index from
 * setScheduledMode is kept, and onAttach uses it to fetch the device's stored schedule. If the
 * device has none, onAttach builds a new schedule with the default fan mode and switches the
 * screen to add mode. The resulting object goes to the time-slot base class through setTimeSlot.
 * The save menu item checks it and sends it to the activity's device as an update or an addition,
 * while deletion waits for a confirmation event before removing it.
 */
package com.component.kinetic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.ActionConfirmedEvent;
import com.component.kinetic.fragment.dialogs.ConfirmationDialogFragment;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.ScheduledMode;

import org.greenrobot.eventbus.Subscribe;

public class ScheduledModeFragment extends MagnaTimeSlotFragment {

    /**
     * Fan mode given to a schedule created in add mode.
     */
    private static final FanMode DEFAULT_FAN_MODE = FanMode.USER2;

    @BindView(R.id.deleteButton)
    View deleteButton;
    @BindView(R.id.deleteButtonSeparator)
    View deleteButtonSeparator;

    private ScheduledMode scheduledMode;

    /**
     * Index that onAttach looks up on the device; it is -1 when setScheduledMode received null and
     * 0 if setScheduledMode was never called.
     */
    private int scheduledModeIndex;

    /**
     * Starts true and is cleared only when onAttach finds no stored schedule for the index; it
     * decides between update and add on save and whether the delete row is shown.
     */
    private boolean inEditMode = true;

    public ScheduledModeFragment() {
        super(R.layout.fragment_scheduled_mode);
        setHasOptionsMenu(true);
    }

    public void setScheduledMode(ScheduledMode scheduledMode) {
        scheduledModeIndex = scheduledMode == null ? -1 : scheduledMode.getIndex();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retaining the instance keeps scheduledModeIndex across activity recreation, so the next
        // onAttach looks up the same schedule again.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a device nothing is built, and scheduledMode stays null.
        if (getDevice() != null) {
            ScheduledMode baseScheduledMode = getDevice().getScheduledModeWithIndex(scheduledModeIndex);
            if (baseScheduledMode == null) {
                scheduledMode = new ScheduledMode(DEFAULT_FAN_MODE);
                inEditMode = false;
            } else {
                scheduledMode = new ScheduledMode(baseScheduledMode);
            }
            setTimeSlot(scheduledMode);
        }
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        ButterKnife.bind(this, view);
        int visibility = inEditMode ? View.VISIBLE : View.GONE;
        deleteButton.setVisibility(visibility);
        deleteButtonSeparator.setVisibility(visibility);
    }

    private void save() {
        // Checks run in order: both times set, times different, at least one day selected; the
        // first failure shows its message and nothing is sent.
        if (scheduledMode.getStartTime() != null && scheduledMode.getEndTime() != null) {
            if (scheduledMode.getStartTime().equals(scheduledMode.getEndTime())) {
                showToast(R.string.scheduled_mode_equal_time_selected_message);
            } else if (!scheduledMode.getDays().isAnyDaySelected()) {
                showToast(R.string.scheduled_mode_no_days_selected_message);
            } else {
                WifiDevice device = ((MagnaControlActivity)getActivity()).getWifiDevice();
                if (inEditMode) {
                    device.updateScheduledMode(scheduledMode);
                } else {
                    device.addScheduleMode(scheduledMode);
                }
                // The screen is left only after a send; a failed check keeps the user here to
                // correct the schedule.
                getActivity().onBackPressed();
            }
        } else {
            showToast(R.string.scheduled_mode_time_not_set_message);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.scheduled_mode, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The settings item may be absent from this menu, so it is hidden only when found.
        MenuItem settings = menu.findItem(R.id.settings);
        if (settings != null) {
            settings.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.save) {
            save();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @OnClick(R.id.deleteButton)
    public void deleteSchedule(){
        // Only opens the dialog; the deletion itself happens in onDeletionConfirmed when the
        // confirmation event arrives.
        ConfirmationDialogFragment.create(R.string.scheduled_mode_confirm_deletion)
                .show(getChildFragmentManager(), null);
    }

    /**
     * Acts on any ActionConfirmedEvent delivered here, removing the current schedule from the
     * activity's device and then going back.
     */
    @Subscribe
    public void onDeletionConfirmed(ActionConfirmedEvent event){
        ((MagnaControlActivity)getActivity()).getWifiDevice().deleteScheduledMode(scheduledMode);
        getActivity().onBackPressed();
    }
}
