package com.selvitia.utils.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the application again at its launcher screen, in a new task that replaces the old one.
 */
public class RestartApplication {

    public void restart(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
