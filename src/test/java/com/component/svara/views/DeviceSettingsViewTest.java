/*
 * Exercises DeviceSettingsView through its buttons, with the test registered on the default
 * EventBus to capture posts. Choosing RPM must post the unit, store it in SvaraDatabaseStorage and
 * show as checked in a freshly attached view. The reset-values, reset and delete buttons must post
 * only when their confirmation dialog is answered yes, while change name posts without a dialog.
 * attach, answer and classesOf are the shared steps for these checks.
 */
package com.component.svara.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.component.svara.R;
import com.component.svara.SvaraDatabaseStorage;
import com.component.svara.events.ChangeNameClickedEvent;
import com.component.svara.events.DeleteEvent;
import com.component.svara.events.ResetEvent;
import com.component.svara.events.ResetValuesEvent;
import com.component.svara.events.SelectedUnitChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSettingsViewTest {
    /**
     * Events received from the default bus since the last clear.
     */
    private final List<Object> posted = new ArrayList<>();
    private Activity activity;

    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private DeviceSettingsView attach() {
        DeviceSettingsView view = new DeviceSettingsView(activity);
        activity.setContentView(view);
        // Idling runs the work the view posts to the main looper during attach, so any restored
        // state is in place before the view is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void unitChoiceIsSavedPostedAndRestoredOnAttach() {
        DeviceSettingsView view = attach();
        // Drops anything posted while attaching.
        posted.clear();

        view.mShowRpmRadioButton.performClick();

        // Choosing RPM both posts and stores unit 1.
        assertEquals(1, ((SelectedUnitChangedEvent) posted.get(0)).getUnit());
        assertEquals(1, SvaraDatabaseStorage.getInstance(activity).getActiveUnit());
        // A second, new view shows the choice, so it is read back from storage on attach.
        assertTrue(attach().mShowRpmRadioButton.isChecked());
    }

    @Test
    public void confirmationsPostOnlyOnYes() {
        DeviceSettingsView view = attach();
        posted.clear();
        int[] buttons = {R.id.device_settings_reset_values_button, R.id.device_settings_reset_button,
                R.id.device_settings_delete_button};

        // No comes before yes for each button; if a no answer posted anything, the expected list
        // of four classes would not match.
        for (int button : buttons) {
            answer(view, button, DialogInterface.BUTTON_NEGATIVE);
            answer(view, button, DialogInterface.BUTTON_POSITIVE);
        }
        // Change name is checked without answering any dialog.
        view.findViewById(R.id.device_settings_change_name_button).performClick();

        assertEquals(Arrays.asList(ResetValuesEvent.class, ResetEvent.class, DeleteEvent.class,
                ChangeNameClickedEvent.class), classesOf(posted));
    }

    private void answer(DeviceSettingsView view, int button, int answer) {
        view.findViewById(button).performClick();
        // Takes Robolectric's record of the latest alert dialog, so each button click must have
        // opened a new one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(answer).performClick();
        // Idles so anything posted by the dialog's click handler arrives before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reduces events to their classes so the list can be compared with Arrays.asList.
     */
    private static List<Class<?>> classesOf(List<Object> events) {
        List<Class<?>> classes = new ArrayList<>();
        for (Object event : events) {
            classes.add(event.getClass());
        }
        return classes;
    }
}
