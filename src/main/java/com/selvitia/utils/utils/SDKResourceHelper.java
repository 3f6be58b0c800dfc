/*
 * Passes each lookup straight to ContextCompat, which uses the theme-aware resource call on newer
 * API levels and the older call otherwise.
 */
package com.selvitia.utils.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

/**
 * Reads resources the same way on every SDK level.
 */
public class SDKResourceHelper {

    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        // An unknown ID throws Resources.NotFoundException, as in the other two methods.
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    public static ColorStateList getColorStateList(Context context, @ColorRes int id) {
        return ContextCompat.getColorStateList(context, id);
    }
}
