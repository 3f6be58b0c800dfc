/*
 * Sets up the application at start: it enables AppCompat vector loading, gives the business module
 * singleton the application context, then registers a KineticComponent with it. As the
 * installation-complete listener, it restarts the app into DeviceListActivity as the only screen
 * in a fresh task.
 */
package uk.garralor.connect;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.component.kinetic.KineticComponent;
import com.component.kinetic.listener.OnMagnaInstallationCompleteListener;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.wrapper.activity.DeviceListActivity;

public class ProjectApplication extends MultiDexApplication implements OnMagnaInstallationCompleteListener {

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Init core library
        VolutionBusinessModule.getInstance().setContext(this);

        // Register the components
        VolutionBusinessModule.getInstance().registerComponent(new KineticComponent());
    }

    @Override
    public void onMagnaInstallationComplete() {
        Intent startIntent = new Intent(this, DeviceListActivity.class);
        // NEW_TASK is required because the intent starts from the application context rather than
        // an activity; combined with CLEAR_TASK it removes every existing activity, so
        // DeviceListActivity becomes the task's root, shown without a transition.
        startIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(startIntent);
    }
}
