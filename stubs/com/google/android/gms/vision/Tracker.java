// Stand-in for Google Play services vision's com.google.android.gms.vision.Tracker (not served):
// follows one detected item from frame to frame.
package com.google.android.gms.vision;

public class Tracker<T> {

    /** The item is seen for the first time. */
    public void onNewItem(int id, T item) {
    }

    /** The item is seen in a frame, with all that frame's detections. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is not seen in a frame. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone for good; the tracker is dropped. */
    public void onDone() {
    }
}
