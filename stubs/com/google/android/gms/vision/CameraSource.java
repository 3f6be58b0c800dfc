// Stand-in for Google Play services vision's com.google.android.gms.vision.CameraSource (not
// served), and for the phone's camera: its frames are the image file named by the system property
// "camera.image" (PNG, JPEG, ...), read anew for every frame, ten frames a second, and each is
// handed to the detector. A frame whose file cannot be read is skipped. The preview surface is
// not drawn on.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {

    public static final String IMAGE_PROPERTY = "camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    private final Detector<?> mDetector;
    private Thread mFrameThread;

    private CameraSource(Detector<?> detector) {
        mDetector = detector;
    }

    /**
     * Starts sending frames to the detector; the camera is missing (IOException) when no image
     * file is named.
     */
    public synchronized CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (mFrameThread != null) {
            return this;
        }
        String imagePath = System.getProperty(IMAGE_PROPERTY);
        if (imagePath == null) {
            throw new IOException("No camera: the system property " + IMAGE_PROPERTY + " names no image file");
        }
        File image = new File(imagePath);
        mFrameThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                sendFrame(image);
                try {
                    Thread.sleep(FRAME_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "CameraSource frames");
        mFrameThread.setDaemon(true);
        mFrameThread.start();
        return this;
    }

    private void sendFrame(File image) {
        BufferedImage frame;
        try {
            frame = ImageIO.read(image);
        } catch (IOException e) {
            return;
        }
        if (frame != null) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            mDetector.receiveFrame(width, height, frame.getRGB(0, 0, width, height, null, 0, width));
        }
    }

    /**
     * Stops the frames; when this returns, the detector gets no more of them.
     */
    public synchronized void stop() {
        Thread frameThread = mFrameThread;
        mFrameThread = null;
        if (frameThread != null) {
            frameThread.interrupt();
            if (frameThread != Thread.currentThread()) {
                try {
                    frameThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void release() {
        stop();
    }

    public static class Builder {
        private final Detector<?> mDetector;

        public Builder(Context context, Detector<?> detector) {
            mDetector = detector;
        }

        public CameraSource build() {
            return new CameraSource(mDetector);
        }
    }
}
