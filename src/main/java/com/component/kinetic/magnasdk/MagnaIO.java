package com.component.kinetic.magnasdk;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sits between MagnaSocket and the app delegate. It frames outgoing JSON requests, tracks
 * outstanding calls by id in call_map_, and keeps subscriptions across reconnects. It also drives
 * the ping, tick and reconnect timers, and forwards each socket callback to delegate_ after its
 * own bookkeeping.
 */
public class MagnaIO implements MagnaSocketDelegate {
    public static final int PING_INTERVAL_MSEC = 15000;
    /**
     * Derived from the msec value: 15000 / 1000.0 = 15.0 seconds.
     */
    public static final double PING_INTERVAL_SEC = PING_INTERVAL_MSEC / 1000.0;

    //
    // MagnaSocket delegate methods
    //
    //------------------------------------------------------------------------
    @Override
    public void magnaDidError(String error) {
        // A link that was up keeps is_target_state_connect_, so delayedDoReconnect makes it again.
        // A new connect that never came up (e.g. a wrong key) is closed and ends with its error.
        DebugLog.log("Socket error: " + error);
        if (was_connected_) {
            closeInternal() ;
        } else {
            close() ;
        }
        // The delegate hears of the error after the socket has been told to close.
        delegate_.magnaDidError(error) ;
        //--- reconnect only if we still have a target state
        delayedDoReconnect() ;
    }

    //------------------------------------------------------------------------
    @Override
    public void magnaDidConnectToHost(String host) {
        delegate_.magnaDidConnectToHost(host) ;
    }

    //------------------------------------------------------------------------
    public void failOutstandingCalls() {
        // Swap in a fresh map before iterating. Listeners that start new calls then add to the new
        // map, so those calls are neither failed here nor added to the map being walked.
        CallMap temp_call_map = call_map_ ;
        call_map_ = new CallMap() ;
        for (Map.Entry<Integer, CallData> entry : temp_call_map.entrySet()) {
            CallData call = entry.getValue() ;
            if (call.result_listener_ != null) {
                // The listener gets a null result with Fail, then the delegate is told. This
                // happens once per outstanding id.
                call.result_listener_.callResult(entry.getKey(), null, MagnaEnum.CallStatus.Fail);
            }
            delegate_.magnaNotifyCallStatus(MagnaEnum.CallStatus.Fail, entry.getKey());
        }
    }

    //------------------------------------------------------------------------
    @Override
    public void magnaDidChangeState(MagnaEnum.SocketState state) {
        // Disconnecting counts too, so timers stop and calls fail as soon as teardown begins, not
        // only once it completes.
        if (state == MagnaEnum.SocketState.Disconnected || state == MagnaEnum.SocketState.Disconnecting) {
            ping_timer_.stop() ;
            tick_timer_.stop() ;
            //--- fail all outstanding calls, since we cannot proceed until we reconnect
            failOutstandingCalls() ;
            //--- active subscriptions are resent on the next connect
            sub_pending_list_.spliceBackAllOf(sub_list_) ;
        }
        // Pending topics are resent first, then the tick timer starts. Timeouts are therefore only
        // processed while connected. The ping timer is armed by writeJson, not here.
        if (state == MagnaEnum.SocketState.Connected) {
            was_connected_ = true ;
            subscribeAllPending();
            tick_timer_.start(TICK_INTERVAL_MSEC);
        }
        //--- forward to app delegate
        delegate_.magnaDidChangeState(state) ;
    }

    //------------------------------------------------------------------------
    @Override
    public void magnaDidReceiveData(byte [] data, int len) {
        // Bytes 0..len go to the quantizer before the delegate sees the raw data.
        quantizer_.pushData(this, data, 0, len);
        delegate_.magnaDidReceiveData(data, len) ;
    }

