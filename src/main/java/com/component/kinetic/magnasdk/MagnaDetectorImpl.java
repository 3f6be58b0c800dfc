/*
 * Discovers devices on the local WiFi network over UDP and keeps a live table of them, keyed by
 * the UUID each device announces. start() opens a source socket and, unless a fixed search address
 * is configured, a multicast listener. It then sends a burst of search messages and starts a
 * periodic ping round, and each ping round first drops expired devices. Incoming datagrams come
 * back through udpAsyncReceive, which adds, updates or removes entries in device_map_ and tells
 * weakly held observers when the visible list changes. WiFi broadcasts, send errors and unknown
 * hosts all lead through timers back to start(), which closes everything before reopening, so
 * sockets, the multicast lock and timers are only touched on the callback thread that drives these
 * timers and sockets.
 */
package com.component.kinetic.magnasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Receives socket callbacks through AsyncUdpSocketDelegate; both sockets are created with this
 * object as delegate, so announces, leaving messages and send failures from either socket end up
 * in the three override methods at the bottom.
 */
class MagnaDetectorImpl implements AsyncUdpSocketDelegate {

    /**
     * One advertised service of a device; service_name_ is set only when the service is first
     * seen, while expiry_ is refreshed by every announce that names it.
     */
    public static class DeviceService {
        public String service_name_;
        public Date expiry_;
    }

    /**
     * Per-device state built from announce messages; filtered_ devices stay in the map but are
     * hidden from deviceList() and are not pinged.
     */
    public static class DeviceInfo {
        InetAddress sender_inet_;
        String sender_;
        int ipv4_;
        int port_;
        /**
         * Absolute time after which cleanupExpired() removes the device, whether or not it is
         * filtered.
         */
        Date expiry_;
        /**
         * Drives the ping timeout: an unfiltered device is removed once now minus this time
         * exceeds max_time_between_pings_.
         */
        Date last_ping_received_;
        boolean filtered_;
        TreeMap<UUID, DeviceService> services_;
        String name_;
        String display_name_;
        String location_;
        DeviceInfo() {
            sender_inet_ = null;
            sender_ = "";
            ipv4_ = 0;
            port_ = 0;
            expiry_ = new Date();
            last_ping_received_ = new Date();
            filtered_ = false;
            services_ = new TreeMap<>();
            name_ = "";
            display_name_ = "";
            location_ = "";
        }
    }

    static final boolean VERBOSE_DEBUG = false;
    /**
     * The search burst is SEARCH_RETRY_COUNT sends spaced SEARCH_RETRY_MILLISEC apart, followed by
     * a pause of SEARCH_RETRY_LONG_MILLISEC before the next burst.
     */
    static final int SEARCH_RETRY_COUNT = 9;
    static final int SEARCH_RETRY_MILLISEC = 100;
    static final int SEARCH_RETRY_LONG_MILLISEC = 60000;

    Context context_;
    /**
     * Observers are held weakly, so registering does not keep a delegate alive; entries whose
     * referent is gone are pruned after a notification finds them.
     */
    ArrayList<WeakReference<MagnaDetectorDelegate>> observers_;
    /**
     * When empty, no service filtering happens; when non-empty, a device is shown only if one of
     * its announced services matches a filter.
     */
    ArrayList<MagnaDeviceServiceFilter> service_filters_;

    Inet4Address inet_addr_ = null;      // inet address
    Inet4Address bcast_addr_ = null;     // broadcast address
    Inet4Address mcast_addr_ = null;     // multicast address
    Inet4Address bcast_all_addr_ = null; // 255.255.255.255 address

    /**
     * System property naming the one address every search and ping goes to instead of the
     * addresses above; with it set no multicast group is joined. 127.0.0.1 keeps discovery on the
     * loopback interface. Unset, discovery runs as written.
     */
    static final String SEARCH_ADDRESS_PROPERTY = "magnasdk.search.address";
    /**
     * Resolved once when the object is built; a host that cannot be resolved makes construction
     * throw IllegalArgumentException, and a host that resolves to an IPv6 address fails the
     * Inet4Address cast.
     */
    Inet4Address search_addr_ = initSearchAddr();

