/*
 * Keeps a local mirror of a remote unit's named variables and converts between them and the JSON
 * messages sent through MagnaIO. Each variable is registered under one topic. RD and EE values
 * arrive through the MagnaIODelegate callbacks and set change flags, and observers hear about them
 * through the delegate bus once a batch of updates closes. Edits are staged on the variables and
 * published as JSON stamped with a call id, and that call id later tells each variable whether its
 * edit succeeded. On top of this sit clock synchronisation, the boost countdown, mode-name lookup,
 * commissioning helpers and the temperature and airflow unit settings.
 */
package com.component.kinetic.magnasdk;

import android.content.Context;

import com.component.kinetic.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MagnaIO is built with this instance as its delegate, so every socket event, incoming value and
 * call result enters through the MagnaIODelegate overrides below and is forwarded to the observers
 * held in delegate_.
 */
public class MagnaDevice implements MagnaIODelegate {
    Context context_;

    /**
     * createVars registers ts1 up to this count, and ts_names_ keeps those ids in order, so time
     * slot index 0 is "ts1" and index 26 is "ts27".
     */
    static final int NUM_TIMESLOTS = 27;

    /**
     * Never assigned in this class; while it is null, translateModeName returns the device's mode
     * name unchanged.
     */
    MagnaTranslationDelegate translation_delegate_;

    // pending for remote commission timer
    double pending_send_supply_ = -1;
    /**
     * A value of -1 means nothing is queued. The setCommission*Raw methods clamp to zero or more,
     * so any queued value is above -1, and the checks below use "> -1" to mean "pending".
     */
    double pending_send_extract_ = -1;

    /**
     * Fan-out point for observers. Every notification in this class goes through it, so observers
     * added with addObserver see all of them in one stream.
     */
    MagnaDeviceDelegateBus delegate_;
    /**
     * Owns the connection. This class only asks it for state, such as socketState, isBusyTX and
     * isCallActive, and hands it JSON to publish.
     */
    MagnaIO magna_io_;

    MagnaEnum.TemperatureUnits temperature_units_ = MagnaEnum.TemperatureUnits.DegC;
    /**
     * One conversion object shared by every temperature variable. setTemperatureUnits swaps its
     * proxy rather than touching each variable, and finds the affected variables by comparing
     * against this exact instance.
     */
    VarUnitConversion temperature_conv_ = null;
    VarUnitConversion conv_fahrenheit_ = null;

    public Context context() {
        return context_;
    }

    // Timestamp syncronization
    //
    ElapsedTimer ts_timer_;  // initialized by timer sync request
    /**
     * Device time in milliseconds at the moment ts_timer_ was last restarted. It stays 0 until the
     * first "ts" value is read, and magnaDidReadVarString treats 0 as "never synchronised".
     */
    long ts_base_;
    /**
     * Set while a tsreq is in flight, so requestTimerSync never sends a second request before the
     * first one has reported back.
     */
    boolean waiting_for_sync_;

    // Var programming and updating
    //
    int batch_update_;  // nesting count for batch var updates
    /**
     * Dirty flags. They are set by incoming reads, by programming results and by unit changes, and
     * cleared only in doChangeNotificationIfChanged after the matching observer callback.
     * var_ee_changed_ is raised only for EE variables.
     */
    boolean var_changed_;
    boolean var_ee_changed_;
    /**
     * Keyed by variable id. A second registration with the same id replaces the first one.
     */
    MagnaVarMap var_map_;

    HandlerTimer republish_timer_;  // republish timer to retry while transmission is busy
    boolean waiting_for_republish_; // republish timer to retry while transmission is busy

    // Airflow and MODE names
    VarFormat af_lut_;
    /**
     * Formatters that turn an airflow number into a mode name. They are built in createVars
     * because they need context_ and getModeNameForAirflowNumber.
     */
    VarFormat af_lut2_;
    /**
     * Boost state copied from as_ts, as_rsec and as_af by updateAirflowState. The timestamp is in
     * device milliseconds, so it can be compared with getTimestampSynched.
     */
    long airflow_evt_timestamp_;
    int airflow_evt_requested_secs_;
    byte airflow_number_;

    // Anything else
    //
    boolean update_af_;
    ArrayList<String> ts_names_; // named array of time slots, for efficiency
    /**
     * Scratch list shared by publishTopic and programMulti. It collects the variables included in
     * one message so they can all be stamped with that message's call id.
     */
    ArrayList<MagnaVar> prog_vars_; // used briefly when programming var
    /**
     * Shared instances. updateAirflowUnits decides whether a flow variable needs new units by
     * checking whether it already holds the same instance, so these must not be replaced after
     * construction.
     */
    VarUnits units_percent_;
    VarUnits units_lps_;
    VarUnits units_m3h_;
    VarUnits units_pa_;

    VarScale scale_lps_;
    VarScale scale_m3h_;
    VarScale scale_1_;
    VarScale scale_div10_;

    //  Constructor and initialization

    public MagnaDevice(Context context) {
        // Every field that createVars reads (context_, the unit objects and ts_names_) is
        // initialised before createVars is called. Moving the createVars call earlier would
        // register variables with null units or throw.
        context_ = context;

        delegate_ = new MagnaDeviceDelegateBus();

        // Passes this instance before construction has finished. The variable map is filled later
        // in the constructor by createVars.
        magna_io_ = new MagnaIO(this);

        ts_timer_ = new ElapsedTimer();
        ts_base_ = 0;
        waiting_for_sync_ = false;

        batch_update_ = 0;
        var_changed_ = false;
        var_ee_changed_ = false;
        var_map_ = new MagnaVarMap();
        // The retry runnable runs onRetryRepublish, which either re-arms the timer or publishes.
        republish_timer_ = new HandlerTimer(new Runnable() {
            @Override
            public void run() {
                onRetryRepublish();
            }
        });
        waiting_for_republish_ = false;

        af_lut_ = null;
        af_lut2_ = null;
        airflow_evt_timestamp_ = 0;
        airflow_evt_requested_secs_ = 0;
        airflow_number_ = 0;

        update_af_ = false;

        ts_names_ = new ArrayList<>();
        prog_vars_ = new ArrayList<>();
        units_percent_ = new VarUnits("%", VarUnits.SpaceSeparation.NO);
        units_lps_ = new VarUnits("L/s");
        units_m3h_ = new VarUnits("m³/h");
        units_pa_ = new VarUnits("Pa");

        scale_lps_ = new VarScale(0.1);
        scale_m3h_ = new VarScale(0.36);
        scale_1_ = new VarScale(1.0);
        scale_div10_ = new VarScale(0.1);

        // Builds every formatter and variable and applies the first airflow units. After this call
        // getVar can find every id this class uses internally.
        createVars();

        // Created after createVars. boostRefreshTimer uses this field, so nothing may start the
        // boost refresh during construction.
        boost_refresh_timer_ = new HandlerTimer(new Runnable() {
            @Override
            public void run() {
                boostRefreshTimer();
            }
        });
    }

    /* Delegate and setup API */

    public void addObserver(MagnaDeviceDelegate delegate) {
        delegate_.addObserver(delegate);
    }

    public void removeObserver(MagnaDeviceDelegate delegate) {
        delegate_.removeObserver(delegate);
    }

    /**
     * The overloads without a port pass 0 to MagnaIO and leave the choice of port to it. The local
     * and remote forms differ only in the extra server user name.
     */
    public void connectToLocalDevice(String host, int port, String device_id, String psk) {
        magna_io_.connectToLocalDevice(host, port, device_id, psk);
    }

    public void connectToLocalDevice(String host, String device_id, String psk) {
        magna_io_.connectToLocalDevice(host, 0, device_id, psk);
    }

    public void connectToRemoteHost(String host, int port, String device_id, String server_username,
                                    String psk) {
        magna_io_.connectToRemoteHost(host, port, device_id, server_username, psk);
    }

    public void connectToRemoteHost(String host, String device_id, String server_username,
                                    String psk) {
        magna_io_.connectToRemoteHost(host, 0, device_id, server_username, psk);
    }

    /**
     * The republish timer is stopped before the connection closes, so a pending retry cannot try
     * to publish on a socket that is going away. The flag is cleared so a later publishLater can
     * arm the timer again.
     */
    public void close() {
        republish_timer_.stop();
        waiting_for_republish_ = false;

        magna_io_.close();
    }

    /**
     * The flag is cleared first, so that publishLater, if the line is still busy, can arm a fresh
     * retry instead of being blocked by the one that just fired. EE is published before WR.
     */
    private void onRetryRepublish() {
        waiting_for_republish_ = false;
        if (magna_io_.isBusyTX()) {
            publishLater();
        } else {
            publishEE();
            publishWR();
        }
    }

    /**
     * Only one retry is ever pending. Repeated calls while the flag is set are absorbed, and the
     * timer fires once after 10 milliseconds, the same unit boostRefreshTimer uses for its delay.
     */
    private void publishLater() {
        if (!waiting_for_republish_) {
            waiting_for_republish_ = true;
            republish_timer_.startSingleShot(10);
        }
    }

    /* topic publish API */

