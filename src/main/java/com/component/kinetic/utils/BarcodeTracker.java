/*
 * Turns barcode detections from the Google Mobile Vision detector into ScannedCodeEvent posts on
 * the default EventBus, with onUpdate feeding each raw value to processDetectedText. The new-item,
 * missing and done callbacks do nothing, so a code that stays in view is posted again on every
 * update it appears in.
 */
package com.component.kinetic.utils;

import android.util.SparseArray;

import com.component.kinetic.event.ScannedCodeEvent;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.selvitia.utils.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class BarcodeTracker extends Tracker<Barcode> {
    public static final String PATTERN_SEMICOLON = ";";
    private static final String TAG = LogUtils.makeLogTag(BarcodeTrackerFactory.class);

    public BarcodeTracker() {
    }

    @Override
    public void onNewItem(int id, Barcode item) {

    }

    /**
     * Posts every detected barcode value on the event bus.
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        // Walks every item in this detection frame, not just the tracked item, so several codes
        // seen together each produce an event.
        SparseArray<Barcode> items = detectionResults.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            Barcode barcode = items.valueAt(i);

            // Barcodes with no raw value are skipped so subscribers never receive a null code.
            if (barcode != null && barcode.rawValue != null) {
                processDetectedText(barcode.rawValue);
            }
        }
    }

    private void processDetectedText(final String detectedCode) {
        LogUtils.LOGI(TAG, "code detected = " + detectedCode);
        EventBus.getDefault().post(new ScannedCodeEvent(detectedCode));
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        //Disregard missing items
    }

    @Override
    public void onDone() {

    }
}