    //------------------------------------------------------------------------
    //------------------------------------------------------------------------
    private MagnaStreamQuantizer quantizer_ ;
    /**
     * Maps call id to the pending request. failOutstandingCalls replaces the whole map, so never
     * hold on to this reference.
     */
    private CallMap call_map_ ;
    /**
     * Topics whose 'sub' has been acked.
     */
    private TopicQueue sub_list_ ;
    /**
     * Topics requested but not yet acked, or waiting to be resent after a reconnect.
     * subscribeTopic checks both lists so a topic is never queued twice.
     */
    private TopicQueue sub_pending_list_ ;
    private int callid_ ;
    private String host_ ;
    private int port_ ;
    private String device_id_ ;
    private String username_ ;
    private String psk_ ;
    private String psk_identity_ ;
    /**
     * Built from device_id_ in connectInternal. They stay empty until the first connect.
     */
    private String topic_str_ee_ ;
    private String topic_str_wr_ ;
    private String topic_str_rd_ ;
    private HandlerTimer reconnect_timer_ ;
    private HandlerTimer tick_timer_ ;
    private HandlerTimer ping_timer_ ;

    /**
     * A reconnect was requested. onReconnectTimer only acts when this and is_target_state_connect_
     * are both true.
     */
    private boolean reconnect_ ;

    private MagnaIODelegate delegate_ ;

    public static final double TICK_INTERVAL_SEC = 1.0;
    public static final int TICK_INTERVAL_MSEC = 1000 ;
    public static final double RECONNECT_DELAY_SEC = 1.0;
    public static final int RECONNECT_DELAY_MSEC = 1000 ;
    /**
     * 512 * 1024 = 524288 bytes.
     */
    public static final int MAX_CONTENT_SIZE = 512 * 1024 ;

    /**
     * Reused for every frame and grown on demand in writeFrame.
     */
    private byte [] write_buffer_ ;

    private MagnaSocket sock_ ;

    private boolean is_local_connection_ = false ;
    /**
     * Set by connectToLocalDevice/connectToRemoteHost and cleared by close(). Every reconnect
     * attempt is gated on it.
     */
    private boolean is_target_state_connect_ = false;
    /**
     * The link has been up since the last connect request. Only then does a socket error bring a
     * reconnect.
     */
    private boolean was_connected_ = false ;

    //-------------------------------------------------------------------------
    public MagnaIO(MagnaIODelegate delegate)
    {
        delegate_ = delegate ;
        sock_ = new MagnaSocket(this) ;
        quantizer_ = new MagnaStreamQuantizer() ;
        is_local_connection_ = false ;
        callid_ = 0 ;
        call_map_ = new CallMap() ;
        sub_list_ = new TopicQueue() ;
        sub_pending_list_ = new TopicQueue() ;
        reconnect_ = false ;
        host_ = "" ;
        port_ = 0 ;
        device_id_ = "" ;
        username_ = "" ;
        psk_ = "" ;
        topic_str_ee_ = "" ;
        topic_str_wr_ = "" ;
        topic_str_rd_ = "" ;

        reconnect_timer_ = new HandlerTimer(new Runnable() { @Override public void run() { onReconnectTimer(); } }) ;
        tick_timer_ = new HandlerTimer(new Runnable() { @Override public void run() { onTickTimer(); } }) ;
        ping_timer_ = new HandlerTimer(new Runnable() { @Override public void run() { onPingTimer(); } }) ;
    }

    //-------------------------------------------------------------------------
    public String deviceID()
    {
        return device_id_ ;
    }

    //-------------------------------------------------------------------------
    public boolean isLocalConnection()
    {
        return is_local_connection_ ;
    }

    //-------------------------------------------------------------------------
    int nextCallID()
    {
        //-- calls left in the map are removed with a timeout by processTimedOutCalls
        callid_++ ;
        // Incrementing past Integer.MAX_VALUE wraps to Integer.MIN_VALUE, which is reset to 1.
        // Issued ids are therefore always positive: 0 is never issued and -1 is free for
        // publishTopic's failure result.
        if (callid_ <= 0) {  // handle wraparound
            callid_ = 1 ;
        }
        return callid_ ;
    }

