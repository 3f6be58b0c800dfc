// Stand-in for Google Play services vision's com.google.android.gms.vision.barcode.Barcode (not
// served): one barcode found in a frame. The format constants are bit flags.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int CODE_128 = 1;
    public static final int QR_CODE = 1 << 8;

    /** The text the barcode encodes. */
    public String rawValue;

    Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