    public void publishTopic(MagnaVar.Topic topic) {
        if (magna_io_.socketState() == MagnaEnum.SocketState.Connected && batch_update_ == 0) {

            if (magna_io_.isBusyTX()) {
                publishLater();
            }

            JSONObject jo = new JSONObject();
            boolean pub = false;

            // Cleared before use because programMulti shares this list. Stale entries would
            // otherwise be stamped with this message's call id.
            prog_vars_.clear();

            for (Map.Entry<String, MagnaVar> entry : var_map_.entrySet()) {
                MagnaVar v = entry.getValue();
                String key = entry.getKey();

                // Only vars registered under EE that have a pending program value are collected,
                // and only for the EE topic, so they go out once and on their own topic. WR vars
                // are sent by programMulti and RD vars are never sent.
                if (v.isProgramming() && topic == MagnaVar.Topic.EE
                        && v.topic() == MagnaVar.Topic.EE)  // guard so we don't accidentally program
                    // read-only var
                {

                    try {
                        // String-backed variables send their staged text and the others send their
                        // staged number, so the JSON value type follows the variable's kind.
                        if (v.isStringRaw())
                            jo.put(key, v.getProgramString());
                        else
                            jo.put(key, v.getProgramNumber());

                        pub = true;

                        prog_vars_.add(v);
                    } catch (JSONException e) {
                        DebugLog.log("MagnaDevice::publishTopic: JSONException: " + e.toString());
                    }
                }
            }

            // Publishes only when at least one variable was collected. An empty EE pass sends no
            // message.
            if (pub) {
                int flags = 4; // programming flag
                // Each collected variable is stamped with the returned call id.
                // magnaNotifyCallStatus later matches results on that id, so a variable left
                // unstamped would never learn whether its edit succeeded.
                int call_id = magna_io_.publishTopic(topic, jo, flags);
                for (MagnaVar v : prog_vars_) {
                    v.setProgrammingCallId(call_id);
                }
                prog_vars_.clear();
            }
        }
    }

    private void publishEE() {
        publishTopic(MagnaVar.Topic.EE);
    }

    private void publishWR() {
        publishTopic(MagnaVar.Topic.WR);
    }

    /* SocketState and hostname API */

    public String deviceID() {
        return magna_io_.deviceID();
    }

    public boolean isLocalConnection() {
        return magna_io_.isLocalConnection();
    }

    public MagnaEnum.SocketState socketState() {
        return magna_io_.socketState();
    }

    public boolean isCallActive() {
        return magna_io_.isCallActive();
    }

    /* timestamp API */

    public long getTimestampSynched() {
        return ts_base_ + ts_timer_.elapsedMillisec();
    }

    /**
     * The waiting flag is cleared before anything else, so the retry in the failure branch is not
     * blocked by it. A failed delivery re-requests at once, so failures loop until one succeeds or
     * the connection goes away.
     */
    public void onTsReqDeliveryReceipt(boolean success) {
        waiting_for_sync_ = false;
        if (!success) {
            DebugLog.log("timer sync request failed.");
            requestTimerSync();
        } else {
            DebugLog.log("timer sync request receipt.");
        }
    }

    /**
     * Sends {"tsreq": 1.0} on WR with flag 4 and a listener that resolves the request. The
     * device's answer is a "ts" value, which magnaDidReadVarString handles. Nothing is sent while
     * a request is already outstanding.
     */
    public void requestTimerSync() {
        if (!waiting_for_sync_) {
            try {
                DebugLog.log("request timer sync");
                JSONObject jo = new JSONObject();

                jo.put("tsreq", 1.0);  //number
                magna_io_.publishTopic(MagnaVar.Topic.WR,
                        jo, 4 /* request delivery receipt flag */,
                        new MagnaCallResultListener() {
                            public void callResult(int callid, JSONObject jo,
                                                   MagnaEnum.CallStatus status) {
                                boolean notify = false;
                                boolean ok = false;

                                // OK and Ack are treated as interim and leave the request open.
                                // Only DeliveryReceipt counts as success, and every other status
                                // counts as failure and leads to a retry.
                                switch (status) {
                                    case OK:
                                    case Ack:
                                        break;
                                    case DeliveryReceipt:
                                        ok = true;
                                        notify = true;
                                        break;

                                    default:
                                        ok = false;
                                        notify = true;
                                        break;
                                }

                                if (notify)
                                    onTsReqDeliveryReceipt(ok);
                            }
                        });
                // Set after publishTopic returns, and only if building the JSON did not throw. If
                // put throws, the flag stays false and a later call may try again.
                waiting_for_sync_ = true;
            } catch (JSONException e) {
                DebugLog.log("requestTimerSync: JSON Exception: " + e.toString());
            }
        }
    }

    /* MagnaVar API */

    public MagnaVar addRD(MagnaVar v) {
        v.setTopic(MagnaVar.Topic.RD);
        v.setDevice(this);
        var_map_.put(v.varid(), v);
        return v;
    }

    public MagnaVar addWR(MagnaVar v) {
        v.setTopic(MagnaVar.Topic.WR);
        v.setDevice(this);
        var_map_.put(v.varid(), v);
        return v;
    }

    public MagnaVar addEE(MagnaVar v) {
        v.setTopic(MagnaVar.Topic.EE);
        v.setDevice(this);
        var_map_.put(v.varid(), v);
        return v;
    }

    /**
     * Returns null for an id that was never registered. The public programVarID methods check for
     * that, but several internal helpers look up ids they registered themselves and use the result
     * directly.
     */
    public MagnaVar getVar(String varid) {
        return var_map_.get(varid);
    }

    /* MagnaVar programming API */

    public void programVar(MagnaVar v, double number) {
        v.programNumber(number, false);
    }

    public void programVar(MagnaVar v, double number, boolean forceRefresh) {
        v.programNumber(number, forceRefresh);
    }

    public void programVarScaled(MagnaVar v, double number, boolean forceRefresh) {
        v.programScaledNumber(number, forceRefresh);
    }

    public void programVar(MagnaVar v, String string) {
        v.programString(string);
    }

    /**
     * Unknown ids are ignored silently, so a mistyped id produces no error and no message.
     */
    public void programVarID(String varid, double number) {
        MagnaVar v = getVar(varid);
        if (null != v) {
            programVar(v, number);
        }
    }

    public void programVarID(String varid, double number,
                             boolean forceRefresh) {
        MagnaVar v = getVar(varid);
        if (null != v) {
            programVar(v, number, forceRefresh);
        }
    }

    public void programVarID(String varid, String string) {
        MagnaVar v = getVar(varid);
        if (null != v) {
            programVar(v, string);
        }
    }

    /**
     * Stages every listed variable and sends all their values in one JSON message on the given
     * topic, with resultListener attached. Keys that are not registered are skipped. When not
     * connected, nothing is staged or sent and the listener is never called. The map is a TreeMap,
     * so keys go into the message in sorted order.
     */
    public void programMulti(MagnaVar.Topic topic, TreeMap<String, Object> vars,
                             MagnaCallResultListener resultListener) {
        if (MagnaEnum.SocketState.Connected == magna_io_.socketState()) {
            JSONObject jo = new JSONObject();
            boolean pub = false;

            prog_vars_.clear();

            for (Map.Entry<String, Object> entry : vars.entrySet()) {
                String key = entry.getKey();
                MagnaVar v = getVar(key);

                if (v != null) {
                    try {
                        // For string-backed variables the value is cast to String. Numeric
                        // variables accept a Double or an Integer and put that same boxed value
                        // into the JSON, so an Integer goes out as an integer.
                        if (v.isStringRaw()) {
                            String string = (String) entry.getValue();
                            assert string != null;
                            if (string != null) {
                                v.programString(string);
                                jo.put(key, string);
                            }
                        } else {
                            Object value = entry.getValue();
                            if (value instanceof Double) {
                                Double number = (Double) value;
                                v.programNumber(number.doubleValue());
                                jo.put(key, number);
                            } else if (value instanceof Integer) {
                                Integer number = (Integer) value;
                                v.programNumber(number.intValue());
                                jo.put(key, number);
                            }
                        }

                        pub = true;

                        prog_vars_.add(v);
                    } catch (JSONException e) {
                        DebugLog.log("MagnaDevice::programMulti: JSON Exception: " + e.toString());
                    }
                }
            }

            // As in publishTopic, every variable included in this message is stamped with its call
            // id, so the final status reaches each of them through magnaNotifyCallStatus.
            if (pub) {
                int flags = 4; // programming flag
                int call_id = magna_io_.publishTopic(topic, jo, flags, resultListener);
                for (MagnaVar v : prog_vars_) {
                    v.setProgrammingCallId(call_id);
                }
                prog_vars_.clear();
            }
        }
    }

    /* CONFIG API */
    public void configRead(String cmd_key,
                           MagnaCallResultListener resultListener) {
        magna_io_.configRead(cmd_key, resultListener);
    }

    public void configWrite(String write_key, String arg,
                            MagnaCallResultListener resultListener) {
        magna_io_.configWrite(write_key, arg, resultListener);
    }

    /* MODE name API */

    public String translateModeName(String s) {
        return translation_delegate_ != null ? translation_delegate_.translateModeName(context_, s) : s;
    }

