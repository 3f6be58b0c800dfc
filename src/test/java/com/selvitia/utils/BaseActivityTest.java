/*
 * Checks BaseActivity.requestStateChange. A request made while the activity is resumed runs at
 * once. One made after the instance state is saved is held until the activity is restarted and
 * resumed.
 */
package com.selvitia.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    /**
     * Minimal subclass that hands BaseActivity a framework layout id so Robolectric can build it.
     */
    public static class PlainActivity extends BaseActivity {
        public PlainActivity() {
            super(android.R.layout.simple_list_item_1);
        }
    }

    @Test
    public void aStateChangeRequestedAfterStateIsSavedWaitsForResume() {
        ActivityController<PlainActivity> controller = Robolectric.buildActivity(PlainActivity.class).setup();
        List<String> ran = new ArrayList<>();

        controller.get().requestStateChange(() -> ran.add("at once"));
        // The saved state marks the point after which requests are held rather than run.
        controller.pause().stop().saveInstanceState(new Bundle());
        controller.get().requestStateChange(() -> ran.add("held"));
        assertEquals(asList("at once"), ran);

        // Resuming runs the held request, after the one that ran earlier.
        controller.restart().resume();
        assertEquals(asList("at once", "held"), ran);
    }
}
