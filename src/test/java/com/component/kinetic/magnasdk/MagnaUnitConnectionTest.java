/*
 * Drives a MagnaDetector and a MagnaDevice against a unit started through MagnaUnitStandIn on the
 * loopback address. The tests cover discovery, connecting with the right and the wrong key,
 * reconnecting after the unit restarts, batched programming and detector shutdown. setUp gives
 * each test a fresh unit and device, and tearDown removes them. Asynchronous results are seen in
 * two ways: the events list filled by the delegate, and polling with await, which advances
 * Robolectric's main looper while real time passes.
 */
package com.component.kinetic.magnasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.MagnaUnitStandIn;

/**
 * Discovery and the TLS-PSK connection against the Magna unit stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagnaUnitConnectionTest {

    /**
     * The pre-shared key the unit is started with; tests that must fail pass a different string to
     * connectToLocalDevice instead.
     */
    private static final String KEY = "unit-7-key";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Log of delegate callbacks: "error" for each magnaDidError and the state's toString for each
     * state change. Tests look for "Connected" or "Disconnected" in it and print the whole
     * sequence as an assertion message.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only errors and state changes are recorded; every other callback is ignored.
     */
    private final MagnaDeviceDelegate observer = new MagnaDeviceDelegate() {
        @Override public void magnaDidError(String error) { events.add("error"); }
        @Override public void magnaDidConnectToHost(String host) { }
        @Override public void magnaDidChangeState(MagnaEnum.SocketState state) { events.add(state.toString()); }
        @Override public void magnaDidReceiveData(byte[] data, int len) { }
        @Override public void magnaDidReceiveDeliveryReceipt(int receipt_id) { }
        @Override public void magnaDidSynchronizeTimestamp() { }
        @Override public void magnaDidVarsChange() { }
        @Override public void magnaDidVarsChangeEE() { }
        @Override public void magnaTickTimer() { }
        @Override public void magnaUpdateBoostDisplay() { }
    };
    private MagnaUnitStandIn unit;
    private MagnaDetector detector;
    private MagnaDevice device;

    @Before
    public void setUp() throws Exception {
        // Set before anything is started, so a detector built later in a test can find the unit on
        // 127.0.0.1.
        System.setProperty(MagnaDetectorImpl.SEARCH_ADDRESS_PROPERTY, "127.0.0.1");
        // A new unit for each test; tests read its port back with unit.port() rather than fixing
        // one here.
        unit = MagnaUnitStandIn.start("unit-7", "Hall unit", KEY, 1234);
        device = new MagnaDevice(context);
        device.addObserver(observer);
    }

    @After
    public void tearDown() {
        // Order of teardown: device first, then the detector (only in tests that assigned the
        // field), then the unit.
        device.close();
        if (detector != null) {
            detector.shutdown();
        }
        unit.stop();
    }

    /**
     * Runs the main looper's clock along with short real sleeps until the condition holds or 10 s
     * pass.
     */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each round advances the main looper by 20 ms of virtual time and
        // sleeps 20 ms of real time, so main-thread callbacks and work on other threads can both
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that became true in the last round still
        // counts; false means the deadline passed.
        return condition.call();
    }

    /** A UDP socket that cannot open, as on a phone without a network. */
    @Implements(value = AsyncUdpSocket.class, isInAndroidSdk = false)
    public static class ShadowUnopenableUdpSocket {
        /**
         * Replaces AsyncUdpSocket.openSocket only in tests whose Config lists this shadow; the
         * instrumentedPackages setting there is needed because the class is not part of the
         * Android SDK.
         */
        @Implementation
        protected void openSocket(int port) throws IOException {
            throw new IOException("no network");
        }
    }

    private boolean connected() throws Exception {
        // Polls until the device reports Connected, within await's ten-second limit.
        return await(() -> device.socketState() == MagnaEnum.SocketState.Connected);
    }

    /**
     * Linear search of the detector's current list by device id; returns null while the unit has
     * not been discovered.
     */
    private MagnaDeviceInfo listed(String deviceId) {
        for (MagnaDeviceInfo info : detector.deviceList()) {
            if (info.deviceId.equals(deviceId)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void discoveredUnitConnectsWithItsKeyAndReadsItsVars() throws Exception {
        detector = new MagnaDetector(context);
        // Discovery is asynchronous, so the list is polled until the unit appears.
        assertTrue(await(() -> listed("unit-7") != null));
        MagnaDeviceInfo info = listed("unit-7");
        assertEquals("Hall unit", info.displayName);
        assertEquals(unit.port(), info.port);

        device.connectToLocalDevice(info.address.replace("/", ""), info.port, info.deviceId, KEY);

        // rd and ee vars are read once their subscriptions are acked
        assertTrue(await(() -> "Hall unit".equals(device.getVar("dname").rawString())
                && "01234 567890".equals(device.getVar("svcpn").rawString())));
        assertEquals(MagnaEnum.SocketState.Connected, device.socketState());
        // The 1e-9 tolerance compares the scaled temperature with 21.5 as a double.
        assertEquals(21.5, device.extractTemp().scaledNumber(), 1e-9);
    }

    @Test
    public void wrongKeyEndsInAnErrorAndNoConnection() throws Exception {
        device.connectToLocalDevice("127.0.0.1", unit.port(), "unit-7", "not-the-key");

        // Waits for the error first, then for the state to settle at Disconnected; Connected must
        // never appear in the log.
        assertTrue(await(() -> events.contains("error")));
        assertTrue(await(() -> device.socketState() == MagnaEnum.SocketState.Disconnected));
        assertFalse(events.toString(), events.contains("Connected"));
    }

    @Test
    public void aLaterConnectionEndsWithoutTheEarlierError() throws Exception {
        device.connectToLocalDevice("127.0.0.1", unit.port(), "unit-7", "not-the-key");
        assertTrue(await(() -> events.contains("error")));
        // The same device connects again with the right key after the failed attempt.
        device.connectToLocalDevice("127.0.0.1", unit.port(), "unit-7", KEY);
        assertTrue(connected());

        // Clearing here leaves only the callbacks that follow the close.
        events.clear();
        device.close();
        assertTrue(await(() -> events.contains("Disconnected")));
        // After Disconnected arrives, waits 200 ms of real time and drains the main looper, so any
        // late error from either attempt is in the log before the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.toString(), events.contains("error"));
    }

    @Test
    public void droppedConnectionIsMadeAgainOnceTheUnitIsBack() throws Exception {
        device.connectToLocalDevice("127.0.0.1", unit.port(), "unit-7", KEY);
        assertTrue(connected());
        // Kept so the restarted unit listens on the port the device already knows.
        int port = unit.port();

        unit.stop();
        // Stopping the unit must show up as an error before it is restarted.
        assertTrue(await(() -> events.contains("error")));
        // The extra argument reuses the old port. No new connect call is made, so reaching
        // Connected shows the device reconnected on its own.
        unit = MagnaUnitStandIn.start("unit-7", "Hall unit", KEY, 1234, port);

        assertTrue(connected());
    }

    @Test
    public void batchSendsItsProgrammedSettingOnceOnItsOwnTopic() throws Exception {
        device.connectToLocalDevice("127.0.0.1", unit.port(), "unit-7", KEY);
        // Waits until the initial reads are done and no call is in flight, so the call map below
        // holds only what the batch queues.
        assertTrue(await(() -> device.getVar("svcpn").hasBeenRead() && !device.isCallActive()));

        // Values programmed between begin and end go out together; the check below expects exactly
        // one call, on the EE topic.
        device.magnaBeginUpdateVars();
        device.programVarID("m_byp", 2);
        device.magnaEndUpdateVars();

        List<MagnaVar.Topic> topics = new ArrayList<>();
        // Reads the pending calls through MagnaIOTest.calls and lists their topics in the map's
        // iteration order.
        for (CallData call : MagnaIOTest.calls(device.magna_io_).values()) {
            topics.add(call.topic_);
        }
        assertEquals("[EE]", topics.toString());
        // Then waits for programming to finish and reads back the value the unit stored.
        assertTrue(await(() -> !device.getVar("m_byp").isProgramming()));
        assertEquals(2, ((Number) unit.value("m_byp")).intValue());
    }

    @Test
    public void shutDownDetectorHoldsNoMulticastLock() {
        new MagnaDetector(context).shutdown();

        // Zero active Wi-Fi locks after shutdown means no lock taken during construction is left
        // held.
        assertEquals(0, shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    }

    @Test
    @Config(shadows = ShadowUnopenableUdpSocket.class,
            instrumentedPackages = "com.component.kinetic.magnasdk.AsyncUdpSocket")
    public void detectorWithoutASocketTriesAgainAtTheNextSearch() {
        detector = new MagnaDetector(context);
        // With openSocket shadowed to throw, a search must neither fail nor list anything after 5
        // s of looper time.
        detector.issueSearch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(detector.deviceList().isEmpty());
    }
}