    //-------------------------------------------------------------------------
    private void connectInternal()
    {
        // A port of 0 means "use the default".
        if (port_ == 0) {
            port_ = 47819 ;    // default port
        }
        // For example, device "abc" gives "abc/ee", "abc/wr", "abc/rd", and user "app" gives
        // identity "app@usr".
        topic_str_ee_ = device_id_ + "/ee" ;
        topic_str_wr_ = device_id_ + "/wr" ;
        topic_str_rd_ = device_id_ + "/rd" ;
        psk_identity_ = username_ + "@usr" ;
        was_connected_ = false ;

        // The connect happens right away only from Disconnected. Otherwise the old socket is
        // closed and onReconnectTimer connects once the state reaches Disconnected.
        if (isDisconnected()) {
            //--- initiate connect right now
            sock_.connectToHost(host_, port_, psk_identity_, psk_) ;
        } else {
            reconnect_ = true;
            sock_.close();
            //-- reconnect after a delay
            scheduleReconnect();
        }
    }

    //-------------------------------------------------------------------------
    private void scheduleReconnect()
    {
        reconnect_timer_.startSingleShot(RECONNECT_DELAY_MSEC);
    }

    //-------------------------------------------------------------------------
    public void connectToLocalDevice(String host, int port, String device_id, String psk)
    {
        // Local connections always use username "app". Local mode also changes how delivery
        // receipts are reported in onJsonMessage.
        is_local_connection_ = true;
        is_target_state_connect_ = true;

        host_ = host;
        port_ = port;
        device_id_ = device_id;
        username_ = "app" ;
        psk_ = psk;
        //--- perform the connect
        connectInternal();
    }

    //-------------------------------------------------------------------------
    public void connectToRemoteHost(String host, int port, String device_id, String username, String psk)
    {
        is_local_connection_ = false;
        is_target_state_connect_ = true  ;

        host_ = host;
        port_ = port;
        device_id_ = device_id;
        username_ = username ;
        psk_ = psk;
        //--- perform the connect
        connectInternal();
    }

    //-------------------------------------------------------------------------
    void delayedDoReconnect()
    {
        // With no connect target, only the request flag is cleared and no timer is started.
        if (!is_target_state_connect_) {
            reconnect_ = false ;
        } else {
            DebugLog.log("Delay reconnect...");
            //-- move all active subscriptions to the pending list, so they get
            //   resubmitted after we reconnect
            sub_pending_list_.spliceBackAllOf(sub_list_) ;
            //-- initiate disconnect and reconnect
            reconnect_ = true;
            sock_.close() ;
            scheduleReconnect() ;
        }
    }

    //-------------------------------------------------------------------------
    void onReconnectTimer()
    {
        //-- reconnect if requested and we still want to be connected
        if (reconnect_ && is_target_state_connect_) {
            // The socket is not yet fully down, so close again and retry every
            // RECONNECT_DELAY_MSEC until the state is Disconnected.
            if (!isDisconnected()) {
                DebugLog.log("Reconnect [disconnect].");
                sock_.close() ;
                scheduleReconnect();
            } else {
                DebugLog.log("Reconnecting...");
                //--- perform the connect
                sock_.connectToHost(host_, port_, psk_identity_, psk_);
            }
        }
    }

    //-------------------------------------------------------------------------
    public void close()
    {
        // Cleared before closing, so a reconnect timer that is already pending does nothing when
        // it fires.
        is_target_state_connect_ = false ;
        closeInternal() ;
    }

    //-------------------------------------------------------------------------
    private void closeInternal()
    {
        sock_.close() ;
    }

    //-------------------------------------------------------------------------
    public String topicString(MagnaVar.Topic topic)
    {
        //---------- BEGIN FORWARD DECL ---------
        String magna_topic_str = "" ;
        //---------- END FORWARD DECL -----------
        switch(topic) {
            // These are empty strings until connectInternal has run.
            case RD:
                magna_topic_str = topic_str_rd_ ;
                break ;
            case WR:
                magna_topic_str = topic_str_wr_ ;
                break ;
            case EE:
                magna_topic_str = topic_str_ee_ ;
                break ;
            default:
                assert(false) ;
                magna_topic_str = device_id_;
        }
        return magna_topic_str ;
    }

    //-------------------------------------------------------------------------
    public void subscribeTopic(MagnaVar.Topic topic)
    // - add to pending subscriptions, queue up for subscription,
    //   then if necessary perform subscriptions right away
    {
        // A repeat subscribe is ignored, whether the topic is still pending or already active.
        if (sub_pending_list_.contains(topic) || sub_list_.contains(topic))  {
            return ;
        }
        // When not connected the topic just waits here, and subscribeAllPending sends it on
        // Connected. It stays in this list until its 'sub' ack arrives.
        sub_pending_list_.pushBack(topic);
        if ((sock_ != null) && isConnected()) {
            startSubscribe(topic);
        }
    }

