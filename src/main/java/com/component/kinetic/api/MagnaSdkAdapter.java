/*
 * Adapts the Magna SDK to the app: a lazily created singleton owns one MagnaDevice and one
 * MagnaDetector and keeps a list of MagnaSdkClient observers that are wired to both while bound.
 * bindToService creates the SDK objects and connects every queued client, and clients added before
 * binding wait in the list until then. unbindFromService disconnects them all and releases the
 * device and detector. Short-lived clients for finding, connecting to or configuring a device
 * remove themselves when they finish and hand their result to the main thread.
 * updateWifiDeviceState copies device variables into a WifiDevice and posts a UI event, while most
 * writes go through callDeviceMethod, which holds the adapter lock and does nothing when no device
 * exists.
 */
package com.component.kinetic.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.component.kinetic.NewDeviceConnectionHelper;
import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.magna.realDevice.WifiDeviceImpl;
import com.component.kinetic.event.MagnaChangedVarsEvent;
import com.component.kinetic.event.MagnaDidErrorEvent;
import com.component.kinetic.event.MagnaUpdateUIEvent;
import com.component.kinetic.fragment.magnaInstallation.WiFiSettingsFragment;
import com.component.kinetic.function.Consumer;
import com.component.kinetic.magnasdk.MagnaCallResultListener;
import com.component.kinetic.magnasdk.MagnaDetector;
import com.component.kinetic.magnasdk.MagnaDevice;
import com.component.kinetic.magnasdk.MagnaDeviceInfo;
import com.component.kinetic.magnasdk.MagnaEnum;
import com.component.kinetic.magnasdk.MagnaTimeSlot;
import com.component.kinetic.magnasdk.MagnaVar;
import com.component.kinetic.magnasdk.VarUnits;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.FanModeSettings;
import com.component.kinetic.model.ScheduledMode;
import com.component.kinetic.model.TimeSlot;
import com.component.kinetic.model.WifiAccessPoint;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.utils.utils.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is itself a MagnaSdkClient and stays the first entry in sdkClients, so its callbacks
 * log SDK events and feed socket state changes back into the last WifiDevice it updated.
 */
public class MagnaSdkAdapter extends MagnaSdkClient {

    private static final String TAG = MagnaSdkAdapter.class.getSimpleName();

    /**
     * Created on the first getInstance call and then kept, since nothing here resets it.
     */
    private static MagnaSdkAdapter sInstance = null;

    private static final String GET_DATE_AND_TIME_KEY = "rtc";
    private static final String SET_DATE_AND_TIME_KEY = "set_rtc";
    /**
     * Shared by reading the device clock and writing it back; minutes are the finest unit, so
     * seconds are dropped when writing.
     */
    private static final String MAGNA_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm";

    // extract humidity
    private static final String EXTRACT_HUMIDITY_VAR_ID = "exr_rh";
    // supply humidity
    private static final String INTAKE_HUMIDITY_VAR_ID = "itk_rh";

    // exhaust temperature
    private static final String EXHAUST_TEMPERATURE_VAR_ID = "exh_t";

    private static final String KEY_AIRFlOW_EXHAUST = "cm_af_exh";
    private static final String KEY_AIRFlOW_SUPPLY = "cm_af_sup";

    // extract Flow
    private static final String EXTRACT_FLOW_VAR_ID = "exr_f";
    // supply Flow
    private static final String SUPPLY_FLOW_VAR_ID = "itk_f";

    private static final String KEY_DNAME = "dname";
    private static final String FILTER_HOURS_REMAINING_VAR_ID = "fhrem";
    private static final String SERVICE_HOURS_REMAINING_VAR_ID = "shrem";
    private static final String RESET_FILTER_VAR_ID = "rst_flt";
    private static final String PIN_VAR_ID = "secpin";
    /**
     * Raw airflow values are divided by this when read and multiplied by it when saved, but only
     * when the airflow units are percent or litres per second.
     */
    public static final int UNITS_SCALING_FACTOR = 10;
    private static final String SERVICE_PHONE_VAR_ID = "svcpn";
    /**
     * getHumidity reports a reading of exactly zero as missing (null).
     */
    private static final double INVALID_HUMIDITY_VALUE = 0d;
    /**
     * Highest PIN accepted from the device; larger values read back are stored as null.
     */
    private static final int MAX_PIN = 9999;
    /**
     * getTemperature reports a reading of exactly this value as missing (null).
     */
    private static final double INVALID_TEMPERATURE_VALUE = -100.0;
    /**
     * Set true only in bindToService and false in unbindFromService, both under the adapter lock.
     */
    private boolean sdkBound = false;

    private MagnaDetector magnaDetector;
    /**
     * Last WifiDevice passed to updateWifiDeviceState while bound. Its airflow units drive
     * correlateValueForSaving, and its connection type is reset on socket state changes.
     */
    private WifiDevice mWifiDevice;
    static final long TIMEOUT = 60000;

    private Context mContext;

    /**
     * Clients that should observe the device and detector. The adapter itself is added first and
     * re-added after unbind clears the list.
     */
    private final List<MagnaSdkClient> sdkClients = new ArrayList<>();

