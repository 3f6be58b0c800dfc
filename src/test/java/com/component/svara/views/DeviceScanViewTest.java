/*
 * Runs DeviceScanView's two animations one after the other under Robolectric. Each completion
 * callback must fire, in order, and the product and information views must end visible, the
 * information view fully opaque.
 */
package com.component.svara.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceScanViewTest {

    @Test
    public void foundDeviceShowsTheProductThenTheInformation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceScanView view = new DeviceScanView(activity);
        activity.setContentView(view);
        List<String> done = new ArrayList<>();

        view.foundDeviceStopScanningAnimation(() -> done.add("product"));
        // Three seconds of main-looper time lets the first animation finish and run its callback
        // before the second one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.informationFadeInAndSlideUp(() -> done.add("information"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("[product, information]", done.toString());
        assertEquals(View.VISIBLE, view.mDeviceProduct.getVisibility());
        assertEquals(View.VISIBLE, view.mInformationView.getVisibility());
        // Exact comparison with 1f: the fade-in must end fully opaque.
        assertTrue(view.mInformationView.getAlpha() == 1f);
        view.stopScanning();
    }
}
