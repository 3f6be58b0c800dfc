/*
 * Checks that BasicVentilationOptionsView posts toggle events to the default EventBus only for
 * user clicks. setup calls that set the switches must post nothing. Each click on the weekday or
 * weekend switch posts one event carrying the switch's new state.
 */
package com.component.svara.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.SwitchCompat;

import com.component.svara.events.BasicVentilationWeekDaysChecked;
import com.component.svara.events.BasicVentilationWeekEndsChecked;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicVentilationOptionsViewTest {
    /**
     * Every event posted while the test is registered, in posting order.
     */
    private final List<Object> posted = new ArrayList<>();

    /**
     * Subscribing to Object makes this method receive every event type on the bus.
     */
    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process; without unregistering, this instance
        // would keep collecting events from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void switchesPostOnlyTheUsersTogglesAfterSetup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BasicVentilationOptionsView view = new BasicVentilationOptionsView(activity);
        activity.setContentView(view);
        // Each switch frame's first child is the switch itself.
        SwitchCompat weekdays = (SwitchCompat) view.mWeekdaysSwitchFrame.getChildAt(0);
        SwitchCompat weekends = (SwitchCompat) view.mWeekendsSwitchFrame.getChildAt(0);

        view.setup(false, false);
        // The second setup call turns weekdays on; neither call may post.
        view.setup(true, false);
        assertTrue(posted.isEmpty());
        assertTrue(weekdays.isChecked());

        // Weekdays goes from on to off and weekends from off to on, giving false and then true in
        // the two events.
        weekdays.performClick();
        weekends.performClick();

        assertEquals(2, posted.size());
        assertFalse(((BasicVentilationWeekDaysChecked) posted.get(0)).isChecked());
        assertTrue(((BasicVentilationWeekEndsChecked) posted.get(1)).isChecked());
    }
}