    AsyncUdpSocket source_socket_ = null;
    AsyncUdpSocket listener_socket_ = null;

    int ping_interval_ = 2000; // 2 seconds
    /**
     * With the defaults, max_time_between_pings_ is 2000 * 4 = 8000 ms.
     */
    int allowable_missed_pings_ = 4; // 8 seconds to expiry

    int num_searches_ = 0;
    HandlerTimer search_timer_;
    HandlerTimer restart_timer_;
    HandlerTimer ping_timer_;
    HandlerTimer wifi_change_timer_;

    /**
     * Incremented for each new search burst and each ping round; only its low 16 bits go on the
     * wire.
     */
    int sequence_ = 0;
    TreeMap<UUID, DeviceInfo> device_map_ = new TreeMap<>();

    /**
     * Cached product of ping_interval_ and allowable_missed_pings_; every setter of either value
     * must call updateMaxTimeBetweenPings() to keep it in step.
     */
    long max_time_between_pings_;

    BroadcastReceiver wifi_state_receiver_;
    WifiManager.MulticastLock multicast_lock_ = null; // the lock start() acquired, released by close()

    public MagnaDetectorImpl(Context context) {
        context_ = context;

        observers_ = new ArrayList<>();
        service_filters_ = new ArrayList<>();
        mcast_addr_ = initMCastAddr();
        bcast_all_addr_ = initBCastAllAddr();

        search_timer_ = new HandlerTimer(new Runnable() {
            @Override
            public void run() {
                onSearchTimer();
            }
        });

        restart_timer_ = new HandlerTimer(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });

        ping_timer_ = new HandlerTimer(new Runnable() {
            @Override
            public void run() {
                pingDevices();
            }
        });

        wifi_change_timer_ = new HandlerTimer(new Runnable() {
            @Override
            public void run() {
                onWifiStateChanged();
            }
        });

