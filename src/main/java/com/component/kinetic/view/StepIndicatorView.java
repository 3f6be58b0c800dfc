/*
 * Builds a centred horizontal row of numbered step badges from the numberOfSteps and currentStep
 * XML attributes. Both default to 0, which gives no badges or no highlighted badge.
 */
package com.component.kinetic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.component.kinetic.R;

public class StepIndicatorView extends LinearLayout {

    public StepIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StepIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.StepIndicatorView, 0, 0);

        int stepsCount = a.getInteger(R.styleable.StepIndicatorView_numberOfSteps, 0);
        int currentStep = a.getInteger(R.styleable.StepIndicatorView_currentStep, 0);
        // Values are read before recycling, since the TypedArray must not be used afterwards.
        a.recycle();
        createSteps(context, stepsCount, currentStep);
    }

    private void createSteps(Context context, int stepsCount, int selectedStep) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Steps are numbered from 1, so currentStep is 1-based. With 3 steps and currentStep 2,
        // badge "2" gets the selected background.
        for (int i = 1; i <= stepsCount; i++) {
            TextView step = (TextView) inflater.inflate(R.layout.view_step, this, false);
            step.setBackgroundResource(selectedStep == i ? R.drawable.step_selected_bg : R.drawable.step_not_selected_bg);
            step.setText(String.valueOf(i));
            addView(step);
        }
    }
}
