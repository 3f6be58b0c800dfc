/*
 * Waits for two independent signals: the caller's request to start and the preview surface
 * becoming available. Whichever arrives last triggers startIfReady, which starts the camera only
 * when both hold and a source has been set up. It then clears the request, so a later surface
 * change does not start the camera again. A failed start releases the source, so setupCameraSource
 * must be called again before the next start.
 */
package com.component.kinetic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selvitia.utils.utils.LogUtils;

import java.io.IOException;

/**
 * Shows the camera picture and feeds its frames to a barcode detector. The camera starts once
 * startCameraSource was asked for and the preview surface exists.
 */
public class CameraPreview extends FrameLayout {
    private static final String TAG = LogUtils.makeLogTag(CameraPreview.class);

    private final SurfaceView mSurfaceView;
    private CameraSource mCameraSource;
    /**
     * Set by startCameraSource; cleared once the camera starts, by stop, and by the release after
     * a failed start.
     */
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes a camera source for the detector, replacing (and releasing) an earlier one.
     */
    public void setupCameraSource(BarcodeDetector barcodeDetector) {
        // Releasing first stops and frees the previous source, so the old one does not keep hold
        // of the camera when the new one is built.
        release();
        mCameraSource = new CameraSource.Builder(getContext(), barcodeDetector).build();
    }

    public void startCameraSource() {
        mStartRequested = true;
        startIfReady();
    }

    public void stop() {
        mStartRequested = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        stop();
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null) {
            try {
                mCameraSource.start(mSurfaceView.getHolder());
                mStartRequested = false;
            } catch (IOException | SecurityException ex) {
                LogUtils.LOGE(TAG, "Could not start the camera source", ex);
                release();
            }
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceAvailable = true;
            startIfReady();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A changed surface exists as well.
            mSurfaceAvailable = true;
            startIfReady();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera source is not stopped here, and a later surfaceCreated starts it only if
            // startCameraSource was called again, because a successful start cleared the request.
            mSurfaceAvailable = false;
        }
    }
}
