/*
 * Opens a stored unit from the launcher's list and drives its control screen: the user screen's
 * pages, boost, scheduled modes, silent hours and summer bypass. Each test stores the unit with a
 * temperature format, then clicks views and confirms dialogs, idling the main looper after each
 * step. It checks both the shown text and the values the unit received. Time slots pack into one
 * long: airflow in the low 3 bits, start minute from bit 3, end minute from bit 14 and a day mask
 * from bit 25, with Monday as its lowest bit.
 */
package com.component.kinetic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.component.kinetic.AppTestCase;
import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.magnasdk.MagnaTimeSlot;
import com.component.kinetic.model.Days;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.KineticDevice;
import com.component.kinetic.model.ScheduledMode;
import com.component.kinetic.model.Time;
import com.component.kinetic.model.TimeSlot;
import com.selvitia.module.business.enums.TemperatureFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagnaControlActivityTest extends AppTestCase {

    private MagnaControlActivity activity;

    /** Stores the unit as the installation's complete step does, then opens it from the list. */
    private void open(TemperatureFormat format) throws Exception {
        KineticDevice device = storeUnit("127.0.0.1", UNIT_NAME);
        // The format is written before the screen opens, so it is already stored when the control
        // screen starts.
        KineticDatabaseStorage.getInstance(context).updateTemperatureFormat(device.getId(), format);
        activity = openControlScreen();
        idle(300);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        // Each click idles 200 ms so the screen can exchange values with the unit before the next
        // step.
        activity.findViewById(id).performClick();
        idle(200);
    }

    /**
     * TimePickerDialog extends the framework AlertDialog, so it takes the first branch, and
     * support dialogs take the second; each waits 300 ms after OK.
     */
    private void ok(Dialog dialog) throws InterruptedException {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle(300);
    }

    private void pickTime(int button, int hour, int minute) throws InterruptedException {
        click(button);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time on the dialog, then confirms it, as a user turning the picker and pressing
        // OK would.
        picker.updateTime(hour, minute);
        ok(picker);
    }

    private void waitForValue(String var, long value) throws InterruptedException {
        // The unit's value is read as a Number and compared as a long, so it matches whatever
        // numeric type the unit holds.
        waitFor(var + " = " + value, () -> ((Number) unit.value(var)).longValue() == value);
    }

    @Test
    public void showsUserScreen() throws Exception {
        open(TemperatureFormat.UNKNOWN);
        assertEquals("Current mode: Normal", text(R.id.currentModeName));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Three pages, the middle one being Boost.
        assertEquals(3, pager.getChildCount());
        assertEquals("Boost", ((TextView) pager.getChildAt(1).findViewById(R.id.modeButton)).getText().toString());
        // Silent hours arrive from the unit after the screen opens, so they are awaited; 22:00 to
        // 07:00 is what the unit starts with.
        waitFor("silent hours", () -> "22:00".equals(text(R.id.startTimeButton)));
        assertEquals("07:00", text(R.id.endTimeButton));
        assertEquals("Off", text(R.id.modeValue));
        assertTrue(activity.findViewById(R.id.addScheduledModeContainer).isShown());
        assertTrue(activity.findViewById(R.id.summerBypass).isShown());
    }

    @Test
    public void lostUnitShowsAlertAndCloses() throws Exception {
        open(TemperatureFormat.UNKNOWN);
        unit.stop();
        waitFor("connection lost", () -> !activity.getWifiDevice().isConnected());
        // 127.0.0.1 still answers the screen's pings, so the loss is met when the user comes back
        controlScreen.pause().stop().restart().resume();
        waitFor("alert", () -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.device_disconnected_alert_title),
                ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        alert.dismiss();
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostAndCancel() throws Exception {
        open(TemperatureFormat.UNKNOWN);
        View page = boost(activity, R.id.time30minButton);
        waitFor("boost running", () -> "Current mode: Boost".equals(text(R.id.currentModeName)));
        // The 30-minute boost writes airflow 3 and a 30-minute run.
        assertEquals(3, ((Number) unit.value("ar_af")).intValue());
        assertEquals(30, ((Number) unit.value("ar_min")).intValue());
        TextView remaining = page.findViewById(R.id.remainingTime);
        // Within the first minute the remaining time reads 29:50 to 29:59.
        waitFor("countdown", () -> remaining.getText().toString().matches("29:5\\d"));
        TextView modeButton = page.findViewById(R.id.modeButton);
        assertEquals("Cancel", modeButton.getText().toString());
        assertTrue(page.findViewById(R.id.boostRootLayout).getHeight() <= page.getHeight()); // the page shows whole
        // The limit is 20 sp in pixels; the button's text may shrink to fit but never grows past
        // it.
        assertTrue(modeButton.getTextSize() <= 20 * activity.getResources().getDisplayMetrics().scaledDensity); // shrinks only

        modeButton.performClick();
        waitFor("boost cancelled", () -> "Boost".equals(modeButton.getText().toString()));
        // Cancel sets the remaining minutes to 0 at once; the mode name follows later.
        assertEquals(0, ((Number) unit.value("ar_min")).intValue());
        waitFor("back to normal", () -> "Current mode: Normal".equals(text(R.id.currentModeName)));
    }

    @Test
    public void scheduledModeAddEditDelete() throws Exception {
        open(TemperatureFormat.UNKNOWN);
        click(R.id.addScheduledModeContainer);
        pickTime(R.id.startTimeButton, 6, 30);
        pickTime(R.id.endTimeButton, 8, 15);
        click(R.id.modeValue);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is airflow 1, shown as Normal.
        shadowOf(modes).clickOnItem(1);
        ok(modes);
        click(R.id.daysButton);
        Dialog days = ShadowDialog.getLatestDialog();
        // The all-days box goes first, then Monday and Friday, leaving only those two, as the
        // expected mask 0b10001 shows.
        days.findViewById(R.id.allDaysCheckBox).performClick();
        days.findViewById(R.id.mondayCheckBox).performClick();
        days.findViewById(R.id.fridayCheckBox).performClick();
        ok(days);
        // Saving writes slot ts1: 6:30 is minute 390 and 8:15 is minute 495, so the value is 1
        // plus 390 shifted by 3, 495 shifted by 14 and the Monday-Friday mask shifted by 25.
        shadowOf(activity).clickMenuItem(R.id.save);
        // airflow 1 (Normal), on 6:30, off 8:15, Monday and Friday
        waitForValue("ts1", 1 | 390 << 3 | 495L << 14 | 0b10001L << 25);
        waitFor("row", () -> "06:30 - 08:15".equals(text(R.id.time)));
        assertEquals("Normal", text(R.id.name));

        // The row's button opens the slot for editing; only the end changes, to 9:00, which is
        // minute 540.
        click(R.id.button);
        pickTime(R.id.endTimeButton, 9, 0);
        shadowOf(activity).clickMenuItem(R.id.save);
        waitForValue("ts1", 1 | 390 << 3 | 540L << 14 | 0b10001L << 25);

        click(R.id.button);
        // Deleting writes 0 to the slot and removes its row.
        click(R.id.deleteButton);
        ok(ShadowDialog.getLatestDialog());
        waitForValue("ts1", 0L);
        waitFor("row removed", () -> activity.findViewById(R.id.time) == null);
    }

    @Test
    public void recreatedScreenKeepsItsEditAndOneBackEntryPerScreen() throws Exception {
        open(TemperatureFormat.UNKNOWN);
        click(R.id.addScheduledModeContainer);
        pickTime(R.id.startTimeButton, 6, 30);
        activity = controlScreen.recreate().get(); // e.g. the phone is turned
        waitFor("edit kept", () -> "06:30".equals(text(R.id.startTimeButton))); // drawn once the unit is back
        // The first back leaves the edit screen for the user screen and the second finishes, so
        // each screen holds one back entry.
        activity.onBackPressed();
        idle(300);
        assertTrue(activity.findViewById(R.id.addScheduledModeContainer).isShown());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void silentHours() throws Exception {
        open(TemperatureFormat.UNKNOWN);
        // 23:00 is minute 1380 and 6:45 is minute 405; silent hours apply every day, so the day
        // mask 0x7F has all seven bits set.
        pickTime(R.id.startTimeButton, 23, 0);
        pickTime(R.id.endTimeButton, 6, 45);
        waitForValue("shrs", (23 * 60L) << 3 | (6 * 60 + 45L) << 14 | 0x7FL << 25);
        assertEquals("23:00", text(R.id.startTimeButton));
        assertEquals("06:45", text(R.id.endTimeButton));
    }

    @Test
    public void summerBypass() throws Exception {
        open(TemperatureFormat.UNKNOWN);
        click(R.id.summerBypass);
        // The unit reports 24.0 and 14.0 degrees to start with.
        assertEquals("24.0", text(R.id.currentIndoorTemp));
        assertEquals("14.0", text(R.id.currentOutdoorTemp));

        click(R.id.bypassMode);
        click(R.id.modeEveningFresh);
        // Evening Fresh is bypass mode 2 on the unit.
        waitForValue("m_byp", 2L);
        waitFor("mode shown", () -> "Evening Fresh".equals(text(R.id.currentBypassMode)));

        click(R.id.goToMode);
        AlertDialog goTo = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 is Boost, stored as af_enp 3; reopening the dialog and pressing OK must leave it
        // unchanged.
        shadowOf(goTo).clickOnItem(3);
        ok(goTo);
        waitForValue("af_enp", 3L);
        assertEquals("Boost", text(R.id.currentGoToMode));
        click(R.id.goToMode);
        ok(ShadowAlertDialog.getLatestAlertDialog()); // OK without a tap keeps the checked mode
        assertEquals(3L, ((Number) unit.value("af_enp")).longValue());
        assertEquals("Boost", text(R.id.currentGoToMode));

        click(R.id.indoorTemp);
        ((NumberPicker) activity.findViewById(R.id.numberPicker)).setValue(45); // 16.0 + 4.5
        click(R.id.numberPickerDone);
        // Temperatures travel in tenths of a degree: 20.5 is 205.
        waitForValue("by_ti", 205L);
        assertEquals("20.5", text(R.id.currentIndoorTemp));

        click(R.id.oudoorTemp);
        ((NumberPicker) activity.findViewById(R.id.numberPicker)).setValue(100); // 5.0 + 10.0
        click(R.id.numberPickerDone);
        waitForValue("by_to", 150L);
        assertEquals("15.0", text(R.id.currentOutdoorTemp));
    }

    @Test
    public void summerBypassInFahrenheit() throws Exception {
        open(TemperatureFormat.FAHRENHEIT);
        click(R.id.summerBypass);
        // The screen converts: 24.0 °C is 75.2 °F and 14.0 °C is 57.2 °F, shown as 75 and 57.
        assertEquals("75", text(R.id.currentIndoorTemp)); // 24.0 °C
        assertEquals("57", text(R.id.currentOutdoorTemp)); // 14.0 °C
        click(R.id.indoorTemp);
        NumberPicker picker = activity.findViewById(R.id.numberPicker);
        assertEquals(15, picker.getValue()); // 60 °F + 15
        picker.setValue(8); // 68 °F = 20.0 °C
        click(R.id.numberPickerDone);
        // 68 °F is 20.0 °C, sent as 200 tenths.
        waitForValue("by_ti", 200L);
        assertEquals("68", text(R.id.currentIndoorTemp));
    }

    @Test
    public void timeSlotEncoding() {
        ScheduledMode mode = new ScheduledMode(0, FanMode.USER3, new Time(21, 5), new Time(1, 59),
                new Days(Days.MONDAY | Days.WEDNESDAY));
        // USER3 is airflow 4; 21:05 is minute 1265 and 1:59 is minute 119, so a slot may end after
        // midnight, on a lower minute than it starts.
        long value = 4 | 1265 << 3 | 119L << 14 | 0b101L << 25;
        assertEquals(value, mode.toMagnaTimeSlot().getValue());
        // Decoding the same value must give back each field, so encoding and decoding agree.
        TimeSlot read = new TimeSlot(new MagnaTimeSlot(value));
        assertEquals(FanMode.USER3, read.getFanMode());
        assertEquals(new Time(21, 5), read.getStartTime());
        assertEquals(new Time(1, 59), read.getEndTime());
        assertEquals(Days.MONDAY | Days.WEDNESDAY, read.getDays().getSelectedAsInt());
    }
}
