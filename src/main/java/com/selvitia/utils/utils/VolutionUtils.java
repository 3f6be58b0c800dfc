/*
 * Static helpers that strip the host part from an address string, check for Google Play services,
 * and recolour a NumberPicker's text. A failed recolour is logged rather than thrown.
 */
package com.selvitia.utils.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;

public class VolutionUtils {

    private static final String TAG = LogUtils.makeLogTag(VolutionUtils.class);

    /**
     * The detector gives addresses in InetAddress.toString() form ("/127.0.0.1" or
     * "host/127.0.0.1"); this keeps only the address. Null stays null.
     */
    public static String normalizeKineticIpAddress(String address) {
        if (address == null) {
            return null;
        }
        // lastIndexOf returns -1 when there is no slash, so +1 gives 0 and the whole string is
        // kept. Both "/x" and "host/x" give x.
        return address.substring(address.lastIndexOf('/') + 1);
    }

    /**
     * Tells whether Google Play services are available; without them the missing piece is only
     * logged.
     */
    public static boolean checkGooglePlayServicesAvailability(Activity activity) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // The logged value is the ConnectionResult code; no dialog is shown to resolve it.
        if (result != ConnectionResult.SUCCESS) {
            LogUtils.LOGI(TAG, "Google Play services are not available: " + result);
        }
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Colours the picker's edited value and its wheel of values.
     */
    public static void setNumberPickerTextColor(NumberPicker numberPicker, @ColorRes int colorResource) {
        int color = SDKResourceHelper.getColor(numberPicker.getContext(), colorResource);
        // The EditText child holds the centre value. The other wheel values are drawn with a
        // separate Paint, which is handled below.
        for (int i = 0; i < numberPicker.getChildCount(); i++) {
            if (numberPicker.getChildAt(i) instanceof EditText) {
                ((EditText) numberPicker.getChildAt(i)).setTextColor(color);
            }
        }
        // From API 29, NumberPicker has setTextColor. Before that, the wheel's Paint is reached by
        // reflection on a private field, and failure is caught.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberPicker.setTextColor(color);
        } else {
            try {
                Field wheelPaint = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                wheelPaint.setAccessible(true);
                ((Paint) wheelPaint.get(numberPicker)).setColor(color);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LogUtils.LOGE(TAG, "setNumberPickerTextColor", e);
            }
        }
        // Redraws the picker so the wheel shows the new colour at once.
        numberPicker.invalidate();
    }
}
