/*
 * Settings screen for one device: temperature units, device clock, WLAN setup, renaming, switching
 * user type and removing the device. newInstance stores the user type as an ordinal argument, and
 * that argument decides whether the end-user row or the commissioner row is shown. The activity
 * supplies the temperature and mode click listeners when it implements their interfaces; if it
 * does not, those rows do nothing. onViewCreated caches the device, asks it to refresh its state,
 * and shows its unit and clock. The clock is set either through a date picker followed by a time
 * picker or from the phone's current time, and each change goes to the device and redraws the
 * label.
 */
package com.component.kinetic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.activity.AddMagnaActivity;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.fragment.dialogs.MessageDialogFragment;
import com.component.kinetic.listener.OnMagnaSettingsModeClickListener;
import com.component.kinetic.listener.OnMagnaTemperatureSettingsClickListener;
import com.selvitia.module.business.enums.UserType;
import com.selvitia.module.business.managers.TemperatureUnitsConverter;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;
import com.selvitia.utils.utils.RestartApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UserSettingsFragment extends BaseMagnaFragment {
    private static final String TAG = UserSettingsFragment.class.getSimpleName();
    /**
     * Argument key holding the UserType ordinal, read back in setupUserTypeSection.
     */
    private static final String SETTINGS_USER_TYPE = "settings_user_type";

    private OnMagnaTemperatureSettingsClickListener mClickListener;
    private OnMagnaSettingsModeClickListener mModeClickListener;

    @BindView(R.id.currentTemperatureSystem) protected TextView currentTemperatureSystem;
    @BindView(R.id.deviceDateTimeTextView) protected TextView deviceDateTimeTextView;
    @BindView(R.id.commissionerMode) protected ViewGroup commissionerMode;
    @BindView(R.id.userMode) protected ViewGroup userModeLayout;

    /**
     * Set in onViewCreated; the clock, WLAN and delete actions check it and do nothing while it is
     * null.
     */
    private WifiDevice mWifiDevice;

    public UserSettingsFragment() {
        super(R.layout.fragment_settings);
    }

    public static UserSettingsFragment newInstance(UserType userType) {
        UserSettingsFragment userSettingsFragment = new UserSettingsFragment();
        Bundle arguments = new Bundle();
        // The ordinal, not the name, is stored, and setupUserTypeSection compares it against
        // ordinals again.
        arguments.putInt(SETTINGS_USER_TYPE, userType.ordinal());
        userSettingsFragment.setArguments(arguments);
        return userSettingsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Either interface is optional; a listener left null makes its rows do nothing when
        // clicked.
        if (activity instanceof OnMagnaTemperatureSettingsClickListener) {
            mClickListener = (OnMagnaTemperatureSettingsClickListener) activity;
        }
        if (activity instanceof OnMagnaSettingsModeClickListener) {
            mModeClickListener = (OnMagnaSettingsModeClickListener) activity;
        }
    }

    @OnClick(R.id.autoSynxDateAndTime)
    public void onAutoSynxDateAndTimeClicked() {
        autoSynxDateAndTime();
    }

    @OnClick(R.id.modifyWlanSettings)
    public void onModifyWlanSettingsClicked() {
        showModifyWlanSettings();
    }

    @OnClick(R.id.commissionerMode)
    public void onCommissionerModeClicked() {
        if (mModeClickListener != null) {
            mModeClickListener.onMagnaModeClicked(UserType.COMMISSIONER);
        }
    }

    @OnClick(R.id.temperatureSystem)
    public void onTemperatureSystemClicked() {
        showTemperatureSystem();
    }

    /**
     * The current-unit label and the row title both open the same temperature settings.
     */
    @OnClick(R.id.currentTemperatureSystem)
    public void onCurrentTemperatureSystemClicked() {
        showTemperatureSystem();
    }

    private void showTemperatureSystem() {
        if (mClickListener != null) {
            mClickListener.onMagnaTemperatureSettingsClicked();
        }
    }

    @OnClick(R.id.userMode)
    public void onUserModeClicked() {
        if (mModeClickListener != null) {
            mModeClickListener.onMagnaModeClicked(UserType.END_USER);
        }
    }

    @OnClick(R.id.renameDevice)
    public void onRenameDeviceClicked() {
        // Without a device, the rename option does nothing.
        if (getDevice() != null) {
            ChangeDeviceNameDialog changeDeviceNameDialog = new ChangeDeviceNameDialog();
            changeDeviceNameDialog.setOldName(getDevice().getDeviceInfo().getDisplayName());
            changeDeviceNameDialog.show(getActivity().getSupportFragmentManager(), ChangeDeviceNameDialog.TAG);
        }
    }

    @OnClick(R.id.deviceDateTimeTextView)
    public void onDeviceDateTimeTextViewClicked() {
        showDiteTimeDialog();
    }

    @OnClick(R.id.deteteProductTextView)
    public void onDeteteProductTextViewClicked() {
        if (mWifiDevice != null) {
            showDeleteProductDialog();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setupUserTypeSection, which reads the two row layouts.
        ButterKnife.bind(this, view);
        setupUserTypeSection();
        // Cached once here; the later actions use this field, while renaming and the device info
        // extra in the WLAN intent read getDevice() again.
        mWifiDevice = getDevice();
        if (mWifiDevice != null) {
            currentTemperatureSystem.setText(TemperatureUnitsConverter.getFullTemperatureType(
                    mWifiDevice.getDeviceInfo().getTemperatureFormat(), getResources()));
            // The label below is filled from the calendar the device holds at this moment and
            // keeps its layout text when that calendar is null.
            mWifiDevice.updateState();
            updateCurrentDeviceTime(mWifiDevice);
        }
    }

    private void setupUserTypeSection() {
        // Without arguments the commissioner row is shown; a stored END_USER shows only the user
        // row, and any value matching neither type hides both.
        int type = UserType.COMMISSIONER.ordinal();
        if (getArguments() != null) {
            type = getArguments().getInt(SETTINGS_USER_TYPE);
        }
        // Both rows must be bound; otherwise their visibility stays as the layout defines it.
        if (userModeLayout != null && commissionerMode != null) {
            userModeLayout.setVisibility(type == UserType.END_USER.ordinal() ? View.VISIBLE : View.GONE);
            commissionerMode.setVisibility(type == UserType.COMMISSIONER.ordinal() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateCurrentDeviceTime(WifiDevice wifiDevice) {
        // The pattern gives a four-digit year, the month abbreviated in the default locale, the
        // day, and a 24-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm", Locale.getDefault());
        if (wifiDevice.getCalendar() != null) {
            deviceDateTimeTextView.setText(dateFormat.format(wifiDevice.getCalendar().getTime()));
        }
    }

    private void setupNewTime(WifiDevice wifiDevice, Calendar calendar) {
        if (wifiDevice != null) {
            // The calendar is both stored on the device object and passed to setupCalendar, and
            // then the label is redrawn from getCalendar().
            wifiDevice.setCalendar(calendar);
            wifiDevice.setupCalendar(calendar);
            updateCurrentDeviceTime(wifiDevice);
        }
    }

    private void showDiteTimeDialog() {
        // The pickers start from the device's calendar, so they wait until the device has one.
        if (mWifiDevice != null && mWifiDevice.getCalendar() != null) {
            showDateDialog();
        }
    }

    private void showDateDialog() {
        mWifiDevice.getCalendar().get(Calendar.HOUR_OF_DAY);
        // The date callback calls set on this same Calendar instance and hands it to setupNewTime,
        // so the time picker that follows opens from the picked date.
        Calendar mCurrentDate = mWifiDevice.getCalendar();
        int mYear = mCurrentDate.get(Calendar.YEAR);
        int mMonth = mCurrentDate.get(Calendar.MONTH);
        int mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);

        // After the date is picked, the time picker follows
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(),
                (picker, year, monthOfYear, dayOfMonth) -> {
                    if (picker.isShown()) {
                        // This set call changes only the date fields, so picking a date alone does
                        // not move the time of day.
                        mCurrentDate.set(year, monthOfYear, dayOfMonth);
                        setupNewTime(mWifiDevice, mCurrentDate);
                        showTimeDialog(mWifiDevice);
                    }
                },
                mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    private void showTimeDialog(WifiDevice wifiDevice) {
        Calendar mCurrentTime = wifiDevice.getCalendar();
        // Date fields are read before the dialog so the callback keeps them and replaces only the
        // hour and minute; picking 14 and 5 gives set(year, month, day, 14, 5) and leaves the
        // seconds unchanged.
        int mHour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
        int mMinute = mCurrentTime.get(Calendar.MINUTE);

        int mYear = mCurrentTime.get(Calendar.YEAR);
        int mMonth = mCurrentTime.get(Calendar.MONTH);
        int mDay = mCurrentTime.get(Calendar.DAY_OF_MONTH);

        // The final true argument selects the 24-hour picker.
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                getActivity(),
                (picker, hourOfDay, minute) -> {
                    if (picker.isShown()) {
                        mCurrentTime.set(mYear, mMonth, mDay, hourOfDay, minute);
                        setupNewTime(wifiDevice, mCurrentTime);
                    }
                },
                mHour, mMinute, true);
        timePickerDialog.show();
    }

    private void autoSynxDateAndTime() {
        if (mWifiDevice != null) {
            // Calendar.getInstance() is the phone's current time in its default zone, sent to the
            // device as it is.
            setupNewTime(mWifiDevice, Calendar.getInstance());
        }
    }

    private void showModifyWlanSettings() {
        if (mWifiDevice != null) {
            Intent intent = new Intent(getActivity(), AddMagnaActivity.class);
            // The extras name the device, request the WLAN-only setup mode and pass the device
            // info object to AddMagnaActivity.
            intent.putExtra("deviceId", mWifiDevice.getDeviceInfo().getDeviceId());
            intent.putExtra("setupModeKey", "setupModeOnlyWanKey");
            intent.putExtra("wifiDeviceInfoKey", getDevice().getDeviceInfo());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    private void showDeleteProductDialog() {
        // Both buttons share listeners built by setupDialogClickListener, which tells them apart
        // by the which code.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setMessage(getString(R.string.settings_magna_delete_question))
                .setPositiveButton(R.string.simple_yes, setupDialogClickListener())
                .setNegativeButton(R.string.simple_no, setupDialogClickListener());
        AlertDialog dialog = builder.create();
        dialog.show();
        // Runs after show(), resizing the window of the dialog already on screen.
        enhanceDialogView(dialog);
    }

    private DialogInterface.OnClickListener setupDialogClickListener() {
        return (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The stored row id is looked up from the device's own id; this relies on
                    // mWifiDevice, which was checked before the dialog opened.
                    String deletedDeviceId = KineticDatabaseStorage.getInstance(getActivity())
                            .getIdByDeviceId(mWifiDevice.getDeviceInfo().getDeviceId());
                    // Success restarts the application; failure shows a message dialog and logs
                    // the error.
                    KineticDatabaseStorage.getInstance(getActivity())
                            .deleteAddedDevice(deletedDeviceId,
                                    () -> new RestartApplication().restart(getActivity()),
                                    error -> {
                                        MessageDialogFragment.create(R.string.settings_magna_failed_delete)
                                                .show(getActivity().getSupportFragmentManager(), null);
                                        Log.e(UserSettingsFragment.class.getName(), "showDeleteProductDialog", error);
                                    });
                    break;
                // No does nothing beyond the dialog's own dismissal.
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
    }

    private void enhanceDialogView(AlertDialog dialog) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        if (dialog.getWindow() != null) {
            // Width is six sevenths of the screen by integer division: 1080 pixels gives 6480 / 7
            // = 925.
            dialog.getWindow().setLayout((width * 6) / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
