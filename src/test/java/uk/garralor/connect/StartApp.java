/*
 * Runs the app from its manifest under Robolectric with native graphics and reports what the
 * launcher screen shows. The test starts a local unit, marks Wi-Fi as the active connected network
 * and builds the launcher activity with its launch intent. After letting 8 s pass, it prints the
 * activity name, the title and the visible texts, then saves a PNG of the window. main runs the
 * test through JUnitCore so it can be started as a program, with the exit code reporting success.
 */
package uk.garralor.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import standin.MagnaUnitStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users run it, here under Robolectric: the phone on Wi-Fi, a Magna unit
 * stand-in on 127.0.0.1, the application booted from the manifest and its launcher activity
 * shown. It prints the texts on the screen and writes a picture of it.
 * Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Failures are printed as stack traces on stderr; the exit code is 0 only when the test
        // passed.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Stopped in the finally block below, so a failing step still releases it.
        MagnaUnitStandIn unit = MagnaUnitStandIn.start("MGN0042", "Living Room", "secretkey1", 1234);
        try {
            Context context = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

            // The launcher is found through the package's launch intent from the manifest rather
            // than named here.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, with the launch intent as
            // its intent.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            // Eight seconds of real time. Each round advances the main looper by 100 ms and sleeps
            // 100 ms, so work on other threads and on the main thread both progress.
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(8);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }

            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            printTexts(screen);
            // The bitmap is sized to the decor view as laid out; NATIVE graphics mode makes draw
            // produce real pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            String path = "target/screen.png";
            try (OutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality argument has no effect; the path is relative to
                // the working directory.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + path);
        } finally {
            unit.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, indented two spaces, in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
