/*
 * Drives the device list activity through AppTestCase helpers, with a unit stored in
 * KineticDatabaseStorage. The row must show the stored name and the manufacturer, and the first
 * menu item must open AddMagnaActivity. The status must turn reachable and follow discovery to the
 * unit's own name and address. Tapping the row must open MagnaControlActivity with the unit's
 * info.
 */
package com.selvitia.wrapper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.component.kinetic.AppTestCase;
import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.activity.MagnaControlActivity;
import com.component.kinetic.model.WifiDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.utils.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListActivityTest extends AppTestCase {

    /**
     * Text of the view with the given id inside a row. ListView.getChildAt counts only rows
     * currently laid out, so the list must be shown first.
     */
    private static String text(Activity activity, int row, int id) {
        ListView list = activity.findViewById(R.id.device_list);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsStoredDevicesAndOffersAddingOne() throws Exception {
        storeUnit("127.0.0.1", UNIT_NAME);
        Activity activity = launch();
        // Lets the list load and lay out its rows before they are read.
        idle(200);

        assertEquals(UNIT_NAME, text(activity, 0, R.id.device_name));
        assertEquals(activity.getString(R.string.magna_manufacturer), text(activity, 0, R.id.device_brand));
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(0);
        assertEquals("com.component.kinetic.activity.AddMagnaActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowShowsReachabilityAndFollowsDiscovery() throws Exception {
        // Stored under a different address and name, so both changes below can come only from
        // discovery.
        storeUnit("127.0.0.2", "Old name");
        // the mobile network is listed but gone before its info is read
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(0), null);
        Activity activity = launch();

        waitFor("reachable", () -> activity.getString(R.string.device_reachable).equals(text(activity, 0, R.id.device_status)));
        // The scanner finds the unit at 127.0.0.1 under its own name and updates the stored row.
        waitFor("discovery", () -> UNIT_NAME.equals(text(activity, 0, R.id.device_name)));
        // Discovery also rewrote the stored device's address.
        VolutionDevice stored = KineticDatabaseStorage.getInstance(context).readAddedDevices().get(0);
        assertEquals("127.0.0.1", stored.getAddress());
    }

    @Test
    public void tappingARowOpensTheControlScreen() throws Exception {
        storeUnit("127.0.0.1", UNIT_NAME);
        Activity activity = launch();
        idle(200);

        ListView list = activity.findViewById(R.id.device_list);
        // Simulates a tap on the first row.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagnaControlActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries the device as a parcelable extra under "deviceInfo".
        WifiDeviceInfo info = intent.getParcelableExtra("deviceInfo");
        assertEquals(UNIT_ID, info.getDeviceId());
    }
}