    /**
     * Set by startScanning and cleared by stopScanning under the adapter lock; the scanner reads
     * it under the same lock.
     */
    private Consumer<List<MagnaDeviceInfo>> detectorListener;

    /**
     * A slot whose value is 0, which readScheduledModes skips as unused; writing it clears a slot.
     */
    private final MagnaTimeSlot emptyTimeSlot = new MagnaTimeSlot(0);

    private MagnaDevice magnaDevice;
    /**
     * Null until the device call in beginCommissionAirflowMode has run.
     */
    private FanMode mCommissionerFanMode;

    /**
     * A netmode configRead reply carries the connection type under this field, and that value is
     * copied into the WifiDevice.
     */
    private final String NET_MODE_CONNECTION_TYPE_KEY = "r";
    private final String NET_MODE_KEY = "netmode";

    /**
     * Scanner registered by startScanning: each connection or device-list change pushes the
     * detector's current list to detectorListener.
     */
    private final MagnaSdkClient magnaScanner = new MagnaSdkClient() {

        @Override
        void onConnected() {
            // Reports the list the detector already holds before starting a new search, so the
            // listener gets results at once.
            notifyListener();
            getMagnaDetector().issueSearch();
        }

        @Override
        public void magnaDevicesDidChange() {
            notifyListener();
        }

        private void notifyListener() {
            // Locks the adapter because detectorListener and the detector are replaced under that
            // lock.
            synchronized (MagnaSdkAdapter.this) {
                MagnaDetector detector = getMagnaDetector();
                if (detectorListener != null && detector != null) {
                    detectorListener.accept(detector.deviceList());
                }
            }
        }

        @Override
        public void magnaUpdateBoostDisplay() {
            // Not implemented
        }

    };

    /**
     * Registers itself so that bindToService connects the adapter along with any other queued
     * clients.
     */
    private MagnaSdkAdapter() {
        sdkClients.add(this);
    }

