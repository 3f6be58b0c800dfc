/*
 * Lists fan modes, each pairing a display string resource with the numeric id the device SDK uses,
 * plus fixed subsets of modes used in different places. parseFanMode maps an SDK id back to a
 * mode.
 */
package com.component.kinetic.model;

import android.support.annotation.StringRes;

import com.component.kinetic.R;

public enum FanMode {
    OFF(R.string.mode_off, 0),
    NORMAL(R.string.mode_normal, 1),
    USER1(R.string.mode_low, 2),
    USER2(R.string.mode_boost, 3),
    USER3(R.string.mode_purge, 4),
    MAXIMUM(R.string.mode_maximum, 5),
    UNKNOWN(R.string.mode_unknown, -1),
    ;

    public static final FanMode[] SWITCHABLE_MODES = new FanMode[]{USER1, USER2, USER3};
    public static final FanMode[] MAGNA_MODES = new FanMode[]{OFF, NORMAL, USER1, USER2, USER3, MAXIMUM};
    public static final FanMode[] CONFIGURABLE_MODES = new FanMode[]{USER1, NORMAL, USER2, USER3};

    @StringRes
    public final int defaultNameRes;
    public final int sdkId;

    FanMode(@StringRes int defaultNameId, int sdkId) {
        this.defaultNameRes = defaultNameId;
        this.sdkId = sdkId;
    }

    /**
     * Returns the position in SWITCHABLE_MODES, for example 1 for USER2. A mode not in that array
     * also gives 0, the same result as USER1.
     */
    public static int getSwitchableModeIndex(FanMode modeToFind) {
        int modeIndex = 0;
        for (FanMode mode : SWITCHABLE_MODES) {
            if (mode == modeToFind) {
                return modeIndex;
            }
            modeIndex++;
        }
        return 0;
    }

    public static
    FanMode parseFanMode(int mode) {
        // Indexes by declaration order, which equals sdkId for OFF through MAXIMUM. 6 selects
        // UNKNOWN by position, and negative values or values of 7 and up also give UNKNOWN.
        return mode >= 0 && mode < FanMode.values().length ? FanMode.values()[mode] : FanMode.UNKNOWN;
    }
}
