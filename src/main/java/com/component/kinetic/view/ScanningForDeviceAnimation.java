/*
 * Draws a radar-like pulse of up to five gray outline circles that grow from the view's centre and
 * fade out, then restart. start() posts a spawn runnable that adds one circle per spawn delay
 * until five exist, and starts a background loop that asks updateHandler for a frame about every
 * DELAY ms. Each frame, update() grows and fades the circles and postInvalidate() makes onDraw
 * paint them. The list, paint and counter are created in onAttachedToWindow and dropped on detach,
 * so start() only adds circles while the view is attached. stop() clears the circles and ends the
 * loop by dropping mShouldAnimate.
 */
package com.component.kinetic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ScanningForDeviceAnimation extends View {
    // Delay between frames
    private static final int FRAMES_PER_SECOND = 120;
    /**
     * Integer division gives 8 ms per frame, not the exact 8.33.
     */
    private static final int DELAY = 1000 / FRAMES_PER_SECOND;
    private ArrayList<Circle> circleArrayList;
    private static final int AMOUNT_OF_CIRCLES = 5;
    private static final int RADIUS = 80;
    private static final int ANIMATION_SPEED = 1;

    private Paint mCirclePaint;
    private Thread mUpdateThread;
    private RectF mArcRect;
    /**
     * Volatile because the background loop reads this flag while start, stop and detach write it
     * on the UI thread.
     */
    private volatile boolean mShouldAnimate;
    /**
     * Number of circles spawned so far. Both update and draw loop only this far into the list, so
     * it must never exceed the list size.
     */
    private int mCreatedCircles;
    private int mCircleSpawnDelay;
    private int mCenterOfViewX;
    private int mCenterOfViewY;

    private Handler spawnHandler;

    /**
     * Created with the no-argument Handler, so messages run on the thread that built the view.
     * Update and invalidate therefore happen there, not on the background loop.
     */
    private final Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            update();
            postInvalidate();
            super.handleMessage(message);
        }
    };

    private final Runnable mSpawnCirclesRunnable = new Runnable() {

        @Override
        public void run() {
            // A null list means the view is detached, so spawning stops quietly and the runnable
            // does not post itself again.
            if (circleArrayList != null) {
                circleArrayList.add(new Circle(RADIUS));
                mCreatedCircles++;
                if (mCreatedCircles < AMOUNT_OF_CIRCLES) {
                    spawnHandler.postDelayed(this, mCircleSpawnDelay);
                }
            }
        }
    };

    public ScanningForDeviceAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public ScanningForDeviceAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScanningForDeviceAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanningForDeviceAnimation(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initAndCompose();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateCircle(canvas);
    }

    private void initAndCompose() {
        circleArrayList = new ArrayList<Circle>();
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCirclePaint.setColor(Color.parseColor("#cbcbcb"));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2);

        mArcRect = new RectF();

        mCreatedCircles = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mCenterOfViewX = this.getMeasuredWidth() / 2;
        mCenterOfViewY = this.getMeasuredHeight() / 2;
        // Spacing the spawns evenly over one growth cycle. For example, a centre Y of 300 gives
        // 300 * 8 / 5 / 1 = 480 ms between circles, since a circle needs about 300 one-pixel
        // frames of 8 ms to travel back to RADIUS.
        mCircleSpawnDelay = ((mCenterOfViewY * DELAY) / AMOUNT_OF_CIRCLES / ANIMATION_SPEED);
    }

    private void updateCircle(Canvas canvas) {
        for (int i = 0; i < mCreatedCircles; i++) {
            float radius = circleArrayList.get(i).radius;
            int alpha = circleArrayList.get(i).getAlpha();
            int alphaInverse = 255 - alpha;

            // Circle alpha can pass 255 before its reset, and clamping keeps the paint alpha at 0
            // rather than negative.
            alphaInverse = alphaInverse > 0 ? alphaInverse : 0;

            mCirclePaint.setAlpha(alphaInverse);

            float arcRectLeft = mCenterOfViewX - radius;
            float arcRectTop = mCenterOfViewY - radius;
            float arcRectRight = mCenterOfViewX + radius;
            float arcRectBottom = mCenterOfViewY + radius;

            mArcRect.left = arcRectLeft;
            mArcRect.top = arcRectTop;
            mArcRect.right = arcRectRight;
            mArcRect.bottom = arcRectBottom;

            canvas.drawCircle(mCenterOfViewX, mCenterOfViewY, radius, mCirclePaint);

        }
    }

    public void start() {
        mShouldAnimate = true;
        // Spawn the first circle at once; the runnable then reposts itself until AMOUNT_OF_CIRCLES
        // exist.
        spawnHandler = new Handler();
        spawnHandler.post(mSpawnCirclesRunnable);
        mUpdateThread = new Thread(new UpdateThread());
        mUpdateThread.setPriority(Thread.MIN_PRIORITY);
        mUpdateThread.start();
    }

    public void stop() {
        // The list is null once the view has been detached.
        if(circleArrayList != null) {
            circleArrayList.clear();
        }
        mCreatedCircles = 0;
        mShouldAnimate = false;

        if (spawnHandler != null) {
            spawnHandler.removeCallbacks(mSpawnCirclesRunnable);
        }

        mUpdateThread = null;
    }

    private void destroy() {
        circleArrayList.clear();
        circleArrayList = null;

        mUpdateThread = null;
        mCirclePaint = null;
        mArcRect = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mShouldAnimate = false;
        destroy();
    }

    private void update() {
        if (circleArrayList != null) {
            for (int i = 0; i < mCreatedCircles; i++) {
                // Per-frame fade step from integer division. A centre of 300 gives 1, while any
                // centre under 255 gives 0, which is raised to 2 so circles still fade.
                int alpha = mCenterOfViewY / 255 * ANIMATION_SPEED;
                alpha = (alpha > 0) ? alpha : 0x2;

                circleArrayList.get(i).radius = circleArrayList.get(i).radius + ANIMATION_SPEED;
                circleArrayList.get(i).setAlpha(circleArrayList.get(i).getAlpha() + alpha);

                // When a circle passes the centre plus RADIUS, it jumps back to RADIUS and fully
                // opaque, so the five circles loop forever.
                if (circleArrayList.get(i).radius > (mCenterOfViewY + RADIUS)) {
                    circleArrayList.get(i).radius = RADIUS;
                    circleArrayList.get(i).setAlpha(0x01);
                }
            }
        }
    }

    private class UpdateThread implements Runnable {

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            while (mShouldAnimate) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                // Spins without sleeping until at least DELAY ms have passed since the last frame.
                if (elapsedTime < DELAY) {
                    continue;
                }

                long smoothedElapsedTime = elapsedTime - DELAY;

                updateHandler.sendEmptyMessage(0);
                // Pulls the start back by the overshoot so the average period stays DELAY. If 11
                // ms elapsed, the next frame comes after 5 more ms, not 8.
                startTime = System.currentTimeMillis() - smoothedElapsedTime;
            }
        }

    }

    /**
     * Mutable radius and alpha, both changed in place by update() every frame.
     */
    private class Circle {

        public float radius;
        private int alpha;

        public Circle(int radius) {
            this.radius = radius;
            this.alpha = 0x01;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

    }

}
