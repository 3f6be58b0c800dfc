package com.selvitia.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * A view built from a layout: each constructor calls init, which inflates the layout into
 * mRootView and hands it to setRootView.
 */
public abstract class BaseView extends FrameLayout {

    protected Context mContext;
    protected View mRootView;

    public BaseView(Context context) {
        super(context);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public abstract void init(Context context);

    /**
     * Adds the inflated root to this view and binds the subclass's views from it.
     */
    protected void setRootView(View rootView) {
        addView(rootView);
        ButterKnife.bind(this, rootView);
    }
}