    /**
     * Returns a plain numbered label when "moda" is not registered. Otherwise airflow 0 uses mn0,
     * airflow 5 or above uses mn1, and airflows 1 to 4 read a 4-bit index out of moda. For
     * example, with moda = 0x4321 and airflow 3, the shift is 8, (0x4321 >> 8) & 0xF = 3, and the
     * name comes from "mn3". Indexes 0 to 15 always resolve, because createVars registers mn0 to
     * mn15.
     */
    public String getModeNameForAirflowNumber(int airflow) {
        MagnaVar modavar = getVar("moda");
        if (modavar == null)
            return String.format(context_.getString(R.string.msdk_airflow_d), airflow);

        String mode_name;
        int moda = (int) modavar.rawNumber();

        if (airflow == 0)
            mode_name = getVar("mn0").rawString();
        else if (airflow >= 5)
            mode_name = getVar("mn1").rawString();
        else {
            // each airflow 1-4 has a 4-bit mode name index in moda
            int mode_index = (moda >> ((airflow - 1) * 4)) & 0xF;
            mode_name = getVar("mn" + mode_index).rawString();
        }

        // A mode-name variable whose string is still null yields the error text instead of a null
        // name.
        return mode_name != null ? translateModeName(mode_name) : context_.getString(R.string.msdk_ERROR);
    }

    /* MagnaIODelegate API */

    @Override
    public void magnaDidError(String error) {
        delegate_.magnaDidError(error);
    }

    @Override
    public void magnaDidConnectToHost(String hostname) {
        delegate_.magnaDidConnectToHost(hostname);
    }

    /**
     * Observers hear about the new state first. On Connected, the subscriptions to RD and EE are
     * set up, and the RD subscription in turn leads to a clock sync request through
     * magnaDidSubscribeToTopic.
     */
    @Override
    public void magnaDidChangeState(MagnaEnum.SocketState state) {
        delegate_.magnaDidChangeState(state);

        if (state == MagnaEnum.SocketState.Connected) {
            magna_io_.subscribeTopic(MagnaVar.Topic.RD);
            // also subscribe to EE so we have EE variables as well
            magna_io_.subscribeTopic(MagnaVar.Topic.EE);
        }

        // On disconnect the server-connection status is forced to 0. Observers are told straight
        // away through magnaDidVarsChange, which bypasses the batch counter and the dirty flags.
        if (state == MagnaEnum.SocketState.Disconnected) {
            MagnaVar svr_conn = getVar("svr_conn");
            if (null != svr_conn) {
                svr_conn.setRawNumber(0);
                delegate_.magnaDidVarsChange();
            }
        }
    }

    @Override
    public void magnaDidReceiveData(byte[] data, int length) {
        delegate_.magnaDidReceiveData(data, length);
    }

    @Override
    public void magnaDidReceiveDeliveryReceipt(int id) {
        delegate_.magnaDidReceiveDeliveryReceipt(id);
    }

    /**
     * Only final statuses count, that is OK or any status MagnaEnum.isFailure accepts. Every
     * variable stamped with the matching call id learns its result, and only OK counts as success.
     * Other statuses are ignored here.
     */
    @Override
    public void magnaNotifyCallStatus(MagnaEnum.CallStatus status, int param) {
        // param is the call_id
        if (status == MagnaEnum.CallStatus.OK || MagnaEnum.isFailure(status)) {
            // The whole map is scanned because the variables of one message share a call id, so
            // all of them resolve together.
            for (Map.Entry<String, MagnaVar> entry : var_map_.entrySet()) {
                MagnaVar v = entry.getValue();
                int call_id = v.getProgrammingCallId();
                if (call_id == param) {
                    v.notifyProgrammed(status == MagnaEnum.CallStatus.OK);
                    var_changed_ = true;
                    if (v.topic() == MagnaVar.Topic.EE) {
                        var_ee_changed_ = true;
                    }
                }
            }

            //
            // call our delegate through this notification system
            //
            doChangeNotificationIfChanged();
        }
    }

    @Override
    public void magnaDidSubscribeToTopic(MagnaVar.Topic topic) {
        if (topic == MagnaVar.Topic.RD) {
            requestTimerSync();
        }
    }

    @Override
    public void magnaTickTimer() {
        if (pending_send_supply_ > -1 || pending_send_extract_ > -1) {
            retryCommissionAirflows();
        }

        delegate_.magnaTickTimer();
    }

    /* batch update API */

    @Override
    public void magnaBeginUpdateVars() {
        batch_update_++;
    }

    @Override
    public void magnaEndUpdateVars() {
        // An unmatched end leaves the count at 0 rather than going negative, and still publishes
        // and notifies. For example, begin, begin, end gives a count of 1 and sends nothing; the
        // next end gives 0 and sends.
        assert (batch_update_ > 0);

        if (batch_update_ > 0)
            batch_update_--;

        // Only the outermost end of nested batches publishes the programmed vars.
        if (batch_update_ == 0) {
            // Both passes run, but only the EE pass can carry values, because of the topic check
            // in publishTopic.
            publishWR();
            publishEE();    // programmed vars

            doChangeNotificationIfChanged();
        }
    }

    // flag the airflow state for re-evaluation when one of its vars changes
    private void notifyVarChanged(String varid) {
        if (varid.equals("as_rsec") || varid.equals("as_af")
                || varid.equals("as_ts")) {
            update_af_ = true;
        }
    }

    @Override
    public void magnaDidReadVarNumber(String varid, double number) {
        MagnaVar v = getVar(varid);
        if (null != v) {
            int rev = v.revision();

            v.setRawNumber(number);

            if (rev != v.revision()) {
                var_changed_ = true;
                if (v.topic() == MagnaVar.Topic.EE) {
                    var_ee_changed_ = true;
                }

                notifyVarChanged(varid);
            }
        }
    }

    @Override
    public void magnaDidReadVarString(String varid, String string) {
        boolean clock_synched = false;

        if (varid.equals("ts")) {
            long ts_current = getTimestampSynched();
            long ts_new = Long.parseLong(string);

            // Re-bases in three cases: when no sync has happened yet, when the device is ahead of
            // the local estimate, or when the local estimate runs more than 15,000 ms ahead. For
            // example, with a local value of 100,000, a device value of 90,000 is kept as is
            // (10,000 ahead), a value of 80,000 re-bases (20,000 ahead), and 100,500 re-bases
            // because the device is ahead.
            if (ts_base_ == 0 || ts_new > ts_current || (ts_current - ts_new) > 15000) {
                ts_base_ = ts_new;
                ts_timer_.start();
                clock_synched = true;

                // A new clock base changes the elapsed and remaining boost seconds, so the boost
                // state is flagged for recomputation.
                update_af_ = true;
            }
        }

        // Runs for every string value, whether or not it changed. It only sets a flag, so calling
        // it before the variable is updated is harmless.
        notifyVarChanged(varid);

        MagnaVar v = getVar(varid);
        if (null != v) {

            int rev = v.revision();
            if (v.isStringRaw()) {
                v.setRawString(string);
            } else {
                double number = Double.parseDouble(string);
                v.setRawNumber(number);
            }
            if (rev != v.revision()) {
                var_changed_ = true;
                if (v.topic() == MagnaVar.Topic.EE) {
                    var_ee_changed_ = true;
                }
            }
        }

        // The sync notice goes out at once, not through the deferred flags, so observers learn
        // about it even while inside a batch.
        if (clock_synched) {
            delegate_.magnaDidSynchronizeTimestamp();
        }
    }

    /**
     * Does nothing while inside a batch; the flags stay set until the outermost batch end calls
     * this again. The airflow state is rebuilt first, so observers see fresh boost values. Each
     * flag is cleared right after its callback, and EE observers are called before the general
     * change callback.
     */
    private void doChangeNotificationIfChanged() {
        if (batch_update_ <= 0) {
            if (update_af_)
                updateAirflowState();

            if (var_ee_changed_) {
                delegate_.magnaDidVarsChangeEE();
                var_ee_changed_ = false;
            }

            if (var_changed_) {
                delegate_.magnaDidVarsChange();
                var_changed_ = false;
            }
        }
    }

    // AIRFLOW and MODE NAME helpers

    public int airflowNumber() {
        return airflow_number_;
    }

    public int requestedBoostSeconds() {
        return airflow_evt_requested_secs_;
    }

    /**
     * Whole seconds since the boost started, using device time. For example, a start at 1,000,000
     * and a current time of 1,012,345 give 12. A start time later than the current time clamps to
     * 0.
     */
    public int elapsedBoostSeconds() {
        long starting_ts = airflow_evt_timestamp_;
        long current_ts = getTimestampSynched();
        int elapsed_secs = (int) ((current_ts - starting_ts) / 1000);
        if (elapsed_secs < 0)
            elapsed_secs = 0;

        return elapsed_secs;
    }

    /**
     * Requested minus elapsed, clamped to 0. For example, 600 requested and 12 elapsed give 588. A
     * requested value of 0xFFFF is taken here simply as 65,535 seconds.
     */
    public int remainingBoostSeconds() {
        int remain = airflow_evt_requested_secs_ - elapsedBoostSeconds();
        if (remain < 0)
            remain = 0;

        return remain;
    }

    private HandlerTimer boost_refresh_timer_;

    /**
     * While boost time remains, the next call is timed for the next whole second counted from the
     * boost start. For example, 12,345 ms since the start gives 1000 - 345 = 655 ms, so the next
     * call lands at 13,000. The display update runs on every call, including the last one, when
     * the remaining time reaches 0, so the display can show the end.
     */
    public void boostRefreshTimer() {
        if (remainingBoostSeconds() > 0) {
            long starting_ts = airflow_evt_timestamp_;
            long current_ts = getTimestampSynched();
            int delta_ms = (int) (current_ts - starting_ts);

            int time_to_next_evt = 1000 - delta_ms % 1000;

            // fire again on the next whole second since the starting timestamp
            boost_refresh_timer_.startSingleShot(time_to_next_evt);
        }

        delegate_.magnaUpdateBoostDisplay();
    }

