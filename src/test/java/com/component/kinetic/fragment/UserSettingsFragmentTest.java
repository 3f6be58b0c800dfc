/*
 * Exercises the user settings fragment of MagnaControlActivity against the test unit: temperature
 * unit, renaming, date and time, a WLAN change through AddMagnaActivity, and filter and service
 * values read from the device. The helpers share the control field and look up views through
 * whatever fragment sits in the container. So they work only after openSettings or
 * openControlScreen has set control, and they follow the screen as it navigates. Stored state is
 * checked through the first row of KineticDatabaseStorage, where each test has stored its unit.
 */
package com.component.kinetic.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.component.kinetic.AppTestCase;
import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.activity.AddMagnaActivity;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.fragment.magnaInstallation.CompleteFragment;
import com.component.kinetic.fragment.magnaInstallation.WiFiSettingsCongratulationsFragment;
import com.component.kinetic.fragment.magnaInstallation.WiFiSettingsFragment;
import com.component.kinetic.fragment.summerBypass.MagnaSummerBypassFragment;
import com.selvitia.module.business.enums.TemperatureFormat;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.utils.dialogs.ChangeDeviceNameDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The end-user settings screen, opened from the user screen's menu as the app opens it. */
public class UserSettingsFragmentTest extends AppTestCase {

    private MagnaControlActivity control;

