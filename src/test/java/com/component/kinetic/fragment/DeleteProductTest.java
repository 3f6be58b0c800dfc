/*
 * Deletes the stored unit through the settings screen and checks the outcome. The delete dialog's
 * message is compared with its string resource, and confirming must finish the control activity.
 * Afterwards storage holds no units, and the activity started next is the device list with no
 * rows.
 */
package com.component.kinetic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.component.kinetic.AppTestCase;
import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.selvitia.wrapper.activity.DeviceListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, delete product: the stored unit is removed and the app restarts at the device list. */
public class DeleteProductTest extends AppTestCase {

    @Test
    public void deleteRemovesTheUnitAndRestartsToTheEmptyList() throws Exception {
        storeUnit("127.0.0.1", UNIT_NAME);
        MagnaControlActivity control = openControlScreen();
        shadowOf(control).clickMenuItem(R.id.settings);
        idle(100);
        control.findViewById(R.id.deteteProductTextView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(control.getString(R.string.settings_magna_delete_question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restart is detected only through the control activity finishing; the activity it
        // started is fetched afterwards with next.
        waitFor("restart", control::isFinishing);

        assertTrue(KineticDatabaseStorage.getInstance(context).readAddedDevices().isEmpty());
        Activity restarted = next(control);
        assertEquals(DeviceListActivity.class, restarted.getClass());
        // Zero rows, because the unit stored at the start was the one removed.
        assertEquals(0, ((ListView) restarted.findViewById(R.id.device_list)).getCount());
    }
}