    /**
     * Copies the three boost variables into fields and restarts the display refresh. If as_ts is
     * missing or not a number, Long.parseLong throws NumberFormatException, which is caught, and
     * the previous start timestamp is kept.
     */
    private void updateAirflowState() {
        update_af_ = false;

        try {
            airflow_evt_timestamp_ = Long.parseLong(getVar("as_ts").rawString());
        } catch (NumberFormatException numberFormatException) {
            DebugLog.log("updateAirflowState: NumberFormatException: " + numberFormatException.toString());
        }

        airflow_evt_requested_secs_ = (int) getVar("as_rsec").rawNumber();
        airflow_number_ = (byte) getVar("as_af").rawNumber();

        boostRefreshTimer(); // refreshes the boost display
    }

    /**
     * Boxed Integers are used so programMulti sends integer JSON values. Both keys go into one WR
     * message, so the airflow and its duration arrive together, and resultListener receives that
     * message's results.
     */
    public void requestAirflowForMinutes(int airflow_number, int mins,
                                         MagnaCallResultListener resultListener) {
        TreeMap<String, Object> vars = new TreeMap<>();

        vars.put("ar_af", new Integer(airflow_number));

        vars.put("ar_min", new Integer(mins));

        programMulti(MagnaVar.Topic.WR, vars, resultListener);

    }

    // SILENT HOURS API
    public MagnaTimeSlot getSilentHours() {
        return new MagnaTimeSlot((long) getVar("shrs").rawNumber());
    }

    public void setSilentHours(MagnaTimeSlot time_slot) {
        programVarID("shrs", time_slot.getValue(), true);
    }

    // TIME SLOT API
    public int getTimeSlotCount() {
        return ts_names_.size();
    }

    /**
     * Indexes start at 0, so 0 is ts1. An index equal to the count or larger gives null, and
     * getTimeSlot and setTimeSlot then do nothing or return null.
     */
    public MagnaVar getTimeSlotVar(int i) {
        return i < ts_names_.size() ? getVar(ts_names_.get(i)) : null;
    }

    public MagnaTimeSlot getTimeSlot(int time_slot_number) {
        MagnaVar v = getTimeSlotVar(time_slot_number);
        return v != null ? new MagnaTimeSlot((long) v.rawNumber()) : null;
    }

    public void setTimeSlot(MagnaTimeSlot time_slot, int time_slot_number) {
        MagnaVar v = getTimeSlotVar(time_slot_number);
        if (v != null)
            programVar(v, time_slot.getValue());
    }

    public MagnaVar intakeTemp() {
        return getVar("itk_t");
    }

    public MagnaVar extractTemp() {
        return getVar("exr_t");
    }

    /**
     * A raw value of -999 or lower means there is no supply reading, and supplyTempCalculated then
     * estimates it instead.
     */
    public boolean hasSupplyTemp() {
        return supplyTemp().rawNumber() > -999;
    }

    public MagnaVar supplyTemp() {
        return getVar("sup_t");
    }

    /**
     * Uses the measured supply temperature when there is one. Otherwise it returns intake plus
     * recovered, rounded to a whole number. For example, intake 10.0 and extract 20.0 give
     * recovered 9.0 and a result of 19.0.
     */
    public double supplyTempCalculated() {
        if (hasSupplyTemp())
            return supplyTemp().scaledNumber();
        else {
            double recovered = recoveredTempCalculated();
            double intake = intakeTemp().scaledNumber();
            return Math.round(intake + recovered);
        }
    }

    @Deprecated
    public double supplyTempCelsius() {
        return supplyTempCalculated();
    }

    // used when sup_t is not available
    //
    // (exr_t - itk_t) * 90/100
    //
    public double recoveredTempCalculated() {
        double intake = intakeTemp().scaledNumber();
        double extract = extractTemp().scaledNumber();

        return (extract - intake) * 90.0 / 100.0;
    }

    @Deprecated
    public double recoveredTempCelsius() {
        return recoveredTempCalculated();
    }

    // START/STOP Commission Mode
    public void runCommissioningMode(boolean run) {
        // Passes forceRefresh as true, and writes 1 to start the mode and 0 to stop it.
        MagnaVar cm_af_run = getVar("cm_af_run");
        programVar(cm_af_run, run ? 1 : 0, true);
    }

    // BEGIN/END Commission Mode
    //
    public void beginCommissionAirflowMode(int afnum)   // e.g. 1-4
    {
        if (pending_send_supply_ > -1 || pending_send_extract_ > -1)
            retryCommissionAirflows();

        MagnaVar v_sup = getSupplyAirflow(afnum);
        MagnaVar v_exh = getExtractAirflow(afnum);

        if (v_sup != null && v_exh != null) {
            MagnaVar cm_sup = getVar("cm_af_sup");
            MagnaVar cm_exh = getVar("cm_af_exh");

            pending_send_supply_ = -1; // clear this here
            pending_send_extract_ = -1;

            magnaBeginUpdateVars();
            {
                programVar(cm_sup, v_sup.getRawOrProgramRaw());
                programVar(cm_exh, v_exh.getRawOrProgramRaw());
            }
            magnaEndUpdateVars();
        } else {
            DebugLog.log("Invalid airflow number in call to beginCommissionAirflowMode");
        }
    }

    /**
     * Rounds and clamps the value, so 152.6 becomes 153 and -4 becomes 0. While a call is active
     * the value is only queued, and the latest value replaces any earlier one until magnaTickTimer
     * or another commissioning call sends it. Otherwise it is written at once and any stale queued
     * value is dropped.
     */
    public void setCommissionSupplyRaw(double raw)  // clamping to zero/non-negative as we
    // do it..
    {
        double d = Math.round(raw);

        if (d < 0)
            d = 0;

        if (isCallActive())
            pending_send_supply_ = d;
        else {
            pending_send_supply_ = -1; // clear before making sure it isn't set from earlier
            programVarID("cm_af_sup", d);
        }
    }

    public void setCommissionExtractRaw(double raw) {
        double d = Math.round(raw);

        if (d < 0)
            d = 0;

        if (isCallActive())
            pending_send_extract_ = d;
        else {
            pending_send_extract_ = -1; // clear before making sure it isn't set from earlier
            programVarID("cm_af_exh", d);
        }
    }

    /**
     * A queued value takes priority over the variable's raw number, so callers see the value that
     * is about to be sent, not the last one the device reported.
     */
    public double getCommissionSupplyRaw() {
        return pending_send_supply_ > -1 ? pending_send_supply_ : getVar("cm_af_sup")
                .rawNumber();
    }

    public double getCommissionExtractRaw() {
        return pending_send_extract_ > -1 ? pending_send_extract_ : getVar("cm_af_exh")
                .rawNumber();
    }

    /**
     * Sends the queued values through programVarID inside one batch and marks each one as sent by
     * resetting it to -1. Only the closing end of the batch publishes, so supply and extract go
     * out together when both are queued.
     */
    private void retryCommissionAirflows() {
        magnaBeginUpdateVars();
        {
            if (pending_send_supply_ > -1) {
                programVarID("cm_af_sup", pending_send_supply_);
                pending_send_supply_ = -1;
            }

            if (pending_send_extract_ > -1) {
                programVarID("cm_af_exh", pending_send_extract_);
                pending_send_extract_ = -1;
            }
        }
        magnaEndUpdateVars();

    }

    /**
     * Maps airflow numbers 1 to 4 to their variables. Any other number gives null, which the
     * commissioning methods treat as an invalid airflow.
     */
    public MagnaVar getSupplyAirflow(int afnum) {
        String v_sup = null;
        switch (afnum) {
            case 1:
                v_sup = "af1sup";
                break;
            case 2:
                v_sup = "af2sup";
                break;
            case 3:
                v_sup = "af3sup";
                break;
            case 4:
                v_sup = "af4sup";
                break;
        }

        return v_sup != null ? getVar(v_sup) : null;
    }

    public MagnaVar getExtractAirflow(int afnum) {
        String v_exh = null;
        switch (afnum) {
            case 1:
                v_exh = "af1exh";
                break;
            case 2:
                v_exh = "af2exh";
                break;
            case 3:
                v_exh = "af3exh";
                break;
            case 4:
                v_exh = "af4exh";
                break;
        }

        return v_exh != null ? getVar(v_exh) : null;
    }

    /**
     * Works in the opposite direction to beginCommissionAirflowMode: the current commissioning
     * values are written into the chosen mode's supply and extract variables. Queued values are
     * sent first, so the values copied reflect the latest edits.
     */
    public void applyCommissionAirflowsToMode(int afnum) // 1-4
    {
        MagnaVar v_sup = getSupplyAirflow(afnum);
        MagnaVar v_exh = getExtractAirflow(afnum);

        if (pending_send_supply_ > -1 || pending_send_extract_ > -1)
            retryCommissionAirflows();

        if (v_sup != null && v_exh != null) {
            MagnaVar cm_sup = getVar("cm_af_sup");
            MagnaVar cm_exh = getVar("cm_af_exh");

            magnaBeginUpdateVars();
            {
                programVar(v_sup, cm_sup.getRawOrProgramRaw());
                programVar(v_exh, cm_exh.getRawOrProgramRaw());
            }
            magnaEndUpdateVars();
        } else {
            DebugLog.log("Invalid airflow number in call to commissionApplyAirflowsToMode");
        }
    }

    public MagnaEnum.TemperatureUnits getTemperatureUnits() {
        return temperature_units_;
    }

