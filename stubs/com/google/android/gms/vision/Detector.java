// Stand-in for Google Play services vision's com.google.android.gms.vision.Detector (not served):
// finds items in the camera frames it receives and hands them to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> mProcessor;

    /**
     * Finds the items in one frame of ARGB pixels, by item id.
     */
    protected abstract SparseArray<T> detect(int width, int height, int[] pixels);

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    /**
     * Called by the camera source with each frame.
     */
    void receiveFrame(int width, int height, int[] pixels) {
        SparseArray<T> items = detect(width, height, pixels);
        if (mProcessor != null) {
            mProcessor.receiveDetections(new Detections<>(items));
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> mDetectedItems;

        Detections(SparseArray<T> detectedItems) {
            mDetectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return mDetectedItems;
        }
    }
}