    //-------------------------------------------------------------------------
    void startSubscribe(MagnaVar.Topic topic)
    // do the actual topic subscription
    {
        //---------- BEGIN FORWARD DECL ---------
        int call_id ;
        //---------- END FORWARD DECL -----------
        call_id = nextCallID();
        try {
            JSONObject obj = new JSONObject() ;
            obj.put("m", "sub") ;
            obj.put("t", topicString(topic)) ;
            obj.put("i", call_id) ;
            CallData call = new CallData();
            call.m_ = "sub" ;
            call.topic_ = topic ;
            call.obj_ = obj ;
            call.flags_ = 0 ;
            // The call is stored before the write. If the socket is not connected, writeJson sends
            // nothing and the entry stays until it times out or is failed.
            call_map_.put(call_id, call) ;
            writeJson(obj) ;
        } catch (JSONException e) {
            //---- do nothing
        }
    }

    //-------------------------------------------------------------------------
    void unsubscribeTopic(MagnaVar.Topic topic)
    //-- unsubscribe from the designated topic
    {
        // Pending entries are dropped immediately. The sub_list_ entry is removed only when the
        // 'unsub' is acked.
        sub_pending_list_.removeAll(topic) ;
        //-- issue the 'unsub' api command
        if (sub_list_.contains(topic))  {
            try {
                //---------- BEGIN FORWARD DECL ---------
                int call_id ;
                //---------- END FORWARD DECL -----------
                call_id = nextCallID();
                JSONObject obj = new JSONObject() ;
                obj.put("m", "unsub") ;
                obj.put("t", topicString(topic)) ;
                obj.put("i", call_id) ;
                CallData call = new CallData();
                call.m_ = "unsub";
                call.topic_ = topic;
                call.obj_ = obj ;
                call_map_.put(call_id, call) ;
                writeJson(obj) ;
            } catch (JSONException e) {
                //---- do nothing
            }
        }
    }

    //-------------------------------------------------------------------------
    int publishTopic(MagnaVar.Topic topic, JSONObject payload,
                     int flags,
                     MagnaCallResultListener callback)
    //-- publish the payload on the topic, returns the call id or -1
    {
        //---------- BEGIN FORWARD DECL ---------
        int call_id = -1;
        //---------- END FORWARD DECL -----------

        try {
            JSONObject obj = new JSONObject() ;
            obj.put("m", "pub") ;
            obj.put("t", topicString(topic)) ;
            obj.put("d", payload) ;
            // "f" is sent only for non-zero flags. Bit 4 asks for a delivery receipt, see
            // onJsonMessage.
            if (flags != 0) {
                obj.put("f", flags) ;
            }
            // The id is drawn after "m", "t" and "d" are added. If one of those puts throws, no id
            // is consumed and -1 is returned.
            call_id = nextCallID();
            obj.put("i", call_id) ;

            CallData call = new CallData();
            call.m_ = "pub";
            call.topic_ = topic;
            call.obj_ = obj ;
            // May be null, in which case only the delegate is notified.
            call.result_listener_ = callback ;
            call.flags_ = flags ;
            call_map_.put(call_id, call) ;
            writeJson(obj) ;
        } catch (JSONException e) {
            //---- do nothing
        }
        return call_id ;
    }

    //-------------------------------------------------------------------------
    int publishTopic(MagnaVar.Topic topic, JSONObject payload, int flags)
    //-- simplified version that does not take callback
    {
        return publishTopic(topic, payload, flags, null) ;
    }

    //-------------------------------------------------------------------------
    void issueGetTopic(MagnaVar.Topic topic)
    {
        //---------- BEGIN FORWARD DECL ---------
        int call_id ;
        //---------- END FORWARD DECL -----------
        call_id = nextCallID();
        try {
            JSONObject obj = new JSONObject() ;
            obj.put("m", "get") ;
            obj.put("t", topicString(topic)) ;
            obj.put("i", call_id) ;
            CallData call = new CallData();
            call.m_ = "get" ;
            call.topic_ = topic ;
            call.obj_ = obj ;
            call.flags_ = 0 ;
            call_map_.put(call_id, call) ;
            writeJson(obj) ;
        } catch (JSONException e) {
            //---- do nothing
        }
    }