    /**
     * Calling this with the units already in use does nothing. Fahrenheit installs the Fahrenheit
     * conversion as the shared proxy, and any other unit clears it, which falls back to the base
     * °C settings.
     */
    public void setTemperatureUnits(MagnaEnum.TemperatureUnits units) {
        if (temperature_units_ != units) {
            temperature_units_ = units;

            if (units == MagnaEnum.TemperatureUnits.DegF)
                temperature_conv_.setProxy(conv_fahrenheit_);
            else
                temperature_conv_.setProxy(null);

            // all vars that are using temperature_conv_, kick them to re-evaluate their
            // scaled values
            //
            for (Map.Entry<String, MagnaVar> entry : var_map_.entrySet()) {
                MagnaVar v = entry.getValue();
                if (v.getUnitConversion() == temperature_conv_) {
                    v.incRevision();
                    var_changed_ = true;
                    if (v.topic() == MagnaVar.Topic.EE) {
                        var_ee_changed_ = true;
                    }
                }
            }

            doChangeNotificationIfChanged();
        }
    }

    /**
     * Runs at the end of createVars and again whenever mdl_afu, afmax or m_ctl changes. It looks
     * up afmax without a null check, and relies on createVars having registered it.
     */
    void updateAirflowUnits() {
        MagnaVar mdl_afu = getVar("mdl_afu");
        MagnaVar m_ctl = getVar("m_ctl");

        MagnaVar itk_f = getVar("itk_f");
        MagnaVar itk_ft = getVar("itk_ft");
        MagnaVar exr_f = getVar("exr_f");
        MagnaVar exr_ft = getVar("exr_ft");

        MagnaVar cm_af_sup = getVar("cm_af_sup");
        MagnaVar cm_af_exh = getVar("cm_af_exh");
        MagnaVar afmax = getVar("afmax");

        VarScale scale = null;
        VarUnits units;

        if (mdl_afu != null) {
            int v_mdl_afu = (int) mdl_afu.rawNumber();

            double step_size = 0;
            double min_raw = 0;
            double max_raw = afmax.rawNumber();
            units = null;

            // Bits 4 and 5 of mdl_afu pick the commissioning units, step size, minimum and scale.
            // For example, mdl_afu = 0x25 gives 0x25 & 0x30 = 0x20, which selects m³/h with step
            // 2, minimum 54 and scale 1. The maximum always comes from afmax's raw value.
            switch (v_mdl_afu & 0x30) {
                case 0x00:  // %
                    units = units_percent_;
                    step_size = 5;
                    min_raw = 10;
                    scale = scale_div10_;
                    break;
                case 0x10:  // L/s
                    units = units_lps_;
                    step_size = 5;
                    min_raw = 150;
                    scale = scale_div10_;
                    break;
                case 0x20:  // m3/h (m^3/hr)
                    units = units_m3h_;
                    step_size = 2;
                    min_raw = 54;
                    scale = scale_1_;
                    break;
                case 0x30:  // Pa
                    units = units_pa_;
                    step_size = 5;
                    min_raw = 50;
                    scale = scale_1_;
                    break;
            }

            // The flow-target variables get only the new units and keep their scale, while both
            // commissioning variables get the full range, step size, units and scale.
            if (units != null) {
                if (itk_ft != null)
                    itk_ft.setUnits(units);

                if (exr_ft != null)
                    exr_ft.setUnits(units);

                if (cm_af_sup != null) {
                    cm_af_sup.setMaxRaw(max_raw);
                    cm_af_sup.setMinRaw(min_raw);
                    cm_af_sup.setRawStepSize(step_size);

                    cm_af_sup.setUnits(units);
                    cm_af_sup.setScale(scale);
                }

                if (cm_af_exh != null) {
                    cm_af_exh.setMaxRaw(max_raw);
                    cm_af_exh.setMinRaw(min_raw);
                    cm_af_exh.setRawStepSize(step_size);

                    cm_af_exh.setUnits(units);
                    cm_af_exh.setScale(scale);
                }
            }
        }

        // we need to set these to be sure
        if (m_ctl != null) {
            int v_m_ctl = (int) m_ctl.rawNumber();

            // An m_ctl value of 2 selects m³/h with the 0.36 scale, and any other value selects
            // L/s with 0.1. Units are compared by instance, and the units and scale are set only
            // when the units differ, so an unchanged setting is not re-applied.
            if (v_m_ctl == 2) {
                units = units_m3h_;
                scale = scale_m3h_; // 0.36;
            } else {
                units = units_lps_;
                scale = scale_lps_; // 0.1;
            }

            if (itk_f != null)
                if (itk_f.getUnits() != units) {
                    itk_f.setUnits(units);
                    itk_f.setScale(scale);
                }

            if (exr_f != null)
                if (exr_f.getUnits() != units) {
                    exr_f.setUnits(units);
                    exr_f.setScale(scale);
                }
        }
    }

