package com.component.svara;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the svara views' settings in the app's "svara" shared preferences, so a unit chosen once
 * is the one shown next time.
 */
public class SvaraDatabaseStorage {

    private static final String PREFERENCES_NAME = "svara";
    private static final String KEY_ACTIVE_UNIT = "active_unit";
    /**
     * Percent, the unit DeviceSettingsView assumes, until one is chosen.
     */
    private static final int DEFAULT_UNIT = 0;

    private final SharedPreferences mPreferences;

    private SvaraDatabaseStorage(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android caches the preferences behind each instance, so every instance reads the same values.
     */
    public static SvaraDatabaseStorage getInstance(Context context) {
        return new SvaraDatabaseStorage(context);
    }

    public int getActiveUnit() {
        return mPreferences.getInt(KEY_ACTIVE_UNIT, DEFAULT_UNIT);
    }

    public void setActiveUnit(int unit) {
        mPreferences.edit().putInt(KEY_ACTIVE_UNIT, unit).apply();
    }
}
