/*
 * Lets the user choose the display unit (percentage, RPM or LPS) and start the reset values,
 * reset, delete and rename actions. The unit is kept as an integer code 0, 1 or 2 in
 * SvaraDatabaseStorage. onAttachedToWindow reads that code and checks the matching radio button,
 * while the group listener set in init maps each selection back to a code, posts
 * SelectedUnitChangedEvent and saves it. The reset values, reset and delete actions each ask for
 * confirmation first and post their event only on yes; rename posts at once.
 */
package com.component.svara.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.component.svara.R;
import com.component.svara.SvaraDatabaseStorage;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.DeleteEvent;
import com.component.svara.events.ResetEvent;
import com.component.svara.events.ResetValuesEvent;
import com.component.svara.events.SelectedUnitChangedEvent;
import com.selvitia.utils.utils.SDKResourceHelper;
import com.selvitia.utils.views.BaseView;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles settings of the SDK and the device.
 * Things like changing units and renaming device.
 */
public class DeviceSettingsView extends BaseView {
    @BindView(R.id.device_display_settings_radiogroup)
    protected RadioGroup mUnitsRadioGroup;
    @BindView(R.id.show_percentage)
    protected RadioButton mShowPercentageRadioButton;
    @BindView(R.id.show_rpm)
    protected RadioButton mShowRpmRadioButton;
    @BindView(R.id.show_lps)
    protected RadioButton mShowLpsRadioButton;

    public DeviceSettingsView(Context context) {
        super(context);
    }

    public DeviceSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        mContext = context;
        mRootView = inflate(context, R.layout.device_settings_view, null);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setRootView(mRootView);

        // setupRadioButtonDrawable is called once per button, so each button gets its own
        // accent-tinted drawable.
        mShowPercentageRadioButton.setButtonDrawable(setupRadioButtonDrawable());
        mShowRpmRadioButton.setButtonDrawable(setupRadioButtonDrawable());
        mShowLpsRadioButton.setButtonDrawable(setupRadioButtonDrawable());
        // Set after the drawables so that every later check, including the one in
        // onAttachedToWindow, goes through onUnitSelected.
        mUnitsRadioGroup.setOnCheckedChangeListener(this::onUnitSelected);
    }

    /**
     * Maps the checked id to a unit code: show_rpm gives 1, show_lps gives 2, and any other id,
     * show_percentage included, gives 0. For example, checking show_lps posts
     * SelectedUnitChangedEvent(2) and then stores 2. The event is posted before the value is
     * saved.
     */
    void onUnitSelected(RadioGroup radioGroup, int checkedId) {
        // Assume unit percent if not LPS or RPM
        int unit = 0;

        if (checkedId == R.id.show_rpm) {
            unit = 1;
        } else if (checkedId == R.id.show_lps) {
            unit = 2;
        }

        // Broadcast the change so views can update themselves
        EventBus.getDefault().post(new SelectedUnitChangedEvent(unit));

        // Save the selected unit
        SvaraDatabaseStorage.getInstance(mContext).setActiveUnit(unit);
    }

    @NonNull
    private Drawable setupRadioButtonDrawable() {
        Drawable drawable = SDKResourceHelper.getDrawable(mContext, R.drawable.radio_button);

        // SRC_ATOP keeps the drawable's own shape and alpha and paints the accent color over its
        // visible pixels.
        drawable.setColorFilter(
                SDKResourceHelper.getColor(getContext(), R.color.colorAccent),
                PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }

    @Override
    protected void onAttachedToWindow() {
        int activeUnit = SvaraDatabaseStorage.getInstance(mContext).getActiveUnit();

        // RadioGroup.check fires the listener when it changes the selection, so on attach the
        // stored unit is posted again and saved again. Any code other than 0, 1 or 2 leaves the
        // group unchanged.
        switch (activeUnit) {
            case 1:
                mUnitsRadioGroup.check(R.id.show_rpm);
                break;

            case 2:
                mUnitsRadioGroup.check(R.id.show_lps);
                break;

            case 0:
                mUnitsRadioGroup.check(R.id.show_percentage);
                break;

            default:
                // Do nothing
                break;
        }

        super.onAttachedToWindow();
    }

    @OnClick(R.id.device_settings_reset_values_button)
    public void onResetValuesButtonClick() {
        // Non-cancelable, so the dialog closes only through yes or no; ResetValuesEvent is posted
        // only from the yes button.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.are_you_sure_you_want_to_reset_mode_values)
                .setPositiveButton(R.string.simple_yes, (dialog, which) -> EventBus.getDefault().post(new ResetValuesEvent()))
                .setNegativeButton(R.string.simple_no, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    /**
     * Same confirm-then-post flow as reset values, posting ResetEvent on yes.
     */
    @OnClick(R.id.device_settings_reset_button)
    public void onResetButtonClick() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.are_you_sure_you_want_to_reset_device)
                .setPositiveButton(R.string.simple_yes, (dialog, which) -> EventBus.getDefault().post(new ResetEvent()))
                .setNegativeButton(R.string.simple_no, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    /**
     * Same confirm-then-post flow, posting DeleteEvent on yes.
     */
    @OnClick(R.id.device_settings_delete_button)
    public void onDeleteButtonClick() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.are_you_sure_you_want_to_delete_device)
                .setPositiveButton(R.string.simple_yes, (dialog, which) -> EventBus.getDefault().post(new DeleteEvent()))
                .setNegativeButton(R.string.simple_no, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    @OnClick(R.id.device_settings_change_name_button)
    public void onChangeNameClick() {
        // No confirmation here; the event is posted as soon as the button is clicked.
        EventBus.getDefault().post(new ChangeNameClickedEvent());
    }
}