    /**
     * Builds the formatters and unit conversions first, then registers every variable under its
     * topic, then applies airflow units, which needs the variables to exist. ts_names_ is cleared
     * before the time-slot loop and the map replaces entries with the same id, so a second call
     * rebuilds both without duplicates.
     */
    public void createVars() {
        // The raw value is narrowed to a byte and masked with 0xFF, so a raw value of 255 shows
        // the "none" text. Any other value is looked up as a mode name.
        af_lut_ = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                byte afnum = (byte) v.rawNumber();

                return (afnum & 0xFF) == 0xFF ? context_.getString(R.string.msdk_Airflow_none) :
                        getModeNameForAirflowNumber(afnum);

            }
        };

        // Unlike af_lut_, this one compares the full int with 0xFF and shows the "Off" text
        // instead.
        af_lut2_ = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int afnum = (int) v.rawNumber();

                return afnum == 0xFF ? context_.getString(R.string.msdk_Airflow_Off) :
                        getModeNameForAirflowNumber(afnum);
            }
        };

        // Raw values 0 to 5 map to override sources. Any other value gives an empty string, not
        // the number shown by the other lookups.
        final VarFormat af_src_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text = "";
                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_AirflowOverride_None);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_AirflowOverride_WiFi);
                        break;
                    case 2:
                        text = context_.getString(R.string.msdk_AirflowOverride_FrontPanel);
                        break;
                    case 3:
                        text = context_.getString(R.string.msdk_AirflowOverride_BuildingManagementSystem);
                        break;
                    case 4:
                        text = context_.getString(R.string.msdk_AirflowOverride_Diagnostic);
                        break;
                    case 5:
                        text = context_.getString(R.string.msdk_AirflowOverride_FM);
                        break;
                }
                return text;
            }
        };

        // Covers the running states 0 to 25 and the special states 80 to 90; 81 and 82 share one
        // text. Any other value is shown as its number.
        VarFormat mstat_formatter = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_mstat_Normal);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_mstat_SilentHours);
                        break;
                    case 2:
                        text = context_.getString(R.string.msdk_mstat_proportional1);
                        break;
                    case 3:
                        text = context_.getString(R.string.msdk_mstat_proportional2);
                        break;
                    case 4:
                        text = context_.getString(R.string.msdk_mstat_HumidityThreshold);
                        break;
                    case 5:
                        text = context_.getString(R.string.msdk_mstat_RHRapid);
                        break;
                    case 6:
                        text = context_.getString(R.string.msdk_mstat_EveningFresh);
                        break;
                    case 7:
                        text = context_.getString(R.string.msdk_mstat_NightTimeFresh);
                        break;
                    case 8:
                        text = context_.getString(R.string.msdk_mstat_ButtonPress);
                        break;
                    case 9:
                        text = context_.getString(R.string.msdk_mstat_SW1);
                        break;
                    case 10:
                        text = context_.getString(R.string.msdk_mstat_sw1_momentary);
                        break;
                    case 11:
                        text = context_.getString(R.string.msdk_mstat_sw2);
                        break;
                    case 12:
                        text = context_.getString(R.string.msdk_mstat_sw3);
                        break;
                    case 13:
                        text = context_.getString(R.string.msdk_mstat_sw4);
                        break;
                    case 14:
                        text = context_.getString(R.string.msdk_mstat_sw5);
                        break;
                    case 15:
                        text = context_.getString(R.string.msdk_mstat_ls1);
                        break;
                    case 16:
                        text = context_.getString(R.string.msdk_mstat_ls2);
                        break;
                    case 17:
                        text = context_.getString(R.string.msdk_mstat_ls3);
                        break;
                    case 18:
                        text = context_.getString(R.string.msdk_mstat_Ventwise);
                        break;
                    case 19:
                        text = context_.getString(R.string.msdk_mstat_fm1);
                        break;
                    case 20:
                        text = context_.getString(R.string.msdk_mstat_fm2);
                        break;
                    case 21:
                        text = context_.getString(R.string.msdk_mstat_fm3);
                        break;
                    case 22:
                        text = context_.getString(R.string.msdk_mstat_fm4);
                        break;
                    case 23:
                        text = context_.getString(R.string.msdk_mstat_ScheduledMode);
                        break;
                    case 24:
                        text = context_.getString(R.string.msdk_mstat_ButtonPressAndHold);
                        break;
                    case 25:
                        text = context_.getString(R.string.msdk_mstat_remote);
                        break;

                    case 80:
                        text = context_.getString(R.string.msdk_mstat_dryout);
                        break;
                    case 81:
                    case 82:
                        text = context_.getString(R.string.msdk_mstat_FrostProtection);
                        break;
                    case 83:
                        text = context_.getString(R.string.msdk_mstat_HeatingFailStop);
                        break;
                    case 84:
                        text = context_.getString(R.string.msdk_mstat_HeatingFailRestart);
                        break;
                    case 85:
                        text = context_.getString(R.string.msdk_mstat_SW1Stop);
                        break;

                    case 86:
                        text = context_.getString(R.string.msdk_mstat_BMSStop);
                        break;
                    case 87:
                        text = context_.getString(R.string.msdk_mstat_DiagnosticStop);
                        break;
                    case 88:
                        text = context_.getString(R.string.msdk_mstat_FaultCode);
                        break;
                    case 89:
                        text = context_.getString(R.string.msdk_mstat_DiagnosticFlow);
                        break;
                    case 90:
                        text = context_.getString(R.string.msdk_mstat_CleanFilterCalibration);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        // The lookups from here on follow one pattern: known raw values map to localised text and
        // any other value is shown as its number.
        VarFormat conn_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_disconnected);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_connected);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        VarFormat onoff_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_off);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_on);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        VarFormat proportional_type_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_ProportionalType_Humidity);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_ProportionalType_CO2);
                        break;
                    case 2:
                        text = context_.getString(R.string.msdk_ProportionalType_Temperature);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        VarFormat control_mode_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_ControlMode_Off);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_ControlMode_ConstantVolumeLPS);
                        break;
                    case 2:
                        text = context_.getString(R.string.msdk_ControlMode_ConstantVolumeM3H);
                        break;
                    case 3:
                        text = context_.getString(R.string
                                .msdk_ControlMode_ConstantPressurePA);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        VarFormat antifrost_mode_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_Antifrost_Flow);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_Antifrost_Bypass);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        VarFormat bypass_mode_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_Bypass_Off);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_Bypass_Normal);
                        break;
                    case 2:
                        text = context_.getString(R.string.msdk_Bypass_EveningFresh);
                        break;
                    case 3:
                        text = context_.getString(R.string.msdk_Bypass_NightTimeFresh);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        // A raw value of 0xFFFF is shown as the infinity sign. Anything else is shown as the plain
        // number of seconds.
        VarFormat seconds_or_infinity = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                return raw == 0xFFFF ? "\u221E" : String.valueOf(raw);
            }
        };

        // Raw 0 gives an empty string, so no error text is shown when there is no error.
        VarFormat svrerr_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String s;

                switch (raw) {
                    case 0:
                        s = "";
                        break;
                    case 1:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_CONNECTED);
                        break;
                    case 2:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_INVALID_HOST);
                        break;
                    case 3:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_INVALID_OWNER);
                        break;
                    case 4:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_DNS_FAIL);
                        break;
                    case 5:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_CONNECT_FAIL);
                        break;
                    case 6:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_AUTH_FAIL);
                        break;
                    case 7:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_AUTH_FAIL_MULTI);
                        break;
                    case 8:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_AUTH_PSK_IDENTITY);
                        break;
                    case 9:
                        s = context_.getString(R.string.msdk_SVR_REMOTE_ERR_TLS_START_FAIL);
                        break;

                    default:
                        s = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return s;
            }
        };

        VarFormat svrstat_lut = new VarFormat() {
            @Override
            public String format(MagnaVar v) {
                int raw = (int) v.rawNumber();
                String text;

                switch (raw) {
                    case 0:
                        text = context_.getString(R.string.msdk_SVR_REMOTE_STAT_DISCONNECTED);
                        break;
                    case 1:
                        text = context_.getString(R.string.msdk_SVR_REMOTE_STAT_DNS_LOOKUP);
                        break;
                    case 2:
                        text = context_.getString(R.string.msdk_SVR_REMOTE_STAT_CONNECTING);
                        break;
                    case 3:
                        text = context_.getString(R.string.msdk_SVR_REMOTE_STAT_AUTHENTICATING);
                        break;
                    case 4:
                        text = context_.getString(R.string.msdk_SVR_REMOTE_STAT_CONNECTED);
                        break;

                    default:
                        text = String.valueOf(raw); // report unknown raw_values as numbers
                }

                return text;
            }
        };

        // Local helpers shared by the registrations below. div10 is a separate instance from
        // scale_div10_, so identity checks against the fields do not match variables built with
        // it.
        VarFormat format1dp = VarFormat.doubleWithFormat("%.1f");
        VarScale div10 = new VarScale(0.1);

        VarUnits percent = units_percent_;
        VarUnits lps = units_lps_;
        VarUnits pa = units_pa_;

        String degc_str = "\u00B0C";
        String degf_str = "\u00B0F";

        VarUnits degc = new VarUnits(degc_str, VarUnits.SpaceSeparation.NO);
        VarUnits degf = new VarUnits(degf_str, VarUnits.SpaceSeparation.NO);

        VarUnits months = new VarUnits("months");

        // temperature_conv_ starts with °C units and no proxy. conv_fahrenheit_ carries the °F
        // units and the 1.8 and 32.0 scale, and is used only when setTemperatureUnits installs it
        // as the proxy.
        final VarScale degc_to_degf = new VarScale(1.8, 32.0);

        temperature_conv_ = new VarUnitConversion();
        temperature_conv_.setUnits(degc);

        conv_fahrenheit_ = new VarUnitConversion();
        conv_fahrenheit_.setUnits(degf);
        conv_fahrenheit_.setScale(degc_to_degf);

        // Attached to mdl_afu, afmax and m_ctl, so that a change to any of them re-applies the
        // airflow units and ranges.
        MagnaVarChangeListener update_units_change_listener = new MagnaVarChangeListener() {
            @Override
            public void onVarChanged(MagnaVar var) {
                updateAirflowUnits();
            }
        };

        // Read-only status, filled by incoming RD values and forced to 0 by magnaDidChangeState on
        // disconnect.
        addRD(MagnaVar.create("svr_conn", context_
                .getString(R.string.msdk_svr_conn_Status), conn_lut));

        // Write-only request variables used by requestAirflowForMinutes through programMulti.
        addWR(MagnaVar.create("ar_af", context_
                .getString(R.string.msdk_AirflowRequest_Airflow)));
        addWR(MagnaVar.create("ar_min", context_
                .getString(R.string.msdk_AirflowRequest_minutes)));

        // The as_* variables feed updateAirflowState, and a change to as_af, as_rsec or as_ts
        // flags the boost state for recomputation. as_ts is string-backed so its millisecond value
        // can be parsed as a long.
        addRD(MagnaVar.create("as_af", context_
                .getString(R.string.msdk_AirflowRequestState_Airflow), af_lut_));
        addRD(MagnaVar.create("as_rsec", context_
                .getString(R.string.msdk_AirflowRequestState_RequestedSeconds),
                seconds_or_infinity));
        addRD(MagnaVar.createStringVar("as_ts", context_
                .getString(R.string.msdk_AirflowRequestState_StartingTimestamp)));
        addRD(MagnaVar.create("as_oa", context_
                .getString(R.string.msdk_AirflowRequestState_OverrideAirflow), af_lut_));
        addRD(MagnaVar.create("as_os", context_
                .getString(R.string.msdk_AirflowRequestState_OverrideSource), af_src_lut));

        // The clock variable. It is string-backed because magnaDidReadVarString parses it as a
        // long to re-base the local clock. It is a different key from the time slots ts1 to ts27.
        addRD(MagnaVar.createStringVar("ts", context_
                .getString(R.string.msdk_timestamp)));
        addWR(MagnaVar.create("tsreq", context_
                .getString(R.string.msdk_RequestTimestampUpdate)));
        addRD(MagnaVar.create("svrerr", context_
                .getString(R.string.msdk_RemoteConnectionError), svrerr_lut));
        addRD(MagnaVar.create("svrstat", context_
                .getString(R.string.msdk_RemoteConnectionStatus), svrstat_lut));

        // Sixteen names, one for each value of the 4-bit index that getModeNameForAirflowNumber
        // takes from moda.
        addRD(MagnaVar.createStringVar("mn0", "Mode Name 0"));
        addRD(MagnaVar.createStringVar("mn1", "Mode Name 1"));
        addRD(MagnaVar.createStringVar("mn2", "Mode Name 2"));
        addRD(MagnaVar.createStringVar("mn3", "Mode Name 3"));
        addRD(MagnaVar.createStringVar("mn4", "Mode Name 4"));
        addRD(MagnaVar.createStringVar("mn5", "Mode Name 5"));
        addRD(MagnaVar.createStringVar("mn6", "Mode Name 6"));
        addRD(MagnaVar.createStringVar("mn7", "Mode Name 7"));
        addRD(MagnaVar.createStringVar("mn8", "Mode Name 8"));
        addRD(MagnaVar.createStringVar("mn9", "Mode Name 9"));
        addRD(MagnaVar.createStringVar("mn10", "Mode Name 10"));
        addRD(MagnaVar.createStringVar("mn11", "Mode Name 11"));
        addRD(MagnaVar.createStringVar("mn12", "Mode Name 12"));
        addRD(MagnaVar.createStringVar("mn13", "Mode Name 13"));
        addRD(MagnaVar.createStringVar("mn14", "Mode Name 14"));
        addRD(MagnaVar.createStringVar("mn15", "Mode Name 15"));
        addRD(MagnaVar.create("moda", "Mode Assignment"));

        addRD(MagnaVar.createStringVar("dname", context_
                .getString(R.string.msdk_DeviceName)));
        addRD(MagnaVar.createStringVar("loc", context_
                .getString(R.string.msdk_Location)));
        addRD(MagnaVar.create("mstat", context_
                .getString(R.string.msdk_MachineStatus), mstat_formatter));
        addRD(MagnaVar.create("byp", context_
                .getString(R.string.msdk_BypassStatus), bypass_mode_lut));
        addRD(MagnaVar.create("usb", context_
                .getString(R.string.msdk_USBStatus)));

        // mdl_afu gets the unit-update listener, so a change reported by the device re-selects the
        // commissioning units.
        MagnaVar tmpvar = addRD(MagnaVar.create("mdl_afu", context_
                .getString(R.string.msdk_ModelType_AFU)));
        tmpvar._setInternalChangedDelegate(update_units_change_listener);

        addRD(MagnaVar.create("mlang", context_
                .getString(R.string.msdk_Language)));
        addRD(MagnaVar.create("mser", context_
                .getString(R.string.msdk_Serial)));
        addRD(MagnaVar.create("swver", context_
                .getString(R.string.msdk_SoftwareVersion)));
        addRD(MagnaVar.create("wfver", context_
                .getString(R.string.msdk_WiFiVersion)));
        addRD(MagnaVar.createStringVar("rtc", context_
                .getString(R.string.msdk_RTC)));
        addRD(MagnaVar.create("diag", context_
                .getString(R.string.msdk_DiagnosticCode)));
        addRD(MagnaVar.create("bfit", context_
                .getString(R.string.msdk_BoardsFitted)));
        addRD(MagnaVar.create("ls", context_
                .getString(R.string.msdk_LSStatus)));
        addRD(MagnaVar.create("sw", context_
                .getString(R.string.msdk_SWStatus)));
        addRD(MagnaVar.create("ps1", context_
                .getString(R.string.msdk_Proportional1)));
        addRD(MagnaVar.create("ps2", context_
                .getString(R.string.msdk_Proportional2)));
        addRD(MagnaVar.create("vw1", context_
                .getString(R.string.msdk_Ventwise1)));
        addRD(MagnaVar.create("vw2", context_
                .getString(R.string.msdk_Ventwise2)));
        addRD(MagnaVar.create("vw3", context_
                .getString(R.string.msdk_Ventwise3)));
        addRD(MagnaVar.create("vw4", context_
                .getString(R.string.msdk_Ventwise4)));
        addRD(MagnaVar.create("afr_st", context_
                .getString(R.string.msdk_AntiFrostStatus)));
        addRD(MagnaVar.create("afr_tmr", context_
                .getString(R.string.msdk_AntiFrostTimer)));
        addRD(MagnaVar.create("afr_m", context_
                .getString(R.string.msdk_AntiFrostMode)));
        addRD(MagnaVar.create("afr_php", context_
                .getString(R.string.msdk_AntiFrostPreHeaterPower)));
        addRD(MagnaVar.create("afr_ts", context_
                .getString(R.string.msdk_AntiFrostTemperatureStore)));
        addRD(MagnaVar.create("dsav", context_
                .getString(R.string.msdk_DaylightSavings)));
        addRD(MagnaVar.create("exr_rh", context_
                .getString(R.string.msdk_ExtractHumidity), percent));
        addRD(MagnaVar.create("itk_rh", context_
                .getString(R.string.msdk_IntakeHumidity), percent));

        // Each temperature variable is linked to the shared conversion, so setTemperatureUnits can
        // switch all of them at once.
        tmpvar = addRD(MagnaVar.create("exr_t", context_
                .getString(R.string.msdk_ExtractTemperature), degc, format1dp, div10));
        tmpvar.setUnitConversion(temperature_conv_);
        tmpvar = addRD(MagnaVar.create("itk_t", context_
                .getString(R.string.msdk_IntakeTemperature), degc, format1dp, div10));
        tmpvar.setUnitConversion(temperature_conv_);
        tmpvar = addRD(MagnaVar.create("sup_t", context_
                .getString(R.string.msdk_SupplyT), degc, format1dp, div10));
        tmpvar.setUnitConversion(temperature_conv_);
        tmpvar = addRD(MagnaVar.create("exh_t", context_
                .getString(R.string.msdk_ExhaustT), degc, format1dp, div10));
        tmpvar.setUnitConversion(temperature_conv_);

        // Flow variables start in L/s. updateAirflowUnits may later change the units of the flows
        // and targets to follow m_ctl and mdl_afu.
        addRD(MagnaVar.create("exr_f", context_
                .getString(R.string.msdk_ExtractFlow), lps, format1dp, div10));
        addRD(MagnaVar.create("itk_f", context_
                .getString(R.string.msdk_IntakeFlow), lps, format1dp, div10));
        addRD(MagnaVar.create("exr_ft", context_
                .getString(R.string.msdk_ExtractFlowTarget), lps, format1dp, div10));
        addRD(MagnaVar.create("itk_ft", context_
                .getString(R.string.msdk_IntakeFlowTarget), lps, format1dp, div10));
        addRD(MagnaVar.create("exr_cp", context_
                .getString(R.string.msdk_ExtractCalculatedPressure), pa));
        addRD(MagnaVar.create("itk_cp", context_
                .getString(R.string.msdk_IntakeCalculatedPressure), pa));
        addRD(MagnaVar.create("fl_l", context_
                .getString(R.string.msdk_FilterLifeLeft), percent));
        addRD(MagnaVar.create("fl_r", context_
                .getString(R.string.msdk_FilterLifeRight), percent));
        addRD(MagnaVar.create("sup_pwm", context_
                .getString(R.string.msdk_SupplyPWM)));
        addRD(MagnaVar.create("exh_pwm", context_
                .getString(R.string.msdk_ExhaustPWM)));
        addRD(MagnaVar.create("sup_rpm", context_
                .getString(R.string.msdk_SupplyRPM)));
        addRD(MagnaVar.create("exh_rpm", context_
                .getString(R.string.msdk_ExhaustRPM)));
        addRD(MagnaVar.create("secpin", context_
                .getString(R.string.msdk_PIN)));
        addRD(MagnaVar.create("runh", context_
                .getString(R.string.msdk_HoursRun)));
        addRD(MagnaVar.create("fhrem", context_
                .getString(R.string.msdk_FilterHoursRemaining)));
        addRD(MagnaVar.create("shrem", context_
                .getString(R.string.msdk_ServiceHoursRemaining)));

        // The commissioning airflows are created without units and with a maximum raw value of
        // 1000, and updateAirflowUnits later replaces these with values based on mdl_afu and
        // afmax. They are registered under EE so publishTopic can send their staged values.
        MagnaVar cm_af_sup = MagnaVar.create("cm_af_sup", context_
                .getString(R.string.msdk_CommissionSupplyAirflow), null, format1dp, div10);
        MagnaVar cm_af_exh = MagnaVar.create("cm_af_exh", context_
                .getString(R.string.msdk_CommissionExhaustAirflow), null, format1dp, div10);
        cm_af_sup.setMaxRaw(1000.0);
        cm_af_exh.setMaxRaw(1000.0);
        addEE(cm_af_sup);
        addEE(cm_af_exh);
        addEE(MagnaVar.create("cm_af_run", context_
                .getString(R.string.msdk_CommissionAirflowMode)));

        // afmax also gets the unit-update listener, because it supplies the commissioning maximum.
        tmpvar = addEE(MagnaVar.create("afmax", context_
                .getString(R.string.msdk_MaximumAirflow)));
        tmpvar._setInternalChangedDelegate(update_units_change_listener);

        // The supply and extract values for each airflow, looked up by getSupplyAirflow and
        // getExtractAirflow for numbers 1 to 4.
        addEE(MagnaVar.create("af1sup", context_
                .getString(R.string.msdk_Airflow1Supply), lps, format1dp, div10));
        addEE(MagnaVar.create("af1exh", context_
                .getString(R.string.msdk_Airflow1Exhaust), lps, format1dp, div10));
        addEE(MagnaVar.create("af2sup", context_
                .getString(R.string.msdk_Airflow2Supply), lps, format1dp, div10));
        addEE(MagnaVar.create("af2exh", context_
                .getString(R.string.msdk_Airflow2Exhaust), lps, format1dp, div10));
        addEE(MagnaVar.create("af3sup", context_
                .getString(R.string.msdk_Airflow3Supply), lps, format1dp, div10));
        addEE(MagnaVar.create("af3exh", context_
                .getString(R.string.msdk_Airflow3Exhaust), lps, format1dp, div10));
        addEE(MagnaVar.create("af4sup", context_
                .getString(R.string.msdk_Airflow4Supply), lps, format1dp, div10));
        addEE(MagnaVar.create("af4exh", context_
                .getString(R.string.msdk_Airflow4Exhaust), lps, format1dp, div10));
        addEE(MagnaVar.create("afnum", context_
                .getString(R.string.msdk_NumberOfAirflows)));
        addEE(MagnaVar.create("hand", context_
                .getString(R.string.msdk_Handing)));
        addEE(MagnaVar.create("su_ver", context_
                .getString(R.string.msdk_SetupVersion)));
        addEE(MagnaVar.create("eeosct", context_
                .getString(R.string.msdk_EEOsctune)));
        addEE(MagnaVar.create("eepset", context_
                .getString(R.string.msdk_EEPreset)));
        addEE(MagnaVar.createStringVar("svcpn", context_
                .getString(R.string.msdk_ServicePhone)));
        addEE(MagnaVar.create("eesecpin", context_
                .getString(R.string.msdk_SecurityPIN)));

        addEE(MagnaVar.create("af_ls1", "LS1_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_ls2", "LS2_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_ls3", "LS3_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_sw1", "SW1_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_sw2", "SW2_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_sw3", "SW3_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_sw4", "SW4_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_sw5", "SW5_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_p1", "P1_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_p2", "P2_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_tc1", "TC_1_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_tc2", "TC_2_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_vw", "VENT_WISE_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_irh", "INT_RH_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_enp", "EN_PURGE_AIR_FLOW_NUMBER"));
        addEE(MagnaVar.create("af_do", "DRYOUT_AIR_FLOW_NUMBER"));

        VarUnits minutes = new VarUnits(context_.getString(R.string.msdk_minutes));

        // Each overrun and delay is in minutes and has its own maximum raw value, 25 for overruns
        // and 10 for delays.
        tmpvar = MagnaVar.create("ls1o", context_
                .getString(R.string.msdk_LS1Overrun), minutes);
        tmpvar.setMaxRaw(25.0);
        addEE(tmpvar);
        tmpvar = MagnaVar.create("ls1d", context_
                .getString(R.string.msdk_LS1Delay), minutes);
        tmpvar.setMaxRaw(10.0);
        addEE(tmpvar);
        tmpvar = MagnaVar.create("ls2o", context_
                .getString(R.string.msdk_LS2Overrun), minutes);
        tmpvar.setMaxRaw(25.0);
        addEE(tmpvar);
        tmpvar = MagnaVar.create("ls2d", context_
                .getString(R.string.msdk_LS2Delay), minutes);
        tmpvar.setMaxRaw(10.0);
        addEE(tmpvar);
        tmpvar = MagnaVar.create("ls3o", context_
                .getString(R.string.msdk_LS3Overrun), minutes);
        tmpvar.setMaxRaw(25.0);
        addEE(tmpvar);
        tmpvar = MagnaVar.create("ls3d", context_
                .getString(R.string.msdk_LS3Delay), minutes);
        tmpvar.setMaxRaw(10.0);
        addEE(tmpvar);

        addEE(MagnaVar.create("sw1t", context_
                .getString(R.string.msdk_SW1Type)));
        addEE(MagnaVar.create("sw2t", context_
                .getString(R.string.msdk_SW2Type)));
        addEE(MagnaVar.create("sw3t", context_
                .getString(R.string.msdk_SW3Type)));
        addEE(MagnaVar.create("sw4t", context_
                .getString(R.string.msdk_SW4Type)));
        addEE(MagnaVar.create("sw5t", context_
                .getString(R.string.msdk_SW5Type)));

        addEE(MagnaVar.create("p1t", context_
                .getString(R.string.msdk_P1Type), proportional_type_lut));
        addEE(MagnaVar.create("p1a_lo", context_
                .getString(R.string.msdk_P1ALowThreshold)));
        addEE(MagnaVar.create("p1a_hi", context_
                .getString(R.string.msdk_P1AHighThreshold)));
        addEE(MagnaVar.create("p1b_lo", context_
                .getString(R.string.msdk_P1BLowThreshold)));
        addEE(MagnaVar.create("p1b_hi", context_
                .getString(R.string.msdk_P1BHighThreshold)));
        addEE(MagnaVar.create("p1c_lo", context_
                .getString(R.string.msdk_P1CLowThreshold)));
        addEE(MagnaVar.create("p1c_hi", context_
                .getString(R.string.msdk_P1CHighThreshold)));
        addEE(MagnaVar.create("p2t", context_
                .getString(R.string.msdk_P2Type), proportional_type_lut));
        addEE(MagnaVar.create("p2a_lo", context_
                .getString(R.string.msdk_P2ALowThreshold)));
        addEE(MagnaVar.create("p2a_ho", context_
                .getString(R.string.msdk_P2AHighThreshold)));
        addEE(MagnaVar.create("p2b_lo", context_
                .getString(R.string.msdk_P2BLowThreshold)));
        addEE(MagnaVar.create("p2b_hi", context_
                .getString(R.string.msdk_P2BHighThreshold)));
        addEE(MagnaVar.create("p2c_lo", context_
                .getString(R.string.msdk_P2CLowThreshold)));
        addEE(MagnaVar.create("p2c_hi", context_
                .getString(R.string.msdk_P2CHighThreshold)));

        // The raw range is 60 to 90, in percent.
        tmpvar = MagnaVar.create("irh_sp", context_
                .getString(R.string.msdk_InternalRHSetpoint), percent);
        tmpvar.setMinRaw(60.0);
        tmpvar.setMaxRaw(90.0);
        addEE(tmpvar);

        addEE(MagnaVar.create("vw_lp1", context_
                .getString(R.string.msdk_VentwiseLP1)));
        addEE(MagnaVar.create("vw_tp1", context_
                .getString(R.string.msdk_VentwiseTP1)));
        addEE(MagnaVar.create("vw_lp2", context_
                .getString(R.string.msdk_VentwiseLP2)));
        addEE(MagnaVar.create("vw_tp2", context_
                .getString(R.string.msdk_VentwiseTP2)));
        addEE(MagnaVar.create("vw_lp3", context_
                .getString(R.string.msdk_VentwiseLP3)));
        addEE(MagnaVar.create("vw_tp3", context_
                .getString(R.string.msdk_VentwiseTP3)));
        addEE(MagnaVar.create("vw_lp4", context_
                .getString(R.string.msdk_VentwiseLP4)));
        addEE(MagnaVar.create("vw_tp4", context_
                .getString(R.string.msdk_VentwiseTP4)));

        // time slots ts1..ts27
        ts_names_.clear();
        // Registers ts1 to ts27 as EE variables and records each id in order, so time slot index i
        // maps to "ts" followed by i + 1.
        for (int i = 1; i <= NUM_TIMESLOTS; i++) {
            String ts_id = String.format("ts%d", i);
            addEE(MagnaVar.create(ts_id,
                    String.format(context_.getString(R.string.msdk_TimeSlot_d), i)));
            ts_names_.add(ts_id);
        }

        addEE(MagnaVar.create("shrs", context_
                .getString(R.string.msdk_SilentHours)));

        // m_ctl gets the unit-update listener, because it decides between L/s and m³/h for the
        // measured flows.
        tmpvar = addEE(MagnaVar.create("m_ctl", context_
                .getString(R.string.msdk_ControlMode), control_mode_lut));
        tmpvar._setInternalChangedDelegate(update_units_change_listener);

        addEE(MagnaVar.create("m_afr", context_
                .getString(R.string.msdk_AntiFrostMode), antifrost_mode_lut));
        addEE(MagnaVar.create("m_byp", context_
                .getString(R.string.msdk_SummerBypassMode), bypass_mode_lut));

        // The bypass temperatures are limited by raw value, in tenths before the div10 scale. They
        // also use the shared temperature conversion, so they follow the °C or °F setting.
        tmpvar = MagnaVar.create("by_ti", context_
                .getString(R.string.msdk_BypassIndoorTemp), degc, format1dp, div10);
        tmpvar.setMinRaw(160.0);
        tmpvar.setMaxRaw(400.0);
        tmpvar.setUnitConversion(temperature_conv_);
        addEE(tmpvar);

        tmpvar = MagnaVar.create("by_to", context_
                .getString(R.string.msdk_BypassOutdoorTemp), degc, format1dp, div10);
        tmpvar.setMinRaw(50.0);
        tmpvar.setMaxRaw(200.0);
        tmpvar.setUnitConversion(temperature_conv_);
        addEE(tmpvar);

        // Both month settings have a minimum raw value of 1, with maximums of 18 and 84.
        tmpvar = MagnaVar.create("flife", context_
                .getString(R.string.msdk_FilterLife), months);
        tmpvar.setMinRaw(1.0);
        tmpvar.setMaxRaw(18.0);
        addEE(tmpvar);

        tmpvar = MagnaVar.create("svci", context_
                .getString(R.string.msdk_ServiceInterval), months);
        tmpvar.setMinRaw(1.0);
        tmpvar.setMaxRaw(84.0);
        addEE(tmpvar);

        addEE(MagnaVar.create("btn_en", context_
                .getString(R.string.msdk_ButtonEnable), onoff_lut));
        addEE(MagnaVar.create("pht_en", context_
                .getString(R.string.msdk_PerHeaterEnable), onoff_lut));
        addEE(MagnaVar.createStringVar("set_rtc", context_
                .getString(R.string.msdk_DateTime)));
        addEE(MagnaVar.create("rst_flt", context_
                .getString(R.string.msdk_ResetFilter)));
        addEE(MagnaVar.create("rst_svc", context_
                .getString(R.string.msdk_ResetService)));

        // More read-only status values. cm_src reuses the override-source lookup, so its raw
        // values 0 to 5 share that lookup's texts.
        addRD(MagnaVar.create("cm_src", context_
                .getString(R.string.msdk_CommissioningSource), af_src_lut));
        addRD(MagnaVar.create("pgm_fail", context_
                .getString(R.string.msdk_ProgrammingFailures)));
        addRD(MagnaVar.create("brid", context_
                .getString(R.string.msdk_BrandID)));
        addRD(MagnaVar.create("f90", context_
                .getString(R.string.msdk_First90Days)));

        // Runs after every variable is registered, so the lookups inside updateAirflowUnits
        // succeed. It applies the units that follow from the initial raw values of mdl_afu and
        // m_ctl.
        updateAirflowUnits();
    }

}
