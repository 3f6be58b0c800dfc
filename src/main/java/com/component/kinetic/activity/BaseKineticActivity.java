/*
 * Binds the device API to the activity lifecycle: the connection provider is set up on create, the
 * API starts on every start, and stopping is deferred by 100 ms on the main thread.
 */
package com.component.kinetic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;

import com.component.kinetic.api.WiFiDeviceConnectionProvider;
import com.selvitia.utils.BaseActivity;

public abstract class BaseKineticActivity extends BaseActivity {

    private static final long STOP_SDK_DELAY = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected BaseKineticActivity(@LayoutRes int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WiFiDeviceConnectionProvider.init(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drops this activity's pending delayed stop, so a quick stop and restart does not stop
        // the API that was just started again.
        handler.removeCallbacksAndMessages(null);
        WiFiDeviceConnectionProvider.getDeviceAPI().start(this);
    }

    @Override
    protected void onStop() {
        // The stop is posted before super.onStop() and runs 100 ms later unless onStart cancels it
        // first.
        handler.postDelayed(() -> WiFiDeviceConnectionProvider.getDeviceAPI().stop(this), STOP_SDK_DELAY);
        super.onStop();
    }

}
