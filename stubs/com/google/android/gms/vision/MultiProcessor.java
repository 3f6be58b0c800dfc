// Stand-in for Google Play services vision's com.google.android.gms.vision.MultiProcessor (not
// served): gives each detected item (by id) a tracker from the factory and tells it about every
// frame; an item missed in more than MAX_GAP_FRAMES frames in a row is done.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {

    /**
     * Fixed at three here, while the real MultiProcessor.Builder offers setMaxGapFrames to change
     * how many missed frames a tracker outlasts.
     */
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> mFactory;
    private final Map<Integer, Tracker<T>> mTrackers = new HashMap<>();
    private final Map<Integer, Integer> mMissedFrames = new HashMap<>();

    private MultiProcessor(Factory<T> factory) {
        mFactory = factory;
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = mTrackers.get(id);
            if (tracker == null) {
                tracker = mFactory.create(item);
                mTrackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            mMissedFrames.put(id, 0);
            tracker.onUpdate(detections, item);
        }
        Iterator<Map.Entry<Integer, Tracker<T>>> trackers = mTrackers.entrySet().iterator();
        while (trackers.hasNext()) {
            Map.Entry<Integer, Tracker<T>> tracker = trackers.next();
            if (items.indexOfKey(tracker.getKey()) < 0) {
                int missed = mMissedFrames.get(tracker.getKey()) + 1;
                mMissedFrames.put(tracker.getKey(), missed);
                tracker.getValue().onMissing(detections);
                if (missed > MAX_GAP_FRAMES) {
                    tracker.getValue().onDone();
                    trackers.remove();
                    mMissedFrames.remove(tracker.getKey());
                }
            }
        }
    }

    @Override
    public synchronized void release() {
        for (Tracker<T> tracker : mTrackers.values()) {
            tracker.onDone();
        }
        mTrackers.clear();
        mMissedFrames.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> mFactory;

        public Builder(Factory<T> factory) {
            mFactory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(mFactory);
        }
    }
}
