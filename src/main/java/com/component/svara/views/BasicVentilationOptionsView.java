/*
 * Shows two on/off switches, one for weekdays and one for weekends, and turns each user toggle
 * into an event posted on the default EventBus. init inflates the layout, sets it as root view,
 * then creates both SwitchCompat widgets in code and adds them into the two frame layouts. setup
 * must run after init, because it uses those switches. It first applies the initial checked states
 * without emitting events, then attaches listeners that post BasicVentilationWeekDaysChecked or
 * BasicVentilationWeekEndsChecked carrying the new state.
 */
package com.component.svara.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.component.svara.R;
import com.component.svara.events.BasicVentilationWeekDaysChecked;
import com.component.svara.events.BasicVentilationWeekEndsChecked;
import com.selvitia.utils.views.BaseView;

import org.greenrobot.eventbus.EventBus;

/**
 * View that handles to turn ventilation on/off for week days or week ends.
 */
public class BasicVentilationOptionsView extends BaseView {
    /**
     * Container for the weekday switch; the switch is not part of the layout and is only added
     * here by init.
     */
    @BindView(R.id.basic_ventilation_options_weekdays_switch_frame)
    protected RelativeLayout mWeekdaysSwitchFrame;
    @BindView(R.id.basic_ventilation_options_weekends_switch_frame)
    protected RelativeLayout mWeekendsSwitchFrame;

    /**
     * Stays null until init runs, and setup dereferences both switches, so setup must not be
     * called before init.
     */
    private SwitchCompat mWeekdaysSwitch;
    private SwitchCompat mWeekendsSwitch;

    public BasicVentilationOptionsView(Context context) {
        super(context);
    }

    public BasicVentilationOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasicVentilationOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        // Inflated with a null parent, so the next line sets match-parent layout params by hand.
        mRootView = inflate(context, R.layout.basic_ventilation_options_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setRootView(mRootView);

        // Use a ContextWrapper with style theme to change the color of the SwitchCompat widget
        Context wrapper = new ContextThemeWrapper(mContext, R.style.SwitchTheme);

        // Both switches are built with the themed wrapper, so their colors come from
        // R.style.SwitchTheme rather than the base theme.
        mWeekdaysSwitch = new SwitchCompat(wrapper);
        mWeekdaysSwitchFrame.addView(mWeekdaysSwitch);

        mWeekendsSwitch = new SwitchCompat(wrapper);
        mWeekendsSwitchFrame.addView(mWeekendsSwitch);
    }

    /**
     * Setup the week day and week end switches with the correct state
     *
     * @param basicVentilationForWeekDays
     * @param basicVentilationForWeekEnds
     */
    public void setup(
            boolean basicVentilationForWeekDays,
            boolean basicVentilationForWeekEnds) {

        // Listeners are cleared before setChecked so that restoring the given state posts no
        // event; without this, calling setup again would echo the values back as if the user had
        // toggled them.
        mWeekdaysSwitch.setOnCheckedChangeListener(null);
        mWeekendsSwitch.setOnCheckedChangeListener(null);

        mWeekdaysSwitch.setChecked(basicVentilationForWeekDays);
        mWeekendsSwitch.setChecked(basicVentilationForWeekEnds);

        // Each setup call replaces the previous listener rather than adding one, so a toggle still
        // posts exactly one event.
        mWeekdaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBus.getDefault().post(new BasicVentilationWeekDaysChecked(isChecked));
            }
        });

        mWeekendsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventBus.getDefault().post(new BasicVentilationWeekEndsChecked(isChecked));
            }
        });
    }
}
