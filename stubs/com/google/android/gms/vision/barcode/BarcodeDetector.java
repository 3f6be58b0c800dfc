// Stand-in for Google Play services vision's
// com.google.android.gms.vision.barcode.BarcodeDetector (not served): decodes the barcode of the
// formats it is built for in each frame with ZXing (com.google.zxing:core). A barcode's id is the
// hash of its text, so a code that stays in view keeps its tracker.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private final MultiFormatReader mReader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> zxingFormats = new ArrayList<>();
        if ((formats & Barcode.QR_CODE) != 0) {
            zxingFormats.add(BarcodeFormat.QR_CODE);
        }
        if ((formats & Barcode.CODE_128) != 0) {
            zxingFormats.add(BarcodeFormat.CODE_128);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, zxingFormats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    @Override
    protected synchronized SparseArray<Barcode> detect(int width, int height, int[] pixels) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
            barcodes.put(result.getText().hashCode(), new Barcode(result.getText()));
        } catch (ReaderException e) {
            // No barcode of these formats in this frame.
        } finally {
            mReader.reset();
        }
        return barcodes;
    }

    public static class Builder {
        private int mFormats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            mFormats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(mFormats);
        }
    }
}