    //-------------------------------------------------------------------------
    void configRead(String cmd_key, MagnaCallResultListener callback)
    //-- read a config value from the Magna (config read)
    {
        //---------- BEGIN FORWARD DECL ---------
        int call_id ;
        //---------- END FORWARD DECL -----------
        call_id = nextCallID();
        try {
            JSONObject obj = new JSONObject() ;
            obj.put("m", "cfg") ;
            // A read appends "?", so key "x" becomes "x?".
            obj.put("cfgcmd", cmd_key + "?") ;
            obj.put("i", call_id) ;
            CallData call = new CallData();
            call.m_ = "cfg";
            call.obj_ = obj ;
            call.result_listener_ = callback ;
            call_map_.put(call_id, call) ;
            writeJson(obj) ;
        } catch (JSONException e) {
            // do nothing
        }
    }

    //------------------------------------------------------------------------
    void configWrite(String write_key, String arg, MagnaCallResultListener callback)
    //-- set a variable remotely on the Magna (config write)
    //-- passthrough a callback
    {
        //---------- BEGIN FORWARD DECL ---------
        int call_id ;
        //---------- END FORWARD DECL -----------
        call_id = nextCallID();
        try {
            JSONObject obj = new JSONObject() ;
            obj.put("m", "cfg") ;
            // A write joins key and value with ":", so "x" and "1" become "x:1".
            obj.put("cfgcmd", write_key + ":" + arg) ;
            obj.put("i", call_id) ;
            CallData call = new CallData();
            call.m_ = "cfg";
            call.obj_ = obj ;
            call.result_listener_ = callback ;
            call_map_.put(call_id, call) ;
            writeJson(obj) ;
        } catch (JSONException e) {
            // do nothing
        }
    }

    //------------------------------------------------------------------------
    void writeData(byte [] data, int len)
    {
        sock_.sendData(data, len);
    }

    //------------------------------------------------------------------------
    void writeJson(JSONObject obj)
    //-- serialize the json object and write it as a frame, if connected
    {
        // When not connected the message is dropped without error. Every sent message re-arms the
        // ping timer with PING_INTERVAL_MSEC.
        if (isConnected()) {
            //---------- BEGIN FORWARD DECL ---------
            String json_utf16 ;
            //---------- END FORWARD DECL -----------
            ping_timer_.start(PING_INTERVAL_MSEC) ;
            try {
                json_utf16 = stringFromJson(obj) ;
                writeString(json_utf16);
            } catch (UnsupportedEncodingException e) {
                // do nothing
            }
        }
    }

    //------------------------------------------------------------------------
    private String stringFromJson(JSONObject obj)
    {
        //---------- BEGIN FORWARD DECL ---------
        String json_utf16;
        //---------- END FORWARD DECL -----------
        json_utf16 = obj.toString() ;
        // JSONObject.toString() writes "/" as "\/". This turns "abc\/rd" back into "abc/rd", which
        // means the same thing in JSON.
        return unescapeForwardSlashes(json_utf16);
    }

    //------------------------------------------------------------------------
    private void writeString(String json)
    throws UnsupportedEncodingException {
        //---------- BEGIN FORWARD DECL ---------
        byte[] json_utf8 ;
        //---------- END FORWARD DECL -----------
        DebugLog.log("Write: " + json + "\n") ;
        json_utf8 = utf8FromString(json);
        writeFrame(json_utf8);
    }

    //------------------------------------------------------------------------
    private byte [] utf8FromString(String json)
    throws UnsupportedEncodingException {
        // UTF-8 must be supported by every Java platform, so the declared exception is not
        // expected here.
        return json.getBytes("UTF-8") ;
    }

