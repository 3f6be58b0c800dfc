/*
 * Holds the app-side state of a Wi-Fi ventilation device: readings, per-fan-mode settings, silent
 * hours and a numbered list of scheduled modes. Abstract hooks let subclasses do the device input
 * and output. Subclasses push received values in through the protected setters. The public
 * mutators change the local copy and then call the matching abstract write method. Schedule edits
 * run under this object's monitor and keep each entry's index equal to its list position. They
 * write entries that moved and clear slots that were freed.
 */
package com.component.kinetic.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.FanModeSettings;
import com.component.kinetic.model.ScheduledMode;
import com.component.kinetic.model.TimeSlot;
import com.component.kinetic.model.WifiAccessPoint;
import com.component.kinetic.model.WifiDeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WifiDevice {
    /**
     * The constructor puts one entry for every FanMode value, so a lookup finds a settings object
     * unless setFanModeSettings later stores null.
     */
    private final Map<FanMode, FanModeSettings> mFanModeSettings = new HashMap<>();

    /**
     * A single instance for the object's lifetime. updateSilentHours copies into it instead of
     * replacing it, so the listener set in the constructor and references returned by
     * getSilentHours stay attached.
     */
    private final TimeSlot mSilentHours = new TimeSlot(FanMode.OFF);
    private long mCurrentTime;
    private long mRemainingBoostSeconds;
    private long mRequestedBoostSeconds;
    private double mStepSize;
    private double mMinScaled;
    private double mMaxScaled;
    private double mAirflowExhaust;
    private double mAirflowSupply;
    private double mFilterHoursRemaining;
    private double mServiceHoursRemaining;
    private boolean mSwitchingMode;
    private int mMaxScheduledModesNumber;
    private String mAirflowUnits;
    private SummerBypass mSummerBypass;
    /**
     * setScheduledModes swaps in the caller's list itself, and later add and delete calls mutate
     * that list.
     */
    private List<ScheduledMode> mScheduledModes = new ArrayList<>();
    private Double mSupplyTemperature;
    private Double mExtractTemperature;
    private Double mOutdoorTemperature;
    private FanMode mCurrentFanMode = FanMode.UNKNOWN;
    private FanMode mOverrideFanMode = FanMode.UNKNOWN;
    /**
     * Only the value 1 is meaningful here; isOverrideSourceWiFi treats every other value,
     * including the initial 0, as not Wi-Fi.
     */
    private int mOverrideSource = 0;
    private int mConnectionType = 0;
    private Calendar mCalendar;
    private String mServicePhone;
    private String mDisplayName;
    private Integer mPin;
    private Double mSupplyFlow;
    private Double mExtractFlow;
    private Double mExhaustTemperature;
    private Double mIntakeHumidity;
    private Double mExtractHumidity;

    private final WifiDeviceInfo mDeviceInfo;

    protected WifiDevice(WifiDeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        for (FanMode fanMode : FanMode.values()) {
            mFanModeSettings.put(fanMode, new FanModeSettings());
        }
        // Routes the TimeSlot's update notifications to the subclass's saveSilentHours.
        mSilentHours.setUpdateListener(this::saveSilentHours);
    }

    public double getStepSize() {
        return mStepSize;
    }

    public void setStepSize(double stepSize) {
        this.mStepSize = stepSize;
    }

    public double getMinScaled() {
        return mMinScaled;
    }

    public void setMinScaled(double minScaled) {
        this.mMinScaled = minScaled;
    }

    public double getMaxScaled() {
        return mMaxScaled;
    }

    public void setMaxScaled(double maxScaled) {
        this.mMaxScaled = maxScaled;
    }

    public double getAirflowExhaust() {
        return mAirflowExhaust;
    }

    public void setAirflowExhaust(double airflowExhaust) {
        this.mAirflowExhaust = airflowExhaust;
    }

    public double getAirflowSupply() {
        return mAirflowSupply;
    }

    public void setAirflowSupply(double airflowSupply) {
        this.mAirflowSupply = airflowSupply;
    }

    public String getAirflowUnits() {
        return mAirflowUnits;
    }

    public void setAirflowUnits(String airflowUnits) {
        this.mAirflowUnits = airflowUnits;
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    void setConnectionType(int connectionType) {
        mConnectionType = connectionType;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    public void setupDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public WifiDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public TimeSlot getSilentHours() {
        return mSilentHours;
    }

    protected void updateSilentHours(TimeSlot silentHoursData) {
        synchronized (this) {
            mSilentHours.copyDataFrom(silentHoursData);
        }
    }

    /**
     * Returns the live list rather than a copy, and reading it does not take the monitor that the
     * edit methods hold.
     */
    public List<ScheduledMode> getScheduledModes() {
        return mScheduledModes;
    }

    protected void setScheduledModes(List<ScheduledMode> scheduledModes) {
        synchronized (this) {
            mScheduledModes = scheduledModes;
        }
    }

    /**
     * Passing the new size as the old count means no slot past the end is cleared. For example,
     * with entries indexed 0 and 1, a new entry holding INVALID_INDEX sits at position 2. It is
     * renumbered to 2 and written, and count is max(3,3)=3, so nothing is cleared.
     */
    public void addScheduleMode(ScheduledMode scheduledMode) {
        synchronized (this) {
            mScheduledModes.add(scheduledMode);
            compactScheduledModesAndWrite(mScheduledModes.size() - 1);
        }
    }

    /**
     * The write to the device is issued before the local entry is replaced. If no entry has the
     * same index, the write still happens but the list is unchanged.
     */
    public void updateScheduledMode(ScheduledMode scheduledMode) {
        synchronized (this) {
            writeScheduledMode(scheduledMode);
            for (int i=0; i<mScheduledModes.size(); i++) {
                if (mScheduledModes.get(i).getIndex() == scheduledMode.getIndex()) {
                    mScheduledModes.set(i, scheduledMode);
                    break;
                }
            }
        }
    }

    /**
     * The size is taken before removal so compaction still visits the slot that falls off the end.
     * For example, deleting index 1 from [0,1,2] leaves [0,2] with oldSize 3. The entry at
     * position 1 is renumbered from 2 to 1 and written, and slot 2 is cleared once because the Set
     * removes the duplicate. If nothing matches, nothing is removed.
     */
    public void deleteScheduledMode(ScheduledMode scheduledMode) {
        synchronized (this) {
            int oldSize = mScheduledModes.size();
            int scheduledModeIndex = scheduledMode.getIndex();
            for (int i=0; i<mScheduledModes.size(); i++) {
                if (mScheduledModes.get(i).getIndex() == scheduledModeIndex) {
                    mScheduledModes.remove(i);
                    break;
                }
            }
            compactScheduledModesAndWrite(oldSize);
        }
    }

    /**
     * Matches on the stored index, not on the list position, and returns null when no entry has
     * that index.
     */
    public ScheduledMode getScheduledModeWithIndex(int index) {
        synchronized (this) {
            for (int i=0; i<mScheduledModes.size(); i++) {
                ScheduledMode mode = mScheduledModes.get(i);
                if (mode.getIndex() == index) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Renumbers entries so that index equals position. Every renumbered entry is written before
     * any slot is cleared. The method takes no lock itself; both callers already hold the monitor.
     */
    private void compactScheduledModesAndWrite(int oldCount) {
        List<ScheduledMode> scheduledModesToWrite = new ArrayList<>();
        Set<Integer> indexesToClear = new HashSet<>();
        int currentCount = mScheduledModes.size();
        // Loops over the larger of the two sizes so that positions past the new end but below the
        // old count are reached.
        int count = Math.max(currentCount, oldCount);
        for (int i = 0; i < count; i++) {
            if (i < currentCount) {
                ScheduledMode scheduledMode = mScheduledModes.get(i);
                int oldIndex = scheduledMode.getIndex();
                if (oldIndex != i) {
                    // An old index below currentCount needs no clearing, because after renumbering
                    // every position below currentCount holds an entry. INVALID_INDEX is skipped
                    // because that entry never held a slot.
                    if (oldIndex >= currentCount && oldIndex != ScheduledMode.INVALID_INDEX) {
                        indexesToClear.add(oldIndex);
                    }
                    scheduledMode.setIndex(i);
                    scheduledModesToWrite.add(scheduledMode);
                }
            } else {
                // This position existed before the removal but now has no entry, so its slot is
                // cleared.
                indexesToClear.add(i);
            }
        }
        for (ScheduledMode scheduledMode : scheduledModesToWrite) {
            writeScheduledMode(scheduledMode);
        }
        for (Integer index : indexesToClear) {
            clearScheduledMode(index);
        }
    }

    public Double getSupplyTemperature() {
        return mSupplyTemperature;
    }

    protected void setSupplyTemperature(Double supplyTemperature) {
        mSupplyTemperature = supplyTemperature;
    }

    public Double getExtractTemperature() {
        return mExtractTemperature;
    }

    protected void setExtractTemperature(Double extractTemperature) {
        mExtractTemperature = extractTemperature;
    }

    public Double getOutdoorTemperature() {
        return mOutdoorTemperature;
    }

    protected void setOutdoorTemperature(Double outdoorTemperature) {
        mOutdoorTemperature = outdoorTemperature;
    }

    public int getMaxScheduledModesNumber() {
        return mMaxScheduledModesNumber;
    }

    protected void setMaxScheduledModesNumber(int maxScheduledModesNumber) {
        mMaxScheduledModesNumber = maxScheduledModesNumber;
    }

    protected void setFanModeSettings(FanMode fanMode, FanModeSettings settings) {
        mFanModeSettings.put(fanMode, settings);
    }

    /**
     * Falls back to the mode's default string resource when the custom name is null or empty.
     */
    public String getFanModeName(Context context, FanMode fanMode) {
        String customName = getFanModeSettings(fanMode).getName();
        return (TextUtils.isEmpty(customName)) ? context.getString(fanMode.defaultNameRes) : customName;
    }

    /**
     * Non-null holds because the constructor fills every mode, as long as setFanModeSettings is
     * never given null.
     */
    @NonNull
    public FanModeSettings getFanModeSettings(FanMode fanMode) {
        return mFanModeSettings.get(fanMode);
    }

    public FanMode getCurrentFanMode() {
        return mCurrentFanMode;
    }

    protected void setCurrentFanMode(FanMode currentFanMode) {
        mCurrentFanMode = currentFanMode;
    }

    public FanMode getOverrideFanMode() {
        return mOverrideFanMode;
    }

    public boolean isOverrideSourceWiFi() {
        return (mOverrideSource == 1);
    }

    protected void setOverrideFanMode(FanMode mode) {
        mOverrideFanMode = mode;
    }

    protected void setOverrideSource(int value) {
        mOverrideSource = value;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    void setCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
    }

    public long getRemainingBoostSeconds() {
        return mRemainingBoostSeconds;
    }

    protected void setRemainingBoostSeconds(long remainingBoostSeconds) {
        mRemainingBoostSeconds = remainingBoostSeconds;
    }

    public long getRequestedBoostSeconds() {
        return mRequestedBoostSeconds;
    }

    protected void setRequestedBoostSeconds(long requestedBoostSeconds) {
        mRequestedBoostSeconds = requestedBoostSeconds;
    }

    public double getFilterHoursRemaining() {
        return mFilterHoursRemaining;
    }

    protected void setFilterHoursRemaining(double filterHoursRemaining) {
        mFilterHoursRemaining = filterHoursRemaining;
    }

    public double getServiceHoursRemaining() {
        return mServiceHoursRemaining;
    }

    protected void setServiceHoursRemaining(double serviceHoursRemaining) {
        mServiceHoursRemaining = serviceHoursRemaining;
    }

    public boolean isSwitchingMode() {
        return mSwitchingMode;
    }

    protected void setSwitchingMode(boolean switchingMode) {
        mSwitchingMode = switchingMode;
    }

    /**
     * Changes the local percent, issues the write for that mode's airflow settings, then calls the
     * apply hook, in that order.
     */
    public void setSupplyPercent(FanMode mode, int percent) {
        getFanModeSettings(mode).setSupplyPercent(percent);
        writeFanModeAirflowSettings(mode);
        applyCommissionAirflowsToMode(mode);
    }

    public void setExtractPercent(FanMode mode, int percent) {
        getFanModeSettings(mode).setExtractPercent(percent);
        writeFanModeAirflowSettings(mode);
        applyCommissionAirflowsToMode(mode);
    }

    public SummerBypass getSummerBypass() {
        return mSummerBypass;
    }

    public void setSummerBypass(SummerBypass summerBypass) {
        this.mSummerBypass = summerBypass;
    }

    /**
     * Declared final so the public entry point cannot be overridden; it only delegates to the
     * abstract hook.
     */
    public final void runFanModeAsCommissioner(FanMode fanMode) {
        startFanModeAsCommissioner(fanMode);
    }

    public String getServicePhone() {
        return mServicePhone;
    }

    protected void setServicePhone(String servicePhone) {
        mServicePhone = servicePhone;
    }

    public Integer getPin() {
        return mPin;
    }

    protected void setPin(Integer pin) {
        mPin = pin;
    }

    public Double getSupplyFlow() {
        return mSupplyFlow;
    }

    protected void setSupplyFlow(Double supplyFlow) {
        mSupplyFlow = supplyFlow;
    }

    public Double getExtractFlow() {
        return mExtractFlow;
    }

    protected void setExtractFlow(Double extractFlow) {
        mExtractFlow = extractFlow;
    }

    public Double getExhaustTemperature() {
        return mExhaustTemperature;
    }

    protected void setExhaustTemperature(Double exhaustTemperature) {
        mExhaustTemperature = exhaustTemperature;
    }

    public Double getIntakeHumidity() {
        return mIntakeHumidity;
    }

    protected void setIntakeHumidity(Double intakeHumidity) {
        mIntakeHumidity = intakeHumidity;
    }

    public Double getExtractHumidity() {
        return mExtractHumidity;
    }

    protected void setExtractHumidity(Double extractHumidity) {
        mExtractHumidity = extractHumidity;
    }

    /**
     * Device input and output hooks. The schedule write and clear hooks are called while this
     * object's monitor is held.
     */
    public abstract boolean isConnected();
    public abstract void writeWifiConfig(WifiAccessPoint accessPoint, Runnable onSuccess, Runnable onError);
    public abstract void setupCalendar(Calendar calendar);
    public abstract void setupSummerBypass(SummerBypass summerBypass);
    public abstract void updateState();
    public abstract void disconnect();
    public abstract void resetFilter();
    public abstract void prepareFilterReplacing();
    public abstract void switchToMode(FanMode fanMode, int minutes);
    public abstract void requestCommissionerMode();
    public abstract void stopCommissionerMode();
    public abstract void startFanModeAsCommissioner(FanMode fanMode);
    public abstract void applyCommissionAirflowsToMode(FanMode fanMode);
    protected abstract void writeFanModeAirflowSettings(FanMode fanMode);
    protected abstract void writeScheduledMode(ScheduledMode scheduledMode);
    protected abstract void clearScheduledMode(int index);
    protected abstract void saveSilentHours();
}
