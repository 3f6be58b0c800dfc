/*
 * Converts dp to pixels by display density: 16 dp at density 2 gives 32 px.
 */
package com.selvitia.utils.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class ScreenUtils {

    public static float convertDpToPixel(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
