/*
 * One lazily created instance reads the user type from the default shared preferences. It uses the
 * context held by VolutionBusinessModule, so setContext must be called before any read.
 */
package com.selvitia.module.business.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.enums.UserType;

/**
 * Settings of the host kept in the application's default shared preferences.
 */
public class SharedPreferencesManager {

    private static final String KEY_USER_TYPE = "userType";

    private static SharedPreferencesManager sInstance;

    public static synchronized SharedPreferencesManager getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(VolutionBusinessModule.getInstance().getContext());
    }

    /**
     * END_USER until another type is stored.
     */
    public UserType getUserType() {
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // UserType constant.
        return UserType.valueOf(getPreferences().getString(KEY_USER_TYPE, UserType.END_USER.name()));
    }
}
