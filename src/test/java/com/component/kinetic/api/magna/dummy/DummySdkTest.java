/*
 * Runs the control screen against the simulated unit. The static dummy-SDK flag is set and the
 * stored unit's test server is stopped, so the screen's device must be a WifiDeviceImpl from this
 * package. The test then reads the silent-hours start, a 15-minute boost countdown and the
 * summer-bypass temperatures from the views.
 */
package com.component.kinetic.api.magna.dummy;

import android.view.View;
import android.widget.TextView;

import com.component.kinetic.AppTestCase;
import com.component.kinetic.R;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.model.Time;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DummySdkTest extends AppTestCase {

    @Test
    public void controlScreenRunsOnTheSimulatedUnit() throws Exception {
        WiFiDeviceConnectionProvider.sUseDummyMagnaSdk = true;
        storeUnit("127.0.0.1", UNIT_NAME);
        unit.stop(); // no unit on the network: only the simulated one can answer
        MagnaControlActivity control = openControlScreen();
        assertTrue(control.getWifiDevice() instanceof WifiDeviceImpl);
        // the simulated unit's silent hours start at 00:00
        assertEquals(Time.format(control, new Time(0, 0)),
                ((TextView) control.findViewById(R.id.startTimeButton)).getText().toString());

        View page = boost(control, R.id.time15minButton);
        TextView remaining = page.findViewById(R.id.remainingTime);
        // The pattern matches 14:50 to 14:59, so counting from 15:00 the countdown must have
        // ticked at least once, and the check still passes for about ten seconds after that.
        waitFor("countdown", () -> remaining.getText().toString().matches("14:5\\d"));
        assertEquals("Cancel", ((TextView) page.findViewById(R.id.modeButton)).getText().toString());

        control.findViewById(R.id.summerBypass).performClick();
        idle(200);
        assertEquals("40.0", ((TextView) control.findViewById(R.id.currentIndoorTemp)).getText().toString());
        assertEquals("5.0", ((TextView) control.findViewById(R.id.currentOutdoorTemp)).getText().toString());
    }
}
