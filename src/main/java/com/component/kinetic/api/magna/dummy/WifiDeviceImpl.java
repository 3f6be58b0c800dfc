/*
 * Models a device's readings and settings in memory. The constructor seeds temperatures, flows,
 * humidity, fan-mode airflows, schedules, silent hours and summer-bypass values, then starts a
 * Repeater that calls notifyAboutChanges. switchToMode records a mode, a start time and a boost
 * length, and updateState counts that length down and returns to NORMAL when it runs out. Most
 * write and commissioning hooks do nothing. disconnect stops the repeater and makes isConnected
 * report false.
 */
package com.component.kinetic.api.magna.dummy;

import android.os.SystemClock;

import com.component.kinetic.api.SummerBypass;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.MagnaChangedVarsEvent;
import com.component.kinetic.event.MagnaUpdateUIEvent;
import com.component.kinetic.model.Days;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.FanModeSettings;
import com.component.kinetic.model.ScheduledMode;
import com.component.kinetic.model.Time;
import com.component.kinetic.model.TimeSlot;
import com.component.kinetic.model.WifiAccessPoint;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.utils.Repeater;
import com.selvitia.utils.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WifiDeviceImpl extends WifiDevice {

    private static final double DEFAULT_EXTRACT_TEMPERATURE = 20;
    private static final double DEFAULT_OUTDOOR_TEMPERATURE = 16;
    private static final double DEFAULT_SUPPLY_TEMPERATURE = 16;
    private static final double DEFAULT_FILTER_HOURS_REMAINING = 1000;
    private static final double DEFAULT_SERVICE_HOURS_REMAINING = 30;
    private static final String DEFAULT_SERVICE_PHONE = "12345678";
    private static final double DEFAULT_BYPASS = 0.0;
    private static final String DEFAULT_MACHINE_STATUS = "Normal";
    private static final int DEFAULT_SUMMER_BYPASS_GO_TO_MODE = 1;
    private static final String DEFAULT_SUMMER_BYPASS_SET_BYPASS_MODE = "default";

    private static final FanModeSettings DEFAULT_SETTINGS_NORMAL = new FanModeSettings(5, 0);
    private static final FanModeSettings DEFAULT_SETTINGS_USER1 = new FanModeSettings(20, 20);
    private static final FanModeSettings DEFAULT_SETTINGS_USER2 = new FanModeSettings(30, 50);
    private static final FanModeSettings DEFAULT_SETTINGS_USER3 = new FanModeSettings(50, 100);

    /**
     * Three preset schedules with ids 0, 1 and 2, well under the cap of 30 set in the constructor.
     */
    private static final List<ScheduledMode> DEFAULT_SCHEDULED_MODES = Arrays.asList(
            new ScheduledMode(0, FanMode.USER2, new Time(11, 0), new Time(12, 0), Days.allDays()),
            new ScheduledMode(1, FanMode.USER3, new Time(12, 0), new Time(13, 0), new Days(Days.MONDAY + Days.FRIDAY)),
            new ScheduledMode(2, FanMode.USER1, new Time(21, 0), new Time(22, 0), new Days(Days.WEDNESDAY))
    );

    private static final TimeSlot DEFAULT_SILENT_HOURS = new TimeSlot(
            FanMode.NORMAL, new Time(0, 0), new Time(6, 0), Days.allDays());

    private static final int MAX_SCHEDULED_MODES_NUMBER = 30;

    private static final Integer DEFAULT_PIN = 0;
    private static final Double DEFAULT_SUPPLY_FLOW = 0.5;
    private static final Double DEFAULT_EXTRACT_FLOW = null;
    private static final Double DEFAULT_EXHAUSTED_TEMPERATURE = null;
    private static final Double DEFAULT_INTAKE_HUMIDITY = 50.0;
    private static final Double DEFAULT_EXTRACT_HUMIDITY = null;

    private static final long MINUTE_IN_SECONDS = 60L;
    /**
     * Realtime in milliseconds at the last switchToMode call, the base for the boost countdown.
     */
    private long mFanModeStarted;

    private boolean mDisconnected;

    public WifiDeviceImpl(final WifiDeviceInfo deviceInfo) {
        super(deviceInfo);
        updateSilentHours(DEFAULT_SILENT_HOURS);
        // Copied because Arrays.asList gives a fixed-size list shared by every instance; each
        // device gets its own resizable one.
        setScheduledModes(new ArrayList<>(DEFAULT_SCHEDULED_MODES));
        setMaxScheduledModesNumber(MAX_SCHEDULED_MODES_NUMBER);
        setOutdoorTemperature(DEFAULT_OUTDOOR_TEMPERATURE);
        setSupplyTemperature(DEFAULT_SUPPLY_TEMPERATURE);
        setExtractTemperature(DEFAULT_EXTRACT_TEMPERATURE);
        setCurrentFanMode(FanMode.NORMAL);
        setFanModeSettings(FanMode.NORMAL, DEFAULT_SETTINGS_NORMAL);
        setFanModeSettings(FanMode.USER1, DEFAULT_SETTINGS_USER1);
        setFanModeSettings(FanMode.USER2, DEFAULT_SETTINGS_USER2);
        setFanModeSettings(FanMode.USER3, DEFAULT_SETTINGS_USER3);
        setFilterHoursRemaining(DEFAULT_FILTER_HOURS_REMAINING);
        setServiceHoursRemaining(DEFAULT_SERVICE_HOURS_REMAINING);
        setServicePhone(DEFAULT_SERVICE_PHONE);
        setPin(DEFAULT_PIN);
        setSupplyFlow(DEFAULT_SUPPLY_FLOW);
        setExtractFlow(DEFAULT_EXTRACT_FLOW);
        setExhaustTemperature(DEFAULT_EXHAUSTED_TEMPERATURE);
        setIntakeHumidity(DEFAULT_INTAKE_HUMIDITY);
        setExtractHumidity(DEFAULT_EXTRACT_HUMIDITY);

        final SummerBypass summerBypass = new SummerBypass();
        // In tenths of a degree, as the unit sends them: 40.0 and 5.0.
        summerBypass.setIndoorTemperature(400.0);
        summerBypass.setOutdoorTemperature(50.0);
        summerBypass.setGoToMode(DEFAULT_SUMMER_BYPASS_GO_TO_MODE);
        summerBypass.setBypassMode(DEFAULT_SUMMER_BYPASS_SET_BYPASS_MODE);
        summerBypass.setBypass(DEFAULT_BYPASS);
        summerBypass.setMachineStatus(DEFAULT_MACHINE_STATUS);

        setSummerBypass(summerBypass);

        // updateRepeater is declared below, but field initializers run before the constructor
        // body, so it is already built here.
        updateRepeater.start();
    }

    @Override
    public void disconnect() {
        // Nothing clears this flag, so once disconnected a device stays so; the repeater stops
        // posting change events.
        mDisconnected = true;
        updateRepeater.stop();
    }

    @Override
    public void writeWifiConfig(final WifiAccessPoint accessPoint, final Runnable onSuccess, final Runnable onError) {
        // The access point is not used; onSuccess always follows about one second later.
        ThreadUtils.getMainThreadHandler().postDelayed(onSuccess, 1000);
    }

    @Override
    public void updateState() {
        long requestedBoostSeconds = getRequestedBoostSeconds();
        // With no boost requested (0) the mode is left as is, but the UI refresh event below is
        // still posted.
        if (requestedBoostSeconds > 0) {
            // Partial seconds round up: a 300 s boost checked 1,200 ms after it started gives
            // elapsed 2 and remaining 298.
            long elapsedSeconds = (long) Math.ceil(
                    (SystemClock.elapsedRealtime() - mFanModeStarted) / 1000.);
            long remainingSeconds = requestedBoostSeconds - elapsedSeconds;
            // Once elapsed reaches the requested length (300 s here), the else branch ends the
            // boost.
            if (remainingSeconds > 0) {
                setRemainingBoostSeconds(remainingSeconds);
            } else {
                // Zeroing the request stops later calls from counting down again, and the override
                // values set in switchToMode are reset to UNKNOWN and source 0.
                setRequestedBoostSeconds(0);
                setCurrentFanMode(FanMode.NORMAL);
                setOverrideFanMode(FanMode.UNKNOWN);
                setOverrideSource(0);
            }
        }
        EventBus.getDefault().post(new MagnaUpdateUIEvent());
    }

    @Override
    public void switchToMode(final FanMode fanMode, final int minutes) {
        setCurrentFanMode(fanMode);
        // The running mode as requested over Wi-Fi (source 1), as the screens read it.
        setOverrideFanMode(fanMode);
        setOverrideSource(1);
        // elapsedRealtime does not follow wall-clock changes, so the countdown in updateState is
        // unaffected by the user changing the time.
        mFanModeStarted = SystemClock.elapsedRealtime();
        // Computed in long, e.g. 15 minutes gives 900 s; with 0 minutes nothing counts down and
        // the mode stays until switched again.
        setRequestedBoostSeconds(minutes * MINUTE_IN_SECONDS);
        EventBus.getDefault().post(new MagnaChangedVarsEvent());
    }

    /**
     * Like the other empty overrides below, this sends nothing, so changes live only in this
     * object's fields.
     */
    @Override
    protected void writeFanModeAirflowSettings(final FanMode fanMode) {
    }

    @Override
    public void applyCommissionAirflowsToMode(final FanMode fanMode) {
    }

    @Override
    public void requestCommissionerMode() {
    }

    @Override
    public void stopCommissionerMode() {
    }

    @Override
    public void startFanModeAsCommissioner(final FanMode fanMode) {
    }

    @Override
    protected void saveSilentHours() {
    }

    @Override
    protected void writeScheduledMode(final ScheduledMode scheduledMode) {
    }

    @Override
    protected void clearScheduledMode(final int id) {
    }

    @Override
    public void prepareFilterReplacing() {
    }

    @Override
    public void resetFilter() {
    }

    @Override
    public boolean isConnected() {
        // True from construction until disconnect is called.
        return !mDisconnected;
    }

    @Override
    public void setupCalendar(final Calendar calendar) {
    }

    @Override
    public void setupSummerBypass(final SummerBypass summerBypass) {
    }

    /**
     * Called by updateRepeater; it posts the same event that switchToMode posts after a mode
     * change.
     */
    final void notifyAboutChanges() {
        EventBus.getDefault().post(new MagnaChangedVarsEvent());
    }

    /**
     * Built with the method reference and 1000, and started and stopped by the constructor and
     * disconnect.
     */
    private final Repeater updateRepeater = new Repeater(this::notifyAboutChanges, 1000);

}
