/*
 * Draws a countdown ring: setAngle stores the sweep in degrees and invalidates the view, and
 * onDraw strokes that sweep from the top, inside the view's bounds, with one paint set up in the
 * constructor.
 */
package com.selvitia.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.selvitia.utils.R;
import com.selvitia.utils.utils.ScreenUtils;

/**
 * Draws the remaining part of a countdown as an arc clockwise from the top, as many degrees as
 * setAngle gives.
 */
public class CircularCountdownView extends View {

    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 puts the start of the arc at
     * twelve o'clock.
     */
    private static final float START_ANGLE = -90f;
    private static final float STROKE_WIDTH_DP = 4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mAngle;

    public CircularCountdownView(Context context) {
        this(context, null);
    }

    public CircularCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ScreenUtils.convertDpToPixel(getResources(), STROKE_WIDTH_DP));
        mPaint.setColor(ContextCompat.getColor(context, R.color.countdown_arc_color));
    }

    /**
     * Positive angles sweep clockwise; invalidate makes the new angle show on the next draw.
     */
    public void setAngle(float angle) {
        mAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // it inside the view; an 8 px stroke gives a 4 px inset, and its outer edge then touches
        // the view's edges.
        float inset = mPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, START_ANGLE, mAngle, false, mPaint);
    }
}
