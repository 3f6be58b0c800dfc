/*
 * Inflates the connection error layout and fills its fourth tip with a formatted string that
 * embeds the brand company name.
 */
package com.component.svara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.component.svara.R;
import com.selvitia.utils.views.BaseView;

public class ConnectionErrorView extends BaseView {
    @BindView(R.id.connection_error_fourth)
    TextView fourthTipTextView;

    public ConnectionErrorView(Context context) {
        super(context);
    }

    public ConnectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectionErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        mRootView = inflate(context, R.layout.connection_error_view, null);

        setRootView(mRootView);
        // The tip is a format resource taking the brand name as its argument, so the name is
        // inserted at runtime.
        fourthTipTextView.setText(context.getString(R.string.connection_error_fourth_tip, context.getString(R.string.brand_company_name)));
    }
}
