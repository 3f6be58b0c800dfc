/*
 * Goes from the user screen's settings to the commissioner PIN screen and checks that empty and
 * wrong PINs are refused with a toast. It also checks that the right PIN is taken under an Arabic
 * locale. It then works the commissioner screen: sensor readouts, supply airflow changed by
 * scrolling and by typing, tab switching, and the return to user mode. The helpers all read the
 * control field set by openPinScreen, and unitValue reads what reached the test unit.
 */
package com.component.kinetic.fragment.commissioner;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.component.kinetic.AppTestCase;
import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.fragment.magraUserFragment.MagnaUserFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commissioner mode, from the user screen's settings: PIN, commissioner screen, back to user mode. */
public class CommissionerTest extends AppTestCase {

    private MagnaControlActivity control;

    private Fragment shown() {
        return control.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * performClick also works on hidden views, so the isShown check makes the test fail instead of
     * pressing a control the user could not reach.
     */
    private void click(int id) throws InterruptedException {
        View view = control.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        idle(100);
    }

    private String text(int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    /**
     * Accepts an integer or a floating value from the unit and truncates it, so 450.0 reads as
     * 450; a value that is not a number throws.
     */
    private int unitValue(String var) {
        return ((Number) unit.value(var)).intValue();
    }

    /** Opens the stored unit from the list, then its settings' commissioner mode item: the PIN screen. */
    private void openPinScreen() throws Exception {
        storeUnit("127.0.0.1", UNIT_NAME);
        control = openControlScreen();
        shadowOf(control).clickMenuItem(R.id.settings);
        idle(100);
        click(R.id.commissionerMode);
        assertTrue(shown() instanceof MagnaCommissionerPinFragment);
    }

    private void enterPin(String pin) throws InterruptedException {
        ((EditText) control.findViewById(R.id.pin)).setText(pin);
        click(R.id.continueButton);
    }

    @Test
    public void emptyPinIsRefused() throws Exception {
        openPinScreen();
        enterPin("");
        assertEquals(control.getString(R.string.magna_empty_pin_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof MagnaCommissionerPinFragment);
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        openPinScreen();
        enterPin("9999");
        assertEquals(control.getString(R.string.magna_wrong_pin_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof MagnaCommissionerPinFragment);
    }

    @Test
    public void rightPinIsTakenInALocaleWithOtherDigits() throws Exception {
        openPinScreen();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            // String.valueOf always gives ASCII digits, so the PIN screen must accept them while
            // the default locale is Arabic.
            enterPin(String.valueOf(UNIT_PIN));
            waitFor("commissioner screen", () -> shown() instanceof MagnaCommissionerFragment);
        } finally {
            // Restored in finally so the Arabic locale cannot leak into later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void commissionerSetsAirflowsRunsModesAndSwitchesBackToUserMode() throws Exception {
        openPinScreen();
        enterPin(String.valueOf(UNIT_PIN));
        waitFor("commissioner screen", () -> shown() instanceof MagnaCommissionerFragment);
        // sensor readouts as the unit reports them (exr_rh 55, itk_rh 70, sup_t 19.0, exr_f 30.0 %)
        assertEquals("55%", text(R.id.internalRelativeHumidity));
        assertEquals("70%", text(R.id.externalRelativeHumidity));
        assertEquals("19.0 °C", text(R.id.airSupplyTemperature));
        assertEquals("30.0", text(R.id.extractFlowRate));
        assertEquals("Supply (%)", text(R.id.supplyTextView));
        // the first mode (airflow 2) runs as commissioner: its airflows go to cm_af_*
        waitFor("commissioning", () -> unitValue("cm_af_run") == 1 && unitValue("cm_af_sup") == 300);

        // The picker shows a tenth of the unit value: 30 for cm_af_sup 300, and setting 45 sends
        // 450.
        NumberPicker supply = control.findViewById(R.id.supplyNumberPicker);
        assertEquals(30, supply.getValue());
        supply.setValue(45);
        // setValue fires no scroll event, so the private scroll listener is fetched by reflection
        // and told that scrolling went idle, the point at which the save is expected.
        ReflectionHelpers.<NumberPicker.OnScrollListener>getField(supply, "mOnScrollListener")
                .onScrollStateChange(supply, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        // 450 must reach both the stored setting af2sup and the running value cm_af_sup.
        waitFor("supply saved and applied", () -> unitValue("cm_af_sup") == 450 && unitValue("af2sup") == 450);

        // the second tab runs Normal (airflow 1) as commissioner
        ViewGroup tabs = control.findViewById(R.id.settingsTabsLayout);
        tabs.getChildAt(1).findViewById(R.id.button).performClick();
        waitFor("normal mode running", () -> unitValue("cm_af_sup") == 500);
        // Normal runs at 500, so the picker follows with 50.
        assertEquals(50, supply.getValue());

        shadowOf(control).clickMenuItem(R.id.settings);
        idle(100);
        // While in commissioner mode, the settings menu hides the commissioner item.
        assertFalse(control.findViewById(R.id.commissionerMode).isShown());
        click(R.id.userMode);
        assertTrue(shown() instanceof MagnaUserFragment);
        // Returning to user mode must set cm_af_run back to 0.
        waitFor("commissioning stopped", () -> unitValue("cm_af_run") == 0);
    }

    /** Draws the whole screen once, as a frame does. */
    private void draw() {
        // A 1×1 bitmap is enough to run the draw pass, which clears the views' dirty state, so the
        // later isDirty check reflects only the tab click.
        control.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void typedAirflowIsSavedAndTabsWorkOnTheViewAttachedAgain() throws Exception {
        openPinScreen();
        enterPin(String.valueOf(UNIT_PIN));
        waitFor("commissioning", () -> unitValue("cm_af_run") == 1 && unitValue("cm_af_sup") == 300);
        NumberPicker supply = control.findViewById(R.id.supplyNumberPicker);
        // The picker's own text field is looked up by the platform's numberpicker_input id.
        EditText typed = supply.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        typed.requestFocus();
        typed.setText("45");
        // The done action commits the typed 45 as the keyboard would, giving 450 on the unit.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("typed supply saved", () -> unitValue("af2sup") == 450);

        View settings = control.findViewById(R.id.settingsView);
        ViewGroup parent = (ViewGroup) settings.getParent();
        int index = parent.indexOfChild(settings);
        // Removing and re-adding at the same index detaches and reattaches the settings view
        // without moving it; the tabs must still work afterwards.
        parent.removeView(settings);
        parent.addView(settings, index);
        idle(100);
        draw();
        ViewGroup tabs = control.findViewById(R.id.settingsTabsLayout);
        tabs.getChildAt(1).findViewById(R.id.button).performClick();
        assertTrue("graph redraws the selected mode", control.findViewById(R.id.settingsGraph).isDirty());
        waitFor("normal mode running", () -> unitValue("cm_af_sup") == 500);
    }
}
