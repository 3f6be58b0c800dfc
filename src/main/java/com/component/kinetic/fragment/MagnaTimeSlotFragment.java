/*
 * Base for screens that edit one TimeSlot: start time, end time, days of the week and fan mode.
 * Subclasses hand in the slot with setTimeSlot, and updateUI fills all four views from it once
 * both the slot and the device exist. Each click opens a dialog as a child fragment. The chosen
 * value comes back as a TimeSelectedEvent, DaysSelectedEvent or FanModeSelectedEvent through the
 * base class's EventBus registration. Each handler writes the value into the slot object in place
 * and redraws only the view it affects.
 */
package com.component.kinetic.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.R;
import com.component.kinetic.event.DaysSelectedEvent;
import com.component.kinetic.event.FanModeSelectedEvent;
import com.component.kinetic.event.TimeSelectedEvent;
import com.component.kinetic.fragment.dialogs.SelectDaysOfWeekDialogFragment;
import com.component.kinetic.fragment.dialogs.SelectFanModeDialogFragment;
import com.component.kinetic.model.Days;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.Time;
import com.component.kinetic.model.TimeSlot;

import org.greenrobot.eventbus.Subscribe;

public abstract class MagnaTimeSlotFragment extends BaseMagnaFragment {

    /**
     * These codes tag the time picker so onTimeSelected can tell whether a picked time is the
     * start or the end.
     */
    private static final String REQUEST_CODE_TIME_SLOT_START_TIME = "timeSlotStartTime";
    private static final String REQUEST_CODE_TIME_SLOT_END_TIME = "timeSlotEndTime";

    @BindView(R.id.startTimeButton)
    TextView startTimeView;
    @BindView(R.id.endTimeButton)
    TextView endTimeView;
    @BindView(R.id.modeValue)
    TextView modeValue;
    @BindView(R.id.daysButton)
    TextView daysView;

    /**
     * Null until setTimeSlot; updateUI skips drawing while it is null, but the click and event
     * handlers use it without a check, so it must be set before the user can interact.
     */
    private TimeSlot mTimeSlot;

    protected MagnaTimeSlotFragment(@LayoutRes int layoutId) {
        super(layoutId);
    }

    protected void setTimeSlot(TimeSlot timeSlot) {
        this.mTimeSlot = timeSlot;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        // Views are bound here so they exist before the base class's first updateUI call.
        ButterKnife.bind(this, view);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Nothing is drawn until both the slot and the device are available.
        if (mTimeSlot != null && getDevice() != null) {
            setTimeToTextView(startTimeView, mTimeSlot.getStartTime());
            setTimeToTextView(endTimeView, mTimeSlot.getEndTime());
            updateDaysButton();
            updateModeButton();
        }
    }

    private void updateModeButton() {
        FanMode mode = mTimeSlot.getFanMode();
        if (mode != null) {
            // The known names returned by getFanModeName are replaced with their string resources;
            // any other name is shown as returned.
            String modeVal = getDevice().getFanModeName(getContext(), mode);
            // we need to display mode name in human readable state
            if (modeVal.equals("Off")) {
                modeVal = getResources().getString(R.string.mode_off);
            } else if (modeVal.equals("Normal")) {
                modeVal = getResources().getString(R.string.mode_normal);
            } else if (modeVal.equals("Low")) {
                modeVal = getResources().getString(R.string.mode_low);
            } else if (modeVal.equals("Boost")) {
                modeVal = getResources().getString(R.string.mode_boost);
            } else if (modeVal.equals("Purge")) {
                modeVal = getResources().getString(R.string.mode_purge);
            } else if (modeVal.equals("Maximum")) {
                modeVal = getResources().getString(R.string.mode_maximum);
            }
            modeValue.setText(modeVal);
        }
    }

    @OnClick(R.id.startTimeButton)
    public void onSilentHoursFromClick() {
        pickTime(REQUEST_CODE_TIME_SLOT_START_TIME, mTimeSlot.getStartTime());
    }

    @OnClick(R.id.endTimeButton)
    public void onSilentHoursToClick() {
        pickTime(REQUEST_CODE_TIME_SLOT_END_TIME, mTimeSlot.getEndTime());
    }

    @Subscribe
    public void onTimeSelected(TimeSelectedEvent event) {
        Time time = event.getTime();
        // With no default branch, a time carrying any other request code is ignored, which matters
        // because every registered subscriber of this event type receives it.
        switch (event.getRequestCode()) {
            case REQUEST_CODE_TIME_SLOT_START_TIME:
                mTimeSlot.setStartTime(time);
                setTimeToTextView(startTimeView, time);
                break;
            case REQUEST_CODE_TIME_SLOT_END_TIME:
                mTimeSlot.setEndTime(time);
                setTimeToTextView(endTimeView, time);
                break;
        }
    }

    @OnClick(R.id.modeValue)
    public void selectMode() {
        SelectFanModeDialogFragment
                .create(mTimeSlot.getFanMode())
                .show(getChildFragmentManager(), null);
    }

    @OnClick(R.id.daysButton)
    public void selectDays() {
        SelectDaysOfWeekDialogFragment.create(mTimeSlot.getDays()).show(getChildFragmentManager(), null);
    }

    @Subscribe
    public void onDaysSelected(DaysSelectedEvent event) {
        // The days from the event replace those on the slot, and only the days view is redrawn.
        mTimeSlot.setDays(event.getDays());
        updateDaysButton();
    }

    @Subscribe
    public void onFanModeSelected(FanModeSelectedEvent event) {
        mTimeSlot.setFanMode(event.getFanMode());
        updateModeButton();
    }

    private void updateDaysButton() {
        Days days = mTimeSlot.getDays();
        // Letter i of this string stands for Days.DAYS[i], so the resource needs at least as many
        // characters as Days.DAYS has entries, or substring throws.
        String abbreviation = getString(R.string.days_abbreviation);
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < Days.DAYS.length; i++) {
            if (i > 0) {
                // Three spaces go between letters, so n days give n letters and n−1 gaps, 4n−3
                // characters in all; the last character is always the letter just added.
                text.append("   ");
            }
            text.append(abbreviation.substring(i, i + 1));

            TextAppearanceSpan span;
            int daySelectedStyleRes = days.isDaySelected(Days.DAYS[i]) ? R.style.DaySelected : R.style.DayNotSelected;
            span = new TextAppearanceSpan(getContext(), daySelectedStyleRes);
            // The span covers only that last character, the letter just appended, styled as
            // selected or not selected.
            text.setSpan(span, text.length() - 1, text.length(), 0);
        }
        daysView.setText(text);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retaining the instance keeps this fragment object, and with it the edited mTimeSlot,
        // across configuration changes such as rotation.
        setRetainInstance(true);
    }
}
