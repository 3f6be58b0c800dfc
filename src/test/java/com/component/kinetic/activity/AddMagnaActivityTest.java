/*
 * Drives the add-device flow end to end against the test unit on 127.0.0.1. Each test opens the
 * add screen from the launcher's menu, waits until discovery lists the unit, then steps through
 * the installation fragments by typing into and clicking their views. A step counts as reached
 * once the expected fragment is in the container and resumed. Results are checked on the values
 * the unit stored, the shown texts, dialogs, toasts, the log and the device storage.
 */
package com.component.kinetic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.component.kinetic.AppTestCase;
import com.component.kinetic.KineticDatabaseStorage;
import com.component.kinetic.R;
import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.component.kinetic.fragment.magnaInstallation.CompleteFragment;
import com.component.kinetic.fragment.magnaInstallation.SecurityKeyFragment;
import com.component.kinetic.fragment.magnaInstallation.SetupNameFragment;
import com.component.kinetic.fragment.magnaInstallation.WellcomeInformationFragment;
import com.component.kinetic.fragment.magnaInstallation.WiFiSettingsCongratulationsFragment;
import com.component.kinetic.fragment.magnaInstallation.WiFiSettingsFragment;
import com.component.kinetic.view.CameraPreview;
import com.component.kinetic.view.ScanningForDeviceAnimation;
import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddMagnaActivityTest extends AppTestCase {

    /**
     * Kept so that a test can recreate the activity; add must then be reassigned from it.
     */
    private ActivityController<AddMagnaActivity> screen;
    private AddMagnaActivity add;

    /** Opens the add screen from the list's menu and waits until discovery found the unit. */
    private void openAddAndFindUnit() throws Exception {
        Activity list = launch();
        // Menu item 0 is the first registered component's add entry, since the launcher numbers
        // its items by component index.
        shadowOf(list).clickMenuItem(0);
        screen = Robolectric.buildActivity(AddMagnaActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        add = screen.get();
        // Polls the device API's discovery list, not the screen, so the flow starts only once the
        // unit is known.
        waitFor("unit found", () -> WiFiDeviceConnectionProvider.getDeviceAPI().getAvailableWifiDevices().size() > 0);
    }

    private Fragment step() {
        return add.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void waitForStep(Class<?> type) throws InterruptedException {
        // Requires the fragment to be both the container's current fragment and resumed, so a step
        // that is still being added does not yet count as reached.
        waitFor(type.getSimpleName(), () -> type.isInstance(step()) && step().isResumed());
    }

    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debouncing re-enables on the looper
        add.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the key and name steps with the correct key and ends on the Wi-Fi settings
     * step, where the later parts of each flow begin.
     */
    private void connectAndName(String name) throws Exception {
        type(R.id.securityKeyEditText, UNIT_KEY);
        click(R.id.connect);
        waitForStep(SetupNameFragment.class);
        type(R.id.deviceName, name);
        click(R.id.next);
        waitForStep(WiFiSettingsFragment.class);
    }

    private String alertMessage() {
        // Reads the message of the newest dialog, which the no-Wi-Fi case shows as an alert.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void assertWelcomeDialogScanning() throws InterruptedException {
        // The dialog fragment is found by its tag; waiting first lets a dialog that is shown a
        // little later still pass.
        waitFor("welcome dialog", () -> add.getSupportFragmentManager().findFragmentByTag(WellcomeInformationFragment.TAG) != null);
        DialogFragment welcome = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag(WellcomeInformationFragment.TAG);
        assertTrue(welcome.getDialog().isShowing());
        assertTrue(welcome.getView().findViewById(R.id.scanningView) instanceof ScanningForDeviceAnimation);
        welcome.getView().findViewById(R.id.cancel).performClick(); // stops the animation's thread
        idle(100);
    }

    @Test
    public void installsUnitFromTheList() throws Exception {
        openAddAndFindUnit();
        String found = add.getResources().getQuantityString(R.plurals.numberOfDevicesAvailable, 1, 1);
        waitFor("count shown", () -> text(R.id.deviceFoundTitle).equals(found));
        // 35 characters, the unit holds 31 bytes: "ü" takes two of them
        connectAndName("Wohnzimmer über der Garage, Nord 2");
        // The unit's name starts as UNIT_NAME, so any change shows that the new name has been
        // written.
        waitFor("dname written", () -> !UNIT_NAME.equals(unit.value("dname")));
        // Thirty characters, with ü counted twice, make 31 bytes, which is why the typed name is
        // cut after the o of Nord.
        String name = "Wohnzimmer über der Garage, No";
        assertEquals(name, unit.value("dname"));

        type(R.id.ssidEditText, "HomeNet");
        type(R.id.passwordEditText, "pw123456");
        TabLayout tabs = add.findViewById(R.id.tabLayout);
        // Tab index 1 picks the security type that the unit must then hold as the
        // security_type_wep text.
        tabs.getTabAt(1).select();
        click(R.id.nextButton);
        waitForStep(WiFiSettingsCongratulationsFragment.class);
        assertEquals("HomeNet", unit.value("lanid"));
        assertEquals("pw123456", unit.value("lanpw"));
        assertEquals(add.getString(R.string.security_type_wep), unit.value("lans"));
        assertEquals("4", String.valueOf(unit.value("netmode")));

        // the unit joins the home network; once it is found there, the user taps ready
        waitFor("unit back", () -> WiFiDeviceConnectionProvider.getDeviceAPI().getAvailableWifiDevices().size() > 0);
        click(R.id.readyButton);
        waitForStep(CompleteFragment.class);
        click(R.id.okButton);
        // The list is started through the application, so its intent is taken from the
        // application's record of started activities rather than from the add screen's.
        Activity list = start(shadowOf(add.getApplication()).getNextStartedActivity());
        ListView rows = list.findViewById(com.selvitia.utils.R.id.device_list);
        assertEquals(1, rows.getAdapter().getCount());
        TextView row = rows.getAdapter().getView(0, null, rows).findViewById(com.selvitia.utils.R.id.device_name);
        assertEquals(name, row.getText().toString());
    }

    @Test
    public void skipOrEmptyPasswordGoesStraightToComplete() throws Exception {
        openAddAndFindUnit();
        connectAndName("Kitchen");
        type(R.id.ssidEditText, "HomeNet");
        click(R.id.nextButton);
        waitForStep(CompleteFragment.class);
        assertEquals(add.getString(R.string.add_magna_complete_text_direct), text(R.id.text));
        add.onBackPressed();
        waitForStep(WiFiSettingsFragment.class);
        click(R.id.skipButton);
        waitForStep(CompleteFragment.class);
        assertNull(unit.value("lanid"));
    }

    @Test
    public void recreatedStepsKeepTheirPlaceAndTheUnit() throws Exception {
        openAddAndFindUnit();
        type(R.id.securityKeyEditText, UNIT_KEY);
        click(R.id.connect);
        waitForStep(SetupNameFragment.class);
        add = screen.recreate().get(); // e.g. the phone is turned
        // After recreation the name step shows the name read from the unit, and the back stack
        // still holds two step entries.
        assertEquals(UNIT_NAME, text(R.id.deviceName));
        assertEquals(2, add.getSupportFragmentManager().getBackStackEntryCount());
        click(R.id.next);
        waitForStep(WiFiSettingsFragment.class);
        click(R.id.skipButton);
        waitForStep(CompleteFragment.class);
        // Recreated once more on the complete step; OK there must still store the unit and clear
        // the steps.
        add = screen.recreate().get();
        click(R.id.okButton);
        assertEquals(UNIT_ID, KineticDatabaseStorage.getInstance(context).readAddedDevices().get(0).getDeviceId());
        // The back stack pops on the looper, so the looper runs before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, add.getSupportFragmentManager().getBackStackEntryCount()); // the steps are gone
    }

    @Test
    public void scansQrCode() throws Exception {
        // camera is the file that the system property below points the camera at; good is written
        // aside and moved in later.
        File camera = File.createTempFile("camera", ".png");
        File good = File.createTempFile("good", ".png");
        // The first code lacks the ';' between id and key, so the screen must reject it with a
        // toast.
        writeQr("no separator", camera);
        writeQr(UNIT_ID + ";" + UNIT_KEY, good);
        System.setProperty(CameraSource.IMAGE_PROPERTY, camera.getPath());
        try {
            shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
            openAddAndFindUnit();
            click(R.id.cameraIconToggleButton);
            CameraPreview preview = add.findViewById(R.id.cameraPreview);
            ShadowSurfaceView surface = Shadow.extract((SurfaceView) preview.getChildAt(0));
            // Reports a 640 by 480 surface so the preview can start.
            surface.getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);

            waitFor("not-correct toast", () -> add.getString(R.string.qr_code_not_correct).equals(ShadowToast.getTextOfLatestToast()));
            // An atomic move swaps in the good code, so a frame never reads a half-written image;
            // once it is decoded, the flow moves on to the name step.
            Files.move(good.toPath(), camera.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            waitForStep(SetupNameFragment.class);
        } finally {
            System.clearProperty(CameraSource.IMAGE_PROPERTY);
            // Once the move has run, good no longer exists, so deleting camera removes both
            // images.
            camera.delete();
        }
        assertEquals(UNIT_NAME, text(R.id.deviceName));
    }

    private static void writeQr(String code, File file) throws Exception {
        // Encodes into a 200 by 200 module grid and copies it pixel by pixel, black for set
        // modules and white otherwise, with x and y in the same order on both sides.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", file);
    }

    @Test
    public void emptyKeyAndNoWifiAreRefused() throws Exception {
        openAddAndFindUnit();
        // An empty key is refused at once, without waiting, with the empty-key error under the
        // field.
        click(R.id.connect);
        assertEquals(add.getString(R.string.security_key_is_empty_error), text(R.id.errorMessageTextView));

        // Without Wi-Fi the connect attempt shows the connection alert, and the flow stays on the
        // key step.
        setWifi(false);
        type(R.id.securityKeyEditText, UNIT_KEY);
        click(R.id.connect);
        idle(100);
        assertEquals(add.getString(R.string.connection_alert_message), alertMessage());
        assertTrue(step() instanceof SecurityKeyFragment);
    }

    @Test
    public void wrongKeyShowsWrongCredentialsWithConnectDirectlyLink() throws Exception {
        openAddAndFindUnit();
        type(R.id.securityKeyEditText, "wrongkey");
        click(R.id.connect);
        // The whole message is the wrong-credentials text followed by the or-try text and the
        // connect-directly text, joined without separators.
        String expected = add.getString(R.string.password_id_not_correct_message) + add.getString(R.string.or_try_message)
                + add.getString(R.string.connecting_directly_message);
        waitFor("wrong-credentials message", () -> text(R.id.errorMessageTextView).equals(expected));

        Spanned message = (Spanned) ((TextView) add.findViewById(R.id.errorMessageTextView)).getText();
        // The first clickable span is the connect-directly link; clicking it must open the
        // scanning welcome dialog.
        message.getSpans(0, message.length(), ClickableSpan.class)[0].onClick(add.findViewById(R.id.errorMessageTextView));
        assertWelcomeDialogScanning();
    }

    @Test
    public void wrongKeyIsNotTriedAgainAfterItsError() throws Exception {
        openAddAndFindUnit();
        type(R.id.securityKeyEditText, "wrongkey");
        click(R.id.connect);
        waitFor("wrong-credentials message",
                () -> text(R.id.errorMessageTextView).startsWith(add.getString(R.string.password_id_not_correct_message)));
        // The log is cleared after the error, so any Connecting state logged in the next three
        // seconds would be a retry with the same key.
        ShadowLog.clear();
        idle(3000);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.endsWith("state = Connecting"));
        }
    }

    @Test
    public void storedUnitIsNoNewUnit() throws Exception {
        // The unit is stored beforehand, so connecting to it must not start a new installation:
        // the welcome scanning dialog appears and the key step stays.
        storeUnit("127.0.0.1", UNIT_NAME);
        openAddAndFindUnit();
        type(R.id.securityKeyEditText, UNIT_KEY);
        click(R.id.connect);
        assertWelcomeDialogScanning();
        assertTrue(step() instanceof SecurityKeyFragment);
    }
}
