/*
 * Makes log tags and writes error and info messages to the Android log.
 */
package com.selvitia.utils.utils;

import android.util.Log;

public class LogUtils {

    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * The class's simple name, cut to the length Android allows for a tag.
     */
    public static String makeLogTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        // For example, a 30-character class name keeps its first 23 characters, and a name of 23
        // or fewer is used whole.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }
}