    //------------------------------------------------------------------------
    private void writeFrame(byte [] json_utf8)
    //-- frames are terminated with a zero byte
    {
        //---------- BEGIN FORWARD DECL ---------
        int len ;
        //---------- END FORWARD DECL -----------
        len = json_utf8.length;
        // The buffer needs len+1 bytes for the terminator and is grown to twice that. For example,
        // a 100-byte message needs 101 bytes and gets a 202-byte buffer, so slightly larger later
        // frames reuse it.
        if ((write_buffer_ == null) || (write_buffer_.length < (len+1))) {
            write_buffer_ = new byte [(len+1)*2] ;
        }
        System.arraycopy(json_utf8, 0, write_buffer_, 0, len);
        write_buffer_[len] = 0;
        // Only len+1 bytes are sent, never the spare capacity of the buffer.
        sock_.sendData(write_buffer_, len+1);
    }

    //------------------------------------------------------------------------
    String unescapeForwardSlashes(String s)
    {
        // The Java literal "\\\\/" is the regex \\/, which matches a backslash followed by a
        // slash.
        return s.replaceAll("\\\\/", "/") ;
    }

    //------------------------------------------------------------------------
    void subscribeAllPending()
    //-- on reconnect, we need to resubscribe to all the subscriptions that we
    //   were subscribed to before reconnect
    {
        // Nothing is removed here. Each topic leaves the pending list when its 'sub' ack arrives.
        for (MagnaVar.Topic topic : sub_pending_list_) {
            startSubscribe(topic);
        }
    }

    //------------------------------------------------------------------------
    boolean isBusyTX()
    //-- transmit is never reported as busy
    {
        return false ;
    }

    //------------------------------------------------------------------------
    boolean isCallActive()
    //-- return TRUE if there are any calls in the active calls map
    {
        return !call_map_.isEmpty() ;
    }

    //------------------------------------------------------------------------
    MagnaEnum.SocketState socketState()
    {
        return sock_.state() ;
    }

    //------------------------------------------------------------------------
    boolean isConnected()
    //-- check if MagnaSocket thinks it's connected
    {
        return MagnaEnum.SocketState.Connected == sock_.state() ;
    }

    //------------------------------------------------------------------------
    boolean isDisconnected()
    //-- check if MagnaSocket thinks it's disconnected
    {
        return MagnaEnum.SocketState.Disconnected == sock_.state() ;
    }

    //------------------------------------------------------------------------
    void onPingTimer()
    // transmit an empty JSON message to keep the channel alive
    {
        if (sock_ != null && isConnected()) {
            // The 3-byte frame "{}" plus terminator. It goes through writeData, not writeJson, so
            // it does not re-arm the ping timer itself.
            final byte [] empty_json = {'{','}', 0} ;
            writeData(empty_json, empty_json.length);
        }
    }

    //------------------------------------------------------------------------
    void onTickTimer()
    // process timed out calls and call the tick delegate
    {
        //-- process any timed out calls
        processTimedOutCalls();
        //-- periodic heartbeat to the app delegate
        delegate_.magnaTickTimer();
    }

    //------------------------------------------------------------------------
    void processTimedOutCalls()
    //-- simply call back that the calls timed out, and remove them from
    //   the call map
    {
        // Wall-clock time. A call expires when more than 15000 ms have passed since its ts_.
        long now = System.currentTimeMillis() ;
        // A copy is walked, so a listener may start new calls (a retry) while this runs.
        Iterator<Map.Entry<Integer, CallData>> it = new TreeMap<>(call_map_).entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<Integer, CallData> entry = it.next();
            CallData call = entry.getValue() ;
            if (now - call.ts_ > 15000L) {
                //---- call has timed out, notify the call listener
                if (call.result_listener_ != null) {
                    // The listener is told first, then the delegate, and then the entry is removed
                    // from the map.
                    call.result_listener_.callResult(entry.getKey(), null, MagnaEnum.CallStatus.Timeout) ;
                }
                delegate_.magnaNotifyCallStatus(MagnaEnum.CallStatus.Timeout, entry.getKey()) ;
                call_map_.remove(entry.getKey()) ;
            }
        }
    }

    //------------------------------------------------------------------------
    public static String jsonStringOrNull(JSONObject root, String key)
    throws JSONException {
        // Returns null when the key is absent.
        return (root.has(key)) ? root.getString(key) : null ;
    }

    //------------------------------------------------------------------------
    boolean onJsonMessage(byte [] data, int size)
