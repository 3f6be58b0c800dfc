/*
 * Draws the airflow graph for the configurable fan modes: eleven horizontal lines labelled with
 * values that fall by a fixed step from the top, and for each mode a column with two circles for
 * its supply and extract percentages. The currently selected mode's circles are drawn larger.
 * setDevice stores the device and derives the value range and step, and onSizeChanged derives the
 * band height and column width. onDraw draws nothing until both have happened. The labels and the
 * circle positions are computed from the same mMaxValue, mStep and mPartHeight, so points line up
 * with the labelled lines.
 */
package com.component.kinetic.view.commissioner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.component.kinetic.R;
import com.component.kinetic.api.WifiDevice;
import com.component.kinetic.model.FanMode;
import com.component.kinetic.model.FanModeSettings;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class CommissionerSettingsGraphView extends View {

    // Log tag

    private static final String TAG = CommissionerSettingsGraphView.class.getSimpleName();

    // Consts

    private static final int NUMBER_OF_PARTS = 10;

    /**
     * Floor for the top of the value range; the settings view's pickers apply the same floor.
     */
    public static final int MAX_VALUE = 100;

    private static final String VALUE_TEXT_FORMAT = "%.1f";

    private static final float CENTER_POSITION_COEFFICIENT = 0.5f;

    /**
     * Used when a point's y works out to exactly 0, moving it down so it is not drawn on the
     * view's top edge.
     */
    private static final float Y_TOP_EDGE_POSITION = 30f;

    // Fields
    private float mNormalPointRadius;

    private float mSelectedPointRadius;

    /**
     * Half the stroke width; lines are raised by it so a stroke centred on y does not spill past
     * its band.
     */
    private float mVerticalShift;

    private double mMinValue;

    private double mMaxValue;

    private WifiDevice mWifiDevice;

    private double mStep;

    /**
     * Height of one band: the view height less bottom padding, split into NUMBER_OF_PARTS + 1
     * bands. It stays 0 until the first size change, which onDraw checks.
     */
    private float mPartHeight;

    private float mTextHeight;

    private float mTextPadding;

    private float mInnerPaddingBottom;

    private Paint mPaint;

    /**
     * Width of one fan-mode column; the view width is split evenly among FAN_MODES.
     */
    private float mFanModeWidth;

    private FanMode mCurrentFanMode;

    public CommissionerSettingsGraphView(Context context) {
        super(context);
        init(context);
    }

    public CommissionerSettingsGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommissionerSettingsGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Raises the top to at least MAX_VALUE and sets the step to a rounded tenth of the span, with
     * a minimum of 10. Example: min 0, max 150 gives step 15. Min 20, max 80 gives max 100, and
     * (100 - 20) / 10 = 8, which is raised to 10.
     */
    private void setRange(double minValue, double maxValue, double step) {
        mMaxValue = maxValue;
        mMinValue = minValue;

        if (mMaxValue < MAX_VALUE) {
            mMaxValue = MAX_VALUE;
        }

        mStep = Math.round((mMaxValue - mMinValue) / NUMBER_OF_PARTS);

        if (mStep < 10) {
            mStep = 10;
        }
    }

    private void init(Context context) {
        Resources res = context.getResources();

        mInnerPaddingBottom = res.getDimension(R.dimen.commissioner_graph_inner_padding_bottom);
        mTextHeight = res.getDimension(R.dimen.commissioner_graph_text_height);
        mTextPadding = res.getDimension(R.dimen.commissioner_graph_text_padding);
        mSelectedPointRadius = res.getDimension(R.dimen.commissioner_graph_selected_point_radius);
        mNormalPointRadius = res.getDimension(R.dimen.commissioner_graph_normal_point_radius);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mTextHeight);

        float lineWidth = res.getDimension(R.dimen.commissioner_graph_line_width);
        mPaint.setStrokeWidth(lineWidth);

        mVerticalShift = lineWidth / 2f;
    }

    void setCurrentFanMode(FanMode fanMode) {
        mCurrentFanMode = fanMode;
        invalidate();
    }

    FanMode getCurrentFanMode() {
        return mCurrentFanMode;
    }

    /**
     * A null device is ignored, and the previous device and range stay in place.
     */
    void setDevice(WifiDevice device) {
        if (device != null) {
            mWifiDevice = device;
            setRange(device.getMinScaled(), device.getMaxScaled(), device.getStepSize());
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: h 550, padding 0 gives 550 / 11 = 50 per band.
        mPartHeight = (h - mInnerPaddingBottom) / (NUMBER_OF_PARTS + 1);
        mFanModeWidth = (float) w / CommissionerSettingsView.FAN_MODES.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPartHeight <= 0 || mWifiDevice == null) {
            return;
        }

        synchronized (this) {
            drawHorizontalLines(canvas);

            drawCircles(canvas);
        }
    }

    private void drawCircles(Canvas canvas) {

        for (int i = 0; i < CommissionerSettingsView.FAN_MODES.length; i++) {

            FanMode fanMode = CommissionerSettingsView.FAN_MODES[i];
            FanModeSettings settings = mWifiDevice.getFanModeSettings(fanMode);

            // A zero percentage is plotted at the range minimum rather than at 0.
            double extract = (settings.getExtractPercent() == 0) ? mMinValue : settings.getExtractPercent();
            double supply = (settings.getSupplyPercent() == 0) ? mMinValue : settings.getSupplyPercent();

            float radius = fanMode == mCurrentFanMode ? mSelectedPointRadius : mNormalPointRadius;
            // Centres the circles in column i. Example: width 300 with 3 modes gives 100 per
            // column, so i = 1 is drawn at x 150.
            float startX = (i + CENTER_POSITION_COEFFICIENT) * mFanModeWidth;
            float supplyY = getYForValue(supply);
            float extractY = getYForValue(extract);

            canvas.drawCircle(startX, extractY, radius, mPaint);
            canvas.drawCircle(startX, supplyY, radius, mPaint);
        }
    }

    /**
     * Line i (0 to 10) sits at (i + 1) bands, so the top line is one band down and the last is at
     * h - padding. Each line's label is mMaxValue - i * mStep, drawn one text height above the
     * line.
     */
    private void drawHorizontalLines(Canvas canvas) {
        double power = mMaxValue;

        for (double i = 0; i <= NUMBER_OF_PARTS; i++) {
            float y = (float) (((i + 1) * mPartHeight) - mVerticalShift);

            canvas.drawLine(0, y, getWidth(), y, mPaint);

            String text = String.format(Locale.getDefault(), VALUE_TEXT_FORMAT, power);
            canvas.drawText(text, mTextPadding, y - mTextHeight, mPaint);

            power = power - mStep;
        }
    }

    /**
     * Maps a value to y on the labels' scale: mMaxValue lands on the top line and each mStep lower
     * is one band lower, so the bottom line (h - padding) is mMaxValue - 10 * mStep. Example: max
     * 100, step 10, band 50, padding 0, h 550: value 40 gives 550 - 4 * 50 = 350.
     */
    private float getYForValue(double value) {
        float result;

        if (mStep < 10) {
            result = (float) (getHeight() - mInnerPaddingBottom - (mStep * value / mMaxValue) * mPartHeight);
        } else {
            result = (float) (getHeight() - mInnerPaddingBottom - (NUMBER_OF_PARTS - (mMaxValue - value) / mStep) * mPartHeight);
        }

        // Only an exact 0 is moved; values just above or below the top edge are returned
        // unchanged.
        if (result == 0) {
            result = Y_TOP_EDGE_POSITION;
        }

        return result;
    }
}