        // Fills inet_addr_ and bcast_addr_ before any search can run, because addressSequence()
        // returns bcast_addr_ for two of its three slots.
        updateIpAddress();
        wifi_state_receiver_ = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleWifiManagerNotification(context, intent);
            }
        };

        // The same receiver is registered for two actions; shutdown() unregisters it once with
        // unregisterReceiver.
        context.registerReceiver(wifi_state_receiver_, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        context.registerReceiver(wifi_state_receiver_, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));

        updateMaxTimeBetweenPings();
    }

    void updateMaxTimeBetweenPings() {
        // int multiplication; for example setPingInterval(1000) with four allowable misses gives
        // 4000 ms.
        max_time_between_pings_ = ping_interval_ * allowable_missed_pings_;
    }

    void handleWifiManagerNotification(Context context, Intent intent) {
        if( intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ) {
            handleWifiStateChange(intent);
        } else if( intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            handleWifiSupplicantChange(intent);
        }
    }

    void handleWifiStateChange(Intent intent) {
        int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);
        // Only the DISABLING and ENABLED transitions are acted on; other wifi states are ignored.
        if( extraWifiState == WifiManager.WIFI_STATE_DISABLING || extraWifiState == WifiManager.WIFI_STATE_ENABLED ) {
            startWifiChangeTimer();
        }
    }

    void handleWifiSupplicantChange(Intent intent) {
        SupplicantState ss = getSupplicantState(intent);
        if( ss != null ) {
            // Only a completed supplicant association (the device has joined a network) triggers a
            // restart; other supplicant states and a missing extra do nothing.
            if( ss == SupplicantState.COMPLETED ) {
                startWifiChangeTimer();
            }
        }

    }

    SupplicantState getSupplicantState(Intent intent) {
        return intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
    }

    void startWifiChangeTimer() {
        // Debounces WiFi events: onWifiStateChanged runs 1000 ms after this call, then schedules
        // start() another 2000 ms later, so a restart comes about 3 s after the event.
        wifi_change_timer_.startSingleShot(1000);
    }

    @Nullable private Inet4Address initMCastAddr() {
        Inet4Address addr = null;
        try {
            // getByName on a literal dotted address does not do a DNS lookup; on failure the field
            // stays null.
            addr = (Inet4Address)InetAddress.getByName("239.255.93.239");
        } catch( UnknownHostException ignored ) {
        }
        return addr;
    }

    @Nullable private static Inet4Address initSearchAddr() {
        String host = System.getProperty(SEARCH_ADDRESS_PROPERTY);
        try {
            return host != null ? (Inet4Address)InetAddress.getByName(host) : null;
        } catch( UnknownHostException e ) {
            throw new IllegalArgumentException(SEARCH_ADDRESS_PROPERTY + "=" + host, e);
        }
    }

    @Nullable private Inet4Address initBCastAllAddr() {
        Inet4Address addr = null;
        try {
            addr = (Inet4Address)InetAddress.getByName("255.255.255.255");
        } catch( UnknownHostException ignored ) {
        }
        return addr;
    }


    /**
     * Restarts the ping timer with the new period only if it is already running, so calling this
     * on a stopped detector does not begin pinging.
     */
    public void setPingInterval(int milliseconds) {
        ping_interval_ = milliseconds;
        updateMaxTimeBetweenPings();
        if( ping_timer_.isRunning() ) ping_timer_.start(ping_interval_);
    }

    /**
     * Takes effect at the next expiry check; no timer needs restarting because only the cached
     * limit changes.
     */
    public void setAllowableMissedPings(int count) {
        allowable_missed_pings_ = count;
        updateMaxTimeBetweenPings();
    }

    public void shutdown() {
        // Unregisters first so no WiFi event can schedule a restart after close() has stopped the
        // timers.
        context_.unregisterReceiver(wifi_state_receiver_);
        close();
    }

    void stopTimers() {
        wifi_change_timer_.stop();
        search_timer_.stop();
        restart_timer_.stop();
        ping_timer_.stop();
    }

    public void onWifiStateChanged() {
        DebugLog.log("MagnaDetector: WiFi state changed");

        updateIpAddress();
        // Delayed restart; start() itself calls close() first, so any sockets still open from the
        // previous network are dropped before new ones open.
        restart_timer_.startSingleShot(2000);
    }

    public static int inetAddressToInt(Inet4Address inetAddr) throws IllegalArgumentException {
        byte [] addr = inetAddr.getAddress();
        return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) |
                ((addr[1] & 0xff) << 8)  |  (addr[0] & 0xff);
    }

    /**
     * Chooses the IPv4 interface address that matches the WiFi address and has a broadcast
     * address, stores it and its broadcast address, and returns true; if nothing matches it
     * returns false and leaves the previous addresses in place.
     */
    boolean updateIpAddress() {
        try {
            WifiManager wifi = (WifiManager)context_.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // getConnectionInfo() can return null, for example when the WiFi service reports no
            // connection.
            if( info == null ) { return false; }

            // A value of 0 means WifiManager has no address, which switches the loop below to
            // taking the first candidate.
            int wifi_ip_address = info.getIpAddress();
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if( !intf.isLoopback() ) {
                    for (InterfaceAddress iaddr : intf.getInterfaceAddresses()) {
                        if( iaddr.getAddress() instanceof Inet4Address ) {
                            DebugLog.log("Address: " + iaddr.getAddress().toString());

                            // If no address has been retrieved from WiFiManager, just use the first
                            // one that has a broadcast address.
                            if( wifi_ip_address == 0 ||
                                    wifi_ip_address == inetAddressToInt((Inet4Address)iaddr.getAddress()) ) {

                                InetAddress bcast = iaddr.getBroadcast();
                                if( bcast != null ) {
                                    inet_addr_ = (Inet4Address)iaddr.getAddress();
                                    bcast_addr_ = (Inet4Address)bcast;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // A failed interface enumeration is reported to observers but keeps the previous
            // addresses.
            magnaDetectorError(e.toString());
        }
        return false;
    }

    /**
     * Calls every live observer with the error text, then prunes dead references after the loop so
     * the list is not changed while it is being iterated.
     */
    private void magnaDetectorError(String err) {
        boolean changed = false;
        for( WeakReference<MagnaDetectorDelegate> rdlgt : observers_ ) {
            MagnaDetectorDelegate dlgt = rdlgt.get();
            if( dlgt != null ) {
                dlgt.magnaDetectorError(err);
            } else {
                changed = true;
            }
        }

        if( changed ) cleanupObservers();
    }

    private void magnaDevicesDidChange() {
        DebugLog.log("magnaDevicesDidChange");
        boolean changed = false;
        for( WeakReference<MagnaDetectorDelegate> rdlgt : observers_ ) {
            MagnaDetectorDelegate dlgt = rdlgt.get();
            if( dlgt != null ) {
                dlgt.magnaDevicesDidChange();
            } else {
                changed = true;
            }
        }
        if( changed ) cleanupObservers();
    }

    /**
     * Builds a fresh list instead of removing in place; any loop still holding the old list keeps
     * iterating it unaffected.
     */
    private void cleanupObservers() {
        ArrayList<WeakReference<MagnaDetectorDelegate>> old_list = observers_;
        observers_ = new ArrayList<>();
        for( WeakReference<MagnaDetectorDelegate> rdlgt : old_list ) {
            if( rdlgt.get() != null ) observers_.add(rdlgt);
        }
    }

    void addServiceFilter(MagnaDeviceServiceFilter svc_filter) {
        if( !service_filters_.contains(svc_filter) ) {
            service_filters_.add(svc_filter);
        }
    }

    /**
     * Returns true when the service should be hidden. With no filters nothing is excluded;
     * otherwise the service passes only if some filter has its UUID and either an empty name
     * (matching any name) or exactly svc_name.
     */
    boolean excludeService(UUID svc_uuid, String svc_name) {
        if( !service_filters_.isEmpty() ) {
            for( MagnaDeviceServiceFilter filter : service_filters_ ) {
                if( filter.uuid_.equals(svc_uuid) &&
                        (filter.name_.isEmpty() || filter.name_.equals(svc_name)) ) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void clear() {
        // Skips the notification when the map is already empty, so observers only hear about a
        // real change.
        if( !device_map_.isEmpty() ) {
            device_map_ = new TreeMap<UUID, DeviceInfo>();
            magnaDevicesDidChange();
        }
    }

    /**
     * Releases the multicast lock, closes both sockets and stops all four timers; the ordering
     * below keeps callers that must restart later working, since they start restart_timer_ only
     * after calling this.
     */
    public void close() {
        if( multicast_lock_ != null ) {
            if( multicast_lock_.isHeld() ) multicast_lock_.release();
        }

        closeSourceSocket();
        closeListenerSocket();
        stopTimers();
    }

    void closeSourceSocket() {
        if( source_socket_ != null ) {
            source_socket_.close();
            source_socket_ = null;
        }
    }

    void closeListenerSocket() {
        if( listener_socket_ != null ) {
            listener_socket_.close();
            listener_socket_ = null;
        }
    }

    /**
     * Must be able to run repeatedly, so it begins by tearing down everything a previous start()
     * set up.
     */
    public void start() {
        close();

        WifiManager wifiManager = (WifiManager)context_.getSystemService(Context.WIFI_SERVICE);

        if( wifiManager != null ) {
            // Keeps multicast packets flowing to this app while discovery runs; released in
            // close().
            multicast_lock_ = wifiManager.createMulticastLock("WifiDevices");
            multicast_lock_.acquire();
        }

        try {
            source_socket_ = new AsyncUdpSocket(this);
            // The socket that sends searches and pings; replies addressed to it are also read
            // here.
            source_socket_.openSocket(0);
        } catch (IOException e) {
            closeSourceSocket();
            DebugLog.log("IOException opening mdsdp source socket: " + e.toString());
        }

        if(source_socket_ != null ) {
            try {
                // With a configured search address no multicast group is joined, so only the
                // source socket receives replies.
                if( search_addr_ == null ) {
                    listener_socket_ = new AsyncUdpSocket(this);
                    // Listens on the protocol port in the multicast group so announces sent to the
                    // group are seen too.
                    listener_socket_.openMulticastSocket(Mdsdp.PORT,mcast_addr_);
                }
            } catch (IOException e) {
                closeListenerSocket();
                DebugLog.log("IOException opening multicast mdsdp socket: " + e.toString());
            }

            // Receiving starts only after both sockets exist; a failed multicast socket still
            // leaves the source socket able to send and receive.
            source_socket_.beginReceiving();
            if( listener_socket_ != null ) listener_socket_.beginReceiving();
        }

        // Without a source socket nothing can be sent; the next issueSearch() starts again.
        if( source_socket_ == null ) return;
        issueSearch();
        // Ping rounds start only after a socket was opened successfully.
        ping_timer_.start(ping_interval_);
    }

    public void addObserver(MagnaDetectorDelegate delegate) {
        observers_.add(new WeakReference(delegate));
    }

    /**
     * Builds a new list without the delegate, comparing by identity; every reference to it is
     * removed, and removing during a notification does not disturb the loop already running.
     */
    public void removeObserver(MagnaDetectorDelegate delegate) {
        ArrayList<WeakReference<MagnaDetectorDelegate>> old_list = observers_;
        observers_ = new ArrayList<>();
        for( WeakReference<MagnaDetectorDelegate> rdlgt : old_list ) {
            if( delegate != rdlgt.get() ) {
                observers_.add(rdlgt);
            }
        }
    }

    /**
     * Starts a new search burst under a fresh sequence number. If there is no source socket it
     * calls start(), which calls back here only once a socket opens, so this cannot recurse
     * endlessly.
     */
    public void issueSearch() {
        if( source_socket_ != null ) {
            sequence_++;
            // The address slot comes from num_searches_ before it is reset on the next line;
            // num_searches_ starts at 0, so the first search after construction goes to the
            // multicast address.
            sendSearch(sequence_);
            num_searches_ = 0;
            search_timer_.startSingleShot(SEARCH_RETRY_MILLISEC);
        } else {
            start();
        }
    }

    /**
     * Returns fresh MagnaDeviceInfo copies of the unfiltered devices only, in UUID order because
     * device_map_ is a TreeMap.
     */
    public ArrayList<MagnaDeviceInfo> deviceList() {
        ArrayList<MagnaDeviceInfo> list = new ArrayList<>();
        for( Map.Entry<UUID,DeviceInfo> entry : device_map_.entrySet() ) {
            DeviceInfo di = entry.getValue();
            if( !di.filtered_ ) {
                MagnaDeviceInfo info = new MagnaDeviceInfo();
                info.address       = di.sender_;
                info.port          = di.port_;
                info.deviceId      = di.name_;
                info.displayName   = di.display_name_;
                info.location      = di.location_;
                info.last_seen     = di.last_ping_received_;
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Trace from a burst start: firings bring num_searches_ to 1 through 8, each resending the
     * same sequence to the next address in the mcast, bcast, broadcast-all cycle; the ninth firing
     * bumps sequence_, resets the count and waits 60 s, after which the cycle continues from 1.
     */
    private void onSearchTimer() {
        num_searches_++;

        if( num_searches_ < SEARCH_RETRY_COUNT ) {
            if( source_socket_ != null ) sendSearch(sequence_);
            search_timer_.startSingleShot(SEARCH_RETRY_MILLISEC);
        } else {
            sequence_++;
            num_searches_ = 0;
            search_timer_.startSingleShot(SEARCH_RETRY_LONG_MILLISEC);
        }
    }

    /**
     * Rebuilds the map only when anyDeviceExpired() finds something, and notifies only if a
     * removed device was visible, since filtered devices never appeared in deviceList().
     */
    public void cleanupExpired() {
        Date date_now = new Date();
        if( anyDeviceExpired(date_now) ) {
            TreeMap<UUID, DeviceInfo> new_map = new TreeMap<UUID, DeviceInfo>();
            boolean need_notify = false;
            for( Map.Entry<UUID, DeviceInfo> entry : device_map_.entrySet() ) {
                DeviceInfo info = entry.getValue();
                if( !deviceExpired(info, date_now) ) {
                    new_map.put(entry.getKey(), entry.getValue());
                } else {
                    if( !info.filtered_ ) need_notify = true;
                }
            }

            device_map_ = new_map;

            if( need_notify ) {
                magnaDevicesDidChange();
            }
        }
    }

    boolean anyDeviceExpired(Date date_now) {
        boolean expired = false;
        for( Map.Entry<UUID,DeviceInfo> entry : device_map_.entrySet() ) {
            DeviceInfo info = entry.getValue();
            if( deviceExpired(info, date_now )) {
                expired = true;
            }
        }
        return expired;
    }

    /**
     * Filtered devices expire only by expiry_; unfiltered ones also expire on the ping timeout.
     * With default settings expiry_ is set 6 s after each announce, before the 8 s ping limit.
     */
    boolean deviceExpired(DeviceInfo device, Date date_now) {
        return (device.expiry_.before(date_now) || (!device.filtered_ && pingExpired(device, date_now)));
    }

    boolean pingExpired(DeviceInfo device, Date date_now) {
        long dt = millisecondsSinceLastPing(device, date_now);
        return dt > max_time_between_pings_;
    }

    long millisecondsSinceLastPing(DeviceInfo device, Date date_now) {
        long tping;
        tping = device.last_ping_received_.getTime();
        long tnow = date_now.getTime();
        return tnow - tping;
    }

    /**
     * Drops expired devices first so they are not pinged, then gives every device in this round
     * the same new sequence number.
     */
    void pingDevices() {
        cleanupExpired();

        sequence_++;
        int seq = sequence_;
        for( Map.Entry<UUID,DeviceInfo> entry : device_map_.entrySet() ) {
            DeviceInfo di = entry.getValue();
            if( !di.filtered_ ) {
                pingDevice(di, seq);
            }
        }
    }

    /**
     * Pings a device with a search sent straight to the address its last announce came from; a
     * device that announced from a non-IPv4 address fails the cast and is skipped.
     */
    void pingDevice(DeviceInfo di, int sequence) {
        try {
            if( di.sender_inet_ != null ) {
                Inet4Address addr = (Inet4Address) di.sender_inet_;
                sendSearch(sequence, addr);
            }
        } catch( ClassCastException ignored ) {}
    }

    void sendSearch(int sequence) {
        // num_searches_ % 3 cycles 0, 1, 2, so the addresses rotate through multicast, subnet
        // broadcast and 255.255.255.255.
        Inet4Address addr = addressSequence(num_searches_ % 3);
        sendSearch(sequence, addr);
    }

    Inet4Address addressSequence(int index) {
        Inet4Address addr;
        switch( index ) {
            case 0:  addr = mcast_addr_; break;
            case 1:  addr = bcast_addr_; break;
            case 2:  addr = bcast_all_addr_; break;
            default: addr = bcast_addr_; break;
        }
        return addr;
    }

    void sendSearch(int sequence, Inet4Address addr) {
        // Only the low 16 bits of the sequence are sent, so 65537 goes out as 1.
        byte[] search = Mdsdp.createSearchMessage(sequence & 0xFFFF);
        // The configured search address overrides every target, including the per-device ping
        // addresses.
        if( search_addr_ != null ) addr = search_addr_;
        source_socket_.send(addr, Mdsdp.PORT, search, search.length, 0);
    }

    /**
     * Creates or refreshes the entry for the announcing device, applies service filtering, records
     * the sender and advertised details, and notifies observers if the device is new or any
     * visible detail changed. An all-zero device UUID is ignored.
     */
    void processAnnounce(Mdsdp.AnnounceMessage msg, java.net.DatagramPacket pkt) {
        if( !msg.uuid.equals(new UUID(0,0)) ) {
            boolean new_device;

            if (!device_map_.containsKey(msg.uuid)) {
                new_device = true;
            } else {
                new_device = false;
            }

            boolean device_updated = false;

            DeviceInfo dinfo;
            if (new_device) {
                dinfo = new DeviceInfo();
                device_map_.put(msg.uuid, dinfo);
            } else {
                dinfo = device_map_.get(msg.uuid);
            }

            // Expiry is always three ping intervals, whatever the device announced
            msg.expire_s = (ping_interval_ * 3) / 1000;

            // Check to see if is the best strategy to always update these
            dinfo.expiry_ = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(dinfo.expiry_);
            cal.add(Calendar.SECOND, msg.expire_s);
            dinfo.expiry_ = cal.getTime();

            dinfo.last_ping_received_ = new Date();

            // An all-zero service UUID means the announce carries no service type.
            if (msg.st_uuid.equals(new UUID(0, 0))) {
                // no ST embedded, so can't do service name filtering check
                // so consider to be filterable for now
                if (!service_filters_.isEmpty()) {
                    dinfo.filtered_ = true;
                    // Returns before the sender and details are recorded and without notifying, so
                    // a new device added here stays hidden.
                    return;
                }
            } else {
                // See if we need to create a new service
                boolean new_service;
                if (!dinfo.services_.containsKey(msg.st_uuid)) {
                    new_service = true;
                } else {
                    new_service = false;
                }

                // Checked before the service is stored, so excluded services are never added to
                // services_.
                if (excludeService(msg.st_uuid, msg.st)) {
                    dinfo.filtered_ = true;
                    return;
                }

                DeviceService svc;
                if (new_service) {
                    svc = new DeviceService();
                    dinfo.services_.put(msg.st_uuid, svc);
                } else {
                    svc = dinfo.services_.get(msg.st_uuid);
                }

                // Shares the Date object; later announces assign a new Date to dinfo.expiry_
                // instead of changing this one.
                svc.expiry_ = dinfo.expiry_;
                if( new_service ) {
                    svc.service_name_ = msg.st;
                    device_updated = true;
                }
            }

            // Any announce that passes filtering makes the device visible again, even if an
            // earlier announce filtered it.
            dinfo.filtered_ = false;

            // Updated on every announce so pings follow the device if its address changes.
            dinfo.sender_inet_ = pkt.getAddress();
            String sender = dinfo.sender_inet_.toString();
            if( !dinfo.sender_.equals(sender)) {
                dinfo.sender_ = sender;
                device_updated = true;
            }

            if (dinfo.ipv4_ != msg.ip_addr) {
                dinfo.ipv4_ = msg.ip_addr;
                device_updated = true;
            }

            if (dinfo.port_ != msg.ip_port) {
                dinfo.port_ = msg.ip_port;
                device_updated = true;
            }

            if (!dinfo.name_.equals(msg.dn)) {
                dinfo.name_ = msg.dn;
                device_updated = true;
            }

            if (!dinfo.display_name_.equals(msg.ddn)) {
                dinfo.display_name_ = msg.ddn;
                device_updated = true;
            }

            if (!dinfo.location_.equals(msg.loc)) {
                dinfo.location_ = msg.loc;
                device_updated = true;
            }

            if (new_device || device_updated)
                magnaDevicesDidChange();
        }
    }

    /**
     * Removes the device whether or not it is filtered, and notifies observers whenever an entry
     * was actually removed.
     */
    void processLeaving(Mdsdp.LeavingMessage msg) {
        if( !msg.uuid.equals(new UUID(0,0)) ) {
            if (device_map_.containsKey(msg.uuid)) {
                device_map_.remove(msg.uuid);
                magnaDevicesDidChange();
            }
        }
    }

    @Override
    public void udpAsyncReceive(AsyncUdpSocket sock, DatagramPacket pkt) {
        // Only the packet's valid span is parsed; a null result means the data was not a
        // recognised message and is dropped.
        Mdsdp.Message msg = Mdsdp.parseMessage(pkt.getData(), pkt.getOffset(), pkt.getLength());
        if( msg != null ) {
            if( msg.isAnnounce() ) {
                processAnnounce((Mdsdp.AnnounceMessage)msg, pkt);
            }
            // Checked separately from the announce test, so both handlers run if a message reports
            // itself as both kinds.
            if( msg.isLeaving() ) {
                processLeaving((Mdsdp.LeavingMessage)msg);
            }
        }
    }

    @Override
    public void udpSendError(AsyncUdpSocket sock, DatagramPacket pkt, int tag) {
        DebugLog.log("Socket send error.");
        magnaDetectorError("Socket send error");
        // close() stops restart_timer_ along with the other timers, so the restart must be
        // scheduled after it, not before.
        close();
        restart_timer_.startSingleShot(2000);
    }

    @Override
    public void udpAsyncHostNotFound(AsyncUdpSocket sock, String host) {
        String msg = "Host not found: " + host;
        DebugLog.log(msg);
        magnaDetectorError(msg);
        close();
        // Same recovery as a send error: report, tear down, then start() again 2000 ms later.
        restart_timer_.startSingleShot(2000);
    }

}