//-- handle data as json object. JSON errors are reported to the delegate.
//   Return TRUE if the message was parsed and handled, FALSE otherwise
    {
        //---------- BEGIN FORWARD DECL ---------
        String content;
        JSONTokener tokener;
        Object value;
        JSONObject root;
        String m;
        //---------- END FORWARD DECL -----------
        boolean result = false ;

        try {
            // Only the first size bytes are decoded.
            content = new String(data, 0, size, "UTF-8") ;
            DebugLog.log("Rx: " + content) ;
            tokener = new JSONTokener(content) ;
            // The top-level value must be a JSON object; anything else leaves root null.
            value = tokener.nextValue() ;
            root = (value instanceof JSONObject) ? (JSONObject)value : null ;

            if (root == null) {
                DebugLog.log("JSON parse cast failure") ;
                delegate_.magnaDidError("JSON parse cast failure") ;
            } else {
                m = jsonStringOrNull(root, "m") ;
                // Messages without "m" are responses, matched to a call by "i". Ids not in the
                // map, for example already timed out or failed, are ignored.
                if (m == null) {
                    //---------- BEGIN FORWARD DECL ---------
                    int callid ;
                    CallData call ;
                    boolean delivery_receipt_expected ;
                    //---------- END FORWARD DECL -----------
                    if (root.has("i")) {
                        callid = root.getInt("i") ;
                        //-- a request/response
                        call = call_map_.get(callid) ;
                        if (call != null) {
                            // On a successful 'sub', the topic moves from pending to active, a
                            // 'get' fetches its current values, and only then is the delegate
                            // told.
                            if ((call.m_ == "sub") && (!root.has("error"))) {
                                sub_list_.pushBack(call.topic_);
                                sub_pending_list_.removeAll(call.topic_);
                                issueGetTopic(call.topic_);
                                delegate_.magnaDidSubscribeToTopic(call.topic_);
                            }
                            if (call.m_ == "unsub") {
                                sub_list_.removeAll(call.topic_);
                            } else
                            if (call.m_ == "get") {
                                handleGet(root);
                            }
                            // Ack is reported for any matched response, including one that carries
                            // "error". The order is Ack, then an optional DeliveryReceipt, then
                            // OK, and each goes to the listener before the delegate.
                            if (call.result_listener_ != null) {
                                call.result_listener_.callResult(callid, root, MagnaEnum.CallStatus.Ack);
                            }
                            //-- app delegate ack
                            delegate_.magnaNotifyCallStatus(MagnaEnum.CallStatus.Ack, callid);
                            //-- bitflag 0x0004 requests a delivery receipt. On a local
                            //   connection the ack also counts as the delivery receipt,
                            //   otherwise the call stays open until the 'pr' message arrives.
                            delivery_receipt_expected = ((call.flags_ & 4) != 0) ;
                            // For example, flags 5 (0b101) has bit 4 set, while flags 3 does not.
                            if (is_local_connection_ && delivery_receipt_expected) {
                                if (call.result_listener_ != null) {
                                    call.result_listener_.callResult(callid, null, MagnaEnum.CallStatus.DeliveryReceipt);
                                }
                                delegate_.magnaNotifyCallStatus(MagnaEnum.CallStatus.DeliveryReceipt, callid);
                                delivery_receipt_expected = false ;
                            }
                            if (!delivery_receipt_expected) {
                                //---- done with the call, if no delivery receipt expected.
                                //     Notify app delegate of OK response.
                                if (call.result_listener_ != null) {
                                    call.result_listener_.callResult(callid, null, MagnaEnum.CallStatus.OK);
                                }
                                delegate_.magnaNotifyCallStatus(MagnaEnum.CallStatus.OK, callid);
                                // On a remote connection with a receipt expected, the entry stays
                                // until the 'pr' message arrives or the call times out.
                                call_map_.remove(callid) ;
                            }
                        }
                    }
                } else
                if (m.equals("pub")) {
                    //-- receive a data packet representing a data vector field update
                    handleNotification(root);
                } else
                //-- receive delivery receipt for a publish command
                if (m.equals("pr") && root.has("i")) {
                    //---------- BEGIN FORWARD DECL ---------
                    int callid ;
                    // The delegate's magnaDidReceiveDeliveryReceipt has already fired, even for
                    // ids no longer in the map.
                    CallData call ;
                    //---------- END FORWARD DECL -----------
                    callid = root.getInt("i") ;

                    //-- app delegate delivery receipt
                    delegate_.magnaDidReceiveDeliveryReceipt(callid);
                    //-- find call id, if there is a matching call
                    call = call_map_.get(callid) ;
                    if (call != null) {
                        if (call.result_listener_ != null) {
                            //---- listener
                            call.result_listener_.callResult(callid, null, MagnaEnum.CallStatus.DeliveryReceipt);
                        }
                        //--- app delegate delivery receipt
                        delegate_.magnaNotifyCallStatus(MagnaEnum.CallStatus.DeliveryReceipt, callid);
                        //---- since the call is complete we also include the 'OK' result in
                        //     addition to the delivery receipt
                        if (call.result_listener_ != null) {
                            call.result_listener_.callResult(callid, null, MagnaEnum.CallStatus.OK);
                        }
                        //--- app delegate 'ok'
                        delegate_.magnaNotifyCallStatus(MagnaEnum.CallStatus.OK, callid);
                        call_map_.remove(callid) ;
                    }
                }
                // True for any parsed object, including ones with an "m" value not handled here.
                result = true ;
            }
        } catch (JSONException e) {
            // JSON errors reach the delegate, while encoding errors are only logged.
            DebugLog.log("MagnaIO.onJsonMessage: JSON parse error: " + e.toString()) ;
            delegate_.magnaDidError(e.toString()) ;
        } catch (UnsupportedEncodingException e) {
            DebugLog.log("MagnaIO.onJsonMessage: UnsupportedEncodingException: " + e.toString()) ;
        }
        return result ;
    }

    //------------------------------------------------------------------------
    void notifyDelegateWithVars(JSONObject vars)
    {
        //---------- BEGIN FORWARD DECL ---------
        double number ;
        //---------- END FORWARD DECL -----------
        if (vars != null) {
            // Begin and End are always paired, even when single vars fail to unpack and are
            // skipped.
            delegate_.magnaBeginUpdateVars();
            Iterator<String> keys = vars.keys() ;
            // call delegate for each received var
            while(keys.hasNext()) {
                try {
                    String key = keys.next() ;
                    Object o = vars.get(key) ;
                    // Any non-string value goes through getDouble. Values that cannot convert,
                    // such as booleans or nested objects, throw and are skipped. Integers above
                    // 2^53 lose precision.
                    if (o instanceof String) {
                        delegate_.magnaDidReadVarString(key, (String)o);
                    } else {
                        // assume number. technically we
                        // don't know if its an int
                        number = vars.getDouble(key) ;
                        delegate_.magnaDidReadVarNumber(key, number);
                    }
                } catch (JSONException e) {
                    //-- ignore unpack errors
                }
            }
            delegate_.magnaEndUpdateVars();
        }
    }

    //------------------------------------------------------------------------
    void handleGet(JSONObject obj)
    // issue "var" callbacks for each var received, called "r" for 'get'
    {
        //---------- BEGIN FORWARD DECL ---------
        JSONObject rvar ;
        //---------- END FORWARD DECL -----------
        try {
            // A missing or non-object "r" is only logged, and no Begin/End callbacks happen.
            rvar = obj.getJSONObject("r") ;
            notifyDelegateWithVars(rvar);
        } catch (JSONException e) {
            DebugLog.log("MagnaIO.handleGet: JSONException: " + e.toString()) ;
        }
    }

    //------------------------------------------------------------------------
    void handleNotification(JSONObject obj)
    //-- issue "var" callback for any vars received as part of a
    //   topic update, called "d" for 'data'
    {
        //---------- BEGIN FORWARD DECL ---------
        JSONObject dvar ;
        //---------- END FORWARD DECL -----------
        try {
            // A missing or non-object "d" is only logged, and no Begin/End callbacks happen.
            dvar = obj.getJSONObject("d") ;
            notifyDelegateWithVars(dvar);
        } catch (JSONException e){
            //----- something wrong with notification callback data
            DebugLog.log("MagnaIO.handleNotification: JSONException: " + e.toString()) ;
        }
    }
}