    public static MagnaSdkAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new MagnaSdkAdapter();
        }
        return sInstance;
    }

    /**
     * Wraps each detected device in a WifiDeviceInfo. A null list from the detector yields an
     * immutable empty list, so callers must not add to the result.
     */
    static List<WifiDeviceInfo> getAvailableDevicesFromDetector(MagnaDetector magnaDetector) {
        ArrayList<MagnaDeviceInfo> magnaDeviceInfos = magnaDetector.deviceList();
        List<WifiDeviceInfo> devices;
        if (magnaDeviceInfos != null) {
            devices = new ArrayList<>();
            for (MagnaDeviceInfo info : magnaDeviceInfos) {
                devices.add(new WifiDeviceInfo(info, ""));
            }
        } else {
            devices = Collections.emptyList();
        }
        return devices;
    }

    /**
     * Returns false only for errors whose text starts with the JSONException class name, so a JSON
     * parse problem does not count as a failure. For example, text starting with
     * org.json.JSONException gives false, while null or any other text gives true.
     */
    static boolean shouldFailOnError(String error) {
        return error == null || !error.startsWith(JSONException.class.getName());
    }

    /**
     * Works once per bind; later calls do nothing until unbindFromService clears sdkBound. An
     * existing detector is reused, but the device is always created anew.
     */
    void bindToService(Context context) {
        synchronized (this) {
            if (!sdkBound) {
                sdkBound = true;
                logMessage("bound to the Magna SDK");
                mContext = context;
                magnaDevice = new MagnaDevice(context);
                if (magnaDetector == null) {
                    magnaDetector = new MagnaDetector(context);
                }

                // Extra variables are registered only when getVar returns null for them, so each
                // key is added at most once per device.
                addReadableVariableIfNeeded(SERVICE_HOURS_REMAINING_VAR_ID);
                addReadableVariableIfNeeded(SERVICE_PHONE_VAR_ID);
                addReadableVariableIfNeeded(SUPPLY_FLOW_VAR_ID);

                addWritableVariableIfNeeded(RESET_FILTER_VAR_ID);

                // Connects the clients queued while unbound, including the adapter itself.
                for (MagnaSdkClient client : sdkClients) {
                    connectSdkClient(client);
                }
            }
        }
    }

    /**
     * Each client is detached and told onDisconnected. The list is then reset to hold only the
     * adapter, so pending find or connect clients are dropped rather than reconnected on the next
     * bind.
     */
    void unbindFromService() {
        synchronized (this) {
            sdkBound = false;
            logMessage("unbound to the Magna SDK");
            for (MagnaSdkClient client : sdkClients) {
                if (client != null) {
                    disconnectSdkClient(client);
                }
            }
            sdkClients.clear();
            sdkClients.add(this);

            if (magnaDevice != null) {
                // Closes the socket only if it is not already disconnected, then drops the device.
                if (magnaDevice.socketState() != MagnaEnum.SocketState.Disconnected) {
                    magnaDevice.close();
                }

                magnaDevice = null;
            }

            if (magnaDetector != null) {
                magnaDetector.shutdown();
                magnaDetector = null;
            }
        }
    }

    boolean isBoundToService() {
        return sdkBound;
    }


    /**
     * Adds the key through addRD unless the device already holds a variable for it.
     */
    private void addReadableVariableIfNeeded(String key) {
        MagnaVar var = magnaDevice.getVar(key);
        if (var == null) {
            var = MagnaVar.create(key, "");
            magnaDevice.addRD(var);
        }
    }

    /**
     * Same check as addReadableVariableIfNeeded, but adds the key through addEE. It is used for
     * the reset filter key, which writeVar later programs.
     */
    private void addWritableVariableIfNeeded(String key) {
        MagnaVar var = magnaDevice.getVar(key);
        if (var == null) {
            var = MagnaVar.create(key, "");
            magnaDevice.addEE(var);
        }
    }

    @Override
    void onConnected() {
        logMessage("Connected ro Magna SDK");
    }

    @Override
    public void magnaDevicesDidChange() {
        logMessage("magnaDevicesDidChange");
    }

    @Override
    public void magnaDetectorError(String error) {
        logMessage("magnaDetectorError, error = %s", error);
    }

    @Override
    public void magnaDidError(String error) {
        logMessage("magnaDidError, error = %s", error);
    }

    @Override
    public void magnaDidConnectToHost(String host) {
        logMessage("magnaDidConnectToHost, host = %s", host);
    }

    /**
     * Resetting the connection type to 0 makes the next updateWifiDeviceState issue a fresh
     * netmode read.
     */
    @Override
    public void magnaDidChangeState(MagnaEnum.SocketState state) {
        logMessage("magnaDidChangeState, state = " + state);
        if (mWifiDevice != null) {
            mWifiDevice.setConnectionType(0);
        }
    }

    @Override
    public void magnaDidReceiveData(byte[] payload, int it_payload_size) {
        logMessage("magnaDidReceiveData, len = %d", it_payload_size);
    }

    @Override
    public void magnaDidReceiveDeliveryReceipt(int receipt_id) {
        logMessage("magnaDidReceiveDeliveryReceipt, receipt_id = %d", receipt_id);
    }

    @Override
    public void magnaDidSynchronizeTimestamp() {
        logMessage("magnaDidSynchronizeTimestamp");
    }

    @Override
    public void magnaDidVarsChange() {
        logMessage("magnaDidVarsChange");
    }

    @Override
    public void magnaDidVarsChangeEE() {
        logMessage("magnaDidVarsChangeEE");
    }

    /**
     * Each tick posts MagnaChangedVarsEvent, so subscribers can re-read the device state.
     */
    @Override
    public void magnaTickTimer() {
        logMessage("magnaTickTimer");
        EventBus.getDefault().post(new MagnaChangedVarsEvent());
    }

    @Override
    public void magnaUpdateBoostDisplay() {
    }


    /**
     * Formats with String.format, so a message must not contain a stray percent sign.
     */
    private void logMessage(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    /**
     * While unbound the client only waits in the list, and bindToService connects it later.
     */
    private void addSdkClient(MagnaSdkClient client) {
        synchronized (this) {
            sdkClients.add(client);
            if (sdkBound) {
                connectSdkClient(client);
            }
        }
    }

    /**
     * Detaches the client without calling onDisconnected, unlike disconnectSdkClient. A client
     * that is not in the list is still detached from the device and detector.
     */
    private void removeSdkClient(MagnaSdkClient client) {
        synchronized (this) {
            sdkClients.remove(client);
            breakClientSdkConnection(client);
        }
    }

    /**
     * Requires a bound adapter, since both the device and the detector are dereferenced.
     * References are set before observers are added and onConnected runs, so callbacks from either
     * side find them in place.
     */
    private void connectSdkClient(MagnaSdkClient client) {
        client.setMagnaDevice(magnaDevice);
        client.setMagnaDetector(magnaDetector);
        magnaDevice.addObserver(client);
        magnaDetector.addObserver(client);
        client.onConnected();
    }

    private void disconnectSdkClient(MagnaSdkClient client) {
        breakClientSdkConnection(client);
        client.onDisconnected();
    }

    /**
     * The null checks let this run after unbind has released the device or the detector.
     */
    private void breakClientSdkConnection(MagnaSdkClient client) {
        if (magnaDevice != null) {
            magnaDevice.removeObserver(client);
            client.setMagnaDevice(null);
        }
        if (magnaDetector != null) {
            magnaDetector.removeObserver(client);
            client.setMagnaDetector(null);
        }
    }


    /**
     * When unbound, the WifiDevice is left untouched but MagnaUpdateUIEvent is still posted. The
     * whole read runs under the adapter lock, so the device cannot be closed or replaced midway.
     */
    public void updateWifiDeviceState(final WifiDevice wifiDevice) {

        synchronized (this) {
            if (sdkBound && magnaDevice != null) {
                this.mWifiDevice = wifiDevice;

                wifiDevice.setExtractTemperature(getNullableValue(magnaDevice.extractTemp()));

                wifiDevice.setOutdoorTemperature(getNullableValue(magnaDevice.intakeTemp()));

                // Supply temperature comes from the device's own reading if it has one. Otherwise
                // supplyTempCelsius() is used, but only when both the extract and outdoor
                // temperatures were read; failing that it is null.
                boolean ductedAirflowSensor = wifiDevice.getExtractTemperature() != null && wifiDevice.getOutdoorTemperature() != null;
                if (magnaDevice.hasSupplyTemp()) {
                    wifiDevice.setSupplyTemperature(getNullableValue(magnaDevice.supplyTemp()));
                } else {
                    wifiDevice.setSupplyTemperature(ductedAirflowSensor?magnaDevice.supplyTempCelsius():null);
                }
                
                MagnaTimeSlot magnaTimeSlot = magnaDevice.getSilentHours();
                TimeSlot silentHours = new TimeSlot(magnaTimeSlot);
                wifiDevice.updateSilentHours(silentHours);
                wifiDevice.setMaxScheduledModesNumber(magnaDevice.getTimeSlotCount());
                // Stores the slot count first; readScheduledModes walks the slots up to that same
                // count.
                readScheduledModes(wifiDevice);

                int currentMode = magnaDevice.airflowNumber();
                FanMode currentFanMode = FanMode.parseFanMode(currentMode);
                wifiDevice.setCurrentFanMode(currentFanMode);

                // Override action and source are copied as raw integers, and the action is mapped
                // to a FanMode like the current mode.
                int overrideMode = (int) magnaDevice.getVar("as_oa").rawNumber();
                int overrideSource = (int) magnaDevice.getVar("as_os").rawNumber();
                FanMode overrideFanMode = FanMode.parseFanMode(overrideMode);
                wifiDevice.setOverrideFanMode(overrideFanMode);
                wifiDevice.setOverrideSource(overrideSource);

                wifiDevice.setCurrentTime(magnaDevice.getTimestampSynched());
                wifiDevice.setRemainingBoostSeconds(magnaDevice.remainingBoostSeconds());
                wifiDevice.setRequestedBoostSeconds(magnaDevice.requestedBoostSeconds());

                MagnaVar fhrem = magnaDevice.getVar(FILTER_HOURS_REMAINING_VAR_ID);
                wifiDevice.setFilterHoursRemaining(fhrem.rawNumber());

                MagnaVar shrem = magnaDevice.getVar(SERVICE_HOURS_REMAINING_VAR_ID);
                wifiDevice.setServiceHoursRemaining(shrem.rawNumber());

                MagnaVar svcpn = magnaDevice.getVar(SERVICE_PHONE_VAR_ID);
                wifiDevice.setServicePhone(svcpn.rawString());

                MagnaVar secPinVar = magnaDevice.getVar(PIN_VAR_ID);
                // A PIN counts only once its variable has been read. For example, a read value of
                // 12345 exceeds MAX_PIN and is stored as null, while 42 is kept.
                Integer pin = secPinVar.hasBeenRead() ? (int) secPinVar.rawNumber() : null;
                if (pin != null && pin > MAX_PIN) {
                    //invalid pin
                    pin = null;
                }
                wifiDevice.setPin(pin);

                wifiDevice.setExtractHumidity(getHumidity(EXTRACT_HUMIDITY_VAR_ID));
                wifiDevice.setIntakeHumidity(getHumidity(INTAKE_HUMIDITY_VAR_ID));

                wifiDevice.setExhaustTemperature(getTemperature(EXHAUST_TEMPERATURE_VAR_ID));

                wifiDevice.setExtractFlow(getNullableValue(EXTRACT_FLOW_VAR_ID));
                wifiDevice.setSupplyFlow(getNullableValue(SUPPLY_FLOW_VAR_ID));

                SummerBypass summerBypass = new SummerBypass();
                // Mode and machine status are passed as the variables' string forms; the other
                // bypass values are passed as raw numbers.
                summerBypass.setBypassMode(magnaDevice.getVar(SummerBypass.KEY_BYPASS_MODE).toString());
                summerBypass.setBypass(magnaDevice.getVar(SummerBypass.KEY_BYPASS).rawNumber());
                summerBypass.setMachineStatus(magnaDevice.getVar(SummerBypass.KEY_MACHINE_STATUS).toString());
                summerBypass.setIndoorTemperature(magnaDevice.getVar(SummerBypass.KEY_BYPASS_INDOORE_TEMPERATURE).rawNumber());
                summerBypass.setOutdoorTemperature(magnaDevice.getVar(SummerBypass.KEY_BYPASS_OUDOORE_TEMPERATURE).rawNumber());
                summerBypass.setGoToMode(magnaDevice.getVar(SummerBypass.KEY_BYPASS_GO_TO_MODE).rawNumber());
                wifiDevice.setSummerBypass(summerBypass);
                // The supply airflow variable provides the step size, range and units for the
                // airflow values.
                MagnaVar magnaVarSup = magnaDevice.getVar(KEY_AIRFlOW_SUPPLY);
                wifiDevice.setStepSize(magnaVarSup.getRawStepSize());
                wifiDevice.setMinScaled(magnaVarSup.getMinScaled());
                wifiDevice.setMaxScaled(magnaVarSup.getMaxScaled());
                VarUnits varUnits = magnaVarSup.getUnits();

                if (varUnits != null) {
                    wifiDevice.setAirflowUnits(varUnits.getUnits());
                }


                // Must follow setAirflowUnits, because correlateCommissionValues scales the
                // per-mode values according to those units.
                readFanModesSettings(wifiDevice);
                wifiDevice.setAirflowSupply(magnaVarSup.rawNumber());
                wifiDevice.setAirflowExhaust(magnaDevice.getVar(KEY_AIRFlOW_EXHAUST).rawNumber());

                // An empty or unparsable clock string leaves the calendar null.
                final String dateString = magnaDevice.getVar(GET_DATE_AND_TIME_KEY).rawString();
                Calendar calendar = convertToDate(dateString);
                wifiDevice.setCalendar(calendar);

                // Only a connection type of 0 triggers the netmode read. Setting 3 before the
                // asynchronous call stops later updates from issuing it again. A reply without the
                // field leaves 3 in place until a socket state change resets it to 0.
                if (wifiDevice.getConnectionType() == 0) {
                    wifiDevice.setConnectionType(3);
                    magnaDevice.configRead(NET_MODE_KEY, new MagnaCallResultListener() {
                        @Override
                        public void callResult(int i, JSONObject jsonObject, MagnaEnum.CallStatus callStatus) {
                            // The call status is not checked; only a reply carrying the
                            // connection-type field changes the value.
                            try {
                                if (jsonObject != null && jsonObject.has(NET_MODE_CONNECTION_TYPE_KEY)) {
                                    int connectionType = jsonObject.getInt(NET_MODE_CONNECTION_TYPE_KEY);
                                    wifiDevice.setConnectionType(connectionType);
                                }
                            } catch (JSONException e) {
                                Log.e(getClass().getName(), "updateWifiDeviceState configRead ", e);
                            }
                        }
                    });

                }

            }
            EventBus.getDefault().post(new MagnaUpdateUIEvent());
        }
    }

    private void correlateParameters(WifiDevice wifiDevice) {
        String units = wifiDevice.getAirflowUnits();
        if (units != null && mContext != null) {
            boolean correlate = units.equalsIgnoreCase(mContext.getString(R.string.percent)) ||
                    units.equalsIgnoreCase(mContext.getString(R.string.litres_per_seconds));
            if (correlate) {
                wifiDevice.setMinScaled(wifiDevice.getMinScaled() * UNITS_SCALING_FACTOR);
            }
        }
    }


    /**
     * Parses with the default locale. Any parse error is logged and yields null, as does an empty
     * or null string.
     */
    private Calendar convertToDate(String dateString) {
        Calendar calendar = null;
        if (!TextUtils.isEmpty(dateString)) {
            try {
                calendar = Calendar.getInstance();
                SimpleDateFormat dFormat = new SimpleDateFormat(MAGNA_DATE_FORMAT, Locale.getDefault());
                calendar.setTime(dFormat.parse(dateString));
            } catch (Exception ex) {
                Log.e(MagnaSdkAdapter.class.getName(), "convertToDate", ex);
                calendar = null;
            }
        }
        return calendar;
    }

    /**
     * Formats with Locale.US so the digits stay ASCII whatever the phone's locale, and the cached
     * value is set before programVar sends it. Expects a bound device, since magnaDevice is used
     * directly rather than through callDeviceMethod.
     */
    public void setupCalendar(Calendar calendar) {
        MagnaVar var = magnaDevice.getVar(SET_DATE_AND_TIME_KEY);
        String setParams = new SimpleDateFormat(MAGNA_DATE_FORMAT, Locale.US).format(calendar.getTime());
        var.setRawString(setParams);
        magnaDevice.programVar(var, setParams);
    }

    /**
     * Expects a bound device. No result is reported back, because no listener is passed.
     */
    public void setupMagnaName(String name) {
        magnaDevice.configWrite(KEY_DNAME, name, null);
    }


    /**
     * Bypass mode is written only when a setup mode is chosen, and it is sent as its enum ordinal.
     * Go-to mode and the indoor and outdoor temperatures are always written, each with its cached
     * value set before programVar. Expects a bound device.
     */
    public void setupSummerBypass(SummerBypass summerBypass) {

        if (summerBypass.getSetupBypassMode() != null) {
            MagnaVar bypassModeVar = magnaDevice.getVar(SummerBypass.KEY_BYPASS_MODE);
            bypassModeVar.setRawNumber(summerBypass.getSetupBypassMode().ordinal());
            magnaDevice.programVar(bypassModeVar, summerBypass.getSetupBypassMode().ordinal());
        }
        MagnaVar goToModeVar = magnaDevice.getVar(SummerBypass.KEY_BYPASS_GO_TO_MODE);

        goToModeVar.setRawNumber(summerBypass.getGoToMode());
        magnaDevice.programVar(goToModeVar, summerBypass.getGoToMode());

        MagnaVar outdoorVar = magnaDevice.getVar(SummerBypass.KEY_BYPASS_OUDOORE_TEMPERATURE);
        outdoorVar.setRawNumber(summerBypass.getOutdoorTemperature());
        magnaDevice.programVar(outdoorVar, summerBypass.getOutdoorTemperature());

        MagnaVar indoorVar = magnaDevice.getVar(SummerBypass.KEY_BYPASS_INDOORE_TEMPERATURE);
        indoorVar.setRawNumber(summerBypass.getIndoorTemperature());
        magnaDevice.programVar(indoorVar, summerBypass.getIndoorTemperature());
    }

    /**
     * An unread variable gives null instead of a default scaled value.
     */
    private Double getNullableValue(MagnaVar variable) {
        return variable.hasBeenRead() ? variable.scaledNumber() : null;
    }

    private Double getNullableValue(String id) {
        return getNullableValue(magnaDevice.getVar(id));
    }

    private Double getHumidity(String id) {
        Double value = getNullableValue(id);
        // Uses exact double equality, so only a value of exactly 0 is dropped; 0.1 is kept.
        if (value != null && value == INVALID_HUMIDITY_VALUE) {
            value = null;
        }
        return value;
    }

    private Double getTemperature(String id) {
        Double value = getNullableValue(id);
        if (value != null && value == INVALID_TEMPERATURE_VALUE) {
            value = null;
        }
        return value;
    }


    /**
     * For each configurable mode, fills in the name and the supply and extract airflow, scaled
     * down for percent or litres per second units. A missing airflow variable counts as 0.
     */
    private void readFanModesSettings(WifiDevice wifiDevice) {
        for (FanMode fanMode : FanMode.CONFIGURABLE_MODES) {
            FanModeSettings modeSettings = wifiDevice.getFanModeSettings(fanMode);
            modeSettings.setName(magnaDevice.getModeNameForAirflowNumber(fanMode.sdkId));
            modeSettings.setSupplyPercent(correlateCommissionValues(wifiDevice, (int) getRawNumber(magnaDevice.getSupplyAirflow(fanMode.sdkId))));
            modeSettings.setExtractPercent(correlateCommissionValues(wifiDevice, (int) getRawNumber(magnaDevice.getExtractAirflow(fanMode.sdkId))));
        }
    }

    /**
     * Integer division truncates: with percent units, raw 655 becomes 65 and raw 1000 becomes 100.
     * Other units pass the value unchanged. Needs mContext, which only bindToService sets.
     */
    private int correlateCommissionValues(WifiDevice wifiDevice, int value) {
        String units = wifiDevice.getAirflowUnits();
        if (units != null && mContext != null) {
            boolean correlate = units.equalsIgnoreCase(mContext.getString(R.string.percent)) ||
                    units.equalsIgnoreCase(mContext.getString(R.string.litres_per_seconds));
            if (correlate) {
                return value / UNITS_SCALING_FACTOR;
            }
        }
        return value;
    }

    private double getRawNumber(MagnaVar magnaVar) {
        return magnaVar != null ? magnaVar.rawNumber() : 0;
    }

    /**
     * Keeps the slot indices, so ScheduledMode.getIndex matches the device slot. Empty slots leave
     * gaps rather than shifting later modes down.
     */
    private void readScheduledModes(WifiDevice wifiDevice) {
        ArrayList<ScheduledMode> scheduledModes = new ArrayList<>();
        for (int i = 0; i < magnaDevice.getTimeSlotCount(); i++) {
            MagnaTimeSlot magnaTimeSlot = magnaDevice.getTimeSlot(i);
            if (magnaTimeSlot.getValue() != 0) {
                ScheduledMode scheduledMode = new ScheduledMode(i, magnaTimeSlot);
                scheduledModes.add(scheduledMode);
            }
        }
        wifiDevice.setScheduledModes(scheduledModes);
    }


    /**
     * An empty deviceId accepts the first device the finder reports; otherwise only a matching ID
     * is accepted. On success the client removes itself, and the WifiDevice is built on the main
     * thread.
     */
    void connectToDevice(String deviceId, String key, final Consumer<WifiDevice> onConnected, final Runnable onError) {
        final FindMagnaDeviceClient sdkClient = new FindMagnaDeviceClient(key, object -> TextUtils.isEmpty(deviceId) || deviceId.equals(object.deviceId));
        sdkClient.setConsumer(deviceInfo -> {
            removeSdkClient(sdkClient);
            ThreadUtils.runOnMainThread(() -> onConnected.accept(new WifiDeviceImpl(deviceInfo, MagnaSdkAdapter.this)));
        });
        // A DeviceConnectionErrorRunnable is passed through unwrapped. It is therefore not moved
        // to the main thread and does not remove the client itself.
        if (onError instanceof NewDeviceConnectionHelper.DeviceConnectionErrorRunnable) {
            sdkClient.setOnError(onError);
            removeSdkClient(sdkClient);
        } else {
            sdkClient.setOnError(() -> {
                removeSdkClient(sdkClient);
                ThreadUtils.runOnMainThread(onError);
            });
        }
        addSdkClient(sdkClient);
    }

    /**
     * Only probes the device: once the device with this ID and secret key is found, its socket is
     * closed again before onSuccess runs on the main thread.
     */
    void checkDeviceIsAvailable(WifiDeviceInfo deviceInfo, final Runnable onSuccess, final Runnable onError) {
        FindMagnaDeviceClient sdkClient = new FindMagnaDeviceClient(deviceInfo.getSecretKey(), object -> deviceInfo.getDeviceId().equals(object.deviceId));
        sdkClient.setConsumer(obj -> {
            removeSdkClient(sdkClient);
            synchronized (this) {
                if (magnaDevice != null) {
                    magnaDevice.close();
                }
            }
            ThreadUtils.runOnMainThread(onSuccess);
        });
        sdkClient.setOnError(() -> {
            removeSdkClient(sdkClient);
            ThreadUtils.runOnMainThread(onError);
        });
        addSdkClient(sdkClient);
    }

    /**
     * Connects to an already known device. The same unwrapped pass-through applies to the two
     * DeviceConnectionErrorRunnable types.
     */
    void connectToDevice(final WifiDeviceInfo deviceInfo, final Consumer<WifiDevice> onSuccess, final Runnable onError) {
        final GetMagnaDeviceClient sdkClient = new GetMagnaDeviceClient(deviceInfo);
        sdkClient.setOnSuccess(() -> {
            removeSdkClient(sdkClient);
            ThreadUtils.runOnMainThread(() -> onSuccess.accept(new WifiDeviceImpl(deviceInfo, MagnaSdkAdapter.this)));
        });
        if (onError instanceof MagnaControlActivity.DeviceConnectionErrorRunnable || onError instanceof WiFiSettingsFragment
                .DeviceConnectionErrorRunnable) {
            sdkClient.setOnError(onError);
            removeSdkClient(sdkClient);
        } else {
            sdkClient.setOnError(() -> {
                removeSdkClient(sdkClient);
                ThreadUtils.runOnMainThread(onError);
            });
        }
        addSdkClient(sdkClient);
    }

    public void disconnectDevice() {
        callDeviceMethod(() -> magnaDevice.close());
    }

    /**
     * The client is added last, after its callbacks and all four parameters are set, because
     * adding it connects it at once when bound.
     */
    public void writeWifiConfig(WifiAccessPoint wifiAccessPoint, final Runnable onSuccess, final Runnable onError) {
        WriteMagnaConfigClient sdkClient = new WriteMagnaConfigClient();

        sdkClient.setOnSuccess(() -> {
            removeSdkClient(sdkClient);
            // The lock and the sdkBound check guard against an unbind that has already released
            // the detector.
            synchronized (MagnaSdkAdapter.this) {
                if (sdkBound) {
                    //clean old devices list
                    magnaDetector.clear();
                }
            }
            ThreadUtils.runOnMainThread(onSuccess);
        });
        sdkClient.setOnError(() -> {
            removeSdkClient(sdkClient);
            ThreadUtils.runOnMainThread(onError);
        });

        sdkClient.addParam("lanid", wifiAccessPoint.getSSID(), true);
        sdkClient.addParam("lanpw", wifiAccessPoint.getPassword(), true);
        sdkClient.addParam("lans", wifiAccessPoint.getSecurityType().getMagnaValue(mContext), true);
        sdkClient.addParam(NET_MODE_KEY, String.valueOf(4), true);

        addSdkClient(sdkClient);
    }

    /**
     * Binds lazily on first use and replaces any earlier listener. The scanner is taken out before
     * it is added, so a second call leaves it registered once.
     */
    public void startScanning(Consumer<List<MagnaDeviceInfo>> consumer, Context context) {
        synchronized (this) {
            if (!sdkBound) {
                bindToService(context);
            }
            detectorListener = consumer;
            removeSdkClient(magnaScanner);
            addSdkClient(magnaScanner);
        }
    }

    public void stopScanning() {
        synchronized (this) {
            detectorListener = null;
            removeSdkClient(magnaScanner);
        }
    }


    /**
     * Fail and Timeout post MagnaDidErrorEvent, DeliveryReceipt runs onCompleted, and other
     * statuses are ignored. onCompleted runs on the callback's thread, not the main thread.
     * Nothing is sent when no device exists.
     */
    public void switchToMode(final FanMode fanMode, final int minutes, final Runnable onCompleted) {
        callDeviceMethod(() -> magnaDevice.requestAirflowForMinutes(fanMode.sdkId, minutes, (i, jsonObject, callStatus) -> {
            if (callStatus == MagnaEnum.CallStatus.Fail || callStatus == MagnaEnum.CallStatus.Timeout) {
                EventBus.getDefault().post(new MagnaDidErrorEvent());
            } else if (callStatus == MagnaEnum.CallStatus.DeliveryReceipt) {
                onCompleted.run();
            }
        }));
    }

    public void setCommissionerModeEnabled(boolean enabled) {
        callDeviceMethod(() -> magnaDevice.runCommissioningMode(enabled));
    }

    /**
     * Both values are scaled up by correlateValueForSaving, the inverse of the read scaling; with
     * percent units, 65 is sent as 650.
     */
    public void saveAirflowSettings(FanMode mode, int supplyPercent, int extractPercent) {
        callDeviceMethod(() -> {
            magnaDevice.setCommissionSupplyRaw(correlateValueForSaving(supplyPercent));
            magnaDevice.setCommissionExtractRaw(correlateValueForSaving(extractPercent));
        });
    }


    public void applyCommissionAirflowsToMode(FanMode fanMode) {
        callDeviceMethod(() -> magnaDevice.applyCommissionAirflowsToMode(fanMode.sdkId));
    }

    /**
     * The field is cleared first and set only after the device call, so it stays null when no
     * device exists.
     */
    public void beginCommissionAirflowMode(FanMode fanMode) {
        mCommissionerFanMode = null;
        callDeviceMethod(() ->  {
             magnaDevice.beginCommissionAirflowMode(fanMode.sdkId);
             mCommissionerFanMode = fanMode;
        });
    }

    /**
     * Uses the units of the last updated WifiDevice. With no device yet, or with other units, the
     * value is sent unchanged.
     */
    private int correlateValueForSaving(int value) {
        if (mWifiDevice != null) {
            String units = mWifiDevice.getAirflowUnits();
            if (units != null && mContext != null) {
                boolean correlate = units.equalsIgnoreCase(mContext.getString(R.string.percent)) ||
                        units.equalsIgnoreCase(mContext.getString(R.string.litres_per_seconds));
                if (correlate) {
                    return value * UNITS_SCALING_FACTOR;
                }
            }
        }
        return value;
    }

    public void writeSilentHours(TimeSlot silentHours) {
        callDeviceMethod(() -> magnaDevice.setSilentHours(silentHours.toMagnaTimeSlot()));
    }

    public void writeScheduledMode(ScheduledMode scheduledMode) {
        writeTimeslotToDevice(scheduledMode.getIndex(), scheduledMode.toMagnaTimeSlot());
    }

    public void clearScheduledModeSlot(int index) {
        writeTimeslotToDevice(index, emptyTimeSlot);
    }

    /**
     * Programs 1.0 into the reset filter variable, which bindToService registers through addEE.
     */
    public void resetFilter() {
        callDeviceMethod(() -> writeVar(RESET_FILTER_VAR_ID, 1.0));
    }


    /**
     * Indexes outside the device's current slot count are ignored. With 8 slots, indices 0 to 7
     * are written and 8 is dropped.
     */
    private void writeTimeslotToDevice(final int index, final MagnaTimeSlot magnaTimeSlot) {
        callDeviceMethod(() -> {
            int slotCount = magnaDevice.getTimeSlotCount();
            if (index >= 0 && index < slotCount) {
                magnaDevice.setTimeSlot(magnaTimeSlot, index);
            }
        });
    }

    /**
     * Device writes go through here. The adapter lock orders them against bind, unbind and state
     * updates, and a call is dropped without notice when no device exists.
     */
    private void callDeviceMethod(Runnable runnable) {
        synchronized (this) {
            if (magnaDevice != null) {
                runnable.run();
            }
        }
    }

    /**
     * Updates the cached value first so local reads see it, then sends it to the device.
     */
    private void writeVar(String varName, double var) {
        MagnaVar magnaVar = magnaDevice.getVar(varName);
        magnaVar.setRawNumber(var);
        magnaDevice.programVar(magnaVar, var);
    }

    /**
     * True only for a connected socket whose device ID equals deviceId; deviceId must not be null.
     */
    public boolean isDeviceConnected(String deviceId) {
        synchronized (this) {
            return magnaDevice != null && magnaDevice.socketState() == MagnaEnum.SocketState.Connected && deviceId.equals(magnaDevice.deviceID());
        }
    }

    /**
     * Returns the detector's current list without starting a search, and an empty list when there
     * is no detector.
     */
    List<WifiDeviceInfo> getAvailableDevices() {
        synchronized (this) {
            List<WifiDeviceInfo> devices;
            if (magnaDetector != null) {
                devices = getAvailableDevicesFromDetector(magnaDetector);
            } else {
                devices = Collections.emptyList();
            }
            return devices;
        }
    }

    /**
     * Follows the same pattern as the other finders: the client removes itself on either outcome,
     * and results are delivered on the main thread.
     */
    void findAvailableDevices(final Consumer<List<WifiDeviceInfo>> onFound, final Runnable onError) {
        FindAvailableMagnaDevicesClient sdkClient = new FindAvailableMagnaDevicesClient();
        sdkClient.setConsumer(devices -> {
            removeSdkClient(sdkClient);
            ThreadUtils.runOnMainThread(() -> {
                onFound.accept(devices);
            });
        });
        sdkClient.setOnError(() -> {
            removeSdkClient(sdkClient);
            ThreadUtils.runOnMainThread(onError);
        });
        addSdkClient(sdkClient);
    }

    /**
     * Null before binding and after unbinding.
     */
    public MagnaDetector getDetector() {
        return magnaDetector;
    }

}
