/*
 * Stand-in for a real Magna ventilation unit on the network: the unit the app's magnasdk finds with
 * MDSDP and then talks to over TLS-PSK. No unit exists here, so this plays one on 127.0.0.1, in the
 * same JVM as the tests or the app (start/stop), or by hand through main.
 *
 * - MDSDP on UDP 127.0.0.1:47818: each search (type 0x83) is answered to its sender with an
 *   announce (address, TLS port, unit UUID, service UUID and name, device id, display name,
 *   location), laid out as Mdsdp.parseMessage reads it.
 * - TLS-PSK (spongycastle's server side) on 127.0.0.1 at the announced port, identity "app@usr",
 *   the security key as the PSK. Frames are UTF-8 JSON objects each ended by a 0 byte; "sub",
 *   "unsub", "get", "pub" and "cfg" requests are answered by their id "i". Vars live on the topics
 *   <deviceId>/rd (read-only state), <deviceId>/ee (settings) and <deviceId>/wr (requests); changed
 *   vars go to subscribers as {"m":"pub","t":topic,"d":vars}.
 *
 * Outside Android it needs org.json (e.g. from Robolectric's android-all jar) and spongycastle's
 * core jar on the class path.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.crypto.tls.CipherSuite;
import org.spongycastle.crypto.tls.PSKTlsServer;
import org.spongycastle.crypto.tls.TlsPSKIdentityManager;
import org.spongycastle.crypto.tls.TlsServerProtocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MagnaUnitStandIn {

    public static final int MDSDP_PORT = 47818;
    public static final String PSK_IDENTITY = "app@usr";
    static final UUID SERVICE_UUID = UUID.fromString("0fb970ce-13e3-453b-93cb-ce35143d8c1f");
    static final String SERVICE_NAME = "_tcp.GarraLor.KineticAdvance";
    static final String RTC_FORMAT = "yyyy-MM-dd'T'HH:mm";
    static final int AIRFLOW_NORMAL = 1;
    static final int AIRFLOW_NONE = 255;
    static final int OVERRIDE_SOURCE_WIFI = 1;
    static final int HOURS_PER_MONTH = 730;

    private static final List<MagnaUnitStandIn> running = new ArrayList<>();
    private static DatagramSocket mdsdpSocket;

    private final String deviceId;
    private final String key;
    private final UUID uuid;
    private final Map<String, Map<String, Object>> topics = new HashMap<>();
    private final Map<String, Object> rd = new TreeMap<>();
    private final Map<String, Object> ee = new TreeMap<>();
    private final Map<String, Object> wr = new TreeMap<>();
    private final Map<String, Object> cfg = new TreeMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Set<Socket> sockets = new HashSet<>();
    private final ScheduledExecutorService timer;
    private ScheduledFuture<?> airflowEnd;
    private ServerSocket server;
    /** The unit's clock minus the real clock, set by a set_rtc write. */
    private long clockOffset;

    /** Starts a unit with an ephemeral TLS port; see port(). */
    public static MagnaUnitStandIn start(String deviceId, String displayName, String securityKey, int pin)
            throws IOException {
        return start(deviceId, displayName, securityKey, pin, 0);
    }

    /** tlsPort 0 picks a free port. The unit answers discovery until stop(). */
    public static MagnaUnitStandIn start(String deviceId, String displayName, String securityKey, int pin,
                                         int tlsPort) throws IOException {
        MagnaUnitStandIn unit = new MagnaUnitStandIn(deviceId, displayName, securityKey, pin);
        unit.listen(tlsPort);
        synchronized (MagnaUnitStandIn.class) {
            if (mdsdpSocket == null) {
                final DatagramSocket socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                try {
                    socket.bind(new InetSocketAddress(loopback(), MDSDP_PORT));
                } catch (IOException e) {
                    socket.close();
                    unit.stop();
                    throw e;
                }
                mdsdpSocket = socket;
                daemon(new Runnable() { @Override public void run() { answerSearches(socket); } }, "mdsdp").start();
            }
            running.add(unit);
        }
        System.out.println("MagnaUnitStandIn: unit " + deviceId + " \"" + displayName + "\" on TLS-PSK 127.0.0.1:"
                + unit.port() + " (identity " + PSK_IDENTITY + "), MDSDP on 127.0.0.1:" + MDSDP_PORT);
        return unit;
    }

    private MagnaUnitStandIn(String deviceId, String displayName, String key, int pin) {
        this.deviceId = deviceId;
        this.key = key;
        this.uuid = UUID.nameUUIDFromBytes(("magna-unit:" + deviceId).getBytes(StandardCharsets.UTF_8));
        topics.put("rd", rd);
        topics.put("ee", ee);
        topics.put("wr", wr);
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, deviceId + "-timer"));
        seed(displayName, pin);
    }

    /** One plain state for every var the app reads; numbers are raw device units. */
    private void seed(String displayName, int pin) {
        // Every value seeded here stays fixed. The temperatures, humidity, fan speeds, filter
        // levels and run hours never move on their own, unlike the sensors and counters of a
        // running unit. Only pub writes, cfg commands and airflow requests change these vars
        // later.
        put(rd, 0, "svr_conn svrerr svrstat as_rsec as_os mstat byp usb mlang diag bfit ls sw ps1 ps2 vw1 vw2"
                + " vw3 vw4 afr_st afr_tmr afr_m afr_php afr_ts cm_src pgm_fail brid f90 mdl_afu");
        rd.put("as_af", AIRFLOW_NORMAL);
        rd.put("as_oa", AIRFLOW_NONE);
        rd.put("as_ts", String.valueOf(unitTime()));
        String[] modeNames = {"Off", "Maximum", "Normal", "Low", "Boost", "Purge"};
        for (int i = 0; i < 16; i++) {
            rd.put("mn" + i, i < modeNames.length ? modeNames[i] : "Mode " + i);
        }
        rd.put("moda", 2 | 3 << 4 | 4 << 8 | 5 << 12); // airflows 1-4: Normal, Low, Boost, Purge
        rd.put("dname", displayName);
        rd.put("loc", "Home");
        rd.put("mser", 100001);
        rd.put("swver", 110);
        rd.put("wfver", 120);
        rd.put("dsav", 1);
        rd.put("exr_rh", 55);
        rd.put("itk_rh", 70);
        rd.put("exr_t", 215);
        rd.put("itk_t", 80);
        rd.put("sup_t", 190);
        rd.put("exh_t", 105);
        put(rd, 300, "exr_f itk_f exr_ft itk_ft");
        put(rd, 40, "exr_cp itk_cp sup_pwm exh_pwm");
        put(rd, 1400, "sup_rpm exh_rpm");
        put(rd, 80, "fl_l fl_r");
        rd.put("secpin", pin);
        rd.put("runh", 1200);
        rd.put("fhrem", 12 * HOURS_PER_MONTH - 1200);
        rd.put("shrem", 24 * HOURS_PER_MONTH - 1200);

        put(wr, 0, "ar_af ar_min tsreq");

        put(ee, 0, "cm_af_run hand eeosct eepset af_ls1 af_ls2 af_ls3 af_sw1 af_sw2 af_sw3 af_sw4 af_sw5 af_p1"
                + " af_p2 af_tc1 af_tc2 af_vw af_irh af_do ls1d ls2d ls3d sw1t sw2t sw3t sw4t sw5t p1t p2t"
                + " vw_lp1 vw_tp1 vw_lp2 vw_tp2 vw_lp3 vw_tp3 vw_lp4 vw_tp4 m_afr pht_en rst_flt rst_svc");
        put(ee, 0, "ts1 ts2 ts3 ts4 ts5 ts6 ts7 ts8 ts9 ts10 ts11 ts12 ts13 ts14 ts15 ts16 ts17 ts18 ts19 ts20"
                + " ts21 ts22 ts23 ts24 ts25 ts26 ts27"); // 0 is an empty time slot
        put(ee, 500, "cm_af_sup cm_af_exh af1sup af1exh"); // % x 10 (mdl_afu 0)
        put(ee, 300, "af2sup af2exh");
        put(ee, 700, "af3sup af3exh");
        put(ee, 900, "af4sup af4exh");
        ee.put("afmax", 1000);
        ee.put("afnum", 4);
        ee.put("su_ver", 1);
        ee.put("svcpn", "01234 567890");
        ee.put("eesecpin", pin);
        ee.put("af_enp", AIRFLOW_NORMAL);
        put(ee, 15, "ls1o ls2o ls3o");
        put(ee, 30, "p1a_lo p1b_lo p1c_lo p2a_lo p2b_lo p2c_lo");
        put(ee, 70, "p1a_hi p1b_hi p1c_hi p2a_ho p2b_hi p2c_hi irh_sp");
        // silent hours 22:00 to 07:00 every day, airflow 0
        ee.put("shrs", (22 * 60L) << 3 | (7 * 60L) << 14 | 0x7FL << 25);
        ee.put("m_ctl", 1);
        ee.put("m_byp", 1);
        ee.put("by_ti", 240);
        ee.put("by_to", 140);
        ee.put("flife", 12);
        ee.put("svci", 24);
        ee.put("btn_en", 1);
        ee.put("set_rtc", "");

        cfg.put("netmode", "4");
    }

    private static void put(Map<String, Object> vars, Object value, String ids) {
        for (String id : ids.split(" ")) {
            vars.put(id, value);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The current value of a var or cfg key as the unit holds it (Number or String), or null. */
    public synchronized Object value(String key) {
        Object v = lookup(key);
        return v != null ? v : cfg.get(key);
    }

    /** Stops answering discovery and drops every connection, as a unit that is switched off. */
    public void stop() {
        synchronized (MagnaUnitStandIn.class) {
            running.remove(this);
            if (running.isEmpty() && mdsdpSocket != null) {
                mdsdpSocket.close();
                mdsdpSocket = null;
            }
        }
        timer.shutdownNow();
        List<Socket> open;
        synchronized (this) {
            open = new ArrayList<>(sockets);
        }
        close(server);
        for (Socket s : open) {
            close(s);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: standin.MagnaUnitStandIn <deviceId> <displayName> <securityKey> <pin> [tlsPort]");
            System.exit(2);
        }
        final MagnaUnitStandIn unit = start(args[0], args[1], args[2], Integer.parseInt(args[3]),
                args.length > 4 ? Integer.parseInt(args[4]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(unit::stop));
        Thread.currentThread().join();
    }

    // ---- discovery (MDSDP)

    private static void answerSearches(DatagramSocket socket) {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            int o = packet.getOffset();
            boolean search = packet.getLength() >= 8
                    && new String(buf, o, 5, StandardCharsets.US_ASCII).equals("MDSDP")
                    && (buf[o + 5] & 0xFF) == 0x83;
            if (!search) {
                continue;
            }
            int sequence = (buf[o + 6] & 0xFF) | (buf[o + 7] & 0xFF) << 8;
            List<MagnaUnitStandIn> units;
            synchronized (MagnaUnitStandIn.class) {
                units = new ArrayList<>(running);
            }
            // A single shared socket answers each search with one announce per running unit, so
            // every unit started in this JVM is found through the same port 47818. A real unit on
            // the network answers only for itself.
            for (MagnaUnitStandIn unit : units) {
                try {
                    byte[] announce = unit.announce(sequence);
                    socket.send(new DatagramPacket(announce, announce.length, packet.getSocketAddress()));
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** "MDSDP", type 0 (IPv4 announce), the search's sequence low byte first, then network order. */
    private byte[] announce(int sequence) throws IOException {
        String displayName, location;
        synchronized (this) {
            displayName = String.valueOf(rd.get("dname"));
            location = String.valueOf(rd.get("loc"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write("MDSDP".getBytes(StandardCharsets.US_ASCII));
        out.write(0);
        out.write(sequence & 0xFF);
        out.write((sequence >> 8) & 0xFF);
        out.write(loopback().getAddress());
        out.writeShort(port());
        out.writeShort(10); // expiry in seconds
        out.writeLong(uuid.getMostSignificantBits());
        out.writeLong(uuid.getLeastSignificantBits());
        out.writeLong(SERVICE_UUID.getMostSignificantBits());
        out.writeLong(SERVICE_UUID.getLeastSignificantBits());
        writeString(out, SERVICE_NAME, 64);
        writeString(out, deviceId, 64);
        writeString(out, displayName, 32);
        writeString(out, location, 32);
        return bytes.toByteArray();
    }

    private static void writeString(DataOutputStream out, String s, int max) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        while (b.length > max) {
            s = s.substring(0, s.length() - 1);
            b = s.getBytes(StandardCharsets.UTF_8);
        }
        out.write(b.length);
        out.write(b);
    }

    // ---- TLS-PSK connections

    private void listen(int tlsPort) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(loopback(), tlsPort));
        daemon(new Runnable() { @Override public void run() { acceptConnections(); } }, deviceId + "-accept").start();
    }

    private void acceptConnections() {
        while (!server.isClosed()) {
            final Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                break;
            }
            synchronized (this) {
                sockets.add(socket);
            }
            daemon(new Runnable() { @Override public void run() { serve(socket); } }, deviceId + "-connection").start();
        }
    }

    private void serve(Socket socket) {
        Connection connection = null;
        try {
            socket.setSoTimeout(20000); // bounds the handshake
            TlsServerProtocol tls = new TlsServerProtocol(socket.getInputStream(), socket.getOutputStream(),
                    new SecureRandom());
            tls.accept(new Server());
            socket.setSoTimeout(0);
            connection = new Connection(tls.getOutputStream());
            connections.add(connection);
            InputStream in = tls.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            for (int n; (n = in.read(buf)) >= 0; ) {
                for (int i = 0; i < n; i++) {
                    if (buf[i] != 0) {
                        frame.write(buf[i]);
                    } else {
                        handle(connection, new String(frame.toByteArray(), StandardCharsets.UTF_8));
                        frame.reset();
                    }
                }
            }
        } catch (IOException e) {
            if (connection == null) {
                System.out.println("MagnaUnitStandIn " + deviceId + ": handshake failed: " + e);
            }
        } finally {
            connections.remove(connection);
            synchronized (this) {
                sockets.remove(socket);
            }
            close(socket);
        }
    }

    private class Server extends PSKTlsServer {
        Server() {
            super(new TlsPSKIdentityManager() {
                @Override
                public byte[] getHint() {
                    return null;
                }

                @Override
                public byte[] getPSK(byte[] identity) {
                    return PSK_IDENTITY.equals(new String(identity, StandardCharsets.UTF_8))
                            ? key.getBytes(StandardCharsets.UTF_8) : null;
                }
            });
        }

        @Override
        protected int[] getCipherSuites() {
            return new int[]{CipherSuite.TLS_PSK_WITH_AES_256_CBC_SHA, CipherSuite.TLS_PSK_WITH_AES_128_CBC_SHA};
        }
    }

    private static class Connection {
        final OutputStream out;
        final Set<String> subscriptions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

        Connection(OutputStream out) {
            this.out = out;
        }

        void send(JSONObject message) {
            byte[] json = message.toString().getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[json.length + 1];
            System.arraycopy(json, 0, frame, 0, json.length);
            try {
                synchronized (this) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException ignored) {
                // the reading side sees the broken connection and drops it
            }
        }
    }

    // ---- requests

    /** Answers a request by its id; then sends the vars it changed to the topics' subscribers. */
    private void handle(Connection connection, String text) {
        Map<String, Map<String, Object>> changed = new HashMap<>();
        JSONObject reply = new JSONObject();
        try {
            if (text.trim().isEmpty()) {
                return;
            }
            JSONObject request = new JSONObject(text);
            String m = request.optString("m", null);
            if (m == null || !request.has("i")) {
                return; // keep-alive {}
            }
            reply.put("i", request.getInt("i"));
            String topic = topicName(request.optString("t", ""));
            synchronized (this) {
                if (m.equals("cfg")) {
                    config(request.optString("cfgcmd", ""), reply, changed);
                } else if (topic == null) {
                    reply.put("error", "unknown topic");
                } else if (m.equals("sub")) {
                    connection.subscriptions.add(topic);
                } else if (m.equals("unsub")) {
                    connection.subscriptions.remove(topic);
                } else if (m.equals("get")) {
                    reply.put("r", new JSONObject(snapshot(topic)));
                } else if (m.equals("pub")) {
                    JSONObject d = request.optJSONObject("d");
                    if (d == null) {
                        reply.put("error", "no data");
                    } else {
                        write(d, reply, changed);
                    }
                } else {
                    reply.put("error", "unknown method");
                }
            }
        } catch (JSONException e) {
            return; // not a JSON object: dropped, as a unit drops junk
        }
        connection.send(reply);
        publish(changed);
    }

    private String topicName(String t) {
        for (String name : topics.keySet()) {
            if (t.equals(deviceId + "/" + name)) {
                return name;
            }
        }
        return null;
    }

    private Map<String, Object> snapshot(String topic) {
        Map<String, Object> vars = new TreeMap<>(topics.get(topic));
        if (topic.equals("rd")) {
            vars.put("ts", String.valueOf(unitTime()));
            vars.put("rtc", rtc());
        }
        return vars;
    }

    private Object lookup(String id) {
        Map<String, Object> vars = snapshot("rd");
        if (vars.containsKey(id)) {
            return vars.get(id);
        }
        return ee.containsKey(id) ? ee.get(id) : wr.get(id);
    }

    /** Stores the written vars; rd vars are read-only, wr vars are requests the unit carries out. */
    private void write(JSONObject d, JSONObject reply, Map<String, Map<String, Object>> changed) throws JSONException {
        Map<String, Object> settings = new TreeMap<>();
        for (Iterator<String> keys = d.keys(); keys.hasNext(); ) {
            String id = keys.next();
            Object value = d.get(id);
            if (rd.containsKey(id) || id.equals("ts") || id.equals("rtc")) {
                reply.put("error", "read-only: " + id);
            } else if (wr.containsKey(id)) {
                wr.put(id, value);
            } else if (!value.equals(ee.put(id, value))) { // only changed settings go out
                settings.put(id, value);
            }
        }
        changed(changed, "ee").putAll(settings);
        Map<String, Object> state = changed(changed, "rd");
        if (d.has("ar_af")) {
            requestAirflow(number(wr.get("ar_af")), number(wr.get("ar_min")), state);
        }
        if (d.has("tsreq")) {
            state.put("ts", String.valueOf(unitTime()));
        }
        if (settings.containsKey("set_rtc")) {
            try {
                Date date = new SimpleDateFormat(RTC_FORMAT, Locale.US).parse(String.valueOf(settings.get("set_rtc")));
                clockOffset = date.getTime() - System.currentTimeMillis();
                state.put("rtc", rtc());
                state.put("ts", String.valueOf(unitTime()));
            } catch (ParseException e) {
                reply.put("error", "bad date: " + settings.get("set_rtc"));
            }
        }
        if (settings.containsKey("eesecpin")) {
            set("secpin", settings.get("eesecpin"), changed);
        }
        if (number(settings.get("rst_flt")) != 0) {
            set("fhrem", number(ee.get("flife")) * HOURS_PER_MONTH, changed);
            set("rst_flt", 0, changed);
        }
    }

    /** Runs the airflow for the minutes asked, then back to normal; 0 minutes cancels a request. */
    private void requestAirflow(int airflow, int minutes, Map<String, Object> state) {
        if (airflowEnd != null) {
            airflowEnd.cancel(false);
            airflowEnd = null;
        }
        if (minutes == 0) {
            runAirflow(AIRFLOW_NORMAL, AIRFLOW_NONE, 0, 0, state);
        } else {
            runAirflow(airflow, airflow, OVERRIDE_SOURCE_WIFI, minutes * 60, state);
            airflowEnd = timer.schedule(new Runnable() {
                @Override
                public void run() {
                    Map<String, Map<String, Object>> changed = new HashMap<>();
                    synchronized (MagnaUnitStandIn.this) {
                        runAirflow(AIRFLOW_NORMAL, AIRFLOW_NONE, 0, 0, changed(changed, "rd"));
                        airflowEnd = null;
                    }
                    publish(changed);
                }
            }, minutes, TimeUnit.MINUTES);
        }
    }

    private void runAirflow(int airflow, int override, int source, int seconds, Map<String, Object> state) {
        Map<String, Object> vars = new TreeMap<>();
        vars.put("as_af", airflow);
        vars.put("as_oa", override);
        vars.put("as_os", source);
        vars.put("as_rsec", seconds);
        vars.put("as_ts", String.valueOf(unitTime()));
        rd.putAll(vars);
        state.putAll(vars);
    }

    /** "key?" reads, "key:value" writes; a key that names a var reads and writes that var. */
    private void config(String command, JSONObject reply, Map<String, Map<String, Object>> changed)
            throws JSONException {
        if (command.endsWith("?")) {
            Object value = value(command.substring(0, command.length() - 1));
            if (value == null) {
                reply.put("error", "unknown key");
            } else {
                reply.put("r", value);
            }
            return;
        }
        int colon = command.indexOf(':');
        if (colon <= 0) {
            reply.put("error", "bad command");
            return;
        }
        String id = command.substring(0, colon);
        String value = command.substring(colon + 1);
        Object old = lookup(id);
        if (old == null) {
            cfg.put(id, value);
        } else if (!(old instanceof Number)) {
            set(id, value, changed);
        } else {
            try {
                set(id, Double.parseDouble(value), changed);
            } catch (NumberFormatException e) {
                reply.put("error", "not a number");
            }
        }
    }

    private void set(String id, Object value, Map<String, Map<String, Object>> changed) {
        for (Map.Entry<String, Map<String, Object>> topic : topics.entrySet()) {
            if (topic.getValue().containsKey(id)) {
                topic.getValue().put(id, value);
                changed(changed, topic.getKey()).put(id, value);
            }
        }
    }

    private static Map<String, Object> changed(Map<String, Map<String, Object>> changed, String topic) {
        Map<String, Object> vars = changed.get(topic);
        if (vars == null) {
            vars = new TreeMap<>();
            changed.put(topic, vars);
        }
        return vars;
    }

    private void publish(Map<String, Map<String, Object>> changed) {
        for (Map.Entry<String, Map<String, Object>> topic : changed.entrySet()) {
            if (topic.getValue().isEmpty()) {
                continue;
            }
            JSONObject message = new JSONObject();
            try {
                message.put("m", "pub");
                message.put("t", deviceId + "/" + topic.getKey());
                message.put("d", new JSONObject(topic.getValue()));
            } catch (JSONException e) {
                continue;
            }
            for (Connection connection : connections) {
                if (connection.subscriptions.contains(topic.getKey())) {
                    connection.send(message);
                }
            }
        }
    }

    // ---- helpers

    private static int number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value != null ? (int) Double.parseDouble(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The unit's clock in milliseconds. */
    private long unitTime() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String rtc() {
        return new SimpleDateFormat(RTC_FORMAT, Locale.US).format(new Date(unitTime()));
    }

    private static InetAddress loopback() throws IOException {
        return InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, "MagnaUnitStandIn-" + name);
        thread.setDaemon(true);
        return thread;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