    private Fragment shown() {
        return control.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private UserSettingsFragment openSettings() throws Exception {
        storeUnit("127.0.0.1", UNIT_NAME);
        control = openControlScreen();
        shadowOf(control).clickMenuItem(R.id.settings);
        idle(100);
        return (UserSettingsFragment) shown();
    }

    /**
     * Each click is followed by a short idle so the next lookup sees the screen the click led to.
     */
    private void click(int id) throws InterruptedException {
        shown().getView().findViewById(id).performClick();
        idle(100);
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none; the loop condition stops at once for views that are not groups.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Index 0 throws if nothing is stored.
     */
    private VolutionDevice stored() {
        return KineticDatabaseStorage.getInstance(context).readAddedDevices().get(0);
    }

    @Test
    public void temperatureUnitIsStoredAndTemperaturesAreShownInIt() throws Exception {
        openSettings();
        assertEquals("Celsius", text(R.id.currentTemperatureSystem));
        click(R.id.currentTemperatureSystem);
        click(R.id.fahrenheitTextView);

        assertEquals("Fahrenheit", text(R.id.currentTemperatureSystem));
        assertEquals(TemperatureFormat.FAHRENHEIT.ordinal(), stored().getTemperatureFormat());
        KineticDatabaseStorage.getInstance(context).updateTemperatureFormat("1_MGN0099", TemperatureFormat.CELSIUS); // no such row
        // Still Fahrenheit: the update for an id that is not stored left the stored row alone.
        assertEquals(TemperatureFormat.FAHRENHEIT.ordinal(), stored().getTemperatureFormat());
        control.onBackPressed();
        idle(100);
        click(R.id.summerBypass);
        assertTrue(shown() instanceof MagnaSummerBypassFragment);
        // 24.0 °C × 9/5 + 32 = 75.2, shown without decimals.
        assertEquals("75", text(R.id.currentIndoorTemp)); // by_ti 24.0 °C
    }

    @Test
    public void renameGoesToTheUnitAndToStorage() throws Exception {
        openSettings();
        click(R.id.renameDevice);
        DialogFragment dialogFragment = (DialogFragment) control.getSupportFragmentManager()
                .findFragmentByTag(ChangeDeviceNameDialog.TAG);
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        // The name field is found by searching the dialog's whole view tree rather than by id.
        EditText name = editText(dialog.getWindow().getDecorView());
        name.setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The new name must first reach the unit's dname variable; storage is checked after that.
        waitFor("dname", () -> "Kitchen".equals(unit.value("dname")));
        assertEquals("Kitchen", stored().getDisplayName());

        click(R.id.renameDevice); // the dialog offers the new name
        dialogFragment = (DialogFragment) control.getSupportFragmentManager().findFragmentByTag(ChangeDeviceNameDialog.TAG);
        assertEquals("Kitchen", editText(dialogFragment.getDialog().getWindow().getDecorView()).getText().toString());
    }

    @Test
    public void dateAndTimeArePickedOrSyncedWithThePhone() throws Exception {
        openSettings();
        click(R.id.deviceDateTimeTextView);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so month 0, day 15 is 15 January; confirming the date opens the
        // time picker fetched next.
        datePicker.updateDate(2024, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("picked time", () -> "2024-01-15T10:30".equals(unit.value("rtc")));
        assertEquals("2024-Jan-15 10:30", text(R.id.deviceDateTimeTextView));
        // Locale.US keeps the digits ASCII, and the fixed-width zero-padded pattern makes string
        // order match time order.
        SimpleDateFormat rtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        String before = rtc.format(new Date());
        Locale phoneLocale = Locale.getDefault();
        Locale.setDefault(new Locale("ar")); // a phone whose digits are not Latin
        try {
            click(R.id.autoSynxDateAndTime);
            waitFor("phone time", () -> String.valueOf(unit.value("rtc")).compareTo(before) >= 0);
        } finally {
            Locale.setDefault(phoneLocale);
        }
        // Together with the wait above, rtc must fall between the times before and after the sync;
        // Arabic-Indic digits sort above ASCII ones, so a value written with them would fail here.
        assertTrue(String.valueOf(unit.value("rtc")).compareTo(rtc.format(new Date())) <= 0);
        // Java's \d matches only ASCII 0 to 9 by default, so set_rtc must have been written with
        // Latin digits.
        assertTrue(String.valueOf(unit.value("set_rtc")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d"));
    }

    @Test
    public void modifyWlanWritesAnOpenNetworkAndEndsWhenTheUnitAnswers() throws Exception {
        openSettings();
        // Fahrenheit chosen, as the temperature setting stores it
        control.getWifiDevice().getDeviceInfo().setTemperatureFormat(TemperatureFormat.FAHRENHEIT.ordinal());
        // Device info and storage both say Fahrenheit, so the last assertion can show that the
        // WLAN flow leaves that choice in storage.
        KineticDatabaseStorage.getInstance(context).updateTemperatureFormat(stored().getId(), TemperatureFormat.FAHRENHEIT);
        click(R.id.modifyWlanSettings);
        AddMagnaActivity add = (AddMagnaActivity) next(control);
        idle(100);

        Fragment step = add.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(step instanceof WiFiSettingsFragment);
        assertEquals(add.getString(R.string.settings_magna_apply),
                ((TextView) step.getView().findViewById(R.id.nextButton)).getText().toString());
        ((EditText) step.getView().findViewById(R.id.ssidEditText)).setText("Cafe-Guest");
        ((TabLayout) step.getView().findViewById(R.id.tabLayout)).getTabAt(2).select(); // open: no password
        step.getView().findViewById(R.id.nextButton).performClick();
        // Tab 2 picks the open type; the unit receives the text of the security_type_open string,
        // so the comparison reads that text from the same resources.
        waitFor("lans", () -> add.getString(R.string.security_type_open).equals(unit.value("lans")));
        assertEquals("Cafe-Guest", unit.value("lanid"));
        // An open network is written with an empty password.
        assertEquals("", unit.value("lanpw"));

        waitFor("congratulations", () -> add.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WiFiSettingsCongratulationsFragment);
        idle(100);
        add.findViewById(R.id.readyButton).performClick(); // the unit still answers
        waitFor("complete step", () -> add.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompleteFragment);
        add.findViewById(R.id.okButton).performClick();
        assertEquals(TemperatureFormat.FAHRENHEIT.ordinal(), stored().getTemperatureFormat()); // the unit's choice stays
    }

    @Test
    public void filterHoursServicePhoneAndFilterResetGoThroughTheUnit() throws Exception {
        // Opens the control screen without going to settings; the values come straight from the
        // WifiDevice.
        storeUnit("127.0.0.1", UNIT_NAME);
        control = openControlScreen();
        WifiDevice device = control.getWifiDevice();
        waitFor("service phone", () -> "01234 567890".equals(device.getServicePhone()));
        // 12 × 730 = 8760 hours, minus 1200 gives 7560, matched with zero tolerance.
        assertEquals(12 * 730 - 1200, device.getFilterHoursRemaining(), 0);

        device.resetFilter();
        // After the reset the remaining hours must climb back to the full 8760.
        waitFor("filter reset", () -> device.getFilterHoursRemaining() == 12 * 730);
    }
}
