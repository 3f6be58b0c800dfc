package com.component.kinetic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.MagnaSdkAdapter;
import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.fragment.magraUserFragment.MagnaUserFragment;
import com.component.kinetic.model.KineticDevice;
import com.selvitia.module.business.enums.TemperatureFormat;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.utils.ThreadUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.MagnaUnitStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app from its start: the phone on Wi-Fi and a Magna unit stand-in
 * on 127.0.0.1 (discovery and pings pointed there by the surefire argLine). The process-wide
 * singletons that a real process creates once are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String UNIT_ID = "MGN0042";
    protected static final String UNIT_NAME = "Living Room";
    protected static final String UNIT_KEY = "secretkey1";
    protected static final int UNIT_PIN = 1234;

    protected MagnaUnitStandIn unit;
    protected Context context;
    protected ActivityController<MagnaControlActivity> controlScreen;

    @Before
    public void startUnitAndWifi() throws Exception {
        context = RuntimeEnvironment.getApplication();
        setWifi(true);
        unit = MagnaUnitStandIn.start(UNIT_ID, UNIT_NAME, UNIT_KEY, UNIT_PIN);
    }

    @After
    public void stopUnitAndSingletons() throws Exception {
        unit.stop();
        KineticDatabaseStorage.getInstance(context).destroy();
        clear(VolutionBusinessModule.class, "sInstance");
        clear(MagnaSdkAdapter.class, "sInstance");
        clear(WiFiDeviceConnectionProvider.class, "apiInstance");
        clear(SharedPreferencesManager.class, "sInstance");
        clear(ThreadUtils.class, "sMainThreadHandler");
        clear(EventBus.class, "defaultInstance");
        // a ButterKnife click re-enables clicks by a post that dies with the test's looper
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        WiFiDeviceConnectionProvider.sUseDummyMagnaSdk = false;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Stores the unit as a finished installation does (CompleteFragment). */
    protected KineticDevice storeUnit(String address, String displayName) {
        KineticDevice device = new KineticDevice();
        device.setDeviceId(UNIT_ID);
        device.setType(1);
        device.setDisplayName(displayName);
        device.setPort(unit.port());
        device.setAddress(address);
        device.setSecretKey(UNIT_KEY);
        device.setTemperatureFormat(TemperatureFormat.UNKNOWN.ordinal());
        device.generateId(device);
        KineticDatabaseStorage.getInstance(context).writeAddedDevice(device);
        return device;
    }

    /** Starts the app's launcher activity, as the manifest names it. */
    protected Activity launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Opens the first stored device from the launcher's list; returns once its user screen shows. */
    protected MagnaControlActivity openControlScreen() throws Exception {
        Activity list = launch();
        idle(200);
        shadowOf((ListView) list.findViewById(com.selvitia.utils.R.id.device_list)).performItemClick(0);
        controlScreen = Robolectric.buildActivity(MagnaControlActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        MagnaControlActivity control = controlScreen.get();
        waitFor("user screen", () -> control.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MagnaUserFragment);
        return control;
    }

    /** Boosts from the user screen's Boost page with the given time button; returns the page. */
    protected View boost(MagnaControlActivity control, int timeButton) throws InterruptedException {
        ViewPager pager = control.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        idle(300);
        View page = pager.getChildAt(1);
        page.findViewById(R.id.modeButton).performClick();
        idle(1000);
        page.findViewById(timeButton).performClick();
        return page;
    }

    /** Creates and shows the activity an intent names, as the system would. */
    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Shows the next activity that the given activity started (fails when it started none). */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    /** Runs the main looper, in real time, for the given milliseconds. */
    protected void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
        }
    }
}
