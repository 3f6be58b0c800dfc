/*
 * Checks the two outcomes of ConnectionUtils.openUrl. With an active Wi-Fi network and the ping
 * answered, it starts an ACTION_VIEW activity for the URL. With no active network, it shows the
 * connection alert and starts nothing.
 */
package com.selvitia.utils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selvitia.utils.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * openUrl checks the network, pings (127.0.0.1 here) and opens the browser or alerts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionUtilsTest {

    private AppCompatActivity activity;
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() {
        // Must be in place before each openUrl call; setUp runs before every test.
        System.setProperty(ConnectionUtils.PING_ADDRESS_PROPERTY, "127.0.0.1");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void opensTheBrowserWhenTheNetworkIsUpAndThePingAnswered() throws InterruptedException {
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // openUrl takes a string resource id; the intent's data must be that string parsed with
        // Uri.parse.
        ConnectionUtils.openUrl(activity, R.string.app_name);

        Intent started = null;
        // Up to 200 rounds of a 50 ms real sleep plus a main-looper drain, about 10 s, since the
        // activity starts only after the ping answers.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.app_name)), started.getData());
    }

    @Test
    public void showsTheConnectionAlertWithoutANetwork() {
        // Null active network info means no network at all.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        ConnectionUtils.openUrl(activity, R.string.app_name);
        // Draining the looper lets the alert be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connection_alert_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // No browser intent may be started alongside the alert.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
