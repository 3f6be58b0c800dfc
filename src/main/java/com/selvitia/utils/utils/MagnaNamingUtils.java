package com.selvitia.utils.utils;

import java.nio.charset.Charset;

/**
 * A unit keeps its name as at most 31 UTF-8 bytes (a 32-byte field with its terminating zero), so
 * 31 characters when they are ASCII, fewer when some take more than one byte.
 */
public class MagnaNamingUtils {

    private static final int MAX_NAME_BYTES = 31;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * True once the name fills the unit's field.
     */
    public static boolean isMaxLength(String name) {
        return name.getBytes(UTF_8).length >= MAX_NAME_BYTES;
    }

    /**
     * The name as the unit can hold it: cut to 31 bytes, never inside a character.
     */
    public static String convertToDeviceString(String name) {
        int end = 0;
        int bytes = 0;
        while (end < name.length()) {
            int codePoint = name.codePointAt(end);
            int next = end + Character.charCount(codePoint);
            bytes += name.substring(end, next).getBytes(UTF_8).length;
            if (bytes > MAX_NAME_BYTES) {
                break;
            }
            end = next;
        }
        return name.substring(0, end);
    }
}
