/*
 * Builds one fan-mode tab from an inflated layout: a round button showing the first character of
 * the mode name, the full name below it, and an indicator that marks the selected tab. setChecked
 * swaps the button's background and text colour and shows or hides the indicator. Only the button
 * forwards clicks to the listener.
 */
package com.component.kinetic.view.commissioner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.component.kinetic.R;
import com.selvitia.utils.utils.SDKResourceHelper;

class CommissionerSettingsTabView extends LinearLayout {

    private TextView buttonView;
    private TextView nameView;
    private View selectionIndicatorView;

    public CommissionerSettingsTabView(Context context) {
        super(context);
        init(context);
    }

    public CommissionerSettingsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommissionerSettingsTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated into this view itself, so the child lookups below find their views
     * inside the tab.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_commissioner_settings_fan_mode, this, true);

        buttonView = findViewById(R.id.button);
        nameView = findViewById(R.id.name);
        selectionIndicatorView = findViewById(R.id.selectionIndicator);
    }

    void setName(String name) {
        nameView.setText(name);
        // Uses the first code point, not the first char, so a character outside the basic plane
        // stays whole. A null or empty name leaves the button blank.
        CharSequence buttonTitle = TextUtils.isEmpty(name) ? "" : new StringBuilder().appendCodePoint(name.codePointAt(0));
        buttonView.setText(buttonTitle);
    }

    void setChecked(boolean checked) {
        buttonView.setBackgroundResource(checked ? R.drawable.mode_button_white_bg : R.drawable.mode_button_contour_bg);
        ColorStateList colorStateList = SDKResourceHelper.getColorStateList(getContext(), checked ? R.color.mode_button_selected : android.R.color.white);
        buttonView.setTextColor(colorStateList);
        // INVISIBLE keeps the indicator's layout space, so the tabs do not change size when the
        // selection moves.
        selectionIndicatorView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    /**
     * Only the button responds; taps on the name or indicator do nothing.
     */
    void setOnActivateListener(OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }

}
