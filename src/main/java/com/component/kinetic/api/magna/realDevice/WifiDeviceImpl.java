/*
 * Adapts one Wi-Fi device to the WifiDevice base class by forwarding each operation to a shared
 * MagnaSdkAdapter. State is pulled from the adapter into this object on construction and on each
 * updateState. updateState also ends a pending mode switch once the awaited fan mode is reported.
 */
package com.component.kinetic.api.magna.realDevice;

import com.component.kinetic.api.MagnaSdkAdapter;
import com.component.kinetic.api.SummerBypass;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.event.MagnaChangedVarsEvent;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.FanModeSettings;
import com.component.kinetic.model.ScheduledMode;
import com.component.kinetic.model.WifiAccessPoint;
import com.component.kinetic.model.WifiDeviceInfo;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class WifiDeviceImpl extends WifiDevice {

    private static final String TAG = WifiDeviceImpl.class.getSimpleName();

    private final String deviceId;
    private final MagnaSdkAdapter magna;
    /**
     * Mode requested by switchToMode and not yet seen in the device state; null when nothing is
     * pending.
     */
    private FanMode modeToWait;

    public WifiDeviceImpl(WifiDeviceInfo deviceInfo, MagnaSdkAdapter magna) {
        super(deviceInfo);

        this.deviceId = deviceInfo.getDeviceId();
        this.magna = magna;
        // Pulls the initial state so the object is populated before first use.
        updateState();
    }

    @Override
    public void updateState() {
        magna.updateWifiDeviceState(this);
        // Compared by reference; with nothing pending, a null current mode also matches and clears
        // the switching flag.
        if (getCurrentFanMode() == modeToWait) {
            setSwitchingMode(false);
            modeToWait = null;
        }
    }

    @Override
    public void switchToMode(FanMode targetMode, int minutes) {
        modeToWait = targetMode;
        // The switching flag stays set until a later updateState reports the target mode. The
        // completion callback only posts a MagnaChangedVarsEvent on the default EventBus.
        setSwitchingMode(true);
        magna.switchToMode(targetMode, minutes, () -> EventBus.getDefault().post(new MagnaChangedVarsEvent()));
    }

    @Override
    protected void writeFanModeAirflowSettings(FanMode mode) {
        FanModeSettings fanModeSettings = getFanModeSettings(mode);
        // Sends the stored supply and extract percentages for that mode to the adapter.
        magna.saveAirflowSettings(mode, fanModeSettings.getSupplyPercent(), fanModeSettings.getExtractPercent());
    }

    @Override
    public void applyCommissionAirflowsToMode(FanMode mode) {
        magna.applyCommissionAirflowsToMode(mode);
    }

    @Override
    public void requestCommissionerMode() {
        magna.setCommissionerModeEnabled(true);
    }

    @Override
    public void stopCommissionerMode() {
        magna.setCommissionerModeEnabled(false);
    }

    @Override
    public void startFanModeAsCommissioner(FanMode fanMode) {
        magna.beginCommissionAirflowMode(fanMode);

    }

    @Override
    protected void saveSilentHours() {
        magna.writeSilentHours(getSilentHours());
    }

    @Override
    protected void writeScheduledMode(ScheduledMode scheduledMode) {
        magna.writeScheduledMode(scheduledMode);
    }

    @Override
    protected void clearScheduledMode(int index) {
        magna.clearScheduledModeSlot(index);
    }

    @Override
    public void prepareFilterReplacing() {
        FanModeSettings fanModeSettings = getFanModeSettings(FanMode.NORMAL);
        // writeFanModeAirflowSettings fetches the settings again, so the zeros are sent only if
        // getFanModeSettings returns this same object.
        fanModeSettings.setExtractPercent(0);
        fanModeSettings.setSupplyPercent(0);
        writeFanModeAirflowSettings(FanMode.NORMAL);
    }

    @Override
    public void resetFilter() {
        magna.resetFilter();
    }

    @Override
    public boolean isConnected() {
        // Checked by this device's id, while the adapter's disconnectDevice takes no id.
        return magna.isDeviceConnected(deviceId);
    }


    @Override
    public void disconnect() {
        magna.disconnectDevice();
    }

    @Override
    public void writeWifiConfig(WifiAccessPoint wifiAccessPoint, Runnable onSucceeded, Runnable onFailed) {
        magna.writeWifiConfig(wifiAccessPoint, onSucceeded, onFailed);
    }

    @Override
    public void setupSummerBypass(SummerBypass summerBypass) {
        magna.setupSummerBypass(summerBypass);
    }

    @Override
    public void setupCalendar(Calendar calendar) {
        magna.setupCalendar(calendar);
    }

    @Override
    public void setupDisplayName(String displayName) {
        magna.setupMagnaName(displayName);
    }
}
